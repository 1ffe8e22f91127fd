/*
 * Draws the tree connector for one comparator row.
 */
package com.priretec.courier.filterui.editor.components;

import com.priretec.courier.filter.DocComparator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Рисует линию связи условия
 */
public class LineComponent extends JPanel implements ITableComponent {
  private DocComparator cmp = null;

  public LineComponent(Object value) {
    if (value instanceof DocComparator)
      cmp = (DocComparator) value;
  }

  public void paint(Graphics gr) {
    super.paint(gr);
    if (cmp == null)
      return;
    Dimension d = getSize();
    int x = d.width / 2;
    int y = d.height / 2;
    gr.setColor(Color.black);
    // With a following comparator, the vertical line spans the whole height. For the last one, it
    // reaches only the middle, and only when enabled. An enabled comparator also gets a branch to
    // the right edge.
    if (cmp.hasNext())
      gr.drawLine(x, 0, x, d.height);
    else if (cmp.isEnabled())
      gr.drawLine(x, 0, x, y);
    if (cmp.isEnabled())
      gr.drawLine(x, y, d.width, y);
  }

  public Object getValue() {
    // Returns the inverse of the enabled flag.
    return new Boolean(!cmp.isEnabled());
  }

  public void addActionListener(ActionListener l) { }

}
