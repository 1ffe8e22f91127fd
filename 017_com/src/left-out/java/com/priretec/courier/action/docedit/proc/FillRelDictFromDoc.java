/*
 * Copies values from document fields into a dictionary table as a new row, unless a matching row
 * already exists. init reads the dictionary name and three field mappings from the XML node.
 * invoke first checks that the required document fields are filled, then searches the dictionary
 * by a key field. Each row found is compared with the document through checkFieldToDict. Only when
 * no row matches on every key field does it build a record from the fields mapping and add it
 * through SQLDataMutator, whose connection is closed in the finally block.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.extract.SQLDataMutator;
import com.priretec.dictionary.model.ColumnList;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.ui.MsgBox;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FillRelDictFromDoc extends AbstractEditProc 
{
  
  /**
   * Looked up in DictRegistry on every invoke; an unknown name is reported as an error.
   */
  private String dataName = ""; //название таблицы соответствия

  /**
   * Maps an upper-cased dictionary column name to a document field name; used to build the
   * inserted row.
   */
  private HashMap fields; // соответствие полей

  /**
   * Same shape as fields, but for the columns used to detect an existing row.
   */
  private HashMap keyfields; // соответствие полей ключа 
 
  /**
   * Document field names that must be non-blank before anything is read or written.
   */
  private String[] emptyfields; //соответствие полей обязательных для заполнения
  

  private boolean exactSearch = true;

  public FillRelDictFromDoc()
  {
    super("Заполнение справочника");
  }

  public void init(Element xnode)
  {
    super.init(xnode);
    keyfields = new HashMap();
    fields = new HashMap();
    this.dataName = xnode.getAttribute("qref");
    // DOM getAttribute yields an empty string for a missing attribute, so anything other than the
    // exact text "true" turns exact search off.
    exactSearch = xnode.getAttribute("exactSearch").equals("true");
    NodeList xlist = xnode.getElementsByTagName("fields");
    int n = xlist.getLength();
    for(int i = 0; i < n; i++){
      Element xfield = (Element)xlist.item(i);
      // Upper-casing here lets invoke match table columns whatever case their names use, since it
      // upper-cases the column name before the lookup.
      fields.put(xfield.getAttribute("dict").toUpperCase(), xfield.getAttribute("doc"));
    }
    
    xlist = xnode.getElementsByTagName("keyfields");
    n = xlist.getLength();
    for(int i = 0; i < n; i++){
      Element xfield = (Element)xlist.item(i);
      keyfields.put(xfield.getAttribute("dict").toUpperCase(), xfield.getAttribute("doc"));
    }
    xlist = xnode.getElementsByTagName("emptyfields");
    n = xlist.getLength();
    emptyfields = new String[n];
    
    for(int i = 0; i < n; i++){
      Element xfield = (Element)xlist.item(i);    
      emptyfields[i]= xfield.getAttribute("doc");
    }
  }
  
   public void invoke(IEditActionAccess acc, DocContent dc, String fieldName)
  {
     boolean search = true; 
     List cells = new ArrayList();
     if(emptyfields.length>0){
         for(int i=0; i<emptyfields.length; i++){
             // A null or whitespace-only value in any required field, for example "  ", ends the
             // action silently, with no dictionary access and no message.
             if(dc.getField(emptyfields[i]).getValue()==null||dc.getField(emptyfields[i]).getValue().trim().length()==0){
                 return;
             }
         }
     }
     try {
     DictRegistry registry = DictRegistry.getInstance();
     Table table = registry.getTableByName(dataName);
     // Thrown inside the outer try, so an unknown name reaches the error box below.
     if(table == null ) throw new Exception("Неизвестный справочник:" + dataName);
     ColumnList columns = table.getEditableColumns();
     // The connection opened here is closed in the finally block even if the search or the insert
     // fails.
     SQLDataMutator dm = new SQLDataMutator(table, table.openConnection(), columns, columns);
      TableRecord record = new TableRecord(columns);
     try {
      // With no key fields configured the search is skipped and search stays true, so a row is
      // always added.
      if(keyfields.size()>0){
         Set set  = keyfields.keySet();
         Object key = null;
         Iterator iterator = set.iterator();
         // The loop keeps only the last key the iteration returns, so the search condition holds a
         // single key column; HashMap order decides which one when several are configured.
         while(iterator.hasNext()){
             key = iterator.next();
         }
      TableColumn tc = table.getColumnByName((String) key);
      String name = (String) keyfields.get(key);
      TableCell cell = new TableCell(tc, dc.getField(name).getValue());
      cells.add(cell);
      ExtractionFactory ef = new ExtractionFactory();
      ExtractCondition ec = new ExtractCondition(cells, this.exactSearch);
      Extraction ex = null;
      // Whether the match is exact depends on exactSearch; each row found is then checked against
      // every key field, and the first full match cancels the insert.
      ex = ef.extract(table, ec);
      ex.reload();
      if(ex.getRowCount()>0){
          for(int i=0; i<ex.getRowCount(); i++){
              TableRecord tr = ex.getRowAt(i);
              if(this.checkFieldToDict(tr, dc)){
                  search = false;
                  break;
              }
          }
          
      }
    }
       if(search) {
        for (Iterator e = columns.iterator(); e.hasNext();) 
        {
          TableColumn tc = (TableColumn)e.next();
          String name = (String)fields.get(tc.getColumnName().toUpperCase());
          // Columns that have no entry in fields are left out of the record.
          if(name == null) continue; 
          TableCell cell = new TableCell(tc, dc.getField(name).getValue());
          record.addCell(cell);
        }
       dm.addRow(record);
       }
     }
     finally {
       dm.close();
       
     }
     
     } catch (Exception ex) {
       // Any failure, including an unknown table or an insert error, is shown to the user instead
       // of propagating.
       MsgBox.showErrorMessage((Component)acc.getParentComponent(), "Ошибка при заполнении справочника", ex);
     }
  }
  
  /**
   * Returns true when every key field of the row equals the document value, with null read as an
   * empty string on both sides; for example a dictionary null and a document "" count as equal.
   * Every key is checked; there is no early exit.
   */
  private boolean checkFieldToDict(TableRecord _tr, DocContent _dc){
      boolean bol = true;
      Set keySet = keyfields.keySet();
      Iterator iterator = keySet.iterator();
      while(iterator.hasNext()){
          Object keys = iterator.next();
          String valueDict = (String)_tr.getCell((String) keys).getValue();
          String valueDoc = _dc.getField((String)keyfields.get(keys)).getValue();
          if(valueDict==null){
              valueDict = "";
          }
          if(valueDoc==null){
              valueDoc = "";
          }
          if(!valueDict.equals(valueDoc)){
              bol = false;
          }
      }
      
      return bol;
  }

  public String getDataName()
  {
    return dataName;
  }

  public void setDataName(String dataName)
  {
    this.dataName = dataName;
  }

  public HashMap getFields()
  {
    return fields;
  }

  public void setFields(HashMap fields)
  {
    this.fields = fields;
  }
  
  

}
