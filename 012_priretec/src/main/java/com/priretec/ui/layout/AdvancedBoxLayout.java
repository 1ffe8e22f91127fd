package com.priretec.ui.layout;

import java.awt.Container;

import javax.swing.BoxLayout;

/**
 * Class reimplement this methods from BoxLayout
 * and add new method which provide direction align support
 */
public class AdvancedBoxLayout extends BoxLayout
{
  /**
   * Holds the axis exactly as passed. LINE_AXIS and PAGE_AXIS are reported as given, not resolved
   * to X or Y.
   */
  private int axis = BoxLayout.X_AXIS;

  /**
   * Creates a layout manager that will lay out components along the
   * given axis.  The default axis is BoxLayout.X_AXIS
   *
   * @param target  the container that needs to be laid out
   *
   */
  public AdvancedBoxLayout(Container target)
  {
    this(target, BoxLayout.X_AXIS);
  }

  /**
   * Creates a layout manager that will lay out components along the
   * given axis.
   *
   * @param target  the container that needs to be laid out
   * @param axis  the axis to lay out components along.  Can be one of:
   *              BoxLayout.X_AXIS, BoxLayout.Y_AXIS,
   *              BoxLayout.LINE_AXIS or BoxLayout.PAGE_AXIS
   *
   * @exception  AWTError  if the value of axis is invalid
   */
  public AdvancedBoxLayout(Container target, int axis)
  {
    super(target, axis);
    // This is set only after super accepts the axis, so an invalid axis throws AWTError before
    // reaching this field.
    this.axis = axis;
  }

  /**
   * Get layout direction
   * @return layout axis
   */
  public int getAlignAxis()
  {
    return axis;
  }
}
