package com.priretec.ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;

import javax.swing.BoxLayout;

/**
 * Layout of a status bar: the boxes stand left to right at their preferred widths and the full
 * height; the last box takes the rest of the width.
 */
public class StatusBarLayout extends LineLayout
{
  public StatusBarLayout()
  {
    super(BoxLayout.X_AXIS);
  }

  public void layoutContainer(Container target)
  {
    super.layoutContainer(target);
    synchronized (target.getTreeLock())
    {
      Insets insets = target.getInsets();
      for (int i = target.getComponentCount() - 1; i >= 0; i--)
      {
        Component last = target.getComponent(i);
        if (!last.isVisible())
          continue;
        int right = target.getWidth() - insets.right;
        if (right > last.getX() + last.getWidth())
          last.setSize(right - last.getX(), last.getHeight());
        break;
      }
    }
  }
}
