/*
 * Makes a table column whose cells are edited by a DateCell and drawn by a DateTableCellRenderer,
 * both set up from the column template's arguments. The Pattern mask sets how typed dates are
 * read. The OutMask sets how dates are written by both the editor and the renderer, so edited and
 * displayed cells agree.
 */
package com.priretec.courier.view.docview.comp.table;

import com.priretec.courier.view.docview.form.ViewStyle;
import com.priretec.courier.view.docview.form.field.ArgumentSet;
import com.priretec.courier.view.docview.form.template.ColumnViewTemplate;

import javax.swing.border.Border;

/**
 * Date column
 */
public class DateTableColumn extends StyledTableColumn {
    DateTableCellRenderer renderer = new DateTableCellRenderer();
    DateCell dc = null;
    
public DateTableColumn(ColumnViewTemplate t, int index){
    super(t, index);
    // Must exist before setArguments runs, because that method configures it and installs it as
    // the cell editor.
    dc = new DateCell();
    this.setArguments(t.getArgs());
}

public void setArguments(ArgumentSet as) {
    super.setArguments(as);
    String mask = as.getMask("Pattern");
    if((mask != null)){
        dc.setInputPattern(mask);
    }
    mask = as.getMask("OutMask");
    if((mask != null)){
        dc.setOutputPattern(mask);
            renderer.setPattern(mask);
    }
    super.setCellEditor(dc);
    super.setCellRenderer(renderer);
}
protected void setupCellStyle(Border border, ViewStyle style){
    if(style != null){
        style.applyStyle(renderer);
    }
    // The border is set after the style is applied, so the passed border is the one kept even if
    // the style also sets a border.
    renderer.setBorder(border);
    if(style != null){
        int align = style.getAlignmentX();
        renderer.setAlignmentX(align);
        renderer.setHorizontalAlignment(align);
        renderer.setAlignmentY(style.getAlignmentY());
        renderer.setVerticalAlignment(style.getAlignmentY());
    }
    dc.setupCellStyle(border, style);
}
}
