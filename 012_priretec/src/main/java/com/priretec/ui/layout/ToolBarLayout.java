package com.priretec.ui.layout;

import com.priretec.ui.action.HideableAction;
import com.priretec.ui.action.ToolBarAction;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;

/**
 * manager imlement custome behavior for direction layout
 * every subsequent component sets down the one above or place right by border in action group
 * if maximum allowed width is reached first but not all compoent are placed
 */
public class ToolBarLayout extends LineLayout
{
  /** no argument constructor **/
  public ToolBarLayout()
  {
    // Defaults to the X axis.
    super(BoxLayout.X_AXIS);
  }

  /** ctor with direction axis **/
  public ToolBarLayout(final int a)
  {
    super(a);
  }

  /**
   * place container elements in current layout
   * @param target
   */
  public void layoutContainer(Container target)
  {
    // get toolbar action group component
    Component tbActionComponent = getToolBarActionComponent(target);
    // Without a ToolBarAction button, the plain LineLayout behaviour applies.
    if (tbActionComponent == null)
    {
      super.layoutContainer(target);
      return;
    }
    
    synchronized (target.getTreeLock()) 
    {
      Dimension d;
      // get margin sizes
      Insets insets = target.getInsets();
      // maxw and maxh start at the inner size and can only grow, so every component is stretched
      // to at least the full inner cross size. Example: with an inner height of 30, a button that
      // prefers 24 gets 30.
      int targetwidth = target.getWidth();
      int targetheight = target.getHeight();
      // calculate inside container size
      int maxw = targetwidth  - (insets.left + insets.right); 
      int maxh = targetheight - (insets.top + insets.bottom); 
      int tgw = targetwidth; 
      int tgh = targetheight;

      // reserv free place for toolbar action control
      Dimension tbActionComponentSz = tbActionComponent.getPreferredSize();
      // for calculate maximum size not use toolbaraction componet
      int nmembers = target.getComponentCount(); // get number of child components
      Component[] component = target.getComponents(); // get components array
      // This pass skips the action button and buttons whose HideableAction is not visible, so they
      // do not widen the band.
      for (int i = 0 ; i < nmembers ; i++) // enumerate components
      {
        Component m = component[i];
        if (m == tbActionComponent)
          continue;

        if (m instanceof JButton)
        {
          Action action = ((AbstractButton)m).getAction();
          // skip invisible component
          if (action instanceof HideableAction)
            if (!((HideableAction)action).isVisible())
              continue;
        }
  
        d = m.getPreferredSize(); // get component preferred size
        maxw = Math.max(maxw, d.width);
        maxh = Math.max(maxh, d.height);
      }

      // place component depends argument and booster direction
      int x = insets.left; // placement index default
      int y = insets.top;
      Component last = null; // last component placed in the band
      
      // maximum allow width by reserved place for тoolbar action component
      tgw -= tbActionComponentSz.width;
      tgh -= tbActionComponentSz.height;
      // place all components excluded action toolbar
      for (int i = 0 ; i < nmembers ; i++) // enumerate components
      {
        Component m = component[i];
        if (m == tbActionComponent)
          continue;

        if (m instanceof JButton)
        {
          Action action = ((AbstractButton)m).getAction();
          // skip invisible component
          if (action instanceof HideableAction) 
            if (!((HideableAction)action).isVisible())
              continue;
        }
        last = m;
        d = m.getPreferredSize(); // get component preferred size
        if (getAlign() == BoxLayout.X_AXIS) // placed component by x direction
        {
          // Every component is given bounds and advances x, so after the first one that crosses
          // tgw, all later ones cross it too.
          m.setBounds(x, y, d.width, maxh);
          x += d.width; // alligne offset depends preferred width by X
          // check condition when action compoment can be visible and second time check only if num is last
          if (x > tgw)
            if (i == nmembers - 1 && x < tgw + tbActionComponentSz.width)
              m.setVisible(true);
            else
              m.setVisible(false); // set component invisible without disturbs GUI layout
          else
            m.setVisible(true); // set component visible again
        }
        else
        {
          // The Y axis mirrors the X branch, using heights, tgh and maxw.
          m.setBounds(x, y, maxw, d.height);
          y += d.height; // alligne offset depends preferred height by Y
          // check condition when action compoment can be visible and second time check only if num is last
          if (y > tgh)
            if (i == nmembers - 1 && y < tgh + tbActionComponentSz.height)
              m.setVisible(true);
            else
              m.setVisible(false); // set component invisible without disturbs GUI layout
          else
            m.setVisible(true); // set component visible again
        }
      }

      // place toolbar action component
      if (getAlign() == BoxLayout.X_AXIS)
        tbActionComponent.setBounds(tgw, y, tbActionComponentSz.width, maxh);
      else
        tbActionComponent.setBounds(x, tgh, maxw, tbActionComponentSz.height);

      // set toolbar action component visible depend on last visible component state
      tbActionComponent.setVisible(last != null && !last.isVisible());
    }
  }
  
  /**
   * returns the preferred dimensions subject to the arguments.
   * @param target - container which entire we measure preferred size
   * @returns preffered dimension of container
   */
  public Dimension preferredLayoutSize(Container target)
  {
    Dimension dim;
    synchronized (target.getTreeLock()) 
    {
      // get margin sizes
      Insets insets = target.getInsets();
    
      // result object for dimension

      int nmembers = target.getComponentCount(); // get number of components
      dim = new Dimension(0, 0);
      Component[] component = target.getComponents(); // get components array
      for (int i = 0 ; i < nmembers ; i++) // enumerate them
      {
        Component m = component[i];
        
        // Skips a button whose HideableAction is hidden, or any ToolBarAction button, because &&
        // binds tighter than ||. The result is the size that needs no action button.
        if (m instanceof JButton)
        {
          Action action = ((AbstractButton)m).getAction();
          // skip invisible component and toolbar action component
          if (action instanceof HideableAction && !((HideableAction)action).isVisible()
              || action instanceof ToolBarAction)
            continue;
        }
        
        Dimension d = m.getPreferredSize(); // get component preferred size
        if (getAlign() == BoxLayout.X_AXIS)
        { 
          dim.width += d.width; // calculate dimension by X
          dim.height = Math.max(dim.height, d.height); // and Y
        }
        else
        {
          dim.width = Math.max(dim.width, d.width); // calculate dimension by X
          dim.height += d.height; // calculate dimension by Y
        }
      }
      
      dim.width += insets.left + insets.right; // and recalculate margin offset for buttons on frame
      dim.height += insets.top + insets.bottom;
    }
    return dim;
  }

  /**
   * Returns the first JButton child whose action is a ToolBarAction, or null if there is none.
   * Only JButton children are checked.
   */
  private Component getToolBarActionComponent(Container target)
  {
    synchronized (target.getTreeLock()) 
    {
      int nmembers = target.getComponentCount(); // get number of components
      for (int i = 0 ; i < nmembers ; i++) // enumerate them
      {
        Component m = target.getComponent(i);
        if (m instanceof JButton)
        {
          Action action = ((AbstractButton)m).getAction();
          if (action instanceof ToolBarAction) 
            return m;
        }
      }
    }
    return null;
  }
  
  /**
   * returns the minimum dimensions subject to the arguments.
   * @param target - container which minimum size is need to be measure
   * @returns minimum dimension of container
   */
  public Dimension minimumLayoutSize(Container target)
  {
    Dimension dim;
    // get margin sizes
    Insets insets = target.getInsets();
 
    // With an action button present, the minimum is that button's minimum size plus the insets, so
    // the toolbar can shrink to the action button alone.
    Component tbActionComponent = getToolBarActionComponent(target);
    if (tbActionComponent == null)
      return super.minimumLayoutSize(target);

    // result object for dimension
    dim = tbActionComponent.getMinimumSize();

    dim.width += insets.left + insets.right; // and recalculate margin offset for buttons on frame
    dim.height += insets.top + insets.bottom;
    return dim;
  }
}
