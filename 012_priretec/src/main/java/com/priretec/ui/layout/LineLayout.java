/*
 * A LayoutManager that lines the visible components up along one axis, each at its preferred
 * length from the top-left inset. Across the axis, every component gets the larger of the
 * container's inner size and the biggest preferred cross size. Lengths are never shrunk, so extra
 * space stays at the end and overflow is clipped. Size queries sum along the axis and take the
 * maximum across it, adding the insets once.
 */
package com.priretec.ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.BoxLayout;

/**
 * Places the visible components in one line along the axis (BoxLayout.X_AXIS or Y_AXIS), each
 * at its preferred length, all stretched across to the widest of them or the container's inner
 * size, whichever is larger.
 */
public class LineLayout implements LayoutManager
{
  /**
   * Any value other than BoxLayout.X_AXIS is laid out vertically.
   */
  private int align;

  /** ctor with direction axis **/
  public LineLayout(int axis)
  {
    align = axis;
  }

  /**
   * @return BoxLayout.X_AXIS or BoxLayout.Y_AXIS
   */
  public int getAlign()
  {
    return align;
  }

  /**
   * Components are read from the container on every call, so no per-component state is kept.
   */
  public void addLayoutComponent(String name, Component comp)
  {
  }

  public void removeLayoutComponent(Component comp)
  {
  }

  public void layoutContainer(Container target)
  {
    synchronized (target.getTreeLock())
    {
      Insets insets = target.getInsets();
      // Starting from the inner size lets components fill the container; the loop below can only
      // widen this.
      int maxw = target.getWidth() - (insets.left + insets.right);
      int maxh = target.getHeight() - (insets.top + insets.bottom);
      Component[] component = target.getComponents();
      for (int i = 0; i < component.length; i++)
      {
        if (!component[i].isVisible())
          continue;
        Dimension d = component[i].getPreferredSize();
        // E.g. inner width 100 with preferred widths 80 and 140: on the Y axis both get width 140,
        // wider than the container.
        maxw = Math.max(maxw, d.width);
        maxh = Math.max(maxh, d.height);
      }
      int x = insets.left;
      int y = insets.top;
      for (int i = 0; i < component.length; i++)
      {
        Component m = component[i];
        if (!m.isVisible())
          continue;
        Dimension d = m.getPreferredSize();
        if (align == BoxLayout.X_AXIS)
        {
          m.setBounds(x, y, d.width, maxh);
          x += d.width;
        }
        else
        {
          m.setBounds(x, y, maxw, d.height);
          y += d.height;
        }
      }
    }
  }

  public Dimension preferredLayoutSize(Container target)
  {
    return layoutSize(target, false);
  }

  public Dimension minimumLayoutSize(Container target)
  {
    return layoutSize(target, true);
  }

  private Dimension layoutSize(Container target, boolean minimum)
  {
    synchronized (target.getTreeLock())
    {
      Insets insets = target.getInsets();
      Dimension dim = new Dimension(0, 0);
      Component[] component = target.getComponents();
      for (int i = 0; i < component.length; i++)
      {
        if (!component[i].isVisible())
          continue;
        // The minimum size uses each component's minimum along both axes.
        Dimension d = minimum ? component[i].getMinimumSize() : component[i].getPreferredSize();
        if (align == BoxLayout.X_AXIS)
        {
          dim.width += d.width;
          dim.height = Math.max(dim.height, d.height);
        }
        else
        {
          dim.width = Math.max(dim.width, d.width);
          dim.height += d.height;
        }
      }
      dim.width += insets.left + insets.right;
      dim.height += insets.top + insets.bottom;
      return dim;
    }
  }
}
