/*
 * Overrides getOrg to look the organisation up by system name. The name is "SOS" followed by the
 * TAXCODE field when ExchangeUtil.isMainOrg() is true, and by the REGIONCODE field otherwise.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Org;
import com.priretec.courier.util.ExchangeUtil;

import java.sql.SQLException;

public class DelPostCertInTable extends DelClientCertInTable
{


    public Org getOrg() throws SQLException
    {
        String postOrg = "";

        if (ExchangeUtil.isMainOrg())
            postOrg = "SOS" + docContent.getField("TAXCODE").getValue();
        else
            postOrg = "SOS" + docContent.getField("REGIONCODE").getValue();

        return Session.getCoreManager().getOrgManager().getOrgBySystemName(postOrg);

    }
}
