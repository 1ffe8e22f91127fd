/*
 * First page of cipher-key import: a combo box of the session's crypto algorithms, keeping only
 * those that need keys and have a valid key store, inside a titled, scrollable panel. When the
 * wizard advances, updateFields writes the selection into the dialog through IFieldsAccess.
 */
package com.priretec.courier.admin.keysimport;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.ui.CommonConstraints;
import com.priretec.ui.IPanelCreator;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class CipherAlgorithmPanel implements IPanelCreator, IFieldUpdater
{
	private Component panel;
	private JComboBox cbAlgorithm;
	private IFieldsAccess<CryptoAlgorithm, CryptoKey> facc;

	public CipherAlgorithmPanel(IFieldsAccess<CryptoAlgorithm, CryptoKey> _facc) throws Exception
	{
		this.facc = _facc;
		JPanel p = new JPanel(new GridBagLayout());
        List<CryptoAlgorithm> algs = Session.getCoreManager().getCryptoManager().getCryptoAlgorithmList();
        Iterator<CryptoAlgorithm> i = algs.iterator();
        while (i.hasNext())
        {
            CryptoAlgorithm alg = i.next();
            // Removal goes through the iterator so the list can shrink inside the loop.
            if (!alg.isKeysNeeded() || !alg.isValidKeyStore())
            {
                i.remove();
            }
        }
        cbAlgorithm = new JComboBox<>(algs.toArray());
        p.add(cbAlgorithm, CommonConstraints.fieldConstraint);
        p.setBorder(BorderFactory.createTitledBorder("Алгоритм шифрования"));
        panel = new JScrollPane(p);
	}

	public Component getPanel()
	{
		return panel;
	}

	public boolean updateFields()
	{
        if (cbAlgorithm != null)
        {
        	Object obj = cbAlgorithm.getSelectedItem();
    		// With no algorithms left the combo has no selection, so the wizard stays on this
    		// page.
    		if( obj == null) return false;
            facc.setAlgorithm((CryptoAlgorithm)obj);                
        }
        return true;
	}
}
