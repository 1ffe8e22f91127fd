/*
 * Lets the user pick one or more records from a chain of dictionaries and appends their values as
 * new rows of a document table. init reads the target table name, a comma-separated dictionary
 * path and the dictionary-to-table field mapping from XML. invoke resolves the document table and
 * its Swing view, splits the path and calls setValueFromDict, which shows the multi-select dialog
 * and writes the chosen cells. The fields it, acc and table are set by invoke and read by
 * setValueFromDict, so invoke must run first.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.dictionary.view.DictSelectMultiDlg;
import com.priretec.dictionary.view.SelectPath;
import com.priretec.dictionary.view.Selection;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JTable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FillFromRelDictTableDoc extends AbstractEditProc {
  
  public String docTableName = ""; 
  public String dictName = ""; 
  /**
   * Keys are dictionary field names and values are document table column names; a repeated
   * dictField replaces the earlier mapping.
   */
  public Map<String, String> fillFields; 
  public JTable table; 
  public IEditActionAccess acc; 
  public IDocTable it;
  
  public FillFromRelDictTableDoc() {
    super("Заполнение полей таблицы документа из справочника");
  }

  public void init(Element xnode) {
    super.init(xnode);
    fillFields = new HashMap<String, String>(1);
    docTableName = xnode.getAttribute("docTableName");
    dictName = xnode.getAttribute("dictName");
    NodeList nodelist = xnode.getElementsByTagName("fill");
    for(int j = 0; j < nodelist.getLength(); j++) {
      Element element1 = (Element)nodelist.item(j);
      fillFields.put(element1.getAttribute("dictField"), element1.getAttribute("docTableField")); 
    }
  }

  public void invoke(IEditActionAccess iEditActionAccess, 
    DocContent docContent, 
    String fieldName) {
    it = docContent.getTable(docTableName);
    acc = iEditActionAccess;
    IDocTableView tableView = acc.getTableView(docTableName);
    table = (JTable)tableView.getComponent();
    try {
      // For example, dictName "A, B" yields the path {"A","B"}, and an empty name yields an empty
      // path.
      StringTokenizer st = new StringTokenizer(dictName, "," );
      ArrayList<String> selecList = new ArrayList<String>(1);
      while (st.hasMoreTokens()){
        selecList.add(st.nextToken().trim());
      }
      setValueFromDict(selecList.toArray(new String[selecList.size()]), fillFields);
    }
    catch(Exception e) {
      // Any failure, including one raised inside the dialog, is shown with the table as the
      // message owner.
      MsgBox.showErrorMessage(table, "Ошибка при доступе к справочнику", e);
    }   
  }
  
  /**
   * @param fieldMap соответствие имени поля справочника - поля документа 
   * @param selectPath путь для выбора записи по цепочке справочников
   */
  public void setValueFromDict(String[] selectPath, Map fieldMap)   throws Exception {
    SelectPath searchParh = new SelectPath(selectPath);
    Window parent = UITools.getComponentOwner(table);
    DictSelectMultiDlg dictDlg;    
    // The owner window decides which dialog constructor is used; any owner that is not a Frame is
    // cast to Dialog.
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
      // Dictionary data is released even if showing the dialog throws.
      dictDlg.closeData();
    }        
    //Если это не подтверждение ввода, а отказ - завершить работу.
    if(dictDlg.getReturnStatus() != OKCancelDlg.RET_OK || selection == null) return;
    for(Selection aSelection : selection){
      TableRecord record = aSelection.getTargetRecord();
      Iterator iter = fieldMap.keySet().iterator();
      // The row count is taken once per selected record, so each record fills row i, one past the
      // rows that existed; with 3 rows, a record goes to row 3 and the next record to row 4.
      int i = it.getRowCount();
      while(iter.hasNext()) {
        String dict = (String)iter.next();
        String doc = (String)fieldMap.get(dict);
        TableCell tc = record.getCell(dict);
        it.addRowsTo(i);
        it.setValue(tc.getValueAsString(), i, doc);    
      }      
    }
  }


}
