/*
 * A read-only label used as a document text view, with no-op hooks for the editing, hot-key and
 * undo parts of the interface. Setting a style stores it, applies it to the label and copies its X
 * and Y alignment. The preferred size is computed with Swing's compound-label layout, using font
 * metrics from the layout graphics when one has been set. Otherwise it uses the toolkit's metrics.
 */
package com.priretec.courier.view.docview.form;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.event.UndoableEditListener;

public class DocTextView extends JLabel implements IDocTextView
{
    private static final long serialVersionUID = -4621401341570149570L;
    protected ViewStyle style;
    /**
     * Scratch rectangles are static, so all instances share them; getPreferredSize resets each one
     * before every layout.
     */
    private static Rectangle iconR = new Rectangle();
    private static Rectangle textR = new Rectangle();
    private static Rectangle viewR = new Rectangle();
    private static Insets viewInsets = new Insets(0, 0, 0, 0);
    /**
     * Null means font metrics come from the toolkit instead.
     */
    private Graphics layoutGraphics;

    @Override
    public JComponent getComponent()
    {
        return this;
    }

    @Override
    public void setHotKey(char key)
    {
    }

    @Override
    public void setLayoutGraphics(Graphics graphics)
    {
        layoutGraphics = graphics;
        // Invalidating makes the next layout pass recompute the preferred size with the new
        // metrics.
        invalidate();
    }

    @Override
    public void addUndoableEditListener(UndoableEditListener listener)
    {
    }

    @Override
    public void removeUndoableEditListener(UndoableEditListener listener)
    {
    }

    @Override
    public void setEditingEnabled(boolean enabled)
    {
    }

    @Override
    public ViewStyle getStyle()
    {
        return style;
    }

    @Override
    public void setStyle(ViewStyle viewStyle)
    {
        style = viewStyle;
        // A null style is still stored, but the label's current look and alignment are left
        // unchanged.
        if (viewStyle != null)
        {
            viewStyle.applyStyle(this);
            setHorizontalAlignment(viewStyle.getAlignmentX());
            setVerticalAlignment(viewStyle.getAlignmentY());
        }
    }

    @Override
    public Dimension getPreferredSize()
    {
        String text = getText();
        Icon icon = isEnabled() ? getIcon() : getDisabledIcon();
        Insets insets = getInsets(viewInsets);
        Font font = getFont();
        int dx = insets.left + insets.right;
        int dy = insets.top + insets.bottom;

        // With no icon and no usable text, only the insets count; insets of 2 on every side give 4
        // x 4.
        if ((icon == null) && ((text == null) || (font == null)))
        {
            return new Dimension(dx, dy);
        }
        else if ((text == null) || ((icon != null) && (font == null)))
        {
            return new Dimension(icon.getIconWidth() + dx, icon.getIconHeight() + dy);
        }
        else
        {
            FontMetrics fontMetrics =
                (layoutGraphics != null ? layoutGraphics.getFontMetrics(font) : getToolkit().getFontMetrics(font));
            iconR.x = 0;
            iconR.y = 0;
            iconR.width = iconR.height = 0;
            textR.x = 0;
            textR.y = 0;
            textR.width = textR.height = 0;
            viewR.x = dx;
            viewR.y = dy;
            // A huge view rectangle keeps the layout from clipping or eliding the text, so the
            // natural size comes out.
            viewR.width = viewR.height = Short.MAX_VALUE;

            SwingUtilities.layoutCompoundLabel(
                this,
                fontMetrics,
                text,
                icon,
                getVerticalAlignment(),
                getHorizontalAlignment(),
                getVerticalTextPosition(),
                getHorizontalTextPosition(),
                viewR,
                iconR,
                textR,
                getIconTextGap());

            // The union of the icon and text rectangles gives the content size; an icon at x 0
            // with width 16 and text at x 20 with width 50 yields a width of 70.
            int x1 = Math.min(iconR.x, textR.x);
            int x2 = Math.max(iconR.x + iconR.width, textR.x + textR.width);
            int y1 = Math.min(iconR.y, textR.y);
            int y2 = Math.max(iconR.y + iconR.height, textR.y + textR.height);

            Dimension rv = new Dimension(x2 - x1, y2 - y1);
            rv.width += dx;
            rv.height += dy;
            return rv;
        }
    }

}
