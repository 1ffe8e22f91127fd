/*
 * Swing panel for choosing the recipient organizations of one or more documents. A combo box of
 * recipient lists fills the "available" side of a SubSetPanel. The "selected" side starts from the
 * documents' stored destinations or from a given destination list, and the available side is
 * limited to organizations open to the current user's group. Any change to the selection sets a
 * flag, and getDestinations turns the selected organizations into DocDestination objects. A text
 * filter narrows the available side by name, and its state is saved and restored through the
 * filter panel.
 */
package com.priretec.courier.action.multiaction;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.RecipientList;
import com.priretec.courier.doc.UserGroup;
import com.priretec.ui.CommonConstraints;
import com.priretec.ui.FilterAction;
import com.priretec.ui.FilterConditionInputPanel;
import com.priretec.ui.FilteredList;
import com.priretec.ui.IStateable;
import com.priretec.ui.MsgBox;
import com.priretec.ui.SubSetPanel;
import com.priretec.ui.event.SubVectorPanelChangeListener;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.beans.EventHandler;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class RecipientListPanel extends JPanel implements FilteredList, IStateable {

	private static final long serialVersionUID = 9193856134621254059L;

	/**
	 * Set by selectedChanged and never cleared in this class; isDestinationChanged reports it.
	 */
	private boolean destinationChanged;

	private JComboBox rlistChooser;

	private SubSetPanel<ExternalOrg> chooser;
	
	/**
	 * Created lazily by getFilterPanel, which must have run before applyFilter reads this field.
	 */
	private FilterConditionInputPanel filterPanel;

	public RecipientListPanel(List<Doc> docList,
			List<DocDestination> destList) throws Exception {
		super();
		RecipientList defaultRecipientList = null;
		UserGroup usrGr = Session.getSession().getCurrentUser().getUserGroup();
		List<ExternalOrg> userAvCorrespondents = Session.getCoreManager()
				.getOrgManager().getAvailableAbonents(usrGr);
		List<ExternalOrg> aList;
		List<ExternalOrg> setList;
		boolean enableActions = true;
		// With one document, the available side comes from its type's default recipient list, and
		// editing is locked when the document is sealed. With several documents, the available
		// side is the current org's external orgs, and the selection is the union of all their
		// destinations.
		if (docList.size() == 1) {
			Doc doc = docList.get(0);
			defaultRecipientList = doc.getType().getDefaultRecipientList();
			aList = getDocDestinationsForDoc(doc, defaultRecipientList);
			aList.retainAll(userAvCorrespondents);
			setList = getOrgsFromDest(doc, destList);
			enableActions = !(doc.isSealed() || doc.isStateSealed());
		} else {
			aList = Session.getCoreManager().getOrgManager().getExternalOrgs(
					Session.getSession().getCurrentOrg());
			aList.retainAll(userAvCorrespondents);
			// getSetList may call selectedChanged before any component exists. It only sets the
			// flag, so several documents that already have destinations start with
			// isDestinationChanged true.
			setList = getSetList(docList);
		}
		createPanel(aList, setList, defaultRecipientList, enableActions);
	}

	private List<ExternalOrg> getDocDestinationsForDoc(Doc doc,
			RecipientList recipientList) throws Exception {
		LocalOrg contextOrg = null;
		// The document's owning org is passed only when its type asks for the current org context;
		// otherwise null reaches getRecipients.
		if (doc.getType().isUseCurrentOrgContext()) {
			contextOrg = doc.getOrgOwned();
		}
		return getDocDestinationsForLocalOrg(contextOrg, recipientList);
	}

	private List<ExternalOrg> getDocDestinationsForLocalOrg(LocalOrg localOrg,
			RecipientList recipientList) throws Exception {
		List<ExternalOrg> result = new ArrayList<ExternalOrg>();
		// With no recipient list the result stays empty, so nothing survives the intersection
		// below.
		if (recipientList != null) {
			UserGroup usrGr = Session.getSession().getCurrentUser()
					.getUserGroup();
			List<ExternalOrg> recipients = Session.getCoreManager().getOrgManager()
					.getRecipients(recipientList, usrGr, localOrg);
			result.addAll(recipients);
		}
		UserGroup usrGr = Session.getSession().getCurrentUser().getUserGroup();
		List<ExternalOrg> avCorrespondents = Session.getCoreManager()
				.getOrgManager().getAvailableAbonents(usrGr);
		// Keeps only organizations that the user group may address, intersecting with
		// getAvailableAbonents.
		result.retainAll(avCorrespondents);
		return result;
	}

	private void createPanel(List<ExternalOrg> aList, List<ExternalOrg> setList,
			RecipientList defaultRecipientList, boolean enableActions)
			throws Exception {
		setLayout(new BorderLayout());
		JPanel panel = new JPanel(new GridBagLayout());
		panel.add(new JLabel("Список рассылки: "),
				CommonConstraints.labelConstraint);
		Object[] recipientLists = Session.getCoreManager().getOrgManager()
				.getRecipientLists().toArray();
		rlistChooser = new JComboBox(recipientLists);
		if (defaultRecipientList != null) {
			// The listener is attached after this preselection, so setting the default does not
			// call receipentsListChanged while chooser is still null.
			rlistChooser.setSelectedItem(defaultRecipientList);
		}
		// EventHandler calls receipentsListChanged with the combo box's selectedItem as its
		// argument.
		rlistChooser.addActionListener(EventHandler.create(
				ActionListener.class, this, "receipentsListChanged",
				"source.selectedItem"));
		rlistChooser.setEnabled(enableActions);
		panel.add(rlistChooser, CommonConstraints.fieldConstraint);

		add(panel, BorderLayout.NORTH);

		chooser = new SubSetPanel<ExternalOrg>("Доступные:", "Выбранные:",
				aList, setList);
		chooser.addSelectedChangeListener(EventHandler
				.create(SubVectorPanelChangeListener.class, this,
						"selectedChanged"));
		chooser.setEnabled(enableActions);
		add(chooser, BorderLayout.CENTER);
		// When recipient lists exist, the available side is rebuilt from the selected list for the
		// session's current org, replacing aList. With an empty combo box, aList stays.
		if (recipientLists.length > 0) {
			initReceipentsList((RecipientList) rlistChooser.getSelectedItem());
		}
	}

	private List<ExternalOrg> getSetList(List<Doc> docList) throws SQLException {
		// The HashSet drops organizations shared by several documents, so the returned list has no
		// duplicates and no fixed order.
		Set<ExternalOrg> setList = new HashSet<ExternalOrg>();
		boolean result = false;
		Iterator<Doc> it = docList.iterator();
		while (it.hasNext()) {
			Doc doc = it.next();
			// Every document is processed; the flag becomes true once any document contributes an
			// organization not yet in the set.
			result |= processDestinationList(doc, setList);
		}
		if (result) {
			selectedChanged();
		}
		return new ArrayList<ExternalOrg>(setList);
	}

	private boolean processDestinationList(Doc doc, Set<ExternalOrg> setList)
			throws SQLException {
		List<ExternalOrg> destinations = Session.getCoreManager()
				.getDocDestinationManager().getExternalOrgs(doc);
		boolean result = false;
		Iterator<ExternalOrg> it = destinations.iterator();
		while (it.hasNext()) {
			ExternalOrg externalOrg = it.next();
			// Set.add returns false for an organization already present, so only new additions
			// count.
			result |= setList.add(externalOrg);
		}
		return result;
	}

	private void initReceipentsList(RecipientList recipientList)
			throws Exception {
		List<ExternalOrg> recipients = getDocDestinationsForLocalOrg(Session.getSession()
				.getCurrentOrg(), recipientList);
		chooser.setAvailList(recipients);
	}

	private List<ExternalOrg> getOrgsFromDest(Doc doc,
			List<DocDestination> defaultDestList) throws SQLException {
		List<ExternalOrg> result = new ArrayList<ExternalOrg>();
		// A null destination list falls back to the document's stored destinations. Otherwise each
		// given destination's target org is used, and duplicates are kept.
		if (defaultDestList == null) {
			result.addAll(Session.getCoreManager().getDocDestinationManager()
					.getExternalOrgs(doc));
		} else {
			for (DocDestination dest : defaultDestList) {
				result.add(dest.getTargetOrg());
			}
		}
		return result;
	}

	/**
	 * @return true, если список выбранных адресатов изменялся
	 */
	public boolean isDestinationChanged() {
		return destinationChanged;
	}

	public List<DocDestination> getDestinations() {
		// Each call builds new DocDestination objects from the current selection, and the set
		// removes those that compare equal.
		Set<DocDestination> list = new HashSet<DocDestination>();
		for (ExternalOrg org : chooser.getSelectedElements()) {
			list.add(new DocDestination(org));
		}

		return new ArrayList<DocDestination>(list);
	}

	public void receipentsListChanged(Object selected) {
		try {
			// Errors are shown in a message box instead of leaving the event handler.
			initReceipentsList((RecipientList) selected);
		} catch (Exception ex) {
			MsgBox.showErrorMessage(this, "Ошибка", ex);
		}
	}

	public void selectedChanged() {
		destinationChanged = true;
	}

	/* (non-Javadoc)
	 * @see com.priretec.ui.FilteredList#isFilterAble()
	 */
	public boolean isFilterAble() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.priretec.ui.FilteredList#getFilterPanel()
	 */
	public FilterConditionInputPanel getFilterPanel() {
		// Created once and reused, so saved state and the filter action share one panel.
		if (filterPanel==null)
			filterPanel = new FilterConditionInputPanel(new FilterAction(this));
		return filterPanel;    	
	}

	/* (non-Javadoc)
	 * @see com.priretec.ui.FilteredList#applyFilter()
	 */
	public void applyFilter() {
		String filterValue = filterPanel.getFilterCondition();
		try {
			RecipientList rlist = (RecipientList)rlistChooser.getSelectedItem();
			// With no selected recipient list, the available side is left as it was.
			if (rlist!=null) {
				List<ExternalOrg> avList = new ArrayList<ExternalOrg>();
				UserGroup usrGr = Session.getSession().getCurrentUser().getUserGroup();
				// Recipients here are fetched with a null local org, and unlike initReceipentsList
				// they are not intersected with the available abonents.
				List<ExternalOrg> recipients = Session.getCoreManager().getOrgManager().getRecipients(rlist, usrGr, null);
				Iterator<ExternalOrg> it = recipients.iterator();
				while (it.hasNext()) {
					ExternalOrg org = it.next();

					// Matching is a case-sensitive substring test: the filter "Bank" keeps
					// "Central Bank" but not "bank union".
					if (org.getName().indexOf(filterValue)!=-1)
						avList.add(org);
				}
				chooser.setAvailList(avList);
			}
		} catch (Exception ex) {
			MsgBox.showErrorMessage(this, "Ошибка при попытке отображения списка: ", ex);
		}

	}

	/* (non-Javadoc)
	 * @see com.priretec.ui.IStateable#restoreState(java.util.Properties, java.lang.String)
	 */
	public void restoreState(Properties prop, String part) {
		// getFilterPanel makes sure the panel exists before it is asked to restore or save its
		// state.
		getFilterPanel().restoreState(prop, part);
	}

	/* (non-Javadoc)
	 * @see com.priretec.ui.IStateable#saveState(java.util.Properties, java.lang.String)
	 */
	public void saveState(Properties prop, String part) {
		getFilterPanel().saveState(prop, part);
	}

}
