/*
 * Checkbox painted as a vertical arrow, pointing up when selected and down otherwise, with a short
 * stub from the left edge. The initial state comes from the comparator's `getStraight`.
 */
package com.priretec.courier.filterui.editor.components;

import com.priretec.courier.filter.DocComparator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JCheckBox;

/**
 * Выбор признака прохода между ветками
 */
public class RowComponent extends JCheckBox {
  private static final int ROW_W = 2;
  private static final int ROW_H = 6;
  private DocComparator cmp = null;

  public RowComponent() {
  }
  public RowComponent(Object value) {
    if (value instanceof DocComparator)
      cmp = (DocComparator) value;
    if(cmp != null)
      setSelected(cmp.getStraight());
  }

  public void paint(Graphics gr) {
    Dimension d = getSize();
    // Чтоб небыло следов
    gr.setColor(getBackground());
    // `super.paint` is not called, so the whole area is cleared first.
    gr.fillRect(0,0,d.width, d.height);
    int x = d.width/2;
    int y = d.height/2;
    int up=4;
    int dn=d.height-4;
    gr.setColor(Color.black);
    gr.drawLine(x, up, x, dn);
    // The stub ends at x-y+1. For a 20x16 cell: the stub runs from 0 to 3 at y=8, the shaft from 4
    // to 12 at x=10, and an up arrowhead goes to (8,10) and (12,10).
    gr.drawLine(0, y, x-y+1, y);
    if (isSelected()) {
      gr.drawLine(x, up, x-ROW_W, up+ROW_H);
      gr.drawLine(x, up, x+ROW_W, up+ROW_H);
    }
    else {
      gr.drawLine(x, dn, x-ROW_W, dn-ROW_H);
      gr.drawLine(x, dn, x+ROW_W, dn-ROW_H);
    }

  }
}
