/*
 * Column that shows a sign's format as text through toString, keeping the String column class from
 * the base.
 */
package com.priretec.courier.view.docview.sign;

import com.priretec.courier.doc.sign.ISignInfo;

public class SignFormatColumn extends AbstractSignColumnInfo {

    protected SignFormatColumn(String columnName, String columnToolTip) {
        super(columnName, columnToolTip);
    }

    @Override
    public Object getValue(ISignInfo sign) {
        return sign.getSignFormat().toString();
    }
}
