/*
 * Component view that is given a document to display.
 */
package com.priretec.courier.view.docview.form;

import com.priretec.courier.doc.Doc;

import javax.swing.JComponent;

public interface IDocView
{
  JComponent getComponent();
  void setDocViewed(Doc value);
}
