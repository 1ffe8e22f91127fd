/*
 * Fills a document field from the external organisations linked to the session's current
 * organisation. The first one that PensUtil recognises as UPFR supplies the first seven characters
 * of its system name.
 */
package com.priretec.courier.stdproc.fill;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.proc.fill.AbstractFillProc;

import java.util.List;

import ru.priretec.core.Log;
import ru.priretec.pens.PensUtil;

public class CodeUPFR extends AbstractFillProc{

    public CodeUPFR() {
        this("Код УПФР");
    }

    public CodeUPFR(String name) {
        super(name);
    }

    public void fillDoc(DocContent docContent, String fieldName) throws Exception
    {
        List<ExternalOrg> extOrgList = Session.getCoreManager().getOrgManager().getExternalOrgsByLocalOrg(Session.getSession().getCurrentOrg());
        for(ExternalOrg extOrg: extOrgList)
        {
             if(PensUtil.isUPFRExternalOrg(extOrg))
             {
                // Only the first match is used, and returning here skips the error log below,
                // which is reached only when no linked organisation matches.
                docContent.getField(fieldName).setValue(extOrg.getSystemName().substring(0,7));    
                 return;
             }
        }
        Log.error("Отсутствует UPFRExternalOrg");
    }
}
