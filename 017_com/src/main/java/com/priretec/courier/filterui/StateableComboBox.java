/*
 * Combo box whose model must be a FolderingListModel; data loading, folder selection and state
 * saving all go straight to that model.
 */
package com.priretec.courier.filterui;

import com.priretec.courier.doc.Folder;
import com.priretec.ui.IStateable;

import java.util.List;
import java.util.Properties;

import javax.swing.JComboBox;

public abstract class StateableComboBox extends JComboBox implements IStateable
{
  /**
   * Read only in the constructor, so setRowCount affects only boxes created afterwards.
   */
  private static int ROW_COUNT = 16;
  public static void setRowCount(int n) { ROW_COUNT =  n; }
  public StateableComboBox(FolderingListModel model)
  {
    super(model);
    setMaximumRowCount(ROW_COUNT);
  }
  public void setData(List dataList)
  {
    ((FolderingListModel)getModel()).setData(dataList);
  }
  public Object getCurrentObject()
  {
    return ((FolderingListModel)getModel()).getCurrentItem();
  }
  public void selectFolder(Folder folder)
  {
    ((FolderingListModel)getModel()).selectFolder(folder);
  }
  public void saveState(Properties prop, String part)
  {
    ((FolderingListModel)getModel()).saveState(prop, part);
  }
  public void restoreState(Properties prop, String part)
  {
    ((FolderingListModel)getModel()).restoreState(prop, part);
  }
  public String getStateKey()
  {
    // Default key, which ComparatorList and FilterList replace with their own KEY.
    return ".SCB";
  }
}
