package com.priretec.ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;

/**
 * A border layout lays out a container, arranging and resizing
 * its components to fit in five regions:
 * north, south, east, west, and center.
 */
public class OutBorderLayout implements LayoutManager2
{
  /** num-lock invariant names for constraints */
  public static final String NORTH = "North";
  public static final String SOUTH = "South";
  public static final String EAST = "East";
  public static final String WEST = "West";
  public static final String CENTER = "Center";

  /** north layout component */
  protected Component north;
  /** west layout component */
  protected Component west;
  /** east layout component */
  protected Component east;
  /** south layout component */
  protected Component south;
  /** center layout component */
  protected Component center;

  /** interface methods **/

  /**
   * method adds new componrnt t layout destribute them by constraints
   * @param comp component to add
   * @param constraints string of placement constraint
   * @throws java.lang.IllegalArgumentException throw if unknown constrains
   */
  public void addLayoutComponent(Component comp, Object constraints)
  {
    // Constraints must be null or one of the five names; anything else throws before any region
    // changes. Adding to a region that is already taken replaces the stored reference, and the old
    // component stays in the container.
    synchronized (comp.getTreeLock()) 
    {
      // cast cunstraints to String for compatibility with imlodel
      if (constraints != null && !(constraints instanceof String))
        throw new IllegalArgumentException("cannot add to layout: constraint must be a string (or null)");

      String name = (String)constraints;  // cast constraint to String

      if (name == null)
        name = CENTER;   // set default constraint name to CENTER

      // place component depends from constraint name
      if (CENTER.equals(name)) // can be only one center component in layout

        center = comp;
      else if (NORTH.equals(name)) // can be only one north component in layout

        north = comp;
      else if (SOUTH.equals(name)) // can be only one south component in layout

        south = comp;
      else if (EAST.equals(name)) // can be only one east component in layout

        east = comp;
      else if (WEST.equals(name)) // can be only one west component in layout

        west = comp;
      else // throw exeption if unknowm constrat value
      {
        throw new IllegalArgumentException("cannot add to layout: unknown constraint: " + name);
      }
    }
  }

  /**
   * for compatibility with old LayoutManager
   */
  public void addLayoutComponent(String name, Component comp)
  {
    // Container.add sends a LayoutManager2 through addLayoutComponent(Component, Object), so this
    // is reached only by direct calls, which always throw.
    throw new IllegalArgumentException("cannot add to layout: deprecated method");
  }

  /**
   * remove item from layout
   * @param comp component to remove
   */
  public void removeLayoutComponent(Component comp)
  {
    synchronized (comp.getTreeLock()) 
    {
      // Only the first matching region is cleared, because the else chain stops at the first
      // match.
      if (comp == center)
        center = null;
      else if (comp == north)
        north = null;
      else if (comp == south)
        south = null;
      else if (comp == west)
        west = null;
      else if (comp == east)
        east = null;
    }
  }

  /**
   * method recalculate and perform rearrange of child items
   */
  public void layoutContainer(Container target)
  {
    // The center keeps its preferred size and is centred; the margins left around it set the side
    // sizes. Example: with an inner area of 400x300 and a center of 200x100, sw = 100 and sh =
    // 100, so north and south are each 100 high and west and east are each 100 wide. With no
    // center, sw = tw / 2 and sh = th / 2.
    synchronized (target.getTreeLock()) 
    {
      // calculate context full area exclude margins area
      Insets insets = target.getInsets();
      Rectangle bounds = target.getBounds();

      int tw = bounds.width - (insets.left + insets.right);
      int th = bounds.height - (insets.top + insets.bottom);
      // tx is taken from insets.top, ty is the bottom edge of the inner area, and ry is its right
      // edge.
      int tx = insets.top;
      int ty = tx + th;
      int lx = insets.left;
      int ry = lx + tw;

      int sw = tw / 2; // side collum width default
      int sh = th / 2; // side roll height default

      // place center component
      if (center != null) // if center component present
      {
        Dimension d = center.getPreferredSize(); // get center component preferred size
        // A center larger than the inner area makes sw or sh negative, which gives the side
        // regions negative sizes.
        sw = (tw - d.width) / 2; // recalculate side collum height (factual dependent)
        sh = (th - d.height) / 2; // recalculate side roll width (factual dependent)
        center.setBounds(lx + sw, tx + sh, d.width, d.height);
      }

      // place north component
      if (north != null) // if north component present
      {
        north.setBounds(lx, tx, tw, sh);
        // tx and th shrink so that west and east get only the band between north and south.
        tx = tx + sh; // correct top coordinate for next item
        th = th - sh; // correct total height for next item
      }

      // place south component
      if (south != null) // if south component present
      {
        // South reuses sh, so north and south always get the same height.
        south.setBounds(lx, ty - sh, tw, sh);
        ty = ty - sh; // correct y coordinate from bottom for next item
        th = th - sh;
      }

      // place west component
      if (west != null) // if west component present

        west.setBounds(lx, tx, sw, th);

      
      // place east component
      if (east != null) // if east component present
        east.setBounds(ry - sw, tx, sw, th);
    }
  }

  /**
   * does nothing
   */
  public void invalidateLayout(Container target)
  {
  }
  
  /**
   * returns preferred layout size of all included component
   */
  public Dimension preferredLayoutSize(Container target)
  {
    // North and south heights are doubled, and west and east widths are doubled, because
    // layoutContainer gives each pair equal sizes. Example with no insets: north 120x20, west
    // 30x80 and center 100x50 give width max(120, 60) + 100 = 220 and height 40 + 80 + 50 = 170.
    Dimension d;
    synchronized (target.getTreeLock()) 
    {
      Insets insets = target.getInsets();  // get margin sizes
      int tw = 0; // side panel minimum width default
      int hth = 0; // max height from horizontal component
      int vth = 0;  // max height from vertical component
      // use only prefered size of every components
      // calculate sides collumn and roll panes width or height by max factor
      if (north != null) // if north component present
      {
        d = north.getPreferredSize();
        vth = Math.max(vth, d.height * 2);
        tw = Math.max(tw, d.width);
      }
      if (south != null) // if south component present
      {
        d = south.getPreferredSize();
        vth = Math.max(vth, d.height * 2);
        tw = Math.max(tw, d.width);
      }
      if (west != null) // if west component present
      {
        d = west.getPreferredSize();
        hth = Math.max(hth, d.height);
        tw = Math.max(tw, d.width * 2);
      }
      if (east != null) // if east component present
      {
        d = east.getPreferredSize();
        hth = Math.max(hth, d.height);
        tw = Math.max(tw, d.width * 2);
      }
      // calculate border layout factual size summ
      d = new Dimension(tw, vth + hth); // middle component width 0
      
      // summ center component preff size
      if (center != null)
      {
        Dimension cd = center.getPreferredSize();
        d.width = d.width + cd.width;
        d.height = d.height + cd.height;
      }
      
      d.width += insets.left + insets.right;
      d.height += insets.top + insets.bottom;
    }
    return d;
  }

  /**
   * returns minimum layout size of all included component
   */
  public Dimension minimumLayoutSize(Container target)
  {
    // Follows preferredLayoutSize but uses the sides' minimum sizes; the center still adds its
    // preferred size.
    Dimension d;
    synchronized (target.getTreeLock()) 
    {
      Insets insets = target.getInsets();
      int tw = 0; // side panel minimum width default
      int hth = 0; // max height from horizontal component
      int vth = 0;  // max height from vertical component
      // use only minimum size of every components
      // calculate sides collumn and roll panes width or height by max factor
      if (north != null) // if north component present
      {
        d = north.getMinimumSize();
        vth = Math.max(vth, d.height * 2);
        tw = Math.max(tw, d.width);
      }
      if (south != null) // if south component present
      {
        d = south.getMinimumSize();
        vth = Math.max(vth, d.height * 2);
        tw = Math.max(tw, d.width);
      }
      if (west != null) // if west component present
      {
        d = west.getMinimumSize();
        hth = Math.max(hth, d.height);
        tw = Math.max(tw, d.width * 2);
      }
      if (east != null) // if east component present
      {
        d = east.getMinimumSize();
        hth = Math.max(hth, d.height);
        tw = Math.max(tw, d.width * 2);
      }
      // calculate border layout factual size summ
      d = new Dimension(tw, vth + hth); // middle component width 0
      if (center != null)
      {
        Dimension cd = center.getPreferredSize();
        d.width = d.width + cd.width;
        d.height = d.height + cd.height;
      }
      d.width = d.width + insets.left + insets.right;
      d.height = d.height + insets.top + insets.bottom;
    }
    return d;
  }

  /**
   * returns maximum layout size of all included component
   */
  public Dimension maximumLayoutSize(Container target)
  {
    // Follows preferredLayoutSize, using maximum sizes for all five regions.
    Dimension d;
    synchronized (target.getTreeLock()) 
    {
      Insets insets = target.getInsets();
      int tw = 0; // side panel minimum width default
      int hth = 0; // max height from horizontal component
      int vth = 0;  // max height from vertical component
      // use only maximum size of every components
      // calculate sides collumn and roll panes width or height by max factor
      if (north != null) // if north component present
      {
        d = north.getMaximumSize();
        vth = Math.max(vth, d.height * 2);
        tw = Math.max(tw, d.width);
      }
      if (south != null) // if south component present
      {
        d = south.getMaximumSize();
        vth = Math.max(vth, d.height * 2);
        tw = Math.max(tw, d.width);
      }
      if (west != null) // if west component present
      {
        d = west.getMaximumSize();
        hth = Math.max(hth, d.height);
        tw = Math.max(tw, d.width * 2);
      }
      if (east != null) // if east component present
      {
        d = east.getMaximumSize();
        hth = Math.max(hth, d.height);
        tw = Math.max(tw, d.width * 2);
      }
      // calculate border layout factual size summ
      d = new Dimension(tw, vth + hth); // middle component width 0
      if (center != null)
      {
        Dimension cd = center.getMaximumSize();
        d.width = d.width + cd.width;
        d.height = d.height + cd.height;
      }
      d.width = d.width + insets.left + insets.right;
      d.height = d.height + insets.top + insets.bottom;
    }
    return d;
  }

  /**
   * Returns the alignment along the x axis.  This specifies how
   * the component would like to be aligned relative to the parent.
   */
  public float getLayoutAlignmentX(Container target)
  {
    // Both alignments are 0, that is, left and top.
    return 0.0F;
  }

  /**
   * Returns the alignment along the y axis.  This specifies how
   * the component would like to be aligned relative to the parent.
   */
  public float getLayoutAlignmentY(Container target)
  {
    return 0.0F;
  }
}
