/*
 * Merges the tables of matching documents in a folder into one new summary document. The
 * Requirements settings for the triggering document's type name the summary type, tables, columns
 * and fields. The triggering document and every folder document of the same type and state have
 * their non-empty rows appended with client and receiver values, and each is linked from the
 * summary. The table is then sorted and renumbered, the total is written and the summary saved.
 * The merged documents other than the trigger move to the rule's after-state, and default
 * destinations are set.
 */
package com.priretec.courier.ext.process.ved;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.ext.process.ved.requirements.Requirements;
import com.priretec.courier.ext.process.ved.requirements.RequirementsFactory;
import com.priretec.courier.process.DocProcess;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Объединяет перечни нужд в сводную ведомость.
 */
public class NewRequirementsVed extends DocProcess {
	/**
	 * Assigned at the start of each execute and read by the helpers, which therefore must run only
	 * after it is set.
	 */
	private Requirements		data;
	
	public NewRequirementsVed() {
	}

	@Override
	public boolean execute(Doc doc)throws Exception {
		data = createData(doc.getType());
		// A type without Requirements settings creates nothing and returns false.
		if(data==null){
			return false;
		}
		Collection<Doc> listDocs = doc.getFolder().getDocuments();
		DocState docState = getRule().getStateAfter();
		Doc svod = DocumentFactory.getInstance().createDocument(data.getNewDocType(), true);
		IDocTable	table = svod.getContent().getTable(data.getTableNewDoc());
		List<Doc> filter = new ArrayList<Doc>(listDocs.size());
		for (Iterator<Doc> it = listDocs.iterator(); it.hasNext();) {
			Doc readDoc = it.next();
			if(!isEqualsTypeAndStatus(doc, readDoc)){
				continue;
			}
			filter.add(readDoc);
			addTableFromReadDoc(table, readDoc);
			svod.getContent().getLinks().addLink(new Link(svod, readDoc, data.getLinkType(), "перечень нужд в сводной ведомости"));
		}
		sortTable(svod.getType(), table);
		svod.getField(data.getFieldSum()).setValue(calcSum(svod.getContent(), data.getColumnSum()));
		DocumentFactory.getInstance().saveDocument(svod, false);
		for (Iterator<Doc> it = filter.iterator(); it.hasNext();) {
			Doc readDoc = it.next();
			// The triggering document keeps its state, and a null after-state leaves every state
			// unchanged.
			if(docState!=null && doc.getDBID() != readDoc.getDBID()){
				readDoc.setState(docState);
			}
		}
		svod.setDefaultDestinations();
		return true;
	}
	
	/**
	 * Проверяет тип и статус документов.
	 */
	private boolean isEqualsTypeAndStatus(Doc thisDoc, Doc otherDoc){
		// A matching DBID counts as a match regardless of type and state, so the triggering
		// document is always included.
		return thisDoc.getDBID()==otherDoc.getDBID() ? true : thisDoc.getType().equals(otherDoc.getType())
				&& thisDoc.getState().equals(otherDoc.getState());
	}
	
	private void addTableFromReadDoc(IDocTable targetTable, Doc readDoc){
		String clientCode = readDoc.getField(data.getFieldClientCode()).getValue();
		String clientName = readDoc.getField(data.getFieldClientName()).getValue();
		String receiverCode = readDoc.getField(data.getFieldReceiverCode()).getValue();
		String receiverName = readDoc.getField(data.getFieldReceiverName()).getValue();
		IDocTable	sourceTable = readDoc.getContent().getTable(data.getTableReadDoc());
		// New rows start after the existing ones, so each source document's rows follow those
		// already merged.
		int targetRow = targetTable.getRowCount();
		String[] names = sourceTable.columnNames();
		for (Iterator<ITableRow> it = sourceTable.getRows(); it.hasNext();) {
			ITableRow sourceRow = it.next();
			if(sourceRow.isEmpty()){
				continue;
			}
			// Every source column is copied by name, then the four header values overwrite the
			// client and receiver columns of that row.
			targetTable.addRowsTo(targetRow);
			for (int i = 0; i < names.length; i++) {
				targetTable.setValue(sourceRow.getValue(names[i]), targetRow, names[i]);
			}
			targetTable.setValue(clientCode, targetRow, data.getColumnClientCode());
			targetTable.setValue(clientName, targetRow, data.getColumnClientName());
			targetTable.setValue(receiverCode, targetRow, data.getColumnReceiverCode());
			targetTable.setValue(receiverName, targetRow, data.getColumnReceiverName());
			targetRow++;
		}
	}
	
	/**
	 * The sorter comes from the summary type's settings, while the row-number column comes from
	 * data. Numbers are written 1-based after sorting, so three rows get "1", "2" and "3".
	 */
	private void sortTable(DocType type, IDocTable table){
		createData(type).getSorter().sortTable(table);
		int rows = table.getRowCount();
		for (int i = 0; i < rows; i++) {
			table.setValue(""+(i+1), i, data.getColumnRowNumber());
		}
	}
	
	/**
	 * A name without a dot returns that field's value. A name like "t.c" sums column c over every
	 * row of table t; values "1,5" and "2" give "3.50". A null name yields "".
	 */
	private String calcSum(DocContent dc, String fieldName){
		if(fieldName==null){
			return "";
		}
		int point = fieldName.indexOf('.');
		String field = point>=0 ? fieldName.substring(0, point) : fieldName;
		String column = point>=0 ? fieldName.substring(point+1) : null;
		if(column==null){
			DocField df = dc.getField(field);
			return df.getValue();
		}
		IDocTable table = dc.getTable(field);
		int rows = table.getRowCount();
		BigDecimal itog = getZero();
		for (int i = 0; i < rows; i++) {
			itog = itog.add(getSum(table.getValue(i, column)));
		}
		return itog.toString();
	}

	private BigDecimal getZero(){
		BigDecimal zero = new BigDecimal(0);
		zero = zero.setScale(2, BigDecimal.ROUND_HALF_UP);
		return zero;
	}

	/**
	 * Commas become decimal points and the value is rounded half up to two places; a null or
	 * unparsable value counts as zero.
	 */
	private BigDecimal getSum(Object obj){
		BigDecimal value;
		try{
			value = new BigDecimal(obj.toString().replace(',', '.'));
			value = value.setScale(2, BigDecimal.ROUND_HALF_UP);
		}catch(Exception e){
			value = getZero();
		}
		return value;
	}

	private Requirements createData(DocType type){
		return RequirementsFactory.createData(type);
	}
}
