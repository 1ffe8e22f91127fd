/*
 * Styled table view that relays field change listeners and takes a link action, as FieldViewTable
 * does.
 */
package com.priretec.courier.view.docview.form;

import com.priretec.courier.view.docview.form.event.FieldViewListener;

import javax.swing.Action;

public interface IDocTableView extends ITableView, IStyledView
{
  void addFieldViewListener(FieldViewListener listener);
  void removeFieldViewListener(FieldViewListener listener);

  void setLinkAction(Action action);
}
