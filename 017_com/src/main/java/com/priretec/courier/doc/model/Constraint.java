/*
 * Holds a constraint's ID, table ID, column IDs and name; subclasses give its kind through
 * getType, and only same-package code can set values.
 */
package com.priretec.courier.doc.model;

abstract class Constraint {
  public abstract int getType();

  public static final int FOREIGN_KEY = 0;
  public static final int PRIMARY_KEY = 1;

  
  private int    ID;
  private int    tableID;
  private int[] columnsID;
  private String name;


  public int getID() {
    return ID;
  }

  void setID(int aID) {
    ID = aID;
  }


  public int getTableID() {
    return tableID;
  }

  void setTableID(int tableModelID) {
    tableID = tableModelID;
  }

  public int[] getColumnsID() {
    return columnsID;
  }

  /**
   * Stores the caller's array reference, so later edits to that array show through getColumnsID.
   */
  void setColumnsID(int[] is) {
    columnsID = is;
  }

  public String getName() {
    return name;
  }

  void setName(String string) {
    name = string;
  }

}
