/*
 * Tooltip UI that splits the tip text on newlines, then paints and measures it line by line, so
 * the preferred size fits the painted text.
 */
package com.priretec.ui;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.plaf.basic.BasicToolTipUI;

/**
 * Tooltip UI that shows a multi-line tip text: each '\n' starts a new line.
 */
public class AdvancedToolTipUI extends BasicToolTipUI {

	private static String[] getLines(JComponent c) {
		String text = ((JToolTip) c).getTipText();
		// Limit -1 keeps trailing empty strings, so "a\n" gives two lines and a null tip gives one
		// empty line.
		return (text == null ? "" : text).split("\n", -1);
	}

	public void paint(Graphics g, JComponent c) {
		FontMetrics fm = c.getFontMetrics(c.getFont());
		Insets insets = c.getInsets();
		g.setColor(c.getForeground());
		String[] lines = getLines(c);
		// The first baseline lies one ascent below the top inset; each later line moves one font
		// height down.
		int y = insets.top + fm.getAscent();
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], insets.left + 3, y);
			y += fm.getHeight();
		}
	}

	public Dimension getPreferredSize(JComponent c) {
		FontMetrics fm = c.getFontMetrics(c.getFont());
		Insets insets = c.getInsets();
		String[] lines = getLines(c);
		int width = 0;
		for (int i = 0; i < lines.length; i++) {
			width = Math.max(width, fm.stringWidth(lines[i]));
		}
		// The extra 6 leaves the 3-pixel text offset used in paint on both sides; for example, two
		// lines of height 15 with insets of 1 give a height of 32.
		return new Dimension(width + 6 + insets.left + insets.right,
				fm.getHeight() * lines.length + insets.top + insets.bottom);
	}
}
