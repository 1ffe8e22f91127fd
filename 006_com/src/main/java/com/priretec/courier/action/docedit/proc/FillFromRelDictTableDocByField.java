/*
 * A variant of the dictionary fill that runs only when a chosen column is selected, and writes the
 * picked values into the selected row instead of appending rows. invoke compares the view's
 * selected column with checkField before calling the parent invoke. The parent invoke in turn
 * calls the overridden setValueFromDict.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.dictionary.view.DictSelectMultiDlg;
import com.priretec.dictionary.view.SelectPath;
import com.priretec.dictionary.view.Selection;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.swing.JTable;

import org.w3c.dom.Element;

public class FillFromRelDictTableDocByField extends FillFromRelDictTableDoc {
  
  private String checkField;

  public FillFromRelDictTableDocByField() {
    super();
  }

  public void init(Element xnode) {
    // An absent attribute gives an empty string, which lets every invocation through.
    checkField = xnode.getAttribute("checkField");
    super.init(xnode);
  }

  public void invoke(IEditActionAccess iEditActionAccess, 
    DocContent docContent, 
    String fieldName) {
    IDocTableView tableView = iEditActionAccess.getTableView(docTableName);
    // The table is resolved here for the column check; the parent invoke resolves it again and
    // also sets acc, which setValueFromDict needs.
    table = (JTable)tableView.getComponent();
    // getColumnIndex throws IllegalArgumentException when checkField names no column, and this
    // method does not catch it.
    if(checkField == null || checkField.length() == 0 || table.getColumnModel().getColumnIndex(checkField) == table.getSelectedColumn())
      super.invoke(iEditActionAccess, docContent, fieldName);

  }

  /**
   * @param fieldMap соответствие имени поля справочника - поля документа 
   * @param selectPath путь для выбора записи по цепочке справочников
   */
  public void setValueFromDict(String[] selectPath, Map fieldMap)   throws Exception {
    SelectPath searchParh = new SelectPath(selectPath);
    Window parent = UITools.getComponentOwner(table);
    DictSelectMultiDlg dictDlg;    
    if (parent instanceof Frame)
      dictDlg = new DictSelectMultiDlg((Frame)parent, searchParh);
    else
      dictDlg = new DictSelectMultiDlg((Dialog)parent, searchParh);    
    Selection[] selection;
    try {
      Properties state = acc.getStateHolder();
      dictDlg.restoreState(state,  "DictSelectDlg");
      dictDlg.setVisible(true);     
      selection = dictDlg.getSelectionMulti();
      dictDlg.saveState(state,  "DictSelectDlg");
    }
    finally {
      dictDlg.closeData();
    }        
    //Если это не подтверждение ввода, а отказ - завершить работу.
    if(dictDlg.getReturnStatus() != OKCancelDlg.RET_OK || selection == null) return;
    // Every selected record writes into the same row, so with several selections the later
    // record's values overwrite the earlier ones.
    for(Selection aSelection : selection){
      TableRecord record = aSelection.getTargetRecord();
      Iterator iter = fieldMap.keySet().iterator();
      int selectRow = table.getSelectedRow();
      // With no selected row, a row is inserted at index 0 through the DocTableModel and then
      // filled.
      if(selectRow == -1){
        selectRow++;
        DocTableModel dm = (DocTableModel)table.getModel();
        dm.addRow(selectRow);
      }
      while(iter.hasNext()) {
        String dict = (String)iter.next();
        String doc = (String)fieldMap.get(dict);
        TableCell tc = record.getCell(dict);
        // Document field names are turned into view column indexes by column identifier, so each
        // value is written through the view's table model.
        table.setValueAt(tc.getValueAsString(), selectRow, table.getColumnModel().getColumnIndex(doc));
      }
    }
  }


}
