/*
 * Lets the user pick a sign key from a filtered list. It supplies the base dialog's filtered
 * loading through the session's sign manager, and its constructor appends extra columns from
 * ColumnsFactory to the base table model.
 */
package com.priretec.courier.doc.sign;

import com.priretec.beans.BeanTableModel;
import com.priretec.courier.admin.crypt.AbstractKeyChooseDlg;
import com.priretec.courier.admin.crypt.columns.ColumnsFactory;
import com.priretec.courier.app.Session;
import com.priretec.ui.table.IColumnInfo;
import com.priretec.util.EDBException;

import java.awt.Window;
import java.util.List;

import javax.help.HelpBroker;

public class SignKeyChooseDlg extends AbstractKeyChooseDlg<SignKey> {

  private static final long serialVersionUID = 3368597426758014484L;

  public SignKeyChooseDlg(Window parent, String helpID, HelpBroker HB) {
    super(parent, "Выбор ключа подписи", SignKey.class, helpID, HB);
    addExternalColumns();
  }

  @Override
  protected List<SignKey> loadKeyListByFilter(String filter) throws EDBException {
    return Session.getCoreManager().getSignManager().getFilteredSignKeyList(filter);
  }
  
  private void addExternalColumns() {
    // The column list is changed in place, so the new columns join the ones the base dialog
    // already defined.
    BeanTableModel<SignKey> model = getListData();
    List<IColumnInfo<SignKey>> columnsInfo = model.getColumnsInfo();
    ColumnsFactory factory = new ColumnsFactory();
    columnsInfo.addAll(factory.createColumnsForSignKey());
    // The structure event makes the table rebuild its columns after the model's column list has
    // grown.
    model.fireTableStructureChanged();
  }

}
