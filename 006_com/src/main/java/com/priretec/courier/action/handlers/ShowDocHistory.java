/*
 * Shows the event history of the first selected document in a read-only six-column table dialog.
 * showDocHistory builds ShowDocHistoryDialog, whose constructor runs query with the document's
 * database id and turns each row into display strings. The handler and the dialog share
 * historyTable: the dialog assigns it, and the handler restores column widths from the state
 * holder before showing and saves them after setVisible returns, under keys
 * ShowDocHistory.Table.<index>. query can be replaced through setQuery, and the table reads its
 * first six columns and an EventID column.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.process.history.EventType;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.help.HelpManager;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.DBMS;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

public class ShowDocHistory extends Handler {
    /**
     * The class is non-static so it can assign the outer historyTable and read the outer query.
     */
    @SuppressWarnings("serial")
    private class ShowDocHistoryDialog extends OKCancelDlg {
        
        public ShowDocHistoryDialog(Window parent, Doc doc) throws Exception {
            super(parent, "История документа: " + doc.getType().getName(), "com.priretec.ui.OKCancelDlg.helpID", HelpManager.getHelpBroker("HelpSet"));
           
            // doc must be set before initComponents, which reads doc.getDBID() to fill the table.
            this.doc = doc;
            
            initComponents();
        }
        
        private void initComponents() throws Exception {
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            JButton jButtonExit = new JButton();
            jButtonExit.setText("ОК");
            jButtonExit.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    dispose();
                }
            });
            JScrollPane historyScrollPane = new JScrollPane();
            historyTable = new JTable();
            // Rows are loaded once here, and the table is not refreshed while the dialog is open.
            historyTable.setModel(new DefaultTableModel(
                prepareTableView(doc.getDBID()),
                new String [] {
                "Дата",
                "Событие",
                "Описание",
                "Папка",
                "Пользователь",
                "Рез-т"
                		
            }) {
                // All six columns are String and none is editable, matching the six header names.
                private final Class<?>[] types = new Class[] {
                    String.class, String.class, String.class, String.class, String.class, String.class
                };
                private boolean[] canEdit = new boolean[] {
                    false, false, false, false, false, false
                };
                public Class<?> getColumnClass(int columnIndex) {
                    return types [columnIndex];
                }
                
                public boolean isCellEditable(int rowIndex, int columnIndex) {
                    return canEdit [columnIndex];
                }
            });
            historyTable.setColumnSelectionAllowed(false);
            historyTable.setRowSelectionAllowed(true);
            historyTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            ListSelectionModel listSelectionModel = historyTable.getSelectionModel();
            historyTable.setSelectionModel(listSelectionModel);
            historyTable.getSelectionModel().setLeadSelectionIndex(0);
            // Clicking a header sorts the rows. Because the column class is String, dates sort by
            // their text.
            historyTable.setAutoCreateRowSorter(true);
            historyScrollPane.setViewportView(historyTable);
            JPanel tablePanel = new JPanel();
            GroupLayout tablePanelLayout = new GroupLayout(tablePanel);
            tablePanel.setLayout(tablePanelLayout);
            // The table area starts about 920 wide and 143 high and can grow without limit.
            tablePanelLayout.setHorizontalGroup(
                tablePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(historyScrollPane, GroupLayout.DEFAULT_SIZE, 920, Short.MAX_VALUE)
            );
            tablePanelLayout.setVerticalGroup(
                tablePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, tablePanelLayout.createSequentialGroup()
                    .addComponent(historyScrollPane, GroupLayout.DEFAULT_SIZE, 143, Short.MAX_VALUE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED))
            );
            JPanel buttonPanel = new JPanel();
            buttonPanel.add(jButtonExit);
            GroupLayout layout = new GroupLayout(getContentPane());
            getContentPane().setLayout(layout);
            layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(tablePanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addContainerGap())
            );
            layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(tablePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addContainerGap())
            );
        }
        
        /**
         * Locks the shared system connection, binds dbid as the only parameter and collects rows.
         * Nested finally blocks close the result set, then the statement, and then release the
         * lock even when a query fails. Exceptions reach showDocHistory. With no matching rows the
         * result is an empty 0x6 array.
         */
        private Object[][] prepareTableView(int dbid) throws Exception {
            Object[][] datas = (Object[][]) null;
            DBMS dbms = DBMS.getSystemDBMS();
            dbms.lockConnection();
            try {
                PreparedStatement stmt = dbms.prepareStatement(query);
                stmt.setInt(1, dbid);
                try {
                    ResultSet rs = stmt.executeQuery();
                    try {
			List<String[]> rsList = new ArrayList<String[]>(1);
			while (rs.next()) {
			    // Columns 1 to 6 are time, event description, extra value, folder, user and
			    // success flag. Nulls become "", so the equals calls below cannot meet null.
			    String[] str = new String[] {getValue(rs, 1), getValue(rs, 2), getValue(rs, 3), getValue(rs, 4), getValue(rs, 5), getValue(rs, 6)};
			    int eventID = rs.getInt("EventID");
			    // Only "1" counts as success. "0", "" or any other value shows the error label.
			    str[5] = (null != str[5] && str[5].equals("1")) ? "успех":"ошибка";
			    // событие 33: в описании хранится результат проверки
			    if(eventID == EventType.CHECK_DOC){
				// Only "true", in any case, gives the no-errors text. "" or "false" gives the
				// errors-found text.
				str[2] = str[2].equalsIgnoreCase("true") ? "Ошибок не обнаружено" : "Обнаружены ошибки";				
			    }
			    rsList.add(str);
			}
			// Rows keep the query order, which is by TimeDate, and are copied into the Object[][]
			// form the table model takes.
			datas = new Object [rsList.size()][6];
			int row = 0;
			for (String[] strings : rsList) {
			    for(int col = 0; col < 6; col++){
				datas[row][col] = strings[col];
			    }
			    row++;
			}
                    }
                    finally {
                        rs.close();
                    }
                }
                finally {
                    stmt.close();
                }
            }
            finally {
                dbms.releaseConnection();
            }
            
            return datas;
        }
        
        /**
         * A failed read returns "", the same as a null column.
         */
        private String getValue(ResultSet rs,int id)
        {
            try
            {
                String value = rs.getString(id);
                return value != null?value:"";
            }
            catch(SQLException e)
            {
                return "";
            }
        }
        
        private static final long serialVersionUID = -6380660052336719510L;
        
        private final Doc doc;
    }
    /**
     * Stays null until the first dialog is built.
     */
    protected JTable historyTable;
    
    /**
     * The single ? is bound to Doc.ID. Because every join is INNER, a history row with no matching
     * event, folder, org or user is left out.
     */
    public String query = "SELECT DocHistory.TimeDate, Events.Description,  DocHistory.ExtEventValue, Folder.Name, UserInfo.Name, DocHistory.IsSuccess, Doc.ID, DocType.DisplayName, Org.Name, DocHistory.EventID\nFROM DocType INNER JOIN (((((DocHistory INNER JOIN Doc ON DocHistory.DocId = Doc.ID) INNER JOIN Events ON DocHistory.EventID = Events.ID) INNER JOIN Folder ON DocHistory.FolderID = Folder.ID) INNER JOIN Org ON DocHistory.OrgName = Org.SystemName) INNER JOIN UserInfo ON DocHistory.LoginName = UserInfo.LoginName) ON DocType.ID = Doc.DocType\nWHERE (((Doc.ID)=?)) ORDER BY DocHistory.TimeDate";
    
    /**
     * A replacement must keep one int parameter, the first six display columns in this order and
     * an EventID column.
     */
    public void setQuery(String query){
        this.query = query;
    }
    
    public ShowDocHistory(IActionAccess acc) {
        super(acc);
    }
    
    @Override
    public void execute() {
        // Only the first selected document is shown. An empty selection makes get(0) throw here,
        // before the try in showDocHistory.
        IMultiDocActionAccess dacc = (IMultiDocActionAccess) acc;
        
        List<Doc> docList = dacc.getSelectedDocs();
        showDocHistory(docList.get(0));
    }
    
    private void showDocHistory(Doc doc) {
        try {
            Window parent0 = UITools.getComponentOwner(acc.getParentComponent());
            // The dialog's parent is the owner of the window that holds the component.
            Window parent = UITools.getComponentOwner(parent0);
            final ShowDocHistoryDialog dialog = new ShowDocHistoryDialog(parent, doc);
            
            dialog.restoreState(acc.getStateHolder(), "ShowDocHistory");
            // Must run after the dialog is built, since historyTable is assigned in its constructor.
            restoreStateTable();
            dialog.pack();
            dialog.setVisible(true);
            // Dialog and column state are saved after setVisible returns, using the same keys that
            // were restored.
            dialog.saveState(acc.getStateHolder(), "ShowDocHistory");
            saveStateTable();
        }
        catch (Exception e) {
            // Any failure, including a database error, is shown with an empty message.
            MsgBox.showErrorMessage("", e);
        }
    }
    
    /**
     * A missing or non-numeric property makes parseInt throw, which is ignored, so that column
     * keeps its default width. For example, "150" under ShowDocHistory.Table.2 sets column 2's
     * preferred width to 150.
     */
    private void restoreStateTable()
    {
        for(int i = 0; i < historyTable.getTableHeader().getColumnModel().getColumnCount(); i++)
        {
            String with = acc.getStateHolder().getProperty("ShowDocHistory.Table."+i);
            try
            {
                historyTable.getColumnModel().getColumn(i).setPreferredWidth(Integer.parseInt(with));
            }
            catch(Exception e){}
        }
    }
    
    /**
     * Stores each column's current preferred width as decimal text under its index.
     */
    private void saveStateTable()
    {
        for(int i = 0; i < historyTable.getTableHeader().getColumnModel().getColumnCount(); i++)
        {
            try
            {
                acc.getStateHolder().setProperty("ShowDocHistory.Table."+Integer.toString(i), Integer.toString(historyTable.getColumnModel().getColumn(i).getPreferredWidth()));
            }
            catch(Exception e){}
        }
    }
    
    
}
