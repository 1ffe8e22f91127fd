/*
 * Panel that reads every certificate from each named system certificate store and wraps each one
 * as a Certificate tagged with its store name. It shows them in a filterable, selectable bean
 * table built with a CertificateFilter for the given date. Saving and restoring state, the action
 * list and the resulting list are all passed through to that table.
 */
package ru.priretec.gz.tools.updates.certificates.udc;

import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.ui.IReactionContent;
import com.priretec.ui.IStateable;
import com.priretec.ui.action.ActionList;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.swing.JPanel;

import ru.priretec.gz.tools.beans.FilteredSelectiveBeanListEditView;

public class CertificateChooser extends JPanel implements IStateable, IReactionContent 
{
	private FilteredSelectiveBeanListEditView<Certificate> table;

	public CertificateChooser(List<String> storeNames, Date notAfter) throws Exception
	{
		super(new BorderLayout());

		List<Certificate> availableCertificates = getAvailableCertificates(storeNames);

		table = new FilteredSelectiveBeanListEditView<Certificate>(Certificate.class, availableCertificates, new CertificateFilter(notAfter));
		table.setNonRecurringBeans(true);

		add(table, BorderLayout.CENTER);
	}

	@Override
	public void restoreState(Properties prop, String part) 
	{
		// The "table." prefix keeps the table's keys apart; saveState uses the same prefix, so the
		// two stay in step.
		table.restoreState(prop, "table."+part);
	}

	@Override
	public void saveState(Properties prop, String part) 
	{
		table.saveState (prop, "table."+part);
	}

	public ActionList getActionList() 
	{
		return table.getActionList();
	}

	public List<Certificate> getList()
	{
		return table.getBeans();
	}

	private List<Certificate> getAvailableCertificates(List<String> storeNames) 
	{
		List<Certificate> availableCertificates = new ArrayList<Certificate>();

		// A null or empty store list gives an empty table rather than an error.
		if (storeNames != null && !storeNames.isEmpty())
		{
			for (String storeName : storeNames)
			{
				MSCertificateStore store = MSCertificateStore.openSystemStore(null, storeName);
				try
				{
					List<MSCertificate> msCertificates = store.getCertificateList();
					for (MSCertificate msCertificate : msCertificates)
					{
						// The certificate's ID becomes the alias, and the signature algorithm name
						// is left empty.
						availableCertificates.add(new Certificate(storeName, msCertificate.getID(), msCertificate, ""));
					}
				}
				finally 
				{
					// Closing in finally releases each store even when reading its list throws.
					store.close();
				}
			}
		}
		return availableCertificates;
	}
}
