/*
 * Keeps a property value as the text of one JTextArea, which also serves as the custom editor, so
 * getValue and getAsText both return that text as a String.
 */
package com.priretec.courier.ext.okdp.expense.table;

import java.awt.Component;
import java.beans.PropertyEditorSupport;

import javax.swing.JTextArea;

public class MultiLinePropertyEditor extends PropertyEditorSupport {

  private JTextArea field = new JTextArea();

  public MultiLinePropertyEditor() {
  }

  public boolean supportsCustomEditor() {
    return true;
  }

  public Component getCustomEditor() {
    return field;
  }

  public Object getValue() {
    return field.getText();
  }

  public void setValue(Object o) {
    // A null value becomes empty text. Unlike setAsText, this fires a property change.
    field.setText(o != null ? o.toString() : "");
    firePropertyChange();
  }

  public String getAsText() {
    return field.getText();
  }

  public void setAsText(String text) throws IllegalArgumentException {
    field.setText(text);
  }
}
