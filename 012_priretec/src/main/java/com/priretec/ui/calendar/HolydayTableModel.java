/*
 * Table model over a plain List of Holyday objects, with four columns: date, name, length in days,
 * and type. Insert and remove clamp the row index and fire the matching table events, so the
 * returned row can be used directly for selection. For a holiday with a moved date, the date
 * column shows the moved-to date and the type column shows the "Перенос на" text.
 */
package com.priretec.ui.calendar;

import com.priretec.ui.calendar.model.Holyday;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Модель таблицы списка праздников.
 * 
 */

public class HolydayTableModel extends AbstractTableModel {
  private static String[] names = {"Дата",
                                   "Наименование праздника",
                                   "Дней",
                                   "Тип"};
  /**
   * Column indices, in the same order as names.
   */
  private static final int DATE = 0;
  private static final int NAME = 1;
  private static final int LEN = 2;
  private static final int TYPE= 3;
  
  /**
   * getList hands out this same list object, not a copy.
   */
  private List list = new ArrayList();
   
  public HolydayTableModel() {
    super();
  }

  /**
   * @return the holydays list
   */
  public List getList() {
    return list;
  }

  /**
   * @param l the holydays list
   */
  public void setList(List l) {
    // A null list is replaced by an empty one, so the other methods can rely on list being
    // non-null.
    list = l;
    if (list == null)
      list = new ArrayList();
    super.fireTableDataChanged();
  }
  
  public Holyday getHolyday(int row) {
    Holyday hd = null;
    // Any row outside 0..size-1 yields null instead of an exception.
    if (list.size() > 0 && list.size() > row && row >= 0) 
      hd = (Holyday)list.get(row);
    return hd;
  }
  
  public int addHolyday(int row, Holyday hd) {
    // Clamps the row to 0..size, so with 4 rows a request for row 10 appends at 4 and row -3
    // inserts at 0.
    if (row < 0)
      row = 0;
    else
    if (row > list.size())
      row = list.size();
    list.add(row, hd);
    super.fireTableRowsInserted(row, row);
    return row;
  }
  
  public int removeHolyday (int row) {
    if (list.size() > 0 && list.size() > row && row >= 0) {
      list.remove(row);
      super.fireTableRowsDeleted(row, row);
    }
    // Returns the row to select next: removing row 3 of 4 leaves 3 rows and returns 2, and
    // removing the only row returns -1.
    if (row >= list.size())
      row = list.size() - 1;
    return row;
  }
  
  public int getColumnCount() {
    return names.length;
  }

  public int getRowCount() {
    return list.size();
  }

  public String getColumnName(int index) {
    // An unknown column is titled with its own index, e.g. "7".
    if (index < 0 || index >= names.length)
      return "" + index;
    return names[index];
  }

  public Object getValueAt(int row, int column) {
    Holyday hd = ((Holyday)list.get(row));
    boolean moved = hd.getMoved() != null;
    Object value = null;
    
    switch (column) {
    case DATE:
      value = new Date(moved, hd);
      break;
    case NAME:
      value = hd.getName();
      break;
    case LEN:
      value = new Integer(hd.getLen());
      break;
    case TYPE:
      if (moved)
        value = "Перенос на " + hd.getDay() + " " + hd.getMonthName();
      else
        value = hd.getTypeName();
      break;
    }
    return value;
  }

  /**
   * Wraps the day-and-month string for the date column. compareTo puts "0" before a single-digit
   * day ("5 …" becomes "05 …") and lets the other object compare itself against that string.
   */
  class Date implements Comparable {
    String strValue;

    Date(boolean moved, Holyday hd) {
      strValue = (moved ? "" + hd.getMoved().getDay() : 
        "" + hd.getDay()) + " " + 
        (moved ? "" + hd.getMoved().getMonthName(): "" + hd.getMonthName());
    }
      
    public int compareTo(Object o) {
      String valueToCompare = null;
      if (Character.isDigit(strValue.charAt(0))
          && !Character.isDigit(strValue.charAt(1)))
        valueToCompare = "0" + strValue;
      else
        valueToCompare = strValue;
      return ((Comparable)o).compareTo(valueToCompare);
    }

    public String toString() {
      return strValue;
    }
  }
}
