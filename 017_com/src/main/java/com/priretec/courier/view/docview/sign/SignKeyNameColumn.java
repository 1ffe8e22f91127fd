/*
 * Column that shows the sign's key as text. A sign without a key shows a fixed placeholder string
 * instead.
 */
package com.priretec.courier.view.docview.sign;

import com.priretec.courier.doc.sign.ISignInfo;

public class SignKeyNameColumn extends AbstractSignColumnInfo {

    protected SignKeyNameColumn(String columnName, String columnToolTip) {
        super(columnName, columnToolTip);
    }

    @Override
    public Object getValue(ISignInfo sign) {
        return sign.getSignKey() == null ? "Неизвестный ключ" : sign.getSignKey().toString();
    }
}
