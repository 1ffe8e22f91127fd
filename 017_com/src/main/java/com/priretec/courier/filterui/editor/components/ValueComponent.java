/*
 * Draws the value text in the label font, cut with "..." to fit, followed by a connector line from
 * after the text to the right edge. The clip routine overwrites the passed width with the width of
 * the text actually drawn, and the line position relies on this.
 */
package com.priretec.courier.filterui.editor.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Компонент для отображения значения фильтрации
 */
public class ValueComponent extends JPanel implements ITableComponent {
  private  Font font = UIManager.getFont("Label.font");
  private String text = null;

  public ValueComponent(String text) {
    this.text = text;
  }

  public void paint(Graphics gr) {
    super.paint(gr);
    gr.setColor(Color.black);
    gr.setFont(font);
    Dimension d = getSize();
    // getPaintedString заменяет d.width шириной выведенного текста
    String s = getPaintedString(text, gr.getFontMetrics(), d);
    // The baseline centers the font size vertically, less 2 px. For height 20 and 12 pt:
    // 20-(8/2)-2=14.
    int y = d.height-(d.height-font.getSize())/2-2;
    gr.drawString(s, 4, y);
    y = d.height/2;
    // Text starts at x=4, and the line begins 8 px past the text's measured width.
    int x = d.width+8;
    gr.drawLine(x, y, getSize().width, y);
  }

  private  String getPaintedString(String value, FontMetrics fm, Dimension textR) {
      String clipString = "...";
      String text = value;
      // 8 px are kept for the left margin and the gap before the line.
      int availTextWidth = textR.width - 8;

      textR.width = SwingUtilities.computeStringWidth(fm, text);

      // Text that reaches or exceeds the available width is cut. Characters are added after the
      // ellipsis width until the total overflows, and that character is dropped. With 50 px
      // available, a 9 px ellipsis and 8 px characters: 5 characters fit (49 px), the sixth makes
      // 57 px, so the result is 5 characters plus "...".
      if (textR.width >= availTextWidth) {
          int totalWidth = SwingUtilities.computeStringWidth(fm, clipString);
          int nChars;
          for (nChars = 0; nChars < text.length(); nChars++) {
              totalWidth +=  fm.charWidth(text.charAt(nChars));
              if (totalWidth > availTextWidth) {
                  break;
              }
          }
          text = text.substring(0, nChars) + clipString;
          textR.width = SwingUtilities.computeStringWidth(fm, text);
      }

      return text;
  }

}
