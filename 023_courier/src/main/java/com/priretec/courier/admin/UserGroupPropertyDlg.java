/*
 * Edits a user group in a tabbed dialog with four tabs: general attributes, folder ACL, document
 * type permissions, and correspondent groups with an all-correspondents flag. Each tab is filled
 * from data loaded at construction. Listeners on the type-permission model and the correspondent
 * subset panel set flags so that only edited parts are written back. On OK, close applies the
 * attributes, checkAttributes validates them, and saveData writes the group and each changed part
 * in one transaction. A group whose name is null at construction is treated as new, which turns on
 * the duplicate-name check.
 */
package com.priretec.courier.admin;

import com.priretec.beans.BeanPropertyPanel;
import com.priretec.courier.admin.event.DocTypesChangeEvent;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocTypePermissionCollection;
import com.priretec.courier.doc.FolderACL;
import com.priretec.courier.doc.UserGroup;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.SubSetPanel;
import com.priretec.ui.event.SubVectorPanelChangeEvent;
import com.priretec.ui.event.SubVectorPanelChangeListener;
import com.priretec.ui.help.HelpManager;
import com.priretec.ui.table.AdvancedTable;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObjectFactory;
import com.priretec.util.EDBObjectNotFound;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.sql.SQLException;
import java.util.List;

import javax.help.HelpBroker;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Диалог редактирования свойств группы
 */

public class UserGroupPropertyDlg extends OKCancelDlg {

	private static final long serialVersionUID = -7726292450901167665L;

	static final String TITLE = "Свойства группы ";

	public static final String DEFAULT_HELP_ID = "com.priretec.courier.admin.UserGroupPropertyDlg.helpID";

	private UserGroup userGroup;

	private BeanPropertyPanel attribPanel;

	private FolderACL acl;

	private FolderACLView aclView;

	private DocTypePermissionTM typeAccess;

	// протокол изменений в диалоге
	protected boolean typeAccessViewChanged;

	private SubSetPanel<AbonentGroup> extOrgsAccessView;
	protected boolean extOrgsAccessViewChanged;
	
	/** разрешение доступа ко всем корреспондентам */
	private JCheckBox toAllOrgsAccess;

	private boolean creationTime;

	public UserGroupPropertyDlg(Window parent, UserGroup ug, String helpID, HelpBroker HB) throws Exception {
		super(parent, TITLE + ug.getName(), helpID, HB);

		userGroup = ug;
		// This must be read before init, because init replaces a null name with an empty string
		// and the null marker is then gone.
		creationTime = ug.getName()==null;
		
		init();

		pack();
		setLocationRelativeTo(parent);
	}

	private void init() throws Exception {
		
		DBMS db = Session.getCoreManager().getDBMS();
		// The ACL object is kept in acl so that saveData can write the edited entries back through
		// it.
		acl = FolderACL.getFolderACL(db,userGroup);
		// The null name becomes "" so that the attribute panel and the trim in checkAttributes
		// always get a non-null string.
		if (userGroup.getName()==null) userGroup.setName("");
		Container cnt = getContentPane();
		JTabbedPane mainPanel = new JTabbedPane();

		attribPanel	= new BeanPropertyPanel(userGroup);
		HelpManager.setHelpIDString(attribPanel, "Topic_69");
		stateableHolder.registryStateable(attribPanel, "Attributes");
		mainPanel.addTab("Общие", attribPanel);

		aclView	= new FolderACLView(acl.getACL());
		HelpManager.setHelpIDString(aclView, "Topic_70");
		stateableHolder.registryStateable(aclView, "ACLView");
		mainPanel.addTab("Папки", aclView);

		mainPanel.addTab("Типы документов", createTypesPanel());
		mainPanel.addTab("Корреспонденты", createExtOrgsPanel());

		cnt.add(mainPanel, BorderLayout.CENTER);
		cnt.add(createButtonPanel(), BorderLayout.SOUTH);

	}

	private JComponent createTypesPanel() throws Exception {
		// The group's permission collection is wrapped together with the full type list; saveData
		// later saves typeAccess.getPermisssions() for this group.
		DocTypePermissionCollection permColl = DocTypePermissionCollection.getGroupPermissions(userGroup);
		typeAccess = new DocTypePermissionTM(Session.getCoreManager().getDocTypeManager().getFullTypeList(), permColl);
		typeAccess.addTableModelListener(new TypeAccessViewModelListener());
		HelpManager.setHelpIDString(typeAccess, "Topic_71");
		AdvancedTable<DocType> typeAccessView = new AdvancedTable(typeAccess);
		stateableHolder.registryStateable(typeAccessView, "TypeAccessView");
		typeAccessView.setToolTipText("Доступ к типам документов");
		ListSelectionModel smodel = typeAccessView.getSelectionModel();
		smodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return new JScrollPane(typeAccessView);
	}
	
	private JComponent createExtOrgsPanel() throws Exception {
		JPanel p = new JPanel(new BorderLayout());

		List<AbonentGroup> allOrgs = Session.getCoreManager().getOrgManager().getAbonentGroups();
		// allOrgs is the full set of choices and groupOrgs the set already granted. The panel's
		// selection starts as groupOrgs and is written back only when extOrgsAccessViewChanged is
		// set.
		List<AbonentGroup> groupOrgs = Session.getCoreManager().getOrgManager().getAbonentGroups(userGroup);
		extOrgsAccessView = new SubSetPanel<AbonentGroup>("Группы корреспондентов", "Доступные", allOrgs, groupOrgs);
		extOrgsAccessView.setToolTipText("Доступ к корреспондентам");
		extOrgsAccessView.addSelectedChangeListener(new ModelChangeListener());
		HelpManager.setHelpIDString(extOrgsAccessView, "Topic_174");

		// No change flag tracks this checkbox, so saveData copies its state into the group on
		// every save.
		toAllOrgsAccess = new JCheckBox("Разрешить доступ ко всем корреспондентам", userGroup.isToAllOrgsAccess());
		toAllOrgsAccess.setToolTipText("Разрешить доступ ко всем корреспондентам");

		p.add(toAllOrgsAccess, BorderLayout.NORTH);
		p.add(new JScrollPane(extOrgsAccessView), BorderLayout.CENTER);
		
		return p;
	}

	/**
	 * Protocol model changes from <code>typeAccessView</code>.
	 */
	class TypeAccessViewModelListener implements TableModelListener {
		public void tableChanged(TableModelEvent e) {
			// Any model event counts as an edit. The flag is only ever set, never cleared.
			typeAccessViewChanged = true;
		}
	}
	
	/**
	 * Protocol model changes from <code>extOrgsAccessView</code> 
	 */
	class ModelChangeListener implements SubVectorPanelChangeListener {
		public void selectedChanged(SubVectorPanelChangeEvent e) {
			extOrgsAccessViewChanged = true;
		}
	}


	/**
	 * The panel's values are written into the group before validation. On a failed
	 * check or any exception the dialog stays open. Other statuses close without saving.
	 */
	protected void close(int retStatus) {
		// Statuses other than RET_OK leave okToExit true and close without touching the group.
		boolean okToExit=true;
		if (retStatus == RET_OK) {
			try {
				// Changes are applied before validation so that checkAttributes sees the typed
				// name. If the check fails, it rolls them back.
				attribPanel.applyChanges(userGroup);
				okToExit = checkAttributes();
				if (okToExit) saveData();
			} catch (Exception e) {
				MsgBox.showErrorMessage(this, "Ошибка при установке атрибутов группы", e);
				okToExit = false;
			}
		}
		if (okToExit) super.close(retStatus);
	}

	private void saveData() throws SQLException {
		
		DBMS db = Session.getCoreManager().getDBMS();
		// All writes below share one transaction. If any of them throws, commit is skipped,
		// closeTransaction still runs in finally, and close shows the error and keeps the dialog
		// open.
		db.openTransaction();
		try{
			userGroup.setToAllOrgsAccess(toAllOrgsAccess.isSelected());
			// The group itself is saved on every OK. The three dependent parts below are saved
			// only when their flag or view reports a change.
			DBMSObjectFactory.getInstance().save(db,userGroup);

			if (typeAccessViewChanged) {
				typeAccess.getPermisssions().save(userGroup);
				// DocTypesChangeEvent goes through StateFlags only when the edited group is the
				// current user's own group.
				if (Session.getSession().getCurrentUser().getUserGroup().equals(userGroup))
					StateFlags.getInstance().dataStructureChanged(new DocTypesChangeEvent(userGroup));
			}

			// The ACL view tracks its own changes instead of using a listener flag like the other
			// two tabs.
			if (aclView.isDataChanged()){
				acl.setACL(aclView.getACL());
				acl.save(db,userGroup);
			}

			if (extOrgsAccessViewChanged){
				Session.getCoreManager().getOrgManager().setAbonentGroups(userGroup, extOrgsAccessView.getSelectedElements());
			}

			db.commitTransaction();
			
		}finally{
			db.closeTransaction();
		}
		
	}

	private boolean checkAttributes() throws Exception {

		boolean result = true; 
		
		try{
			// Trimming makes a blank name fail: for example, "   " trims to length 0.
			if (0 == userGroup.getName().trim().length()) {
				throw new BadParameterException("Имя группы не может быть пустым!");
			}

			// Only new groups are checked, and deleted groups count too. If the lookup returns
			// normally, the name is taken and the throw below fires; EDBObjectNotFound means the
			// name is free and is swallowed.
			if (this.creationTime) {
				try {
					Session.getCoreManager().getUserGroupManager().getUserGroupByNameWithDeleted(userGroup.getName());
					throw new BadParameterException("Группа с таким наименованием уже существует!");
				} catch (EDBObjectNotFound ignore) {
				}
			}
			
		}catch (BadParameterException ex){
			result = false;
			// The attributes applied in close are rolled back before the message is shown.
			attribPanel.rollbackChanges(userGroup);
			JOptionPane.showMessageDialog(this, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
		}
		
		return result;
	}

}
