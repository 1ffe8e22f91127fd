/*
 * Abstract base for the clickable boxes of the filter editor. It keeps one change listener and
 * switches between the normal and selected TextArea colours from UIManager on setFocus and
 * removeFocus. setBounds never makes it smaller than the subclass's getNormalSize, and putString
 * draws multi-line text centred in that size. Subclasses supply the descriptor, the popup menu and
 * the normal size.
 */
package com.priretec.courier.filterui.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.StringTokenizer;

import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class FocusableUI extends JPanel implements ICenter, IChangeNotify {
	private static final String prefix = "TextArea";
	private static final String TOOLTIP = "Изменить - правая кнопка мыши.";
	public static Font font = new Font("Arial Cyr", Font.PLAIN, 12);
	protected Color background, foreground, selectedBackground, selectedForeground, text;
	protected Color bkColor, color;
	protected ChangeListener changeListener;

	public static Insets insets = new Insets(2,2,2,2);

	public FocusableUI() {
		setDef();
		bkColor = getBackground();
		color = background;
		setToolTipText(TOOLTIP);
	}
	
	/**
	 * Only one listener is kept: adding replaces it, and removing clears it whatever argument is
	 * passed.
	 */
	public void addChangeListener(ChangeListener l) {
		changeListener = l;
	}
	
	public void removeChangeListener(ChangeListener l) {
		changeListener = null;
	}
	
	protected void fireChange(Object o) {
		if (changeListener != null) 
			changeListener.stateChanged(new ChangeEvent(o));
	}

	public abstract String getDescriptor();
	
	public abstract void showMenu(Point p);
	
	public boolean setFocus() {
		setBackground(selectedBackground);
		color = selectedBackground;
		repaint();
		return true;
	}
	
	public void removeFocus() {
		// bkColor is the panel background captured in the constructor, while color returns to the
		// UIManager TextArea background.
		setBackground(bkColor);
		color = background;
		repaint();
	}

	public void paint(Graphics g) {
		super.paint(g);
		g.setFont(font);
	}

	public int getCenter() {
		return getSize().width / 2;
	}

	public Dimension getPreferredSize() {
		return getNormalSize();
	}

	public abstract Dimension getNormalSize();

	public void setSize(Dimension size) {
		setSize(size.width,size.height);
	}

	/**
	 * Moves the panel to the origin and skips the minimum-size rule that setBounds applies.
	 */
	public void setSize(int w, int h) {
		super.setBounds(0,0,w,h);
	}

	public void setBounds(int x, int y, int w, int h) {		
		Dimension normal = getNormalSize();
		// Each dimension is raised to the normal size, e.g. normal 80x30 and a requested 60x40
		// give 80x40.
		super.setBounds(x,y,(w > normal.width)? w : normal.width , (h > normal.height) ? h : normal.height);
	}

	protected void putString(Graphics g, String string) {
		if (string == null) return;
		g.setFont(font);
		FontMetrics fm = g.getFontMetrics();
		Dimension size = getNormalSize();
		int x=0,y=insets.top;
		g.setColor(text);
		// StringTokenizer skips empty tokens, so consecutive newlines leave no blank line.
		StringTokenizer tokenizer = new StringTokenizer(string, "\n");
		Rectangle2D bounds = fm.getStringBounds("W", g);
		// y starts a quarter of a "W" height above the top inset. Each line's height is added
		// before that line is drawn, so every baseline sits one line below the previous one.
		y -= (int) (bounds.getHeight()/4);
		while (tokenizer.hasMoreTokens()) {
			String s = tokenizer.nextToken();
			bounds = fm.getStringBounds(s, g);
			y += bounds.getHeight();
			// Centering uses the normal width, not the current width, e.g. width 100 and a
			// 40-pixel line give x = 30.
			x =  (int) ((size.getWidth() - bounds.getWidth())/2);
			g.drawString(s, x, y);
		}
	}

	protected void setDef() {
		background        = UIManager.getColor(prefix+".background");
		foreground        = UIManager.getColor(prefix+".foreground");
		selectedBackground = UIManager.getColor(prefix+".selectionBackground");
		selectedForeground = UIManager.getColor(prefix+".selectionForeground");
		text           = UIManager.getColor(prefix+".font");
	}
}
