/*
 * Supplies the colours, font and font style of a visual style.
 */
package com.priretec.ui;

import java.awt.Color;
import java.awt.Font;

public interface IStyle {
   public Color getForeground();
   public Color getBackground();
   public Font getFont();
   public int getFontStyle();
}
