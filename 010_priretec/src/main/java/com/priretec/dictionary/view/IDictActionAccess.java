package com.priretec.dictionary.view;

import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.ui.action.IActionAccess;

import java.util.Iterator;

/**
 * Interface for perform access to dictionary panel for usage in actions
 */
public interface IDictActionAccess extends IActionAccess
{
  /**
   * Actions reach the table and its rows only through this interface. Implementations may return
   * null from getSelectedRows, getParentComponent and getStateHolder, as RelDictAccess does, so
   * callers must handle null.
   */
  public Table getTable();


  /**
   * Get filter row
   * @return filter row
   */
  public TableRecord getFilterRow();


  /**
   * Get blank row for inserting
   * @return blank row
   */
  public TableRecord getInsertRow();


  /**
   * Get rows count
   * @return selected rows count
   */
  public int getSelectedRowCount();


  /**
   * Get current row
   * @return current row
   * @throws Exception get error
   */
  public TableRecord getSelectedRow() throws Exception;


  /**
   * Get selected rows
   * @return iterator over selected rows
   */
  public Iterator getSelectedRows() throws Exception;


  /**
   * Set filter row
   * @param filterRow filter row
   * @throws Exception set error
   */
  public void setFilterRow(TableRecord filterRow) throws Exception;


  /**
   * Update current record
   * @param row edited record
   * @throws Exception update error
   */
  public void updateSelectedRow(TableRecord row) throws Exception;


  /**
   * Delete current row
   * @throws Exception deleting error
   */
  public void deleteSelectedRows() throws Exception;


  /**
   * Add new row
   * @param row new row
   * @throws Exception add error
   */
  public void addRow(TableRecord row) throws Exception;
}
