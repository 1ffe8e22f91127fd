/*
 * Labelled pane that fills a FilterList with AdmitAllFilter first, then adds one Filter per
 * ".filter" file in the directory named by the "Filters" property, and opens a FilterEditDialog
 * for editing. createComboBox reads prop, which ListPane assigns before calling it.
 */
package com.priretec.courier.filterui;

import com.priretec.courier.filter.AbstractFilter;
import com.priretec.courier.filter.AdmitAllFilter;
import com.priretec.courier.filter.Filter;
import com.priretec.courier.filterui.editor.AbstractDialog;
import com.priretec.courier.filterui.editor.FilterEditDialog;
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

public class FilterListPane extends ListPane
{
  private static final String FILTER_KEY = "Filters";

  public FilterListPane(Properties prop, IActionAccess acc)
    throws Exception
  {
    super(prop, acc, "Фильтр: ");
  }
  protected StateableComboBox createComboBox() throws Exception
  {
    return new FilterList(prop);
  }
  protected List loadData(Properties prop) throws Exception
  {
    List allFilters = new ArrayList();
    allFilters.add(AdmitAllFilter.getInstance());
    String fName = prop.getProperty(FILTER_KEY);
    // Only a missing property returns early; an empty value goes on and is used as a path.
    if (fName == null)
      return allFilters;
    File dir = new File(fName);
    if (!dir.exists())
      dir.mkdirs();
    // AbstractFilter receives the directory before the files are read.
    AbstractFilter.setPath(dir);
    File list[] = dir.listFiles(new ObjectFilenameFilter(".filter"));
    // A null listing, for example for a path that is not a directory, leaves only AdmitAllFilter.
    if (list == null)
      return allFilters;
    for (int i = 0; i < list.length; i++)
      try
      {
        allFilters.add(new Filter(list[i]));
      }
      catch (Exception ex)
      {
        Msg.logStackTrace(ex);
        Msg.message(Msg.ALERT,
                    "Ошибка чтения файла " + list[i] + ": " + ex);
      }
    return allFilters;
  }
  protected AbstractDialog createDialog(IActionAccess acc, List folderTypes, List docTypes)
  {
    Window parent = UITools.getComponentOwner(this);
    // Any owner that is not a Frame is cast to Dialog.
    return parent instanceof Frame ?
           new FilterEditDialog((Frame)parent, acc, comboBox, folderTypes, docTypes, "Конструктор фильтров")
           :
           new FilterEditDialog((Dialog)parent, acc, comboBox, folderTypes, docTypes, "Конструктор фильтров");
  }


}
