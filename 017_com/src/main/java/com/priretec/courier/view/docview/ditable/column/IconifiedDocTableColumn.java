/*
 * Base for icon-valued document columns: the header reuses the cell icon, the column class is
 * ImageIcon, and isSorting reports false.
 */
package com.priretec.courier.view.docview.ditable.column;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class IconifiedDocTableColumn extends DefaultDocAttributeTableColumn {
    public IconifiedDocTableColumn(String name, String methodName, String toolTip, Icon icon) {
        super(name, methodName, toolTip, icon);
    }

    @Override
    public Icon getHeaderIcon() {
        return getIcon();
    }

    @Override
    public Class<?> getColumnClass() {
        return ImageIcon.class;
    }

    @Override
    public boolean isSorting() {
        return false;
    }
}
