/*
 * Labelled pane that builds a ComparatorList, fills it from ".cmp" files in the directory named by
 * the "Comparators" property, and opens a ComparatorEditDialog for editing. ListPane's constructor
 * calls createComboBox and then loadData, so both run before any constructor body of this class.
 */
package com.priretec.courier.filterui;

import com.priretec.courier.filter.DocComparator;
import com.priretec.courier.filter.NoSort;
import com.priretec.courier.filterui.editor.AbstractDialog;
import com.priretec.courier.filterui.editor.ComparatorEditDialog;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.util.Msg;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ComparatorListPane extends ListPane
{
  private static final String COMPARATOR_KEY = "Comparators";
  public ComparatorListPane(Properties prop, IActionAccess acc)
    throws Exception
  {
    super(prop, acc, "Сортировка: ");
  }
  protected StateableComboBox createComboBox() throws Exception
  {
    return new ComparatorList();
  }
  protected AbstractDialog createDialog(IActionAccess acc, List folderTypes, List docTypes)
  {
    Window parent = UITools.getComponentOwner(this);
    // The type of the owning window decides the dialog's parent; any owner that is not a Frame is
    // cast to Dialog.
    return parent instanceof Frame ?
           new ComparatorEditDialog((Frame)parent, acc, comboBox, folderTypes, docTypes, "Конструктор сортировок")
           :
           new ComparatorEditDialog((Dialog)parent, acc, comboBox, folderTypes, docTypes, "Конструктор сортировок");
  }
  protected List loadData(Properties prop) throws Exception
  {
    List items = new ArrayList();
    // A NoSort entry always comes first, so a missing or empty property still yields a one-item
    // list.
    items.add(new NoSort());
    String fName = prop.getProperty(COMPARATOR_KEY);
    if (fName == null || fName.length() == 0)
      return items;
    File dir = new File(fName);
    if (!dir.exists())
      dir.mkdirs();
    // The directory is handed to DocComparator before any file is read from it.
    DocComparator.setPath(dir);
    File list[] = dir.listFiles(new ObjectFilenameFilter(".cmp"));
    // listFiles returns null when the path is not a readable directory, and the list then holds
    // only NoSort.
    if (list == null)
      return items;
    for (int i = 0; i < list.length; i++)
      try
      {
        items.add(new DocComparator(list[i]));
      }
      catch (Exception ex)
      {
        Msg.logStackTrace(ex);
        Msg.message(Msg.ALERT,
                    "Ошибка чтения файла " + list[i] + ": " + ex);
      }
    return items;
  }
}
