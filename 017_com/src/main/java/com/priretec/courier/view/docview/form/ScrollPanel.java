/*
 * Scroll pane that treats an add without a scroll-pane position as setting the viewport view. It
 * keeps that view as its content and passes state saving and restoring to it when the content is
 * IStateable.
 */
package com.priretec.courier.view.docview.form;

import com.priretec.ui.IStateable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.Properties;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.ScrollPaneLayout;

public class ScrollPanel extends JScrollPane implements IStateable
{
  private Component content = null;

  public ScrollPanel()
  {
  }

  public void setLayout(LayoutManager lm)
  {
    // Other layout managers are ignored, so the pane keeps its ScrollPaneLayout.
    if (lm==null || lm instanceof ScrollPaneLayout)
      super.setLayout(lm);
  }

  public void saveState(Properties prop,String part)
  {
    if (content instanceof IStateable)
      ((IStateable)content).saveState(prop,part);
  }

  public void restoreState(Properties prop,String part)
  {
    if (content instanceof IStateable)
      ((IStateable)content).restoreState(prop,part);
  }

  public void add(Component comp, Object pos)
  {
    // A null constraint, or any constraint that is not a scroll-pane position constant, makes comp
    // the viewport view and the saved content; position constants go to the normal add.
    if (pos==null || noScrollPos(pos))
    {
      super.setViewportView(comp);
      content = comp;
    }
    else
    {
      super.add(comp, pos);
    }
  }

  public Dimension getMinimumSize()
  {
    // Never smaller than the preferred size, so a parent layout cannot shrink the pane below it.
    return getPreferredSize();
  }

  private boolean noScrollPos(Object pos)
  {
    // Constants are compared by reference, so only the constant objects themselves count as
    // scroll-pane positions.
    return pos!=ScrollPaneConstants.HORIZONTAL_SCROLLBAR &&
           pos!=ScrollPaneConstants.VERTICAL_SCROLLBAR &&
           pos!=ScrollPaneConstants.ROW_HEADER &&
           pos!=ScrollPaneConstants.COLUMN_HEADER &&
           pos!=ScrollPaneConstants.LOWER_LEFT_CORNER &&
           pos!=ScrollPaneConstants.LOWER_RIGHT_CORNER &&
           pos!=ScrollPaneConstants.UPPER_LEFT_CORNER &&
           pos!=ScrollPaneConstants.UPPER_RIGHT_CORNER &&
           pos!=ScrollPaneConstants.VIEWPORT;
  }

}
