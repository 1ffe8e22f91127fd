/*
 * Hierarchy check that finds the entry for the first key field's code through OkdpElement, with no
 * selection mask.
 */
package com.priretec.courier.ext.check;

import com.priretec.courier.ext.okdp.ExtData;
import com.priretec.courier.ext.okdp.OkdpElement;
import com.priretec.util.DBMS;

public class CheckDictOKDP extends CheckDictHierarchy {
    public CheckDictOKDP() {
        super("Проверка статьи ОКДП");
    }

    @Override
    protected ExtData createData(DBMS db, String value) {
        return OkdpElement.createByCode(db, value);
    }
}
