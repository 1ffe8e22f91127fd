/*
 * Lets the user pick a dictionary entry in a dialog and copies its values into document fields.
 * init builds the same map from upper-cased dictionary field names to document field names as the
 * dictionary filling procedure. invoke opens the view dialog for the named dictionary and keeps
 * its state in the holder's Properties under the "DictViewDlg" key. When the user confirms, each
 * mapped value is copied as text.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.qref.DictField;
import com.priretec.qref.Dictionary;
import com.priretec.qref.QuickReferens;
import com.priretec.qrefui.DictViewDlg;
import com.priretec.qrefui.DictViewFactory;
import com.priretec.ui.MsgBox;

import java.util.HashMap;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Заполнение из справочника.<br>
 * <p/>
 * <p><font face="Arial" size="2" color="#000000">Заполнение из справочника</font>
 */
public class FillFromDict extends AbstractEditProc {
  private String dataName = "";
  private HashMap fields = new HashMap();
  public FillFromDict() {
    super("Заполнение из справочника");
  }
  public void init(Element xnode) {
    super.init(xnode);
    dataName = xnode.getAttribute("qref");
    NodeList xlist = xnode.getElementsByTagName("fields");
    int n = xlist.getLength();
    for (int i = 0; i < n; i++) {
      Element xfield = (Element) xlist.item(i);
      fields.put(xfield.getAttribute("dict").toUpperCase(), xfield.getAttribute("doc"));
    }
  }
  public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
    try {
      Dictionary dict = QuickReferens.getDictionary(dataName);
      if (dict == null)
        throw new Exception("Неизвестный справочник: " + dataName);
      DictViewDlg dlg = DictViewFactory.getDictView(acc.getParentComponent(), dict, true);
      DictField[] df;
      try {
        Properties state = acc.getStateHolder();
        // Restoring before showing and saving after closing carries the dialog's state across
        // calls that share the same state holder.
        dlg.restoreState(state, "DictViewDlg");
        dlg.setVisible(true);
        dlg.saveState(state, "DictViewDlg");
        // Any status other than RET_OK returns without changing the document; the finally block still
        // closes the data.
        if (dlg.getReturnStatus() != DictViewDlg.RET_OK)
          return;
        df = dlg.getData();
      }
      finally {
        // Runs on every exit from the dialog block, including cancel and exceptions, so the
        // dialog's data is released before the document is changed.
        dlg.closeData();
      }
      for (int i = 0; i < df.length; i++) {
        // Only returned fields whose upper-cased name has a mapping are copied; the others are
        // skipped.
        String name = (String) fields.get(df[i].getDesc().getName().toUpperCase());
        if (name != null)
          dc.getField(name).setValue(df[i].toString());
      }
    }
    catch (Exception ex) {
      MsgBox.showErrorMessage(acc.getParentComponent(),
          "Ошибка при заполнении из справочника", ex);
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
