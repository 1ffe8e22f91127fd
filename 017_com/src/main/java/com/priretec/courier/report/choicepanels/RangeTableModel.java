/*
 * Adapts a Vector of RangeData into a two-column Swing table model: the start value goes in column
 * 0 and the end value in column 1, with headers and tooltips taken from parallel static arrays.
 * The Vector is kept by reference, so getData returns the same list the table shows. Each method
 * that changes the list fires a full data-changed event so attached views redraw.
 */
package com.priretec.courier.report.choicepanels;

import com.priretec.report.definitions.parameter.RangeData;
import com.priretec.ui.table.IToolTipedTableModel;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

//--------------------------------- Модель таблицы диапазонов значений-----------------------
public class RangeTableModel extends AbstractTableModel implements IToolTipedTableModel {
  
  /**
   * Column indexes used by getValueAt; they must match the order of entries in colClasses,
   * colNames and colTips.
   */
  final static int START_VALUE = 0;
  final static int END_VALUE = 1;
  
  final static int FIELD_COUNT = 2;
  
  private static Class [] colClasses = {
    String.class, String.class
  };
  
  private static String[] colNames = {
    "Начало", "Конец"
  };

  private static String[] colTips = {
    "Начало диапазона значений", "Конец диапазона значений"
  };
  
  /**
   * Null only if a caller passes null to the constructor or setData; getRowCount then reports 0
   * rows.
   */
  private Vector rangesList;
  
  public RangeTableModel() {
    this(new Vector());
  }
  
  public RangeTableModel(Vector ranges) {
    rangesList = ranges;
  }

  public Vector getData() {
    return rangesList;
  }   

  /**
   * Replaces the list outright rather than copying into it, so later changes the caller makes to
   * that Vector also show in the table.
   */
  public void setData(Vector ranges) {
    rangesList = ranges;
    fireTableDataChanged();
  } 
 
  public RangeData getRangeData(int row) {
    // Out-of-range rows, including -1 when nothing is selected, give null instead of an exception.
    if (row < 0 || row >= rangesList.size()) return null;
    return (RangeData)rangesList.elementAt(row);
  }

  public void removeRangeData(int row) {
    // -1 or a stale index is ignored, and no change event is fired.
    if (row < 0 || row >= rangesList.size()) return;
    rangesList.remove(row);
    fireTableDataChanged();
  }

  public void addRangeData(RangeData rd) {
    // A range that Vector.contains (RangeData.equals) already finds is skipped silently with no
    // event, so each pair appears once.
    if (rangesList.contains(rd)) return;
    rangesList.add(rd);
    fireTableDataChanged();
  }   
  
  public int getRowCount() {
    return rangesList != null? rangesList.size() : 0;
  }
  
  public int getColumnCount() {
    return FIELD_COUNT;
  }
  
  public Class getColumnClass(int column) {
    return colClasses[column];
  }
  
  public String getColumnName(int column) {
    return colNames[column];
  }

  public String getColumnToolTip(int column) {
    return colTips[column];
  }
  
  public Object getValueAt(int row, int column) {
   
    if (rangesList == null) return null;
        
    RangeData range = getRangeData(row);     
      
    switch (column) {
      case START_VALUE:
        return range.getStartValue();
      case END_VALUE:
        return range.getEndValue();
       default:
        return null;
    }
  }
}
