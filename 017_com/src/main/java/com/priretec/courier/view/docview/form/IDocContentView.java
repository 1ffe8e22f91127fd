/*
 * Contract for a form pane that holds field, table and button views. It fills them from document
 * content and looks them up by name. It also relays field change listeners and a link action, and
 * can stop editing.
 */
package com.priretec.courier.view.docview.form;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocFieldContent;
import com.priretec.courier.view.docview.form.event.FieldViewListener;
import com.priretec.courier.view.docview.form.template.ITemplatedPane;

import javax.swing.Action;
import javax.swing.border.Border;

public interface IDocContentView extends IStyledView, ITemplatedPane
{
  void setDefaultBorder(Border defaultBorder);
  void stopEdit();
  void fillFields(DocFieldContent docContent);
  void fillTables(DocContent docContent);

  IDocFieldView getFieldView(String name);
  IDocTableView getTableView(String name);
  /**
   * Unlike the other lookups, this one returns the concrete DocButtonView class.
   */
  DocButtonView getButtonView(String name);

  void addFieldViewListener(FieldViewListener listener);
  void removeFieldViewListener(FieldViewListener listener);

  void setLinkAction(Action action);
}
