/*
 * Combo box over a FilterListModel that starts with an empty list and receives prop; its state is
 * stored under KEY.
 */
package com.priretec.courier.filterui;

import java.util.ArrayList;
import java.util.Properties;

public class FilterList extends StateableComboBox
{
  static public String KEY = ".FilterList";
  public FilterList(Properties prop)
    throws Exception
  {
    super(new FilterListModel(new ArrayList(), prop));
  }
  public String getStateKey()
  {
    return KEY;
  }
}
