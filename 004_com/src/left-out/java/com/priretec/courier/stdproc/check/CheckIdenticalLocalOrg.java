/*
 * Fails when the configured field's value equals, ignoring case, the system name of the session's
 * current organization, so the correspondent may not be the local organization itself.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

/**
 * Проверка на совпадение локальной организации и корреспондента
 */
public class CheckIdenticalLocalOrg extends AbstractCheckProc {
    public CheckIdenticalLocalOrg() {
        super("Проверка на совпадение локальной организации и корреспондента");
    }

    public void checkDoc(DocContent dc) throws ECheckFailed {
        String sysNameLocalOrg = Session.getSession().getCurrentOrg().getSystemName();
        String sysNameOrgPfr = dc.getField(fieldName).getValue();
        // The organization name is the receiver, so a null field value just does not match.
        if (sysNameLocalOrg.equalsIgnoreCase(sysNameOrgPfr))
            fail(dc, fieldName);
    }
}
