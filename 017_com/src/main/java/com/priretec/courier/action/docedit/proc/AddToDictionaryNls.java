/*
 * Copies each row of a document table into the dictionary table named by the qref attribute. For
 * every row, invoke fills a map from dictionary column names to strings, first from the row's
 * cells (fields pairs) and then from plain document fields (docfields pairs). A document field
 * therefore wins when both pairs name the same column. Each row is then added as a new record
 * through its own SQLDataMutator, which is closed after that row, and init must run first to read
 * the table name and the column pairs.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.dictionary.extract.SQLDataMutator;
import com.priretec.dictionary.model.ColumnList;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AddToDictionaryNls extends AbstractEditProc
{
	
	public AddToDictionaryNls(){
		super("Добавление счетов");
	}
	
	public void init( Element xnode ){
		super.init(xnode);
		tablename = xnode.getAttribute("docTable");
		dataName = xnode.getAttribute("qref");
		
		// getElementsByTagName matches descendants at any depth, and each matched element yields
		// one pair stored at the same index in both arrays.
		NodeList nodelist = xnode.getElementsByTagName("fields");
    	int i = nodelist.getLength();
    	dictFields = new String[i];
    	doctableFields = new String[i];
    	for (int j = 0; j < i; j++){
    		Element element1 = (Element) nodelist.item(j);
    		dictFields[j] = element1.getAttribute("dict");
    		doctableFields[j] = element1.getAttribute("docTable");
    	}
    	
    	nodelist = xnode.getElementsByTagName("docfields");
    	i = nodelist.getLength();
    	dictDocFields = new String[i];
    	docFields = new String[i];
    	for (int j = 0; j < i; j++){
    		Element element1 = (Element) nodelist.item(j);
    		dictDocFields[j] = element1.getAttribute("dict");
    		docFields[j] = element1.getAttribute("doc");
    	}
		
	}
	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {	
		Table dictName;
		// The map is made once per invoke and shared by all rows, and since each row puts the same
		// keys, every row overwrites the previous row's values.
		fields = new HashMap();
        IDocTable t2 = dc.getTable(tablename);
        
        for( Iterator rows = t2.getRows(); rows.hasNext(); ) {
            ITableRow current = (ITableRow)rows.next();
            if (current == null)
                continue;
            for(int j = 0; j < doctableFields.length; j++) {
            	dictField = dictFields[j];
            	docField = (String)current.getValue(doctableFields[j]);
                // A null cell is stored as an empty string, so the column is written as "" rather
                // than null.
                if (docField == null)
                    docField = "";
                fields.put(dictField, docField);
            }
            
            for(int j = 0; j < docFields.length; j++) {
            	dictField = dictDocFields[j];
            	docField = dc.getField(docFields[j]).getValue();
            	if (docField == null)
                    docField = "";
                fields.put(dictField, docField);
            }
            
            List<TableCell> cells = new ArrayList<TableCell>();
			DictRegistry dr = DictRegistry.getInstance();
			dictName = dr.getTableByName(dataName);
			// An unknown dictionary ends the whole invoke, so records already added for earlier
			// rows stay and later rows are skipped.
			if (dictName == null)
			{
				JOptionPane.showMessageDialog(acc.getParentComponent(),"Неизвестный справочник"+ dataName, "Ошибка",
						JOptionPane.ERROR_MESSAGE);
				return;
			}

			// The editable columns are passed as both column arguments of the mutator and also
			// define the cells of the record.
			ColumnList columns = dictName.getEditableColumns();
			SQLDataMutator dm = null;

            try {

    			try {
    				dm = new SQLDataMutator(dictName, dictName.openConnection(), columns, columns);

    				TableCell cellst;
    				TableRecord record = new TableRecord(columns);
    				for (Iterator e = columns.iterator(); e.hasNext(); )
    				{
    					TableColumn tc = (TableColumn)e.next();
    					// A column with no mapped field gets a null value here.
    					String name = (String)fields.get(tc.getColumnName());	
    					cellst = new TableCell(tc, name);
    					record.addCell(cellst);
    				}
    				dm.addRow(record);
    			}
    			finally {
    				// dm stays null when the mutator constructor throws, so the check avoids
    				// calling close on nothing.
    				if (dm != null)
    					dm.close();
    			}
            } catch (Exception ex) {
            	// A failing row is printed and reported to the user, and the loop goes on with the next row.
            	ex.printStackTrace();
            	JOptionPane.showMessageDialog(acc.getParentComponent(), "Ошибка добавления записи в справочник " + dataName + ": " + ex.getMessage(), "Ошибка",
            			JOptionPane.ERROR_MESSAGE);
            }
            
        }
	}
	
	/**
	 * Dictionary column name to value for the row being written, rebuilt in place for each row.
	 */
	private HashMap fields;
	private String tablename="";
	private String dataName="";
	/**
	 * dictField and docField are scratch values for the current pair, kept as fields but used only
	 * inside invoke.
	 */
	private String dictField;
	private String docField;
	private String dictFields[];
	private String doctableFields[];
	private String dictDocFields[];
	private String docFields[];
	private int count;
}
