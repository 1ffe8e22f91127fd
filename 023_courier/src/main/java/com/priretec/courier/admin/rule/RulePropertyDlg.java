/*
 * Edits one RuleAdmin in a tabbed dialog. The first tab holds the attribute form over the route
 * table, and the second holds the user-group access table. The constructor runs init, which loads
 * every user group and copies the rule's access list before the tabs are built. Title and folder
 * from setOwners must be supplied before OK for them to act as defaults. On OK, close writes the
 * form, routes and access into the rule, fills a missing title or folder from those owners,
 * validates and saves. A validation failure keeps the dialog open on the first tab.
 */
package com.priretec.courier.admin.rule;

import com.priretec.beans.BeanPropertyPanel;
import com.priretec.courier.admin.BadParameterException;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.UserGroup;
import com.priretec.courier.rule.Route;
import com.priretec.courier.rule.RuleTitle;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.ToolbaredPanel;
import com.priretec.ui.table.AdvancedTable;
import com.priretec.ui.table.AdvancedTableColumnModel;
import com.priretec.ui.table.SubVectorTableModel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.help.HelpBroker;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;

class RulePropertyDlg extends OKCancelDlg {
	private static final long serialVersionUID = -1418053748458153316L;
	static final String TITLE = "Свойства операции с документом ";

	private RuleAdmin rule;
	private RuleRouteListView ruleRouteListView;
	private java.util.List<UserGroup> groupList;
	private java.util.List<UserGroup> groupAccessList;

	protected BeanPropertyPanel attribPanel;
	protected JTabbedPane mainPanel;

	private RuleTitle ownerTitle;
	private Folder ownerFolder;

	public static final String DEFAULT_HELP_ID = "com.priretec.courier.admin.rule.RulePropertyDlg.helpID";

	public RulePropertyDlg(Window parent, RuleAdmin rule, boolean creation, String helpID, HelpBroker HB) throws Exception {
		super(parent, TITLE + rule.toString(), helpID, HB);
		this.rule = rule;

		init(creation);
		pack();
		setLocationRelativeTo(parent);
	}

	private void init(boolean creation) throws Exception {
			groupList = Session.getCoreManager().getUserGroupManager().getUserGroupList();
			// The access table edits this separate list, not the rule's own collection. The rule
			// only receives it through setAccess in close on OK, so cancelling leaves the rule's
			// access untouched.
			groupAccessList = new ArrayList<UserGroup>(rule.getAccess());

			Container cnt = getContentPane();
			mainPanel = new JTabbedPane();
			// close jumps to tab index 0 on a validation error, so the attributes panel must stay
			// on the first tab.
			configureMainPanel(mainPanel,creation);
			cnt.add(mainPanel, BorderLayout.CENTER);
			cnt.add(createButtonPanel(), BorderLayout.SOUTH);
	}

	protected void configureMainPanel(JTabbedPane tabPanel, boolean creation) throws Exception {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(createAttributesPanel(creation),BorderLayout.NORTH);

		panel.add(createTableRuleRoutePanel(),BorderLayout.CENTER);

		tabPanel.addTab("Реквизиты", panel);
		tabPanel.addTab("Права доступа", createAccessPanel());
	}

	private JComponent createTableRuleRoutePanel() throws Exception{
		ruleRouteListView = new RuleRouteListView();
		ruleRouteListView.setList(rule.getRoutes());
		stateableHolder.registryStateable(ruleRouteListView, "PanelRoute");
		return new ToolbaredPanel(ruleRouteListView);
	}

	private JComponent createAttributesPanel(boolean creation) throws Exception{
		attribPanel = new BeanPropertyPanel(rule,creation);
		stateableHolder.registryStateable(attribPanel, "Attributes");
		return attribPanel;
	}

	private static String[] colNames = {"Группы пользователей","Доступ"};
	private static String[] colTips = {"Группы пользователей","Доступ"};
	private JComponent createAccessPanel() throws Exception {
		// The model gets both the full group list and the editable access copy, which is the same
		// list object later handed to the rule.
		SubVectorTableModel svtm = new SubVectorTableModel(colNames,colTips,groupList,groupAccessList);
		AdvancedTable<UserGroup> groupAccessView = new AdvancedTable<UserGroup>(svtm);
		groupAccessView.setToolTipText("Права выполнения операции");

		stateableHolder.registryStateable(groupAccessView, "Access");

		groupAccessView.setColumnModel(new AdvancedTableColumnModel(svtm.getColumnsInfo()));
		ListSelectionModel smodel = groupAccessView.getSelectionModel();
		// Single selection keeps the access table to one group row at a time.
		smodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		return new JScrollPane(groupAccessView);
	}

	/**
	 * Only RET_OK applies and saves. Any other status closes without touching the rule.
	 */
	protected void close(int retStatus) {
		boolean okToExit = true;

		if (retStatus == RET_OK) {
			try {
				// Form values are written to the rule first, because the owner defaults and
				// checkAttributes below read the rule's title and folder.
				attribPanel.applyChanges(rule);

				// Routes without a type are dropped on the way into the rule, as
				// copyListRoutesToRule shows.
				copyListRoutesToRule();

				rule.setAccess(groupAccessList);
				
				// Owner values only fill gaps: a title or folder already on the rule, including
				// one just entered in the form, is kept.
				if (rule.getTitle() == null && ownerTitle != null)
					rule.setTitle(ownerTitle);
				
				if (rule.getFolderBefore() == null && ownerFolder != null)
					rule.setFolderBefore(ownerFolder);
				
				try {
					// Validation runs after the defaults are applied, so an owner folder can
					// satisfy the folder check. save is reached only if every check passes.
					checkAttributes();

					rule.save();
				} catch (BadParameterException ex) {
					JOptionPane.showMessageDialog(this, 
							ex.getMessage(),
							"Ошибка", 
							JOptionPane.ERROR_MESSAGE);
					// On a rule violation, the dialog stays open, the attributes tab is shown and
					// rollbackChanges is called on the form.
					okToExit = false;
					mainPanel.setSelectedIndex(0);
					attribPanel.rollbackChanges(rule);
				}
			} catch (Exception e) {
				MsgBox.showErrorMessage(this, "Ошибка при установке атрибутов операции", e);
				okToExit = false;
			}
		}
		
		if (okToExit)
			super.close(retStatus);
	}

	/**
	 * Checks run in a fixed order and only the first failure is reported. A rule with a title but
	 * no folder gets the folder message, and isDuplicate is not consulted.
	 */
	private void checkAttributes() throws Exception {
		if (rule.getTitle() == null)
			throw new BadParameterException("Необходимо указать Операцию!");
		else if (rule.getFolderBefore() == null)
			throw new BadParameterException("Не указана папка, в которой обрабатывается документ!");
		else if(rule.isDuplicate())
			throw new BadParameterException("Несколько операций над одним и тем же типом документа в одной папке.\nНеобходимо разнести обработку документов по правам доступа пользователей.\nВ противном случае система сама будет выбирать операцию.");
	}

	@SuppressWarnings("unchecked")
	private void copyListRoutesToRule() {
		// Filtering a new list leaves the view's own list unchanged. For example, three routes
		// where one has a null type give the rule two routes.
		java.util.List<Route> routes =  new ArrayList<Route>(ruleRouteListView.getList());
		for (Iterator<Route> it = routes.iterator(); it.hasNext();) {
			Route route = it.next();
			if(route.getType()==null)
				it.remove();
		}
		rule.setRoutes(routes);
		
	}

	/**
	 * Either argument may be null, in which case close has no default for that field.
	 */
	void setOwners(RuleTitle title, Folder folder) {
		this.ownerTitle = title;
		this.ownerFolder = folder;
	}
}
