package com.priretec.ui.route;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders a list row in columns: the parts of the row text separated by '\t' are drawn at the
 * tab stops, each column as wide as the tab width given for it.
 * <!--  @stereotype [UI]  -->
 */
public class TabListCellRenderer extends DefaultListCellRenderer
{
    private int[] tabs = new int[0];
    private String text = "";

    /**
     * @param _tabs column widths in pixels
     */
    public void setTabs(int[] _tabs)
    {
        tabs = _tabs != null ? _tabs : new int[0];
    }

    public int[] getTabs()
    {
        return tabs;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index,
                                                  boolean isSelected, boolean cellHasFocus)
    {
        super.getListCellRendererComponent(list, "", index, isSelected, cellHasFocus);
        text = value == null ? "" : value.toString();
        return this;
    }

    public Dimension getPreferredSize()
    {
        Dimension d = super.getPreferredSize();
        FontMetrics fm = getFontMetrics(getFont());
        int width = 0;
        for (int i = 0; i < tabs.length; i++)
            width += tabs[i];
        d.width = Math.max(width, fm.stringWidth(text.replace('\t', ' ')));
        d.height = Math.max(d.height, fm.getHeight() + 2);
        return d;
    }

    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        g.setColor(getForeground());
        FontMetrics fm = g.getFontMetrics(getFont());
        int y = (getHeight() - fm.getHeight()) / 2 + fm.getAscent();
        int x = 2;
        StringTokenizer st = new StringTokenizer(text, "\t", true);
        int column = 0;
        while (st.hasMoreTokens())
        {
            String token = st.nextToken();
            if ("\t".equals(token))
            {
                // Each tab moves to the start of the next column.
                x = 2;
                column++;
                for (int i = 0; i < column; i++)
                    x += i < tabs.length ? tabs[i] : 0;
                continue;
            }
            g.drawString(token, x, y);
        }
    }
}
