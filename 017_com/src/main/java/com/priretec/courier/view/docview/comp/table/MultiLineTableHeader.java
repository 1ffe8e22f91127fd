/*
 * A header renderer that wraps the header text into lines fitting the column's current width and
 * paints them itself. Each render records the column and copies tooltip, colours, font and border
 * the same way as the single-line header. It then stores the text and recounts the lines.
 * getPreferredSize turns that line count into a height, and paintComponent lays the lines out
 * within the border and text insets using the stored alignments.
 */
package com.priretec.courier.view.docview.comp.table;

import com.priretec.ui.TextSegment;
import com.priretec.ui.TextTools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/*
|Класс MultiLineTableHeader
|Renderer колонки Header-со шрифтом 1
*/
public class MultiLineTableHeader extends JComponent implements TableCellRenderer{
    String headerText = "";
    String maxRow = headerText;
    /**
     * Set by the last render; until then the wrap width is 1.
     */
    TableColumn parentColumn = null;
    int rowCount = 1;
    int horizontalAlign = 0;
    int verticalAlign = 0;
    /**
     * Extra padding inside the border, 4 pixels left and right by default.
     */
    Insets textInsets = new Insets(0,4,0,4);
    boolean minimumHeight = true;
    Color foreground = null;
    Color background = null;
    Font font = null;
    Border border = null;
    
public MultiLineTableHeader(){
}
public boolean isMinimum(){
    return minimumHeight;
}
public void setMinimum(boolean b){
    minimumHeight = b;
    update();
}
public Insets getTextInsets() {
    return textInsets;
}
public void setTextInsets(Insets txtInsets) {
    textInsets = txtInsets;
    update();
}
public void setAlignmentX(float align) {
    setHorizontalAlignment((int)align);
    super.setAlignmentX(align);
}
public int getHorizontalAlignment(){
    return horizontalAlign;
}
public void setHorizontalAlignment(int align){
    horizontalAlign = align;
    update();
}
public void setAlignmentY(float align){
    setVerticalAlignment((int)align);
    super.setAlignmentY(align);
}
public int getVerticalAlignment(){
    return verticalAlign;
}
public void setVerticalAlignment(int align){
    verticalAlign = align;
    update();
}
public void setBorder(Border b){
    border = b;
    super.setBorder(border);
}
public void setBackground(Color bg){
    background = bg;
    super.setBackground(background);
}
public void setForeground(Color fg){
    foreground = fg;
    super.setForeground(foreground);
}
public void setFont(Font f){
    font = f;
    super.setFont(font);
}

public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
    if(table != null){
        parentColumn = table.getColumnModel().getColumn(column);
        if(parentColumn instanceof ViewTableColumn){
            super.setToolTipText( ((ViewTableColumn)parentColumn).getToolTip() );
        }
        JTableHeader header = table.getTableHeader();
        if(header != null){
            super.setForeground(foreground == null ? header.getForeground() : foreground);
            super.setBackground(background == null ? header.getBackground() : background);
            super.setFont(font == null ? header.getFont() : font);
        }
    }
    super.setBorder(border == null ? UIManager.getBorder("TableHeader.cellBorder") : border);
    headerText = (value == null ? "" : value.toString());
    recountSize();
    return this;
}
public Dimension getPreferredSize(){
    // A column with preferred width 0 gets a zero-size header.
    if((parentColumn != null) && (parentColumn.getPreferredWidth() == 0) ){
        return new Dimension(0,0);
    }
    recountSize();
    FontMetrics fm = this.getFontMetrics(this.getFont());
    int h = fm.getHeight();
    // Relies on a border, which each render installs.
    Insets insets = this.getBorder().getBorderInsets(this);
    // Height is the line count times the line height plus insets: 3 lines of 16 pixels inside a
    // border with top and bottom insets of 1 give 50.
    return new Dimension(fm.stringWidth(maxRow) + insets.left + insets.right + textInsets.left + textInsets.right, rowCount*h + insets.top + insets.bottom + textInsets.top + textInsets.bottom);
}
public void paintComponent(Graphics gr){
    Dimension size = this.getSize();
    if(size.width < 2) return;
    gr.setColor( super.getBackground() );
    gr.fillRect(0, 0, size.width, size.height);
    Insets insets = this.getBorder().getBorderInsets(this);
    FontMetrics fm = this.getFontMetrics(this.getFont());
    int ascent = fm.getAscent();
    int h = fm.getHeight();
    int y = insets.top + textInsets.top;
    TextSegment text = createDrawText();
    int dh = text.count()*h;
    // Spare vertical space: TOP puts all of it below the text, CENTER splits it, and any other
    // value such as BOTTOM puts it above; with none, the text starts at the top. For a 60-pixel
    // cell with border insets of 1 and two 16-pixel lines, 26 pixels are spare and CENTER shifts
    // the text down 13.
    int dy = size.height - dh - y - insets.bottom - textInsets.bottom;
    if( dy > 0){
        if(verticalAlign == SwingConstants.TOP){
            dy = 0;
        }else if(verticalAlign == SwingConstants.CENTER){
            dy = dy/2;
        }
    }else{
        dy = 0;
    }
    // Moves from the top of the first line to its baseline.
    y += dy + ascent - fm.getLeading();
    int x = insets.left + textInsets.left;;
    int width = size.width - x - insets.right - textInsets.right;
    gr.setFont(this.getFont());
    gr.setColor( this.getForeground() );
    for(TextSegment paintText = text; paintText != null; paintText = paintText.next()){
        String s = paintText.toString();
        // Trimming keeps wrapping spaces from shifting a line. LEFT, CENTER and any other value
        // such as RIGHT then place each line as in the vertical case, and a line wider than the
        // space starts at the left edge.
        s = s.trim();
        int w = fm.stringWidth(s);
        int dx = width - w;
        int dd = dx;
        if( dx > 0){
            if(horizontalAlign == SwingConstants.LEFT){
                dx = 0;
            }else if(horizontalAlign == SwingConstants.CENTER){
                dx = dx/2;
            }
        }else{
            dx = 0;
        }
        gr.drawString(s, x + dx, y);
        y += h;
    }
}
private void recountSize(){
    TextSegment lines = createDrawText();
    rowCount = lines.count();
    
}
private TextSegment createDrawText(){
    int width = getColumnWidth();
    FontMetrics fm = this.getFontMetrics(this.getFont());
    // Wraps at spaces and newlines to the usable column width. The first segment heads the chain
    // of lines that count() sizes and paintComponent walks.
    TextSegment[] texts = TextTools.checkText(headerText, width, fm, " \n"); 
    return texts[0]; 
}
private int getColumnWidth(){
    if(parentColumn == null){
        return 1;
    }
    Insets insets = this.getBorder().getBorderInsets(this);
    // Column width minus the border and text insets on both sides.
    return parentColumn.getWidth() - insets.right - textInsets.right - insets.left - textInsets.left;
}
private void update(){
    this.revalidate();
}
public String toString(){
    return "Multi <"+headerText+">";
}
}
