/*
 * Combo box that shows comparator names from a ComparatorListModel and saves its state under KEY.
 */
package com.priretec.courier.filterui;

public class ComparatorList extends StateableComboBox
{
  static public String KEY = ".ComparatorList";
  public ComparatorList()
  {
    super(new ComparatorListModel());
  }
  public String getStateKey()
  {
    return KEY;
  }
}
