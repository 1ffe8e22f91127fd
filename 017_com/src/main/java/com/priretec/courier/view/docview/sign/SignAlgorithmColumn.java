/*
 * Column that shows a sign's algorithm as text through toString, keeping the String column class
 * from the base.
 */
package com.priretec.courier.view.docview.sign;

import com.priretec.courier.doc.sign.ISignInfo;

public class SignAlgorithmColumn extends AbstractSignColumnInfo {

    protected SignAlgorithmColumn(String columnName, String columnToolTip) {
        super(columnName, columnToolTip);
    }

    @Override
    public Object getValue(ISignInfo sign) {
        return sign.getSignAlgorithm().toString();
    }
}
