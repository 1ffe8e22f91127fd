package com.priretec.ui.layout;

import javax.swing.BoxLayout;

/**
 * Places the components one under another, each at its preferred height and all as wide as the
 * widest of them (a column of buttons).
 */
public class ColumnLayout extends LineLayout
{
  public ColumnLayout()
  {
    super(BoxLayout.Y_AXIS);
  }
}
