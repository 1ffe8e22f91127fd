/*
 * Adds a record to a dictionary table, built from the current document's fields, unless an equal
 * record already exists. init reads from XML the dictionary name (qref), the full
 * dictionary-to-document field mapping, the key mapping used for the duplicate check, and the
 * document fields that must be filled for the action to run. invoke checks those required fields
 * first. It then searches the dictionary by a key column if keys are configured, compares each
 * candidate with checkFieldToDict, and inserts a new row through an SQLDataMutator that is closed
 * afterwards.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Добавление записи в документный справочник на основании данных документа
 */
public class FillRelDictFromDoc extends AbstractEditProc {

  private String dataName = ""; // QREF
  private HashMap<String, String> fields; // все соответсвия заполнения справочника из документа
  private HashMap<String, String> keyfields; // соответсвия для поиска уникальности записи в справочнике
  private String[] emptyfields; // пустые поля документа, как причина для обрыва сохранения записи
  /**
   * Passed to ExtractCondition when searching by key; init sets it true only when the attribute
   * equals "true" ignoring case, so a missing attribute makes it false.
   */
  private boolean exactSearch = true;
  
  public FillRelDictFromDoc() {
    super("Заполнение справочника");
  }


  public void init(Element xnode) {
    super.init(xnode);
    keyfields = new HashMap<String, String>(1);
    fields = new HashMap<String, String>(1);
    dataName = xnode.getAttribute("qref");
    exactSearch = xnode.getAttribute("exactSearch").equalsIgnoreCase("true");
    NodeList xlist = xnode.getElementsByTagName("fields");
    int n = xlist.getLength();
    for(int i = 0; i < n; i++) {
      Element xfield = (Element)xlist.item(i);      
      // Dictionary column names are upper-cased so that they match the upper-cased column names
      // looked up in invoke.
      fields.put(xfield.getAttribute("dict").toUpperCase(), xfield.getAttribute("doc"));
    }
    xlist = xnode.getElementsByTagName("keyfields");
    n = xlist.getLength();
    for(int i = 0; i < n; i++) {
      Element xfield = (Element)xlist.item(i);      
      keyfields.put(xfield.getAttribute("dict").toUpperCase(), xfield.getAttribute("doc"));
    }
    xlist = xnode.getElementsByTagName("emptyfields");
    n = xlist.getLength();
    emptyfields = new String[n];
    for(int i = 0; i < n; i++) {
      Element xfield = (Element)xlist.item(i);      
      emptyfields[i] = xfield.getAttribute("doc");
    }
  }

  public void invoke(IEditActionAccess acc,
                     DocContent dc,
                     String fieldName) {
    boolean search = true;
    // соответсвие справочника
    List<TableCell> cells = new ArrayList<TableCell>(1);

    // Если поля документа, указанные как условие, операции, не заполнены - выходим.
    if (emptyfields.length > 0) {
      // Any listed field that is null or only whitespace ends the action silently, before the
      // dictionary is opened.
      for (String emptyfield : emptyfields) {
        if (dc.getField(emptyfield).getValue() == null || dc.getField(emptyfield).getValue().trim().length() == 0)
          return;
      }
    }
    try {
      DictRegistry registry = DictRegistry.getInstance();
      Table table = registry.getTableByName(dataName);
      if(table == null)
        throw new Exception("Неизвестный справочник:" + dataName);
      ColumnList columns = table.getEditableColumns();
      // The editable columns serve as both column lists of the mutator and as the layout of the
      // new record.
      SQLDataMutator dm = new SQLDataMutator(table, table.openConnection(), columns, columns);
      TableRecord record = new TableRecord(columns); // создаем запись
      try {                
        if(keyfields.size() > 0) {
          Set<String> set = keyfields.keySet();
          String key = null;
          // Only the last key produced by the HashMap iteration is used for the database query;
          // all key fields are compared afterwards in checkFieldToDict.
          for (String aSet : set) key = aSet;
          TableColumn tc = table.getColumnByName(key);
          String name = keyfields.get(key);
          TableCell cell = new TableCell(tc, dc.getField(name).getValue());
          cells.add(cell);
          ExtractionFactory ef = new ExtractionFactory();
          ExtractCondition ec = new ExtractCondition(cells, exactSearch);
          Extraction ex = ef.extract(table, ec);
          ex.reload();
          // A single extracted row whose key fields all equal the document values is enough to
          // skip the insert.
          if(ex.getRowCount() > 0) {
            for(int i = 0; i < ex.getRowCount(); i++) {
              TableRecord tr = ex.getRowAt(i);
              if (checkFieldToDict(tr, dc)) {
                search = false;
                break;
              }
            }
          }          
        }                
        if(search) {            
          for(TableColumn tc : columns) {
            // получаем соответсвие поля
            String name = fields.get(tc.getColumnName().toUpperCase());
            if(name == null) continue;
            TableCell cell = new TableCell(tc, dc.getField(name).getValue());
            record.addCell(cell);
          }
          dm.addRow(record);
        }
      }
      finally{
        // Once the mutator has been created, it is closed on every path, including when the search
        // or the insert throws.
        dm.close();
      }
    }
    catch(Exception ex) {
      MsgBox.showErrorMessage("Ошибка при заполнении справочника", ex);
    }
  }

  private boolean checkFieldToDict(TableRecord tableRecord, DocContent docContent){
    boolean bol = true;
    Set<String> keySet = keyfields.keySet();
    for(String keys : keySet){
      // Null on either side is treated as an empty string, so a null dictionary value matches a
      // blank document field; the comparison is case-sensitive, for example "abc" and "ABC" do not
      // match.
      String valueDict = (String)tableRecord.getCell(keys).getValue();
      String valueDoc = docContent.getField(keyfields.get(keys)).getValue();
      if(valueDict == null) valueDict = "";
      if(valueDoc == null) valueDoc = "";      
      if(!valueDict.equals(valueDoc)) bol = false;
    }
    return bol;
  }
  
  public String getDataName() {
    return dataName;
  }

  public void setDataName(String dataName) {
    this.dataName = dataName;
  }

  /**
   * Returns the live map, not a copy, so changes to it affect later invocations.
   */
  public HashMap getFields() {
    return fields;
  }

  public void setFields(HashMap<String, String> fields) {
    this.fields = fields;
  }
}
