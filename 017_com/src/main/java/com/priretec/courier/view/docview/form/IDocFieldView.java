/*
 * Contract for a styled view bound to one document field. It takes arguments, an editable flag,
 * text content and a link action, and relays change events to registered listeners.
 */
package com.priretec.courier.view.docview.form;

import com.priretec.courier.view.docview.form.event.FieldViewListener;
import com.priretec.courier.view.docview.form.field.ArgumentSet;

import javax.swing.Action;

public interface IDocFieldView extends IStyledView
{
  public void setArguments(ArgumentSet argument);

  public void setEditable(boolean editable);

  public void setContent(String value);

  public String getContent();

  public void setLinkAction(Action action);

  void addFieldViewListener(FieldViewListener listener);
  void removeFieldViewListener(FieldViewListener listener);

}
