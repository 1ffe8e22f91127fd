package com.priretec.courier.ext.update.tasks;

import com.priretec.dictionary.extract.ERecordNotFound;
import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.extract.SQLDataMutator;
import com.priretec.dictionary.model.ColumnList;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.util.DBMS;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
* Обновление справочника на основе исходного файла.
*/

class DictUpdate {
	
	protected String dictName;
	protected String docField;
	protected String systemNameField;
	protected Map fieldMapping = new HashMap();
	
	protected Table table;  // справочник
	protected TableColumn systemNameColumn;
	
	public DictUpdate(Element xnode) throws Exception {
		dictName = xnode.getAttribute("name");
		docField = xnode.getAttribute("docField");
		systemNameField = xnode.getAttribute("systemNameField");
		
		NodeList xlist = xnode.getElementsByTagName("field");
		int n = xlist.getLength();
		for(int i=0; i<n; i++) {
			Element node = (Element) xlist.item(i);
			fieldMapping.put(
				node.getAttribute("dict"), node.getAttribute("doc")
			);
		}

		table = DictRegistry.getInstance().getTableByName(dictName);
		
		systemNameColumn = table.getColumnByName(systemNameField);
		if(systemNameColumn==null)  throw new Exception("Поле "+
			systemNameField+" отсутствует в справочнике "+table
		);
	
	}
	
	public void updateDict(String systemName, OrgDoc doc) throws Exception {
		String value = (docField==null || docField.length()==0)?
			systemName : doc.getFieldValue(docField)		
		;
		TableCell systemNameCell = new TableCell(systemNameColumn, value);
		DBMS db = table.openConnection();
		try {
			ColumnList columns = table.getColumns();
			SQLDataMutator mutator = new SQLDataMutator(table, db, columns, columns);
			
			try {
				ExtractCondition whereCond = new ExtractCondition(systemNameCell);
				
				TableRecord record = new TableRecord();
				record.addCell(systemNameCell);
				
				for(Iterator i=columns.iterator(); i.hasNext(); ) {
					TableColumn column = (TableColumn) i.next();
					
					if(column.equals(systemNameColumn)) continue;
					
					String fieldName = column.getColumnName();
					if(fieldMapping.containsKey(fieldName))
						fieldName = (String) fieldMapping.get(fieldName);
					value = doc.getFieldValue(fieldName);
					
					record.addCell(new TableCell(column, value));
				}
				
				record.generateIdentifiers();
				
				try {
					mutator.updateRecord(record, whereCond);					
				} catch (ERecordNotFound ex) {
					mutator.insertRecord(record);
				}
				
			} finally {
				mutator.close();
			}
		} finally {
			table.closeConnection(db);
		}		
	}
	
}
