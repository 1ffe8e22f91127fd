/*
 * Edits which document types are blocked for an external organisation in one transfer direction.
 * Subclasses supply the available types, the checkbox caption and the direction code. The
 * constructor builds the controls, then seeds the select-types checkbox from the types already
 * stored for the organisation. The SubSetPanel reports edits through selectedChanged, which raises
 * docTypesChanged. Callers then validate with checkLockedDocTypes and persist with
 * setLockedDocTypes, which writes only when that flag is set.
 */
package com.priretec.courier.admin;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.ui.CommonConstraints;
import com.priretec.ui.SubSetPanel;
import com.priretec.ui.event.SubVectorPanelChangeEvent;
import com.priretec.ui.event.SubVectorPanelChangeListener;
import com.priretec.util.EDBException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public abstract class DocLockingPanel extends JPanel implements SubVectorPanelChangeListener {
	private static final long serialVersionUID = -8231055238574780770L;
	protected SubSetPanel<DocType> lockedDocTypesView;
	protected JCheckBox lockAllDocs;
	protected JLabel selectedTypesLabel;
	protected JCheckBox lockSelectedDocs;
	protected ExternalOrg org;
	protected JTabbedPane mainPanel;
	protected boolean docTypesChanged;

	/**
	 * A direction of 1 gives the incoming variant. Every other value, including unexpected ones,
	 * gives the outgoing variant.
	 */
	static DocLockingPanel getInstance(ExternalOrg org, JTabbedPane mainPanel, int direction) throws Exception {
		return direction == 1 ? //
				new IncomingDocLockingPanel(org, mainPanel) : //
				new OutgoingDocLockingPanel(org, mainPanel);
	}
	
	protected DocLockingPanel(ExternalOrg org, JTabbedPane mainPanel) throws Exception {
		super();
		this.org = org;
		this.mainPanel = mainPanel;
		// initGUI runs inside the superclass constructor, so subclass overrides of the abstract
		// getters are called before the subclass's own fields are initialised and must not depend
		// on them.
		initGUI();
		// The item listener is already attached here. When stored types exist, setSelected(true)
		// fires it and enables the list view. When none exist, the box is already unselected, no
		// event fires and the view stays disabled.
		lockSelectedDocs.setSelected(lockedDocTypesView.getSelectedElements().size() > 0);
	}
	
	private SubSetPanel<DocType> createLockedDocTypesView() throws EDBException {
		List<DocType> availList = getAllAvailableDocTypes();
		List<DocType> setList = Session.getCoreManager().getLockedDocTypesManager().getDocTypeList(org, getTransferDirection());
		// Both lists are sorted in place by DocType's natural order before being handed to the
		// panel.
		Collections.sort(availList);
		Collections.sort(setList);
		SubSetPanel<DocType> result = 
			new SubSetPanel<DocType>("Доступные", "Блокируемые", availList, setList);
		result.addSelectedChangeListener(this);
		result.setEnabled(false);
		return result;
	}

	protected void initGUI() throws Exception {
		this.setLayout(new GridBagLayout());
		lockAllDocs = new JCheckBox();
		lockedDocTypesView = createLockedDocTypesView();
		lockSelectedDocs = new JCheckBox();
		lockSelectedDocs.addItemListener(new LockSelectedDocsItemListener());
		this.add(new JLabel("Блокировка всех документов"), CommonConstraints.labelConstraint);
		this.add(lockAllDocs, CommonConstraints.fieldConstraint);
		selectedTypesLabel =new JLabel(getSelectedTypesTitle());
		this.add(selectedTypesLabel, CommonConstraints.labelConstraint);
		this.add(lockSelectedDocs, CommonConstraints.fieldConstraint);
		GridBagConstraints subPanelConstraints = CommonConstraints.getPropertyGridBagConstraints();
		subPanelConstraints.fill = GridBagConstraints.BOTH;
		subPanelConstraints.weighty = 2.0;
		this.add(lockedDocTypesView, subPanelConstraints);
	}
	
	public boolean checkLockedDocTypes() throws Exception {
		// Only the combination of a ticked box with nothing chosen is rejected. An unticked box
		// passes even with an empty list.
		if(lockSelectedDocs.isSelected() && lockedDocTypesView.getSelectedElements().isEmpty()) {
			throw new Exception("Необходимо выбрать тип документа");
		}
		return true;
	}
	
	boolean isAllDocsBlocked() {
		return lockAllDocs.isSelected();
	}
	
	public void setLockedDocTypes() throws Exception {
		// docTypesChanged starts false, so a panel the user never touched writes nothing back to
		// the database.
		if(docTypesChanged) {
			List<DocType> selectedDocTypes = lockedDocTypesView.getSelectedElements();
			Session.getCoreManager().getLockedDocTypesManager().setDocTypeList(org, selectedDocTypes, getTransferDirection());
		}
	}

	public void selectedChanged(SubVectorPanelChangeEvent evt) {
		docTypesChanged = true;
	}
	
	abstract protected List<DocType> getAllAvailableDocTypes();
	abstract protected String getSelectedTypesTitle();
	abstract protected int getTransferDirection();
	
	protected void processAllDocsSelected(boolean selected) {
		lockSelectedDocs.setEnabled(!selected);
		selectedTypesLabel.setEnabled(!selected);
		if (selected) {
			// Unticking the select-types box fires its listener, which empties the chosen list and
			// marks the types as changed.
			lockSelectedDocs.setSelected(false);
		}
	}

	
	protected void processSelectedDocsSelected(boolean selected) {
		lockedDocTypesView.setEnabled(selected);
		if (!selected) {
			// Clears the chosen side, restores the full available list and sets the flag. A later
			// save then stores an empty type list for this direction.
			lockedDocTypesView.setDataList(new ArrayList<DocType>());
			List<DocType> availList = getAllAvailableDocTypes();
			lockedDocTypesView.setAvailList(availList);
			docTypesChanged = true;
		}
	}
	
	class LockAllDocsItemListener implements ItemListener {
		public void itemStateChanged(ItemEvent evt) {
			boolean selected = evt.getStateChange() == ItemEvent.SELECTED;
			processAllDocsSelected(selected);
		}
	}
	
	class LockSelectedDocsItemListener implements ItemListener {
		public void itemStateChanged(ItemEvent evt) {
			boolean selected = ((JCheckBox)evt.getSource()).isSelected();
			processSelectedDocsSelected(selected);
		}
	}
}
