/*
 * Column that shows the date held by a sign. It declares Timestamp as its column class, so the
 * table treats its cells as timestamps rather than text.
 */
package com.priretec.courier.view.docview.sign;

import com.priretec.courier.doc.sign.ISignInfo;

import java.sql.Timestamp;

public class SignDateColumn extends AbstractSignColumnInfo {

    protected SignDateColumn(String columnName, String columnToolTip) {
        super(columnName, columnToolTip);
        columnClass = Timestamp.class;
    }

    @Override
    public Object getValue(ISignInfo sign) {
        return sign.getDate();
    }
}
