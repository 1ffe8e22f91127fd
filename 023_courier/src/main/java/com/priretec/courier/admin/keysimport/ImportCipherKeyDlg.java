/*
 * Cipher-key variant of the import wizard; the constructor without a help ID uses
 * IMPORT_CIPHER_KEY_DEFAULT_HELP_ID.
 */
package com.priretec.courier.admin.keysimport;

import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.ui.IPanelCreator;

import java.awt.Window;

/**
 * Диалог для импортирования ключей криптопровайдера.
 * 
 *
 */
public class ImportCipherKeyDlg extends ImportKeyDlg<CryptoAlgorithm, CryptoKey>
{
	private static final long serialVersionUID = -7771701239524116320L;
        public static final String IMPORT_CIPHER_KEY_DEFAULT_HELP_ID = "com.priretec.courier.admin.keysimport.ImportCipherKeyDlg.helpID";

	public ImportCipherKeyDlg(Window parent, String title, String helpID) throws Exception
	{
		super(parent, title, helpID);
	}

	public ImportCipherKeyDlg(Window parent, String title) throws Exception
	{
		this(parent, title, IMPORT_CIPHER_KEY_DEFAULT_HELP_ID);
	}

	/**
	 * Array order is page order: algorithm page first, key chooser second, and both get this
	 * dialog as their IFieldsAccess.
	 */
	protected IPanelCreator[] createPanels() throws Exception
	{
            return new IPanelCreator[] {
                new CipherAlgorithmPanel(this), 
                new CipherKeyChooserPanel(this)
            };              
	}
}
