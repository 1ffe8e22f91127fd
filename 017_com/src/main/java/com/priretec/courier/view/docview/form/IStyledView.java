/*
 * Component view that also carries a ViewStyle and accepts undoable edit listeners.
 */
package com.priretec.courier.view.docview.form;

import javax.swing.event.UndoableEditListener;

public interface IStyledView extends IComponentView
{
  ViewStyle getStyle();
  void setStyle(ViewStyle style);

  void addUndoableEditListener(UndoableEditListener listener);
  void removeUndoableEditListener(UndoableEditListener listener);
}
