/*
 * A single-line header renderer based on DefaultTableCellRenderer. Colours, font and border set on
 * it are kept in fields. Each render uses them or, where one is null, the table header's own
 * colour or font, or the look-and-feel header cell border. The tooltip comes from the column when
 * it is a ViewTableColumn.
 */
package com.priretec.courier.view.docview.comp.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/*
|Класс MonoLineTableHeader
|Renderer колонки Header-со шрифтом 1
*/
public class MonoLineTableHeader extends DefaultTableCellRenderer {
private TableColumn parentColumn;
    int horizontalAlign = 0;
    int verticalAlign = 0;
    Color foreground = null;
    Color background = null;
    Font font = null;
    Border border = null;
    
public MonoLineTableHeader(){
}
public void setAlignmentX(float align) {
    // The float alignment is truncated to a SwingConstants code: 2.0f gives LEFT, and 0.5f gives
    // 0, which is CENTER.
    setHorizontalAlignment((int)align);
    super.setAlignmentX(align);
}
public int getHorizontalAlignment(){
    // Painting reads alignment through this getter, so the field set below takes effect without
    // calling the superclass setter.
    return horizontalAlign;
}
public void setHorizontalAlignment(int align){
    horizontalAlign = align;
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
    super.setValue(value);
    if(table != null){
        TableColumn parentColumn = table.getColumnModel().getColumn(column);
        if(parentColumn instanceof ViewTableColumn){
            super.setToolTipText( ((ViewTableColumn)parentColumn).getToolTip() );
        }
        JTableHeader header = table.getTableHeader();
        if(header != null){
            // The superclass setters are used so that the header fallbacks are not stored in the
            // fields, and the next render still falls back.
            super.setForeground(foreground == null ? header.getForeground() : foreground);
            super.setBackground(background == null ? header.getBackground() : background);
            super.setFont(font == null ? header.getFont() : font);
        }
    }
    super.setBorder(border == null ? UIManager.getBorder("TableHeader.cellBorder") : border);
    this.setHorizontalAlignment(horizontalAlign);
    this.setVerticalAlignment(verticalAlign);
    return this;
}
public String toString(){
    return "Mono <"+getText()+">";
}
}
