/*
 * Signature-key variant of the import wizard, typed to SignAlgorithm and SignKey; without a help
 * ID it uses IMPORT_SIGN_KEY_DEFAULT_HELP_ID.
 */
package com.priretec.courier.admin.keysimport;

import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.ui.IPanelCreator;

import java.awt.Window;

/**
 * Диалог для импортирования ключей криптопровайдера.
 * 
 *
 */
public class ImportSignKeyDlg extends ImportKeyDlg<SignAlgorithm, SignKey>
{
	private static final long serialVersionUID = 5776368084687939965L;
        public static final String IMPORT_SIGN_KEY_DEFAULT_HELP_ID = "com.priretec.courier.admin.keysimport.ImportSignKeyDlg.helpID";
        
        public ImportSignKeyDlg (Window parent, String title, String helpID) throws Exception
        {
            super(parent, title, helpID);
        }

        public ImportSignKeyDlg (Window parent, String title) throws Exception
        {
            this(parent, title, IMPORT_SIGN_KEY_DEFAULT_HELP_ID);
        }

	/**
	 * Pages are shown in array order, algorithm first, then the key chooser, and each is handed
	 * this dialog to store what the user picks.
	 */
	protected IPanelCreator[] createPanels() throws Exception
	{
            return new IPanelCreator[] 
            {
                new SignAlgorithmPanel(this), 
                new SignKeyChooserPanel(this)
            };
	}
}
