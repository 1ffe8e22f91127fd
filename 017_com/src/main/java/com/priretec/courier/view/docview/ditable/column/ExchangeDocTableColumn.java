/*
 * Icon column for the export and import flags; unlike its parent it shows no icon in the header.
 */
package com.priretec.courier.view.docview.ditable.column;

import javax.swing.Icon;

public class ExchangeDocTableColumn extends IconifiedDocTableColumn {
    public ExchangeDocTableColumn(String name, String methodName, String toolTip, Icon icon) {
        super(name, methodName, toolTip, icon);
    }

    @Override
    public Icon getHeaderIcon() {
        return null;
    }
}
