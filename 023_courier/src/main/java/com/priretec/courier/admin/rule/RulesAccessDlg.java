/*
 * Dialog that edits which user groups may access a set of rules at once. The constructor loads
 * every user group and narrows a copy to the groups that every given rule already allows. Both
 * lists go into one table. On OK, close writes the narrowed list to each rule inside one database
 * transaction; on failure an error is shown and the dialog closes anyway.
 */
package com.priretec.courier.admin.rule;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.UserGroup;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.table.AdvancedTable;
import com.priretec.ui.table.AdvancedTableColumnModel;
import com.priretec.ui.table.SubVectorTableModel;
import com.priretec.util.DBMS;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.help.HelpBroker;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

class RulesAccessDlg extends OKCancelDlg {
	
  private static final long serialVersionUID = 5209489617293624610L;
    
  private Collection<RuleAdmin> rules = new ArrayList<RuleAdmin>();
  private List<UserGroup> groupList = new ArrayList<UserGroup>();
  private List<UserGroup> groupAccessList = new ArrayList<UserGroup>();
      
  private AdvancedTable<UserGroup> groupAccessView;  
  private static String[] colNames = { "Группы пользователей", "Доступ" };
  private static String[] colTips = { "Группы пользователей", "Доступ" };    

  /**
   * ID контекстно-зависимой помощи по умолчанию<br>
   * com.priretec.courier.admin.rule.RulesAccessDlg.helpID
   */
  public static final String DEFAULT_HELP_ID = "com.priretec.courier.admin.rule.RulesAccessDlg.helpID";  

  //  Конструктор
  RulesAccessDlg(
      Window parent, Collection<RuleAdmin> _rules,  
      String helpID, HelpBroker HB) throws Exception    
  {
    super(parent, "Права доступа", helpID, HB);
    this.rules = _rules;    
    // Список групп пользователей
    groupList = Session.getCoreManager().getUserGroupManager().getUserGroupList();
    // Starts from all groups; with no rules the loop removes nothing, so every group stays in the
    // access list.
    groupAccessList = new ArrayList<UserGroup>(groupList);
    for(RuleAdmin rule : rules) {
    	// Оставляем только группы, имеющие доступ ко всем правилам
    	intersection(groupAccessList, rule.getAccess());
    }
    
    Container container = getContentPane();

	container.add(createRulesAccessPanel(), BorderLayout.CENTER);	
	container.add(createButtonPanel(), BorderLayout.SOUTH);	  	  
	pack();	  
    setLocationRelativeTo(getParent());    
  }

  // Панель с просмотровой таблицей
  private JComponent createRulesAccessPanel() {
	SubVectorTableModel svtm = new SubVectorTableModel(colNames, colTips, groupList, groupAccessList);  
	groupAccessView = new AdvancedTable<UserGroup>(svtm);
	groupAccessView.setToolTipText("Права выполнения операции");
	groupAccessView.setColumnModel(new AdvancedTableColumnModel(svtm.getColumnsInfo()));
	ListSelectionModel lsm = groupAccessView.getSelectionModel();
	lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	return new JScrollPane(groupAccessView);	
  }    

  protected void close(int retStatus) {
    // The dialog still closes when saving fails, after the error is shown.
    if (retStatus == RET_OK) {
      try {
        saveRules();
      }
      catch (Exception exc) {
        MsgBox.showErrorMessage(
            this, "Ошибка при установке атрибутов операций", exc);
      }
    }
	super.close(retStatus);
  }
  
  private void saveRules() throws Exception {
	DBMS db = Session.getCoreManager().getDBMS();
	db.openTransaction();
	try {  
	  for (Iterator<RuleAdmin> it = rules.iterator(); it.hasNext(); ) {
		RuleAdmin rule = it.next();
		// Each rule gets its own copy, so clearing groupAccessList below does not empty the lists
		// the rules now hold.
		rule.setAccess(new ArrayList<UserGroup>(groupAccessList));
		rule.saveAccess();
	  }		
	  groupAccessList.clear();
	  // Commit is reached only if every rule saved; otherwise the exception skips it and goes on
	  // to close, and the finally block still closes the transaction.
	  db.commitTransaction();
	}
	finally {
	  db.closeTransaction();
    }	
  }
  
  /**
   * Keeps in first only the elements that second contains, compared by equals, removing in place
   * through the iterator so the list can shrink during the loop; for example [A, B, C] against [B,
   * D] leaves [B].
   */
  private void intersection(List<?> first, List<?> second) {
    for(Iterator<?> it = first.iterator(); it.hasNext(); ) {
      Object val = it.next();
      if (!second.contains(val)) {
        it.remove();
      }
    }      
  }    
}
