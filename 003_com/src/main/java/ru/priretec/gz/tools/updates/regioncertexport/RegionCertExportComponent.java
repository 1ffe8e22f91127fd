/*
 * Swing panel that shows organizations on the left and certificates on the right of a horizontal
 * split, and keeps a map from each organization to its certificate list. When exactly one
 * organization is selected, the certificate pane shows that organization's list and its
 * add/edit/delete actions are turned on. Otherwise the pane is emptied and its actions are turned
 * off. Every change in the certificate pane is written back into the map under the selected
 * organization, and deleting an organization removes its entry. Layout state of both lists and the
 * split divider is saved to and restored from Properties under a prefix the caller supplies.
 */
package ru.priretec.gz.tools.updates.regioncertexport;

import com.priretec.ui.IStateable;
import com.priretec.ui.IconToolBar;
import com.priretec.ui.StateableSplitPane;
import com.priretec.ui.action.ActionList;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ru.priretec.gz.tools.beans.BeanListEditView;
import ru.priretec.gz.tools.beans.SelectiveBeanListEditView;
import ru.priretec.gz.tools.beans.event.BeanListEvent;
import ru.priretec.gz.tools.beans.event.BeanListListener;
import ru.priretec.gz.tools.updates.beans.Certificate;
import ru.priretec.gz.tools.updates.beans.Organization;

class RegionCertExportComponent extends JPanel implements IStateable
{

	private StateableSplitPane splitPane;

	private SelectiveBeanListEditView<Organization> organizationsEditView =
			new SelectiveBeanListEditView<Organization>(Organization.class);

	private SelectiveBeanListEditView<Certificate> certificatesEditView =
			new SelectiveBeanListEditView<Certificate>(Certificate.class);

	private IconToolBar organizationsToolBar;

	private IconToolBar certificatesToolBar;

	/**
	 * Keyed by the Organization bean itself, so lookups follow Organization's equals/hashCode; the
	 * setter below replaces the whole map, and edits then go straight into the caller's map.
	 */
	private Map<Organization, List<Certificate>> organizationsCertificates;

	/**
	 * Organization whose certificates the right pane currently shows; it is null unless exactly
	 * one organization is selected, and it is the key CertificateListListener writes under.
	 */
	private Organization selectedOrganization;

	public RegionCertExportComponent() throws Exception
	{
		super(new BorderLayout());

		// One listener handles both list edits and selection changes, so both paths end in
		// organizationListChanged.
		OrganizationListListener listener = new OrganizationListListener();
		organizationsEditView.addBeanListListener(listener);
		organizationsEditView.addSelectionListener(listener);

		certificatesEditView.addBeanListListener(new CertificateListListener());
		// Certificate actions start off because no organization is selected yet.
		certificatesEditView.setEnabledActions(false, false, false);

		organizationsToolBar = createToolBar(organizationsEditView.getActionList());
		certificatesToolBar = createToolBar(certificatesEditView.getActionList());

		JPanel organizationsPanel = createBeanListEditViewPanel(organizationsToolBar, organizationsEditView);
		JPanel certificatesPanel = createBeanListEditViewPanel(certificatesToolBar, certificatesEditView);

		splitPane = new StateableSplitPane(JSplitPane.HORIZONTAL_SPLIT, organizationsPanel, certificatesPanel);
		add(splitPane, BorderLayout.CENTER);

		organizationsCertificates = new HashMap<Organization, List<Certificate>>();
	}

	/**
	 * After passing the flag to both views and toolbars, the certificate pane is recomputed from
	 * the current organization selection.
	 */
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);

		organizationsEditView.setEnabled(enabled);
		organizationsToolBar.setEnabled(enabled);
		certificatesEditView.setEnabled(enabled);
		certificatesToolBar.setEnabled(enabled);

		organizationListChanged();
	}

	/**
	 * Keys are the prefix plus fixed suffixes, e.g. part "Task" reads "Task.SplitPane"; the
	 * suffixes must match those in saveState or saved layout is not found.
	 */
	public void restoreState(Properties prop, String part)
	{
		organizationsEditView.restoreState(prop, part + ".OrganizationSelectiveBeanListEditView");
		certificatesEditView.restoreState(prop, part + ".CertificateSelectiveBeanListEditView");

		splitPane.restoreState(prop, part + ".SplitPane");
	}

	public void saveState(Properties prop, String part)
	{
		organizationsEditView.saveState(prop, part + ".OrganizationSelectiveBeanListEditView");
		certificatesEditView.saveState(prop, part + ".CertificateSelectiveBeanListEditView");

		splitPane.saveState(prop, part + ".SplitPane");
	}

	public java.util.List<Organization> getAvailableOrganizations()
	{
		return organizationsEditView.getAvailableBeans();
	}

	public void setAvailableOrganizations(java.util.List<Organization> availableOrganizations)
	{
		organizationsEditView.setAvailableBeans(availableOrganizations);
	}

	public java.util.List<Organization> getOrganizations()
	{
		return organizationsEditView.getBeans();
	}

	public void setOrganizations(java.util.List<Organization> organizations)
	{
		organizationsEditView.setBeans(organizations);
	}

	public java.util.List<Certificate> getCertificates()
	{
		return certificatesEditView.getBeans();
	}

	public void setCertificates(java.util.List<Certificate> certificates)
	{
		certificatesEditView.setBeans(certificates);
	}

	public java.util.List<Certificate> getAvailableCertificates()
	{
		return certificatesEditView.getAvailableBeans();
	}

	public void setAvailableCertificates(java.util.List<Certificate> availableCertificates)
	{
		certificatesEditView.setAvailableBeans(availableCertificates);
	}

	/**
	 * Returns the live map, so callers see and make changes that the panel also uses.
	 */
	public Map<Organization, List<Certificate>> getOrganizationsCertificates()
	{
		return organizationsCertificates;
	}

	public void setOrganizationsCertificates(Map<Organization, List<Certificate>> organizationsCertificates)
	{
		this.organizationsCertificates = organizationsCertificates;
	}

	/**
	 * Three-row grid: toolbar left-aligned at row 0, edit view at row 1 taking all spare width and
	 * height, count panel left-aligned at row 2.
	 */
	private JPanel createBeanListEditViewPanel(IconToolBar toolBar, BeanListEditView editView)
	{
		JPanel panel = new JPanel(new GridBagLayout());

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.WEST;

		constraints.gridx = 0;
		constraints.gridy = 0;
		panel.add(toolBar, constraints);

		constraints.anchor = GridBagConstraints.CENTER;

		constraints.gridy = 1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1.0d;
		constraints.weighty = 1.0d;
		panel.add(editView, constraints);

		constraints.anchor = GridBagConstraints.WEST;

		constraints.gridx = 0;
		constraints.gridy = 2;
		// Fill and weights are reset so the count panel keeps its natural size instead of sharing
		// the spare space.
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.0d;
		constraints.weighty = 0.0d;
		panel.add(editView.getCountPanel(), constraints);
		return panel;
	}

	/**
	 * Non-floating toolbar with small icons, filled from the view's own action list.
	 */
	private IconToolBar createToolBar(ActionList actionList)
	{
		IconToolBar bar = new IconToolBar();
		bar.setFloatable(false);
		bar.setLargeIcons(false);
		actionList.addToToolBar(bar);
		return bar;
	}

	/**
	 * Example: selecting only organization A loads organizationsCertificates.get(A) into the right
	 * pane, which is null if A has no entry yet. Selecting zero or two organizations clears
	 * selectedOrganization, so later certificate events are not stored.
	 */
	private void organizationListChanged()
	{
		List<Organization> selectedOrganizations = organizationsEditView.getSelectedBeans();
		if (selectedOrganizations.size() == 1)
		{
			selectedOrganization = selectedOrganizations.get(0);
			certificatesEditView.setEnabledActions(true, true, true);
			certificatesEditView.setBeans(organizationsCertificates.get(selectedOrganization));
		}
		else
		{
			selectedOrganization = null;
			certificatesEditView.setEnabledActions(false, false, false);
			certificatesEditView.setBeans(null);
		}
	}

	private class OrganizationListListener implements BeanListListener, ListSelectionListener
	{
		public void listChanged(BeanListEvent e)
		{
			int type = e.getType();
			// Only a DELETE event drops a map entry. Every other type just refreshes the certificate
			// pane.
			if (type == BeanListEvent.DELETE)
			{
				// forget the certificates bound to the organization at the event row
				int row = e.getRow();
				Organization o = organizationsEditView.getBean(row);
				organizationsCertificates.remove(o);
			}
			organizationListChanged();
		}

		/**
		 * Any change of selection in the organization list re-syncs the certificate pane.
		 */
		public void valueChanged(ListSelectionEvent e)
		{
			organizationListChanged();
		}
	}

	/**
	 * After each certificate list change, stores the view's current list under the selected
	 * organization; it does nothing while no single organization is selected.
	 */
	private class CertificateListListener implements BeanListListener
	{
		public void listChanged(BeanListEvent e)
		{
			if (selectedOrganization == null)
			{
				return;
			}
			java.util.List<Certificate> certificates = certificatesEditView.getBeans();
			organizationsCertificates.put(selectedOrganization, certificates);
		}
	}
}
