package com.priretec.ui.layout;

import javax.swing.BoxLayout;

/**
 * Places the components of a panel one under another, each as wide as the widest of them
 * (the button column of the dialogs).
 */
public class ColumnLayout extends LineLayout
{
  public ColumnLayout()
  {
    super(BoxLayout.Y_AXIS);
  }
}
