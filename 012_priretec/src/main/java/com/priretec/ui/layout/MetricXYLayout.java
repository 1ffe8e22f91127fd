package com.priretec.ui.layout;

import com.priretec.ui.IMetricConst;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Constraints are given in a unit scaled by kic and stored in pixels. Converting back in
 * getConstraintsFor divides by kic again.
 */
public class MetricXYLayout extends XYLayout implements IMetricConst
{
  protected double kic; // standard coeff for millimeter

  /** Creates a new instance of MetricXYLayout */
  public MetricXYLayout ()
  {
    // 72 / 25.4 points per millimetre; for example, 10 units become rint(28.35) = 28 pixels.
    this.kic = 2.834645669291339;
  }

  /** Creates a new instance of MetricXYLayout with value of coefficient **/
  public MetricXYLayout (double k)
  {
    this.kic = k;
  }

  /**
   * add new intem to layout
   */
  public void addLayoutComponent(Component comp, Object constraints)
  {
    // The constraint is checked before elem changes, so a rejected constraint leaves elem and
    // elemPlace aligned index for index.
    synchronized (comp.getTreeLock()) 
    {
      // type check for cunstraint object
      if (constraints == null || (!(constraints instanceof Point) && !(constraints instanceof Rectangle)))
        throw new IllegalArgumentException("cannot add to layout: wrong constraint");

      // add to layout list
      elem.addElement(comp);
  
      // prepare pacement recalculate coordinats
      Rectangle r = new Rectangle();
      // A Point constraint leaves width and height at 0.
      if (constraints instanceof Point) // define only left top point
      {
        Point pc = (Point)constraints;
        r.x = (int)Math.rint(kic * pc.x);
        r.y = (int)Math.rint(kic * pc.y);
      }
      else // define rectangle with sides
      {
        Rectangle rc = (Rectangle)constraints;
        r.x = (int)Math.rint(kic * rc.x);
        r.y = (int)Math.rint(kic * rc.y);
        r.width = (int)Math.rint(kic * rc.width);
        r.height = (int)Math.rint(kic * rc.height);
      }
      elemPlace.addElement(r);
    }
  }

  /**
   * Get rectangle hat define item placement cordinate and size
   * @return rectangle measured depends set coordinates kic
   */
  public Rectangle getConstraintsFor(Component comp)
  {
    int i = elem.indexOf(comp); // find definitely item
    if (i == -1) // item not found return null
      return null;
    // Relies on elem and elemPlace being kept in the same order, since elements are added to both
    // together.
    Rectangle rc = (Rectangle)elemPlace.elementAt(i); // get rectangle corrdinates by index
    Rectangle r = new Rectangle(); // build result rectangle
    // Dividing the rounded pixels gives back the units; for example, 28 / 2.8346 = 9.88, which
    // rounds to 10.
    r.x = (int)Math.rint(rc.x / kic);
    r.y = (int)Math.rint(rc.y / kic);
    r.width = (int)Math.rint(rc.width / kic);
    r.height = (int)Math.rint(rc.height / kic);
    return r;
  }

  /**
   * method move component to new position integer coordinates relative current
   */
  public void moveComponent (Component comp, Dimension rel)
  {
    // rel is in pixels, unlike the scaled constraints. The stored Rectangle is changed in place,
    // and an unknown component is ignored.
    int i = elem.indexOf (comp); // find definitely item
    if (i == -1) // item not found
      return;
    Rectangle rc = (Rectangle)elemPlace.elementAt(i); // get rectangle coordinates by index
    rc.x += rel.width;
    rc.y += rel.height;
  }

  public String toString ()
  {
    return "MetricXYLayout: " + kic;
  }
}
