/*
 * Edits the ordered list of columns that one table is sorted by. New entries come from a
 * column-picker dialog and always start ascending. addBean refuses a column that is already in the
 * list, in either sort direction. Dialog placement is restored from, and saved back to, the view's
 * shared state when that state exists.
 */
package com.priretec.courier.admin.dictionary;

import com.priretec.courier.admin.AdminSystemProperties;
import com.priretec.courier.admin.ExternalBeanListEditView;
import com.priretec.dictionary.admin.TableColumnImportDlg;
import com.priretec.dictionary.model.ColumnList;
import com.priretec.dictionary.model.OrderByColumn;
import com.priretec.dictionary.model.Table;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.help.HelpManager;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

/**
 * Управление множеством полей таблицы, по которым идет сортировка.
 */
public class OrderListView extends ExternalBeanListEditView<OrderByColumn> {

  private static final long serialVersionUID = -2287947295486971168L;
  /**
   * The table whose columns the picker dialog offers.
   */
  private Table table;

  /**
   * @param _table таблица, по полям которой идет сортировка
   * @param orderList начальный список полей сортировки
   */
  public OrderListView(Table _table, List<OrderByColumn> orderList) throws Exception{
    super(OrderByColumn.class, true, null);
    table = _table;
    // The given list is copied, so later edits do not change the caller's list. A null list leaves
    // the view's list unset.
    if(orderList != null){
      setList(new ArrayList<OrderByColumn>(orderList));
    }
  }

  @Override
  protected void addBean(final OrderByColumn orderByColumn) throws Exception{
    List<OrderByColumn> list = getList();
    OrderByColumn sameColumnAnotherOrder = new OrderByColumn(
        orderByColumn.getColumn(), ! orderByColumn.isAscending());
    if((list == null)
        || ! (list.contains(orderByColumn) || list.contains(sameColumnAnotherOrder))){
      super.addBean(orderByColumn);
    }
  }

  @Override
  protected OrderByColumn createBean() throws Exception{
    Window parent = UITools.getComponentOwner(this);
    ColumnList columns = table.getAllColumns();
    TableColumnImportDlg dlg = new TableColumnImportDlg(parent,
            columns.getColumns(),
            "com.priretec.dictionary.admin.TableColumnImportDlg.1",
            HelpManager.getHelpBroker(AdminSystemProperties.AdminHelpSet.name()));
    // Dialog state is kept under the "TableColumnImportDlg" key, and only when the view has a
    // state object.
    if(state != null){
      dlg.restoreState(state, "TableColumnImportDlg");
    }
    dlg.setVisible(true);
    if(state != null){
      dlg.saveState(state, "TableColumnImportDlg");
    }
    // Any status other than RET_OK counts as cancellation. A newly picked column always starts
    // ascending.
    if(dlg.getReturnStatus() == OKCancelDlg.RET_OK ){
      return new OrderByColumn(dlg.getSelectedColumn(), true);
    }else{
      throw new EUserCancelled();
    }
  }

}
