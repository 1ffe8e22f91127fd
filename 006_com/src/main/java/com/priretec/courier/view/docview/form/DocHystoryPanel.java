/*
 * Lists the history of the selected document in a sortable, read-only, single-selection table
 * inside a scroll pane. When a different document is selected, a task handed to
 * SwingWorkerExecutor runs the history query through the system DBMS, turns each row into six
 * display strings and replaces the table model's data. The model starts empty because it is built
 * during field initialization, while currentDoc is still null, so prepareTableView returns null.
 * Table state is saved and restored through StateableJTable under the caller's key prefix.
 */
package com.priretec.courier.view.docview.form;

import com.priretec.courier.app.event.DocSelectionEvent;
import com.priretec.courier.app.event.DocSelectionListener;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.process.history.EventType;
import com.priretec.ui.IStateable;
import com.priretec.ui.SwingWorkerExecutor;
import com.priretec.ui.table.StateableJTable;
import com.priretec.util.DBMS;
import com.priretec.util.db.IResultSetIterator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import ru.priretec.core.Log;

public class DocHystoryPanel extends JScrollPane 
implements DocSelectionListener, IStateable
{
	private static final long serialVersionUID = -1723737710269666530L;
	
	protected Doc currentDoc;
	private final StateableJTable historyTable = new StateableJTable();
	
	/**
	 * Selects ten columns, but only the first six become cells; EventID is read by name to rewrite
	 * the description. The single parameter is bound to the document's DB id, and rows arrive in
	 * time order before any user sorting.
	 */
	public static final String query = 			
		"SELECT DocHistory.TimeDate, Events.Description,  DocHistory.ExtEventValue, Folder.Name, UserInfo.Name, " +
		"DocHistory.IsSuccess, Doc.ID, DocType.DisplayName, Org.Name, DocHistory.EventID\n" +
		"FROM DocType INNER JOIN (((((DocHistory INNER JOIN Doc ON DocHistory.DocId = Doc.ID) INNER JOIN " +
		"Events ON DocHistory.EventID = Events.ID) INNER JOIN Folder ON DocHistory.FolderID = Folder.ID) " +
		"INNER JOIN Org ON DocHistory.OrgName = Org.SystemName) INNER JOIN UserInfo ON DocHistory.LoginName = UserInfo.LoginName) " +
		"ON DocType.ID = Doc.DocType\n" +
		"WHERE (((Doc.ID)=?)) ORDER BY DocHistory.TimeDate";
	  
	private static final String PROTOCOL_VIEW_PART = "DocHystoryPanel.";
	
	//TableModel
	protected DocHystoryTableModel docHystoryTableModel = 
		new DocHystoryTableModel(
				prepareTableView(currentDoc),
				new String[] {
						"Дата", "Событие", "Описание", "Папка","Пользователь", "Рез-т"
				});
	
	public DocHystoryPanel() throws Exception 
	{
		super();
		
		historyTable.setModel(docHystoryTableModel);
		//SelectionModel
		ListSelectionModel smodel = historyTable.getSelectionModel();
		smodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		//Сортировка
		historyTable.setAutoCreateRowSorter(true);
		
		this.setViewportView(historyTable);
	}		

	/**
	 * @see com.priretec.courier.app.event.DocSelectionListener#docSelectionChanged(com.priretec.courier.app.event.DocSelectionEvent)
	 */
	public void docSelectionChanged(DocSelectionEvent evt)
	{
		// Selecting the same document again keeps the loaded rows; a null selection reloads and
		// leaves the table empty.
		if (currentDoc == null || ! currentDoc.equals(evt.getDoc()))
		{
			currentDoc = evt.getDoc();
			SwingWorkerExecutor.invokeLater(
				new Runnable()
				{
					public void run()
					{				
						try{
							// The task reads currentDoc when it runs, not when it is queued, so it
							// loads whichever document is current at that moment.
							docHystoryTableModel.setData(
								prepareTableView(currentDoc));
						}catch(Exception e){
							Log.error("Ошибка загрузки истории документа", e);
							// On any failure the table is emptied rather than left showing the
							// previous document's rows.
							docHystoryTableModel.setData((Object[][])null);
						}
					}
				});			
		}
	}
	
	private class DocHystoryTableModel extends DefaultTableModel
	{
		private static final long serialVersionUID = -6063806642967067252L;
		/**
		 * The column names are kept because setDataVector needs them again on every reload.
		 */
		private final String[] strings;
		public DocHystoryTableModel(Object data[][], String[] columnNames){
			super(data,columnNames);
			this.strings = columnNames;
		}
		
		/**
		 * Six entries each, matching the six header names: every column is a String and none is
		 * editable.
		 */
		final Class<?>[] types = new Class<?>[]{
			String.class, String.class,String.class,String.class,String.class,String.class			
		};
		final boolean[] canEdit = new boolean[]{
			false, false,false,false,false,false
		};

		public Class<?> getColumnClass(int columnIndex) {
			return types[columnIndex];
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return canEdit[columnIndex];
		}
		
		public void setData(Object data[][])
		{
			super.setDataVector(data,strings); 
			fireTableDataChanged();
		}
	}
	
	protected Object[][] prepareTableView(final Doc doc) throws Exception
	{
		Object[][] datas = (Object[][])null;
		if (doc==null)
			return datas;

		DBMS dbms = DBMS.getSystemDBMS();

		// Rows are gathered in a list first because the row count is unknown until the result set
		// is consumed.
		final List<String[]> rsList = new ArrayList<String[]>(1);

		dbms.executeQuery(
				query,
				new IResultSetIterator()
				{
					public void processResultSet(ResultSet rs) throws Exception
					{
						while (rs.next())
						{
							String[] str = new String[]{
								getValue(rs,1),getValue(rs,2),
								getValue(rs,3),
								getValue(rs,4),getValue(rs,5),getValue(rs,6)
							};
							
							int eventID = rs.getInt("EventID");
							
							// Only the value "1" reads as success; anything else, including an
							// empty cell, reads as an error.
							str[5] = str[5]!= null && str[5].equals("1") ? "успех" : "ошибка";
							
							// event 33 carries a "true"/"false" check result in its description
							if (eventID == EventType.CHECK_DOC)
								str[2] = str[2].equalsIgnoreCase("true") ? "Ошибок не обнаружено" : "Обнаружены ошибки";
							
							rsList.add(str);
						}
					}

					public void setArguments(PreparedStatement stmt) throws SQLException
					{
						stmt.setInt(1, doc.getDBID());
					}

					// Null or unreadable cells become "", so the equals calls on these strings
					// never get null.
					private String getValue(ResultSet rs, int id)
					{
						try {
							String value = rs.getString(id);
							return value != null ? value : "";	
						} catch (SQLException e) {
							return "";	
						}						
					}
				});
		
		// Copies the rows into a fixed six-column array; zero rows gives an empty array and a
		// table with headers only.
		datas = new Object[rsList.size()][6];
		int row = 0;
		for (String[] strings : rsList)
		{		
			for(int col = 0; col < 6; col++)
				datas[row][col] = strings[col];				
			row++;
		}		
		return datas;
	}

	public void saveState(Properties prop, String part)
	{
		// The key prefix is the caller's part plus "DocHystoryPanel.", so "Main." becomes
		// "Main.DocHystoryPanel."; restoreState must use the same part to find these keys.
		historyTable.saveState(prop,part+PROTOCOL_VIEW_PART);
	}
	public void restoreState(Properties prop, String part)
	{
		historyTable.restoreState(prop,part+PROTOCOL_VIEW_PART);
	}
}
