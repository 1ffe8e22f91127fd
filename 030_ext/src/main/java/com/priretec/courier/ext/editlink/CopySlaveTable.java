/*
 * Copies, moves or deletes the child-table rows of the master rows chosen in the editor, following
 * repository foreign keys and recursing into deeper child tables. init reads the configuration
 * once. Each invoke clears the per-call cache and reads the master rows through ToolsScript. It
 * finds the slave tables when none were configured, then either confirms a delete or asks the user
 * for a target master row from a combo box labelled by the display script. execute then walks
 * every slave table and source row, and the saved master selection is reapplied at the end.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.contents.Content;
import com.priretec.courier.doc.model.ConstraintForeignKey;
import com.priretec.courier.doc.model.ObjectNotFoundException;
import com.priretec.courier.doc.model.Repository;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.ext.MessagesExtUtil;
import com.priretec.courier.ext.tools.ToolsScript;
import com.priretec.courier.ext.tools.script.Script;
import com.priretec.courier.ext.ui.TableManipulator;
import com.priretec.ui.MsgBox;
import com.priretec.ui.SelectInterval;
import com.priretec.ui.action.IActionAccess;
import com.priretec.util.Msg;
import com.priretec.util.xml.XMLTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Процедура переноса подчиненных таблиц для первой таблицы.
 */
public class CopySlaveTable extends AbstractEditProc{
	private static final String ATTR_MASTER_TABLE="master";
	private static final String ATTR_SLAVE_TABLE="slave";
	private static final String ATTR_TYPE="type";
	private static final String ATTR_TITLE="title";
	private static final String TAG_SCRIPT_COPY="copy-script";
	
	private String masterTableName;
	/**
	 * Filled from the slave attribute; when empty, invoke fills it from the repository, and
	 * because it is an instance field the found names are kept for later calls.
	 */
	private Set<String> slaveTableNames=new HashSet<String>();
	/**
	 * Parsed from the element text and evaluated per row by loadMasterData to build each
	 * candidate's label in the picker.
	 */
	private Script script=new Script();
	/**
	 * Stays null when the element has no copy-script child, and then copyRows builds no script
	 * parameters at all.
	 */
	private ToolsScript scriptCopy;
	private String title;
	private String typeProcedure;
	/**
	 * Keyed by document type system name, a dot and the master table name; cleared at the start of
	 * each invoke so table objects of an earlier document are not reused.
	 */
	private Map<String, Collection<IDocTable>> cacheCollectionSlaveTables=new HashMap<String, Collection<IDocTable>>();
	
	/**
	 * Тип процедуры: возможны следущие типы:
	 * <li><code>copy</code> - скопировать в указанную строку</li>
	 * <li><code>delete</code> - удалить</li>
	 * <li><code>move</code> - перенести</li>
	 * В секции XML элемента можно задать скрипт, выполняемый после копирования для каждой строки. Например, таким образом можно установить порядковый номер записи.<br>
	 * Секция оформлена как элемент:<br>
	 * <pre>&lt;copy-script&gt;сюди скрипт&lt;copy-script&gt;</pre>
	 */
	public final static String TYPE_COPY="copy";
	/** Удалить */
	public final static String TYPE_DELETE="delete";
	/** Перенести */
	public final static String TYPE_MOVE="move";
	
	/**
	 * Создаёт экземпляр класса
	 */
	public CopySlaveTable() {
		super(MessagesExtUtil.getString("editlink.CopySlaveTable.name"));
	}

	public void init(Element xnode) {
		super.init(xnode);
		title=xnode.getAttribute(ATTR_TITLE);
		// DOM getAttribute gives an empty string for a missing attribute; any value other than
		// copy, move or delete still goes through the target picker, but execute then changes no
		// rows.
		typeProcedure=xnode.getAttribute(ATTR_TYPE);
		masterTableName=xnode.getAttribute(ATTR_MASTER_TABLE);
		initNames(slaveTableNames, xnode.getAttribute(ATTR_SLAVE_TABLE));
		String scriptText=XMLTools.getNodeText(xnode);
		// A parse error is logged and shown but does not stop init, so the copy-script section
		// below is still read.
		try{
			script.parse(scriptText);
		}catch(Exception e){
			logException(e);
		}
		// Only the first copy-script element is used; any later ones are ignored.
		NodeList xList=xnode.getElementsByTagName(TAG_SCRIPT_COPY);
		if(xList.getLength()>0){
			Element xScript=(Element) xList.item(0);
			String body=XMLTools.getNodeText(xScript);
			scriptCopy=new ToolsScript();
			scriptCopy.setScriptBody(body);
			scriptCopy.setAutoClear(true);
		}
	}

	/**
	 * Splits on semicolons and commas, trims and drops blanks, so "A; B,,C" adds A, B and C;
	 * repeats collapse because names is a Set.
	 */
	private void initNames(Set<String> names, String value) {
		StringTokenizer st=new StringTokenizer(value,";,");
		while(st.hasMoreTokens()){
			String text=st.nextToken().trim();
			if(text.length()>0){
				names.add(text);
			}
		}
	}

	private void logException(Exception e) {
		Msg.logStackTrace(e);
		MsgBox.showErrorMessage(MessagesExtUtil.getString("editlink.CopySlaveTable.errorReadScript"),e);
	}

	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
		// Both scripts must be bound to the current document and action access before any row is
		// read or copied.
		script.setDocContent(dc);
		cacheCollectionSlaveTables.clear();
		if(scriptCopy!=null){
			scriptCopy.setDestDoc(dc);
			scriptCopy.setActionAccess(acc);
		}
		// Only the entry under masterTableName is used below, as the source master rows.
		Map<String, int[]> mapTableRows=createMapTableRows(acc); 

		IDocTable masterTable=dc.getTable(masterTableName);

		int[] masterRows=mapTableRows.get(masterTableName);
		// Saved before any work because changeSelect moves the selection for every processed row.
		int[] selectedMaserRows=getSelectedRows(acc, masterTableName);
		if(masterRows==null||masterRows.length==0){
			return;
		}
		// With no configured slave tables, the repository lookup supplies them; on failure the set
		// is emptied and, being empty, the call ends.
		if(slaveTableNames.isEmpty()){
			try{
				slaveTableNames.addAll(findSlaveTable(masterTable));
			}catch(ObjectNotFoundException e){
				slaveTableNames.clear();
				Msg.logStackTrace(e);
				MsgBox.showErrorMessage(MessagesExtUtil.getString("editlink.CopySlaveTable.errorInitDefault"),e);
			}
			if(slaveTableNames.isEmpty()){
				return;
			}
		}
		// Stays -1 for delete, which changeSelect reads as having no target row.
		int targetMasterRowIndex=-1;
		if(typeProcedure.equalsIgnoreCase(TYPE_DELETE)){
			boolean result=showConfirmDialog(
				acc,
				"editlink.CopySlaveTable.deleteTitle",
				"editlink.CopySlaveTable.deleteMessage"
			);
			if(!result){
				return;
			}
		}else{
			// The source rows are left out of the candidates, so a source row can never be chosen
			// as its own target.
			List<Data> listData=loadMasterData(masterTable, masterRows);
			if(listData.isEmpty()){
				return;
			}
			targetMasterRowIndex=selectMasterRow(acc, listData);
			if(targetMasterRowIndex<0){
				return;
			}
		}
		try{
			execute(dc, masterRows, masterTable, targetMasterRowIndex, slaveTableNames, acc);
		}catch(Exception e){
			Msg.logStackTrace(e);
			MsgBox.showErrorMessage("Ошибка переноса подчиненных таблиц",e);
		}
		// Runs even when execute failed: the selection is reapplied, delete removes the master
		// rows, and the document is marked modified.
		selectRows(acc, masterTableName, selectedMaserRows);
		if(typeProcedure.equalsIgnoreCase(TYPE_DELETE)){
			removeMasterRows(acc, masterTableName);
		}
		acc.setModified(true);
	}

	/**
	 * Slave tables form the outer loop, so with two slaves and three source rows the second slave
	 * is touched only after all three rows are done for the first.
	 */
	private void execute(DocContent dc, int[] masterRows, IDocTable masterTable, int targetMasterRowIndex, Collection<String> slaveTableNames, IEditActionAccess acc) throws Exception {
		Iterator<String> itSlave=slaveTableNames.iterator();
		while(itSlave.hasNext()){
			String slaveTableName=itSlave.next();
			IDocTable slaveTable=dc.getTable(slaveTableName);
			for(int index=0; index<masterRows.length; index++){
				int sourceMasterRowIndex=masterRows[index];
				execute(dc, masterTable, slaveTable, sourceMasterRowIndex, targetMasterRowIndex);
				changeSelect(acc, targetMasterRowIndex, sourceMasterRowIndex);
			}
		}
	}

	/**
	 * For move the copy happens first, so source slave rows are removed only after their copies
	 * exist.
	 */
	private void execute(DocContent dc, IDocTable masterTable, IDocTable slaveTable, int sourceMasterRowIndex, int targetMasterRowIndex) throws Exception {
		if(typeProcedure.equalsIgnoreCase(TYPE_COPY)||typeProcedure.equalsIgnoreCase(TYPE_MOVE)){
			copyRows(dc, masterTable, slaveTable, sourceMasterRowIndex, targetMasterRowIndex);
		}
		if(typeProcedure.equalsIgnoreCase(TYPE_DELETE)||typeProcedure.equalsIgnoreCase(TYPE_MOVE)){
			removeRows(dc, masterTable, slaveTable, sourceMasterRowIndex);
		}
	}

	/**
	 * Clears and selects the target row when one exists, then clears and selects the source row,
	 * so the source row is the last one selected.
	 */
	private void changeSelect(IEditActionAccess acc, int targetMasterRowIndex, int sourceMasterRowIndex) {
		JTable jTableMaster=acc.getTableView(masterTableName).getTable();
		ListSelectionModel selectionModel=jTableMaster.getSelectionModel();
		SelectInterval executor=new SelectInterval();
		executor.setSelectionModel(selectionModel);
		if(targetMasterRowIndex>=0){
			executor.setRows(new int[]{targetMasterRowIndex});
			selectionModel.clearSelection();
			executor.execute();
		}
		executor.setRows(new int[]{sourceMasterRowIndex});
		selectionModel.clearSelection();
		executor.execute();
	}

	private int[] getSelectedRows(IEditActionAccess acc, String tableName) {
		// JTable.getSelectedRows returns view indices in ascending order.
		return acc.getTableView(tableName).getTable().getSelectedRows();
	}

	/**
	 * Unlike changeSelect, the current selection is not cleared first.
	 */
	private void selectRows(IEditActionAccess acc, String tableName, int[] rows){
		JTable jTableMaster=acc.getTableView(tableName).getTable();
		ListSelectionModel selectionModel=jTableMaster.getSelectionModel();
		SelectInterval executor=new SelectInterval();
		executor.setSelectionModel(selectionModel);
		executor.setRows(rows);
		executor.execute();
	}

	private Map<String, int[]> createMapTableRows(IEditActionAccess acc) {
		ToolsScript tools=new ToolsScript();
		tools.setActionAccess(acc);
		return tools.createMapTableRows();
	}

	/**
	 * Copies the slave rows that belong to the source master row into the target master row, then
	 * recurses into each slave's own child tables. Slave indices in the script parameters are
	 * positions inside the filtered tables; master indices are rows of the whole master table.
	 */
	private void copyRows(DocContent dc, IDocTable masterTable, IDocTable slaveTable, int sourceMasterRowIndex, int targetMasterRowIndex) throws Exception {
		IDocTable sourceSlaveTable=slaveTable.createFilterTable(masterTable, sourceMasterRowIndex);
		IDocTable targetSlaveTable=slaveTable.createFilterTable(masterTable, targetMasterRowIndex);
		// One map serves every copied row; the per-row keys are overwritten before each script
		// run.
		Map<String, Object> scriptParams=new HashMap<String, Object>();
		if(scriptCopy!=null){
			scriptParams.put("masterTableName", masterTable.getName());
			scriptParams.put("slaveTableName", slaveTable.getName());
			scriptParams.put("sourceMasterIndex", new Integer(sourceMasterRowIndex));
			scriptParams.put("targetMasterIndex", new Integer(targetMasterRowIndex));
			scriptParams.put("masterTable", masterTable);
			scriptParams.put("sourceSlaveTable", sourceSlaveTable);
			scriptParams.put("targetSlaveTable", targetSlaveTable);
			scriptParams.put("sourceMasterRow", masterTable.getRow(sourceMasterRowIndex));
			scriptParams.put("targetMasterRow", masterTable.getRow(targetMasterRowIndex));
		}
		int sourceRowIndex=0;
		Iterator<ITableRow> it=sourceSlaveTable.getRows();
		while(it.hasNext()){
			ITableRow sourceRow=it.next();
			// Taken before addRow, so it is the new row's index; a target view holding 2 rows gets
			// the copy at index 2.
			int targetRowIndex=targetSlaveTable.getRowCount();
			targetSlaveTable.addRow();
			targetSlaveTable.copyRowValues(targetRowIndex, sourceRow);
			if(scriptCopy!=null){
				scriptParams.put("sourceSlaveIndex", new Integer(sourceRowIndex));
				scriptParams.put("targetSlaveIndex", new Integer(targetRowIndex));
				scriptParams.put("sourceSlaveRow", sourceRow);
				scriptParams.put("targetSlaveRow", targetSlaveTable.getRow(targetRowIndex));
				scriptCopy.setParams(scriptParams);
				scriptCopy.getValue();
			}
			// Served from the cache after the first lookup for this slave table within the current
			// invoke.
			Collection<IDocTable> slaveChildren=findSlaveTable(dc, slaveTable);
			Iterator<IDocTable> itChild=slaveChildren.iterator();
			while(itChild.hasNext()){
				IDocTable childTable=itChild.next();
				// Recurses with the slave as the new master: the source side passes the row's own
				// index, and the target's filtered index is converted with getUnfilterRowIndex,
				// matching how master indices are passed at the top level.
				copyRows(dc, slaveTable, childTable, sourceRow.getRowIndex(), targetSlaveTable.getUnfilterRowIndex(targetRowIndex));
			}
			sourceRowIndex++;
		}
	}
	
	/**
	 * The loop relies on getRowCount shrinking after each removeRow, so it always deletes row 0 of
	 * the filtered view.
	 */
	private void removeRows(DocContent dc, IDocTable masterTable, IDocTable slaveTable, int sourceMasterRowIndex) throws ObjectNotFoundException {
		IDocTable sourceSlaveTable=slaveTable.createFilterTable(masterTable, sourceMasterRowIndex);
		while(sourceSlaveTable.getRowCount()>0){
			// Children are removed first, while index 0 of the view still refers to their parent
			// row.
			cleanCildTables(dc, sourceSlaveTable, 0);
			sourceSlaveTable.removeRow(0);
		}
	}

	/**
	 * Together with removeRows this recurses depth-first through every level of child tables.
	 */
	private void cleanCildTables(DocContent dc, IDocTable masterTable, int sourceMasterRowIndex) throws ObjectNotFoundException {
		Collection<IDocTable> slaveTables=findSlaveTable(dc, masterTable);
		Iterator<IDocTable> itSlave=slaveTables.iterator();
		while(itSlave.hasNext()){
			IDocTable slaveTable=itSlave.next();
			removeRows(dc, masterTable, slaveTable, sourceMasterRowIndex);
		}
	}

	private Collection<String> findSlaveTable(IDocTable masterTable) throws ObjectNotFoundException {
		// Foreign keys are looked up by the master table's content ID; each key's table ID is
		// resolved to a content name, and a missing one throws ObjectNotFoundException.
		int masterTableID=masterTable.getDocTableInfo().getContent().getID();
		ConstraintForeignKey[] foreignKey=Repository.getInstance().findForeignKeysByMasterTable(masterTableID);
		ArrayList<String> result=new ArrayList<String>();
		for(int i=0; i<foreignKey.length; i++){
			ConstraintForeignKey constraint=foreignKey[i];
			Content content=Repository.getInstance().findContentByID(constraint.getTableID());
			String slaveTableName=content.getName();
			result.add(slaveTableName);
		}
		return result;
	}

	private Collection<IDocTable> findSlaveTable(DocContent dc, IDocTable masterTable) throws ObjectNotFoundException {
		String key=dc.getType().getSystemName()+"."+masterTable.getName();
		Collection<IDocTable> result=cacheCollectionSlaveTables.get(key);
		if(result==null){
			Collection<String> names=findSlaveTable(masterTable);
			result=new ArrayList<IDocTable>(names.size());
			Iterator<String> itNames=names.iterator();
			while(itNames.hasNext()){
				String tableName=itNames.next();
				// Names with no matching table in this document are skipped.
				IDocTable table=dc.getTable(tableName);
				if(table!=null){
					result.add(table);
				}
			}
			cacheCollectionSlaveTables.put(key, result);
		}
		return result;
	}

	private List<Data> loadMasterData(IDocTable table, int[] ignoreIndex) {
		List<Data> list=new ArrayList<Data>();
		try{
			Iterator<ITableRow> it=table.getRows();
			while(it.hasNext()){
				ITableRow tableRow=it.next();
				int rowIndex=tableRow.getRowIndex();
				// Arrays.binarySearch needs ignoreIndex sorted ascending; rows found there are the
				// sources and are left out.
				if(Arrays.binarySearch(ignoreIndex, rowIndex)>=0){
					continue;
				}
				// The display script reads the row set here; a null value becomes an empty label.
				script.getContent().setRow(rowIndex);
				Object value=script.getValue();
				String text=value!=null?value.toString():"";
				Data data=new Data(text,rowIndex);
				list.add(data);
			}
		}catch(Exception e){
			// Any error empties the list, which makes invoke stop without changes.
			list.clear();
			logException(e);
		}
		return list;
	}

	private int selectMasterRow(IActionAccess acc, List<Data> listData) {
		JComboBox comboBox=new JComboBox(listData.toArray());
		// The combo box starts on its first item; Yes returns that item's master row index, any
		// other answer returns -1.
		if(JOptionPane.showConfirmDialog(acc.getParentComponent(),comboBox, getTitle(), JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION){
			Data selectedItem=(Data) comboBox.getSelectedItem();
			return selectedItem.getRowIndex();
		}
		return -1;
	}

	private String getTitle() {
		// Falls back to the resource title when the title attribute is empty.
		return title!=null&&title.length()>0?title:MessagesExtUtil.getString("editlink.CopySlaveTable.title");
	}

	private boolean showConfirmDialog(IActionAccess acc, String resurceTitle, String resurceMessage) {
		String title=MessagesExtUtil.getString(resurceTitle);
		String message=MessagesExtUtil.getString(resurceMessage);
		return JOptionPane.showConfirmDialog(acc.getParentComponent(),message, title, JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION;
	}

	private void removeMasterRows(IEditActionAccess acc, String tableName) {
		TableManipulator manipulator=new TableManipulator();
		manipulator.execute(acc, tableName, 2);
	}
	
	/**
	 * Combo box item pairing a label with its master row index; toString supplies the shown text.
	 */
	private class Data{
		private String text;
		private int rowIndex;
		Data(String text, int rowIndex){
			this.text=text;
			this.rowIndex=rowIndex;
		}
		public String toString(){
			return text;
		}
		public int getRowIndex() {
			return rowIndex;
		}

	}
}
