/*
 * Contract for a named form view backed by a Swing component, with a border, hot key, layout
 * graphics and an editing switch.
 */
package com.priretec.courier.view.docview.form;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.border.Border;

public interface IComponentView
{
  JComponent getComponent();

  String getName();
  void setName(String name);

  Border getBorder();
  void setBorder(Border border);

  void setHotKey(char key);
  void setLayoutGraphics(Graphics graphics);

  void setEditingEnabled(boolean enabled);
}
