/*
 * Shows sign keys in a single-selection table below a filter panel, inside an OK/Cancel dialog.
 * Entering a condition reaches applyFilter through the FilterAction, which reloads the table from
 * SignKey.getFilteredSignKeyList. A double-click closes the dialog to confirm the choice, and the
 * caller then reads it with getSignKey. saveState and restoreState persist the table and filter
 * panel layout under a key prefix given by the caller.
 */
package com.priretec.courier.doc.sign;

import com.priretec.beans.BeanTable;
import com.priretec.beans.BeanTableModel;
import com.priretec.ui.FilterAction;
import com.priretec.ui.FilterConditionInputPanel;
import com.priretec.ui.FilteredList;
import com.priretec.ui.MousePopupAdapter;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Окно выбора ключа подписи
 */
public class SignKeyChooseDlg extends OKCancelDlg implements FilteredList
{
 private BeanTableModel listData;
 private BeanTable      listView;

 private FilterConditionInputPanel filterPanel;

 public SignKeyChooseDlg(Dialog parent)
 {
  super(parent, "Выбор ключа подписи");
  init(parent);
 }

 public SignKeyChooseDlg(Frame parent)
 {
  super(parent, "Выбор ключа подписи");
  init(parent);
 }

 /**
  * If building the table throws, the error is shown but the dialog is still assembled with only
  * its buttons, and listView stays null; the null checks in saveState and restoreState depend on
  * this.
  */
 private void init(Window parent)
 {
  try
  {
   getContentPane().add(createMainPanel(), BorderLayout.CENTER);
  }
  catch(Exception e)
  {
   MsgBox.showErrorMessage(parent, "Ошибка отображения списка ключей", e);
  }
  getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);
  pack();
  setLocationRelativeTo(parent);
 }

 private JPanel createMainPanel() throws Exception
 {
  JPanel p = new JPanel(new BorderLayout());

  listData = new BeanTableModel(SignKey.class);
  listView = new BeanTable(listData);
  listView.addMouseListener(new TableMouseListener());
  ListSelectionModel smodel = listView.getSelectionModel();
  // With single selection, getSignKey reads at most one selected row.
  smodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

  p.add(getFilterPanel(), BorderLayout.NORTH);
  p.add(new JScrollPane(listView), BorderLayout.CENTER);
  return p;
 }

 public void saveState(Properties prop, String part)
 {
  if(listView != null)
  {
   listView.saveState(prop, part);
  }
  // The filter panel gets its own sub-prefix so its keys do not clash with the table's: for
  // example, part "SignDlg" stores it under "SignDlg.FilterPanel".
  getFilterPanel().saveState(prop, new StringBuffer().append(part)
   .append(".FilterPanel").toString());
  super.saveState(prop, part);
 }

 public void restoreState(Properties prop, String part)
 {
  super.restoreState(prop, part);

  if(listView != null)
  {
   listView.restoreState(prop, part);
  }
  getFilterPanel().restoreState(prop, new StringBuffer().append(part)
   .append(".FilterPanel").toString());
 }

 public boolean isFilterAble()
 {
  return true;
 }

 /**
  * The panel is created lazily, so createMainPanel, state saving and restoring, and the filter
  * action all share one instance, whichever asks first.
  */
 public FilterConditionInputPanel getFilterPanel()
 {
  if(filterPanel == null)
   filterPanel = new FilterConditionInputPanel(new FilterAction(this));
  return filterPanel;
 }

 public void applyFilter()
 {
  String filerValue = filterPanel.getFilterCondition();
  try{
   // The value is wrapped in %, so even an empty filter becomes "%%". This makes
   // getFilteredSignKeyList take its ByCondition query rather than its all-keys branch.
   listData.setData(SignKey.getFilteredSignKeyList(
    new StringBuffer().append("%").append(filerValue).append("%").toString()));
  }catch(Exception e){
   MsgBox.showErrorMessage(this, "Ошибка при попытке отображения списка: ", e);
  }
 }

 public SignKey getSignKey()
 {
  return (SignKey)listData.getBean(listView.getSelectedModelRow());
 }

 class TableMouseListener extends MousePopupAdapter
 {
  public void mouseDoubleClicked(MouseEvent evt)
  {
   // двойной щелчок подтверждает выбор
   close(1);
  }
 }

}
