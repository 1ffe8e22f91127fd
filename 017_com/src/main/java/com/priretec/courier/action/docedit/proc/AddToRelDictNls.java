/*
 * Adds one record per row of a document table to the dictionary named by the qref attribute. For
 * each row, invoke maps dictionary column names to values, taken first from row cells
 * (fieldsTable, optionally typed boolean) and then from document fields (fieldsDoc). It then
 * writes a record through a fresh SQLDataMutator and closes it. Columns without a value are
 * written as empty strings, and a failing row is printed and shown in a dialog while the loop goes
 * on.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.dictionary.extract.SQLDataMutator;
import com.priretec.dictionary.model.ColumnList;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;

import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AddToRelDictNls extends AbstractEditProc
{
	
	public AddToRelDictNls(){
		super("Добавление счетов");
	}
	
	public void init( Element xnode ){
		super.init(xnode);
		tablename = xnode.getAttribute("docTable");
		dataName = xnode.getAttribute("qref");
		
		NodeList nodelist = xnode.getElementsByTagName("fieldsDoc");
    	int i = nodelist.getLength();
    	dictFieldsDoc = new String[i];
    	docFieldsDoc = new String[i];
    	for (int j = 0; j < i; j++){
    		Element element1 = (Element) nodelist.item(j);
    		dictFieldsDoc[j] = element1.getAttribute("dict");
    		docFieldsDoc[j] = element1.getAttribute("doc");
    	}
    	
    	nodelist = xnode.getElementsByTagName("fieldsTable");
    	i = nodelist.getLength();
    	dictFieldsTable = new String[i];
    	docFieldsTable = new String[i];
    	typeTable=new boolean[i];
    	for (int j = 0; j < i; j++){
    		Element element1 = (Element) nodelist.item(j);
    		dictFieldsTable[j] = element1.getAttribute("dict");
    		docFieldsTable[j] = element1.getAttribute("doc");
    		// Only a type attribute of exactly "boolean" marks the column, and a DOM element
    		// without the attribute returns "", which gives false.
    		typeTable[j]=(element1.getAttribute("type").equals("boolean"));
    	}
		
	}
	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {	
		fields = new HashMap();
        IDocTable t2 = dc.getTable(tablename);
        
        for( Iterator rows = t2.getRows(); rows.hasNext(); ) {
            ITableRow current = (ITableRow)rows.next();
            if (current == null)
                continue;
            for(int j = 0; j < docFieldsTable.length; j++) {
            	dictField = dictFieldsTable[j];
            	// For a boolean column, a cell whose toString is "true" gives "1", and any other
            	// value, including null, gives "0", so a Boolean.TRUE cell is stored as "1".
            	if(typeTable[j])
            		if(current.getValue(docFieldsTable[j])!=null)
            			if(current.getValue(docFieldsTable[j]).toString().equals("true")) docField="1";
            			else docField="0";
            		else docField="0";
            	else  
            		docField = (String)current.getValue(docFieldsTable[j]);
                fields.put(dictField, docField);
            }
            
            for(int j = 0; j < docFieldsDoc.length; j++) {
            	dictField = dictFieldsDoc[j];
            	docField = dc.getField(docFieldsDoc[j]).getValue();
            	if (docField == null)
                    docField = "";
                fields.put(dictField, docField);
            }
            // The dictionary is looked up again for every row, and an unknown name returns from
            // invoke, leaving earlier rows already added.
            DictRegistry dr = DictRegistry.getInstance();
            Table dictName = dr.getTableByName(dataName);
			if (dictName == null)
			{
				JOptionPane.showMessageDialog(acc.getParentComponent(),"Неизвестный справочник"+ dataName, "Ошибка",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			try {
				ColumnList columns = dictName.getEditableColumns();
				// If the constructor throws, there is no mutator to close, so the inner finally
				// covers only the code after it.
				SQLDataMutator dm = new SQLDataMutator(dictName, dictName.openConnection(), columns, columns);
				TableRecord record = new TableRecord(columns);
				try {
					for (Iterator e = columns.iterator(); e.hasNext(); )
					{
						TableColumn tc = (TableColumn)e.next();
						// A column missing from the map or mapped to null becomes "", so no null
						// reaches TableCell.
						String value = fields.get(tc.getColumnName())!=null?(String)fields.get(tc.getColumnName()):"";
						TableCell cellst = new TableCell(tc, value);
						record.addCell(cellst);
					}
					dm.addRow(record);
				}
				finally {
					dm.close();
				}
			} catch (Exception e) {
				// The exception is wrapped in ECheckFailed only to print it with its cause;
				// nothing is thrown, and the next row is still processed.
				new ECheckFailed(e.getMessage()).initCause(e).printStackTrace();
				JOptionPane.showMessageDialog(acc.getParentComponent(),"Ошибка добавления записи в справочник "+ dataName + ": " + e.getMessage(), "Ошибка",
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	private HashMap fields;
	private String tablename="";
	private String dataName="";
	private String dictField;
	private String docField;
	private String dictFieldsDoc[];
	private String docFieldsDoc[];
	private String dictFieldsTable[];
	private String docFieldsTable[];
	/**
	 * Per-index flags for fieldsTable pairs marking which table columns are converted to "1" or
	 * "0".
	 */
	private boolean typeTable[];
}
