package com.priretec.courier.ext.update.tasks;

import com.priretec.dictionary.extract.ERecordNotFound;
import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.extract.SQLDataMutator;
import com.priretec.dictionary.model.ColumnList;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.util.DBMS;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
* Обновление таблицы справочника.
*/

class DictTableUpdate extends DictUpdate {

    private String docTableName;
	private List keyColumns = new ArrayList();  // TableColumn
	
	public DictTableUpdate(Element xnode) throws Exception {
		super(xnode);
		
		docTableName = xnode.getAttribute("doc");
		
		NodeList xlist = xnode.getElementsByTagName("keyField");
		int n = xlist.getLength();
        for(int i=0; i<n; i++) {
            Element node = (Element) xlist.item(i);
            String columnName = node.getAttribute("name");
            TableColumn column = table.getColumnByName(columnName);
            if(column==null)  throw new Exception(
            	"Поле "+columnName+" отсутствует в справочнике "+table
            );
            keyColumns.add(column);
        }		
	}

	public void updateDict(String systemName, OrgDoc doc) throws Exception {
		List docTableRows = doc.getTableValue(docTableName);
		// пустая таблица приходит без строк и не сохраняется в документе
		if(docTableRows==null || docTableRows.isEmpty())  return;
		
		TableCell systemNameCell = new TableCell(systemNameColumn, systemName);
		DBMS db = table.openConnection();
		try {
			ColumnList columns = table.getColumns();
			SQLDataMutator mutator = new SQLDataMutator(table, db, columns, columns);
			
			try {
				Iterator rowsIter = docTableRows.iterator();
				while(rowsIter.hasNext()) {
					Map docRow = (Map) rowsIter.next();
				
					// строка таблицы справочника
					TableRecord record = new TableRecord();
					record.addCell(systemNameCell);
					
					// условие выборки
					List whereCells = new ArrayList(keyColumns.size()+1);
					whereCells.add(systemNameCell);
					for(Iterator i=keyColumns.iterator(); i.hasNext(); ) {
						TableColumn column = (TableColumn) i.next();
						String fieldName = column.getColumnName();
						if(fieldMapping.containsKey(fieldName))
							fieldName = (String) fieldMapping.get(fieldName);
						TableCell cell = new TableCell(column, docRow.get(fieldName));
						whereCells.add(cell);
					}
					ExtractCondition whereCond = new ExtractCondition(whereCells);				
					
					// значения полей справочника берём по сопоставленным полям документа,
					// а без сопоставления - по их именам
					for(Iterator i=columns.iterator(); i.hasNext(); ) {
						TableColumn column = (TableColumn) i.next();
						
						if(column.equals(systemNameColumn)) continue;
						
						String fieldName = column.getColumnName();
						if(fieldMapping.containsKey(fieldName))
							fieldName = (String) fieldMapping.get(fieldName);
						record.addCell( new TableCell(column, docRow.get(fieldName)) );
					}

					record.generateIdentifiers();
					
					try {
						mutator.updateRecord(record, whereCond);					
					} catch (ERecordNotFound ex) {
						mutator.insertRecord(record);
					}
				}				
			} finally {
				mutator.close();
			}

		} finally {
			table.closeConnection(db);
		}
	}

}
