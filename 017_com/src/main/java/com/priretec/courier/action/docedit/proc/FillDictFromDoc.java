/*
 * Adds one row to a named dictionary, taking the values from document fields. init reads the
 * dictionary name and builds a map from upper-cased dictionary field names to document field
 * names. invoke walks the dictionary's own field list, pairs each mapped field with the document's
 * current value and inserts all pairs in a single call. Any failure, including an unknown
 * dictionary name, is reported in an error box.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.qref.DictField;
import com.priretec.qref.Dictionary;
import com.priretec.qref.DictionaryTable;
import com.priretec.qref.FieldDesc;
import com.priretec.qref.QuickReferens;
import com.priretec.ui.MsgBox;

import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Заполнение справочника.<br>
 * <p/>
 * <p><font face="Arial" size="2" color="#000000">Заполнение справочника</font>
 */
public class FillDictFromDoc extends AbstractEditProc {
  private String dataName = "";
  private HashMap fields = new HashMap();

  public FillDictFromDoc() {
    super("Заполнение справочника");
  }

  public void init(Element xnode) {
    super.init(xnode);
    dataName = xnode.getAttribute("qref");
    NodeList xlist = xnode.getElementsByTagName("fields");
    int n = xlist.getLength();
    for (int i = 0; i < n; i++) {
      Element xfield = (Element) xlist.item(i);
      // getElementsByTagName matches "fields" elements at any depth, and a repeated dict name
      // keeps the last doc name.
      fields.put(xfield.getAttribute("dict").toUpperCase(), xfield.getAttribute("doc"));
    }
  }

  public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
    try {
      Dictionary dict = QuickReferens.getDictionary(dataName);
      if (dict == null)
        throw new Exception("Неизвестный справочник:" + dataName);
      DictionaryTable table = new DictionaryTable(dict);
      FieldDesc[] fd = dict.getFieldList();
      Vector df = new Vector();
      for (int i = 0; i < fd.length; i++) {
        // Lookup uses the upper-cased name, so keys given through setFields must already be upper
        // case to match. Dictionary fields with no mapping are left out of the inserted row.
        String name = (String) fields.get(fd[i].getName().toUpperCase());
        if (name != null)
          df.addElement(new DictField(fd[i], dc.getField(name).getValue()));
      }
      DictField[] list = new DictField[df.size()];
      df.copyInto(list);
      table.insert(list);
    }
    catch (Exception ex) {
      MsgBox.showErrorMessage(acc.getParentComponent(),
          "Ошибка при заполнении справочника", ex);
    }
  }

  public String getDataName() {
    return dataName;
  }

  public void setDataName(String dataName) {
    this.dataName = dataName;
  }

  public HashMap getFields() {
    return fields;
  }

  public void setFields(HashMap fields) {
    this.fields = fields;
  }
}
