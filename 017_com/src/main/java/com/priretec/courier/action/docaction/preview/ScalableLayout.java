package com.priretec.courier.action.docaction.preview;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Layout manager to change the sizes of a pane's view.
 */
class ScalableLayout implements LayoutManager {
  /**
   * @param name ignored
   * @param comp ignored
   */
  public void addLayoutComponent(String name, Component comp) { }

  /**
   * @param comp ignored.
   */
  public void removeLayoutComponent(Component comp) { }

  /**
   * Lays out the container in the specified panel.
   * When generating container sizes, the scale is used
   * to adjust the actual size of the view.
   * @param parent the component which needs to be laid out
   */
  public void layoutContainer(Container parent) {
    ScalablePane pane = (ScalablePane)parent;
    synchronized (parent.getTreeLock()) {
      Insets insets = parent.getInsets();
      Dimension sz = parent.getSize();
      // The border insets are not scaled. Only the view is.
      int cwidth = sz.width - (insets.left + insets.right);
      int cheight = sz.height - (insets.top + insets.bottom);
      double scale = pane.scale;
      Dimension d = pane.view.getPreferredSize();
      // This centres the scaled view in device pixels. The division by scale in setBounds converts
      // back, because paintChildren multiplies coordinates by scale. For example, with 800 inner
      // width, a 600-wide view, scale 0.5 and 4px insets: x = 254, bounds x = 508, painted at 254.
      int x = (int) ((cwidth - d.width * scale) / 2 + insets.left);
      int y = (int) ((cheight - d.height * scale) / 2 + insets.top);
      // A view larger than the pane starts at the border instead of going off to the left or top.
      if (x < insets.left) {
        x = insets.left;
      }
      if (y < insets.top) {
        y = insets.top;
      }
      // The size stays the unscaled preferred size. Scaling happens only when painting.
      pane.view.setBounds((int) (x / scale), (int) (y / scale),
          d.width, d.height);
    }
  }

  /**
   * Gets the preferred layout size of the given container.
   * When generating container sizes, the scale is used
   * to adjust the actual size of the view.
   * @param parent the container to be laid out
   * @return the size
   */
  public Dimension preferredLayoutSize(Container parent) {
    ScalablePane pane = (ScalablePane)parent;
    synchronized (parent.getTreeLock()) {
      Insets insets = parent.getInsets();
      double scale = pane.scale;
      Dimension d = pane.view.getPreferredSize();
      Dimension dim = new Dimension(d.width, d.height);
      // The compound assignment truncates to int, so 595 × 1.25 becomes 743.
      dim.width *= scale;
      dim.height *= scale;
      dim.width += insets.left + insets.right;
      dim.height += insets.top + insets.bottom;
      return dim;
    }
  }

  /**
   * Gets the minimum size for the given container.
   * When generating container sizes, the scale is used
   * to adjust the actual size of the view.
   * @param parent the container to be laid out
   * @return the size
   */
  public Dimension minimumLayoutSize(Container parent) {
    ScalablePane pane = (ScalablePane)parent;
    synchronized (parent.getTreeLock()) {
      Insets insets = parent.getInsets();
      double scale = pane.scale;
      Dimension d = pane.view.getPreferredSize();
      // The minimum equals the preferred size, so the pane never reports less than the whole
      // scaled view.
      Dimension dim = new Dimension(d);
      dim.width *= scale;
      dim.height *= scale;
      dim.width += insets.left + insets.right;
      dim.height += insets.top + insets.bottom;
      return dim;
    }
  }
}
