/*
 * Checkbox cell showing whether a comparator is enabled. It draws a connector line at mid-height
 * from just inside its preferred width to the right edge.
 */
package com.priretec.courier.filterui.editor.components;

import com.priretec.courier.filter.DocComparator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JCheckBox;

/**
 * Чек бокс с учётом функции
 */
public class CheckComponent extends JCheckBox implements ITableComponent {
  private DocComparator cmp = null;

  public CheckComponent() {
  }
  public CheckComponent(Object value) {
    if (value instanceof DocComparator)
      cmp = (DocComparator) value;
    if (cmp != null)
      super.setSelected(cmp.isEnabled());
  }

  public void paint(Graphics gr) {
    Dimension d = getSize();
    Dimension dp = getPreferredSize();
    super.paint(gr);
    // The line starts 6 px before the end of the preferred width, so it joins the box and label
    // area without a gap.
    int x = dp.width - 6;
    int y = d.height/2;
    gr.setColor(Color.black);
    gr.drawLine(x, y, d.width, y);
  }

}
