/*
 * Checks document fields against a dictionary table. The values of the configured key fields
 * select a row, a missing row fails the document, and the found row is then passed to each
 * configured FieldCondition. init builds the key field pairs and the conditions from child
 * elements of the XML node. checkDoc looks the dictionary up by name through QuickReferens on
 * every call, queries it and closes the statement afterwards; dictionary access and SQL errors
 * come back as ECheckFailed with the original message.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.qref.Dictionary;
import com.priretec.qref.DictionaryTable;
import com.priretec.qref.EBadDataSource;
import com.priretec.qref.QuickReferens;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Проверка полей на соответствие значениям справочника
 * 
 * Атрибуты qref -- имя справочника,
 *           allowEmpty -- разрешать пустые значения
 * Элементы keyfields: dict -- имя поля справочника,
 *           doc -- имя поля в документе
 */
public class CheckDict extends AbstractCheckProc {

  private boolean allowEmpty = false;
  private String dataName = "";
  /**
   * Parallel lists: entry i of keyDictFields is the dictionary column for the document field at
   * entry i of keyDocFields, and the column names are held in upper case.
   */
  private ArrayList keyDictFields = new ArrayList();
  private ArrayList keyDocFields = new ArrayList();

  /**
   * Holds FieldCondition objects in document order; each one's check returns a document field name
   * to fail, or an empty string.
   */
  private List fields = new ArrayList();

  public CheckDict() {
    super("Проверка на соответствие справочнику");
  }

  public void init(Element xnode) {
    super.init(xnode);
    allowEmpty = xnode.getAttribute("allowEmpty").equals("true");
    dataName = xnode.getAttribute("qref");
    // getElementsByTagName matches descendants at any depth, in document order, and not only
    // direct children.
    NodeList xlist = xnode.getElementsByTagName("keyfields");
    int n = xlist.getLength();
    // The key lists are recreated here but fields is not, so each further call to init adds its
    // conditions to those already held.
    keyDictFields = new ArrayList();
    keyDocFields = new ArrayList();
    for (int i = 0; i < n; i++) {
      Element xf = (Element) xlist.item(i);
      keyDocFields.add(xf.getAttribute("doc"))
    ;
      // Upper-cased to match the result-set column names, which checkDoc also upper-cases.
      keyDictFields.add(xf.getAttribute("dict").toUpperCase());
    }
    xlist = xnode.getElementsByTagName("fields");
    n = xlist.getLength();
    for (int i = 0; i < n; i++) {
      Element xf = (Element) xlist.item(i);
      fields.add(new FieldCondition(xf));
    }
  }

  public void checkDoc(DocContent doc) throws ECheckFailed {
    try {
      Dictionary dict = QuickReferens.getDictionary(dataName);
      if (dict == null) {
        // Raised directly rather than through fail, and the message carries only the dictionary
        // name.
        throw new ECheckFailed("Неизвестный справочник:" + dataName);
      }
      DictionaryTable table = new DictionaryTable(dict);

      List keyNames = new ArrayList();
      List keyVals = new ArrayList();
      for (int i = 0; i < keyDictFields.size(); i++){
        String fieldVal = doc.getField((String) keyDocFields.get(i)).getValue();
        // With allowEmpty set, one empty key value ends the check successfully before any query
        // runs; without it, the empty string is used as a key value.
        if (allowEmpty && (fieldVal.length() == 0)) return;
        keyNames.add(keyDictFields.get(i));
        keyVals.add(fieldVal);
      }

      ResultSet rs = table.select((String[]) keyNames.toArray(new String[keyNames.size()]),
                                 (String[]) keyVals.toArray(new String[keyVals.size()]),
                                  false);
      try {
        // A missing row is reported against the first key's document field, so keyfields must have
        // at least one entry.
        if (!rs.next()) fail(doc, (String) keyDocFields.get(0));

        // Only the first row is read. With key column KOD and document value "12", a row {KOD:
        // "12", NAME: "X"} becomes the map KOD -> "12", NAME -> "X" for the conditions.
        ResultSetMetaData meta = rs.getMetaData();
        Map rsmap = new HashMap();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
          rsmap.put(meta.getColumnName(i).toUpperCase(), rs.getObject(i));
        }

        performCheck(doc, rsmap);
      }
      finally {
        // Closes the statement, and with it the result set, even when fail or a condition check
        // throws.
        rs.getStatement().close();
      }
    }
    catch (EBadDataSource ex) {
      throw new ECheckFailed(ex.getMessage());
    }
    catch (SQLException ex) {
      throw new ECheckFailed(ex.getMessage());
    }
  }

  /**
   * Runs every condition against the row map in order and passes each non-empty field name to
   * fail; whenever the method returns, it returns true.
   */
  protected boolean performCheck(DocContent doc, Map rsmap) throws
      ECheckFailed {
    Iterator e = fields.iterator();
    while (e.hasNext()) {
      FieldCondition fc = (FieldCondition) e.next();
      String docField = fc.check(doc, rsmap);
      if (docField.length() != 0) {
        fail(doc, docField);
      }
    }
    return true;
  }

  public boolean isAllowEmpty() {
    return allowEmpty;
  }

  public void setAllowEmpty(boolean allowEmpty) {
    this.allowEmpty = allowEmpty;
  }

  public String getDataName() {
    return dataName;
  }

  public void setDataName(String dataName) {
    this.dataName = dataName;
  }

  public List getFields() {
    return fields;
  }

  public void setFields(List fields) {
    this.fields = fields;
  }

  public ArrayList getKeyDictFields() {
    return keyDictFields;
  }

  public void setKeyDictFields(ArrayList keyDictFields) {
    this.keyDictFields = keyDictFields;
  }

  public ArrayList getKeyDocFields() {
    return keyDocFields;
  }

  public void setKeyDocFields(ArrayList keyDocFields) {
    this.keyDocFields = keyDocFields;
  }
}
