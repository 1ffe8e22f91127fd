/*
 * Describes one change in a BeanListEditView to listeners: a type code plus the affected row and
 * column, where -1 means every row or every column.
 */
package ru.priretec.gz.tools.beans.event;

import java.util.EventObject;

import ru.priretec.gz.tools.beans.BeanListEditView;

public class BeanListEvent extends EventObject {

  /**
   * Each action has two codes, one for the present form and one for the past form; constructors
   * that take no type use UPDATE.
   */
  public static final int INSERT = 0;
  public static final int INSERTED = 1;
  public static final int UPDATE = 2;
  public static final int UPDATED = 3;
  public static final int DELETE = 4;
  public static final int DELETED = 5;
  
  public static final int ALL_ROWS = -1;
  public static final int ALL_COLUMNS = -1;
  
  protected int type;
  protected int row;
  protected int column;
  
  /**
   * With no row or column given, the event covers ALL_ROWS and ALL_COLUMNS.
   */
  public BeanListEvent(BeanListEditView source) {
    this(source,ALL_ROWS,ALL_COLUMNS,UPDATE);
  }
  
  public BeanListEvent(BeanListEditView source, int row) {
    this(source,row,ALL_COLUMNS,UPDATE);
  }

  public BeanListEvent(BeanListEditView source, int row, int column) {
    this(source,row,column,UPDATE);
  }
  
  /**
   * The values are not checked, so type, row and column are stored exactly as passed.
   */
  public BeanListEvent(BeanListEditView source, int row, int column, int type) {
    super(source);
    this.row = row;
    this.column = column;
    this.type = type;
  }
  
  public int getRow() {
    return row;
  }
  
  public int getColumn() {
    return column;
  }
  
  public int getType() {
    return type;
  }
  
}
