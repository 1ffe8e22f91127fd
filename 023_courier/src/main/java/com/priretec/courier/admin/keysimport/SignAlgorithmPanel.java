/*
 * Shows a combo box of the session's signature algorithms that have a valid key store.
 * updateFields stores the chosen algorithm in the field accessor.
 */
package com.priretec.courier.admin.keysimport;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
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

public class SignAlgorithmPanel implements IPanelCreator, IFieldUpdater
{
	private Component panel;

	private JComboBox cbAlgorithm;
	private IFieldsAccess<SignAlgorithm, SignKey> facc;

	public SignAlgorithmPanel(IFieldsAccess<SignAlgorithm, SignKey> _facc)
		throws Exception
	{
		this.facc = _facc;
		JPanel p = new JPanel(new GridBagLayout());

		List<SignAlgorithm> algs = Session.getCoreManager().getSignManager().getSignAlgorithmList();
		// Entries are removed through the iterator, which keeps the loop valid while it edits the
		// list the sign manager returned.
		for(Iterator<SignAlgorithm> i = algs.iterator(); i.hasNext();)
		{
			SignAlgorithm alg = i.next();
			if (! alg.isValidKeyStore())
			{
				i.remove();
			}
		}

		cbAlgorithm = new JComboBox(algs.toArray());
		p.add(cbAlgorithm, CommonConstraints.fieldConstraint);

		p.setBorder(BorderFactory.createTitledBorder("Алгоритм подписи"));

		this.panel = new JScrollPane(p);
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
			// No selection, for example when every algorithm was filtered out, returns false and
			// leaves the accessor unchanged.
			if (obj == null)
			{
				return false;
			}
			else
			{
				facc.setAlgorithm((SignAlgorithm)obj);
			}
		}
		return true;
	}
}
