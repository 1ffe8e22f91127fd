/*
 * Renders a table column header whose text is word-wrapped to the width of its column. The
 * renderer call records the column and copies the header's colours and font, then recounts the
 * lines. Preferred size and painting both run the same wrapping again, so the measured width, the
 * line count and the drawn lines agree. Setters for alignment, insets and the height flag
 * revalidate, so layout asks for the new size.
 */
package com.priretec.ui.table;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class MultiLineTableHeader extends JComponent implements TableCellRenderer {
    String headerText = "";
    /**
     * Widest wrapped line of the current text; getPreferredSize measures its width.
     */
    String maxRow = headerText;
    TableColumn parentColumn = null;
    /**
     * Number of lines from the last wrapping pass; it is at least 1 because the last line is added
     * even when empty.
     */
    int rowCount = 1;
    int horizontalAlign = SwingConstants.CENTER;
    int verticalAlign = SwingConstants.CENTER;
    Insets textInsets = new Insets(0,4,0,4);
    boolean minimumHeight = true;
    
    /**
     * Is the height of the header limited.
     * @return
     */
    public boolean isMinimum() { return minimumHeight; }

    /**
     * Set the height of the header limited or unlimited.
     * @param b
     */
    public void setMinimum(boolean b) { minimumHeight = b; update(); }

    /**
     * Get insets around drawing text.
     * @return 
     */
    public Insets getTextInsets() { return textInsets; }

    /**
     * Set insets around drawing text.
     * @param txtInsets
     *
     */
    public void setTextInsets(Insets txtInsets) { textInsets = txtInsets; update(); }

    /**
     * Get text horizontal alignment
     * @return alignment constant.
     *
     */
    public int getHorizontalAlignment() { return horizontalAlign; }

    /**
     * Set text horizontal alignment
     * @param align alignment constant.
     *
     */
    public void setHorizontalAlignment(int align) { horizontalAlign = align; update(); }

    /**
     * Get text vertical alignment
     * @return alignment constant.
     *
     */
    public int getVerticalAlignment() { return verticalAlign; }

    /**
     * Set text vertical alignment
     * @param align alignment constant.
     *
     */
    public void setVerticalAlignment(int align) { verticalAlign = align; update(); }

    /**
     * The implementation of TableCellRenderer.
     * @param table
     * @param value
     * @param isSelected
     * @param hasFocus
     * @param row
     * @param column
     * @return Component
     *
     */
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column ) {
        if(table != null){
            // The column is looked up by the index passed in, and its width later bounds each
            // wrapped line.
            parentColumn = table.getColumnModel().getColumn(column);
            JTableHeader header = table.getTableHeader();
            if(header != null) {
                this.setForeground(header.getForeground());
                this.setBackground(header.getBackground());
                this.setFont(header.getFont());
            }
        }
        // The border's insets are added in getPreferredSize and subtracted in paint, so the border
        // set here shapes both.
        this.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        headerText = (value==null) ? "" : value.toString();
        recountSize();
        return this;
    }
    
    /**
     * The implementation of Component.getPreferredSize().
     * @return dimension.
     *
     */
    public Dimension getPreferredSize(){
        recountSize();
        FontMetrics fm = getFontMetrics(getFont());
        int h = fm.getHeight();
        Insets insets = getBorder().getBorderInsets(this);
        // The width comes from the widest wrapped line, and the height is the line count times the
        // font height plus both sets of insets. For example, three lines at height 15 with a
        // 1-pixel border at top and bottom and zero text insets give 47.
        return new Dimension( fm.stringWidth(maxRow) + insets.left + insets.right + textInsets.left + textInsets.right, rowCount * h + insets.top + insets.bottom + textInsets.top + textInsets.bottom);
    }
    
    /**
     * The implementation of Component.paint().
     * @param gr
     *
     */
    public void paint(Graphics gr){
        super.paint(gr);
        Insets insets = getBorder().getBorderInsets(this);
        FontMetrics fm = getFontMetrics(getFont());
        Dimension size = getSize();
        
        int ascent = fm.getAscent();
        int h = fm.getHeight();
        int y = insets.top + textInsets.top;
        Vector text = createDrawText();
        int dh = text.size()*h;
        // dy is the free space below the text. TOP uses none of it, CENTER uses half, and any
        // other value puts all of it above the text. For example, a height of 50, two lines of 15
        // and a top offset of 1 give dy 19, which becomes 9 for CENTER. If the text is taller than
        // the area, dy is 0 and the clip cuts the text.
        int dy = size.height - dh - y;
        if(dy>0){
            if(verticalAlign == SwingConstants.TOP) { dy = 0; }
            else if(verticalAlign == SwingConstants.CENTER) {dy /= 2;}
        } else {dy = 0;}
        // drawString takes a baseline, so the ascent moves the first line down from the top of its
        // text row.
        y += dy + ascent - fm.getLeading();
        int x = insets.left + textInsets.left;
        int width = size.width - x - insets.right - textInsets.right;
        gr.setFont(getFont());
        gr.setColor(getForeground());
        // The clip keeps wide words and overflowing lines inside the inner area, off the border.
        gr.clipRect(x, insets.top + textInsets.top, width, size.height - insets.bottom - textInsets.bottom - insets.top - textInsets.top );
        for (Enumeration e = text.elements() ; e.hasMoreElements() ;) {
            String s = (String)e.nextElement();
            int w = fm.stringWidth(s);
            // Same rule as the vertical offset: LEFT gives 0, CENTER half, and anything else
            // right-aligns the line.
            int dx = width - w;
            if(dx>0){
                if(horizontalAlign == SwingConstants.LEFT) { dx = 0; }
                else if(horizontalAlign == SwingConstants.CENTER) {dx /= 2;}
            } else {dx = 0;}
            gr.drawString(s, x+dx, y );
            y += h;
        }
    }
    
    /**
     * Recount the row count of text.
     */
    private void recountSize() {
        Vector lines = createDrawText();
        rowCount = lines.size();
    }
    
    /**
     * Splits the header text into lines fitting the column width.
     */
    private Vector createDrawText() {
        int width = getColumnWidth();
        Vector text = new Vector();
        StringTokenizer st = new StringTokenizer(headerText, " ");

        StringBuffer sb = new StringBuffer();
        FontMetrics fm = getFontMetrics(getFont());
        int len = 0;
        int blank = fm.stringWidth(" ");
        int maxLen = 0;
        String textStr = null;
        maxRow = "";
        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            int l = fm.stringWidth(s);
            // A word starts a new line when the current width plus the word plus one blank would
            // pass the column width; the blank counts even for a line's first word. For example,
            // with width 90 and a blank of 5, Total(30) and amount(40) fit as one line of 75. Then
            // due(20) gives 75+20+5=100>90, so that line is emitted and due starts the next one.
            if (len + l + blank > width) {
                // A word too wide on its own becomes a line by itself; sb stays empty, so len is
                // reset to 0 below.
                if(len == 0) { textStr = s; len = l; }
                else { textStr = sb.toString(); sb.delete(0, sb.length()); sb.append(s); }
                // len still holds the width of the line being emitted, so the widest line is
                // recorded before len is reassigned.
                if(maxLen < len) { maxRow = textStr; maxLen = len; }
                text.add(new String(textStr));
                len = (sb.length() > 0) ? l : 0;
            } else {
                if(sb.length()>0) { sb.append(' '); len += blank;}
                sb.append(s);
                len += l;
            }
        }
        if(maxLen < len) { maxRow = sb.toString(); }
        // The rest of the buffer is added even when empty, so an empty header gives one blank
        // line.
        text.add(sb.toString());
        return text;
    }

    private int getColumnWidth() {
        // Without a column the width is 1, so each word gets a line of its own.
        if(parentColumn == null){ return 1; }
        return parentColumn.getWidth();
    }

    private void update() {
        // Revalidation makes the enclosing layout ask for the preferred size again after a setting
        // that affects the size changes.
        this.revalidate();
    }

}
