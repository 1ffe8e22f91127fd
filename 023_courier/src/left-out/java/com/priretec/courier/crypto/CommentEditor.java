/*
 * Property editor for free text that keeps its value in one text area; setValue and getValue go
 * through that area, and getCustomEditor wraps it in a scroll pane.
 */
package com.priretec.courier.crypto;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyEditorSupport;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Редактор свойства, содержащего комментарий.
 */
public class CommentEditor extends PropertyEditorSupport  {
  
  private JTextArea editor;
  private JScrollPane scroll;

  public CommentEditor() {
    editor = new JTextArea();
  }
  
  public Object getValue() {
    String result = editor.getText();
    return result;
  }

  public void setValue(Object o) {
    // A null value is shown as empty text, so a later getValue returns "" rather than null.
    editor.setText(o == null ? "" : o.toString());
  }  
  
  public boolean supportsCustomEditor() {
    return true;
  }

  public Component getCustomEditor() {
    scroll = new JScrollPane(editor) {
      public Dimension getMinimumSize() {
        // Minimum size is the text area's preferred size with three times its height.
        Dimension d = editor.getPreferredSize();
        d.height *= 3;
        return d;
      }
      public void setToolTipText(String text) {
        super.setToolTipText(text);
        ((JComponent) super.getViewport().getView()).setToolTipText(text);
      }            
    };
    return scroll;
  }
}
