/*
 * Provides a String-typed table column built from a ColumnViewTemplate that holds the template's
 * name and a tooltip. While hidden it forces its width, limits and preferred width to zero; when
 * shown again it restores the width and preferred width saved at hide time, with fallbacks for
 * values too small to use.
 */
package com.priretec.courier.view.docview.comp.table;

import com.priretec.courier.view.docview.form.template.ColumnViewTemplate;

public class ViewTableColumn extends AbstractTableColumn
    implements ITableColumn
{


    private String name;
    private String toolTipText;
    /**
     * A positive value overrides the template width when view settings are applied; initLocalVars
     * sets it to -1.
     */
    protected int columnWidth;
    /**
     * Width and preferred width saved when the column is hidden; -1 means nothing saved yet.
     */
    protected int safeWidth;
    protected int prefWidth;


    public ViewTableColumn(ColumnViewTemplate template, int position)
    {
        super(template, position);
        initLocalVars();
        name = template.getName();
        safeWidth = -1;
        prefWidth = -1;
    }


    public String getName()
    {
        return name;
    }


    public String getToolTip()
    {
        return toolTipText;
    }


    public void setToolTip(String toolTipText)
    {
        this.toolTipText = toolTipText;
    }


    public Class getColumnClass()
    {
        return String.class;
    }


    protected void initializeViewSettings(ColumnViewTemplate template)
    {
        super.initializeViewSettings(template);
        if(template != null)
        {
            setWidth(template.getWidth());
            // Both the actual and the preferred width take columnWidth, bypassing this class's
            // hidden check.
            if(columnWidth > 0)
            {
                super.setWidth(columnWidth);
                super.setPreferredWidth(columnWidth);
            }
            setToolTip(template.getToolTip());
        }
    }


    private void initLocalVars()
    {
        name = "";
        toolTipText = null;
        columnWidth = -1;
    }


    public void setHidden(boolean hidden)
    {
        super.setHidden(hidden);
        if(hidden)
        {
            // Saves the current sizes before setWidth, which zeroes them while the column is
            // hidden.
            safeWidth = width;
            prefWidth = getPreferredWidth();
            setWidth(10);
        } else
        {
            // A saved width of 10 or less, such as 0 from an earlier hidden state, is replaced by
            // 100.
            if(safeWidth <= 10)
                safeWidth = 100;
            width = safeWidth;
            // Resets the limits that setWidth set to 0 while hidden, so the restored width is
            // accepted.
            minWidth = 10;
            maxWidth = 0x7fffffff;
            if(prefWidth <= 0)
                prefWidth = safeWidth;
            setWidth(safeWidth);
            setPreferredWidth(prefWidth);
        }
    }


    /**
     * While hidden, every width request sets width, limits and preferred width to 0, ignoring the
     * value passed.
     */
    public void setWidth(int width)
    {
        if(isHidden())
        {
            this.width = 0;
            minWidth = 0;
            maxWidth = 0;
            setPreferredWidth(0);
            super.setWidth(0);
        } else
        {
            super.setWidth(width);
        }
    }

    
}
