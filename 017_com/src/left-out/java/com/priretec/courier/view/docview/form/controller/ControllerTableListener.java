/*
 * Relays table events to a ViewController, passing on only cell value changes through
 * fireValueChange with the same arguments, while table, row add, move and remove events are
 * received and dropped.
 */
package com.priretec.courier.view.docview.form.controller;

import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableListener;
import com.priretec.courier.doc.table.ITableRow;

public class ControllerTableListener implements ITableListener {
 /**
  * Set once by the constructor and used for every value change.
  */
 private ViewController controller;

 public ControllerTableListener(ViewController controller) {
  this.controller = controller;
 }

 @Override
 public void onTableChange(IDocTable source) {
 }

 @Override
 public void onValueChange(IDocTable source, ITableRow tableRow,
   int rowIndex, String columnName) {
  // The source table and both row forms go through unchanged.
  controller.fireValueChange(source, tableRow, rowIndex, columnName);
 }

 @Override
 public void onAddTableRow(IDocTable source, ITableRow tableRow, int rowIndex) {
 }

 @Override
 public void onMoveTableRow(IDocTable source, ITableRow tableRow,
   int oldRowIndex, int newRowIndex) {
 }

 @Override
 public void onRemoveTableRow(IDocTable source, ITableRow tableRow,
   int rowIndex) {
 }
}
