/*
 * Menu handler that opens the main window's sort comparator editor for every document type and
 * folder type; any failure, including an access object that is not an IMainActionAccess, appears
 * as an error box.
 */
package com.priretec.courier.app;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.filterui.ComparatorListPane;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;


public class EditComparatorHandler extends Handler
{
  public EditComparatorHandler(IActionAccess _acc)
  {
    super(_acc);
  }

  public void execute()
  {
    try
    {
      ComparatorListPane comparatorList = ((IMainActionAccess)acc).getComparatorListPane();
      comparatorList.edit(DocType.getTypeList(), FolderType.getList());
    } catch (Throwable ex)
    {
      MsgBox.showErrorMessage(acc.getParentComponent(),
                              "Ошибка при открытии конструктора сортировок:", ex);
    }
  }

}
