/*
 * Callbacks for cell editing at a row and column: start, stop request and finished stop.
 */
package com.priretec.courier.view.docview.form;

public interface IStopEditListener
{
  void stopEdit(int row, int col);
  void editStopped(int row, int col);

  void editStart(int row, int col);
}
