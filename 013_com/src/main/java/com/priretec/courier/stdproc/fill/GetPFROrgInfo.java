/*
 * Fills a DocContent with the local organisation's system name, name, crypto context and
 * certificate. It then goes through the organisation's external organisations. Each one whose
 * system name UDCUtil.isUDC accepts is written under the REG keys and certreg. Every other one is
 * written under the UPFR keys and certupfr.
 */
package com.priretec.courier.stdproc.fill;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.util.udc.UDCUtil;

import java.util.List;

public class GetPFROrgInfo extends GetBaseOrgInfo {

	/**
	 * The no-argument form supplies the fixed display name to the named constructor.
	 */
	public GetPFROrgInfo() {
        this("Загрузка информации по Страхователю");
	}

	public GetPFROrgInfo(String name) {
		super(name);
	}

	public void execute(LocalOrg localOrg, DocContent dc) throws Exception {
        // The content is stored in the inherited field before any setValue or setCertInfo call in
        // this method.
        this.docContent = dc;

        setValue("SYSTEMNAME", localOrg.getSystemName());
        setValue("NAME", localOrg.getName());
        
        setCSCPContext(localOrg);        
        // Only the local organisation's certificate uses the four-argument overload with the extra
        // true flag; external organisations use the three-argument form.
        setCertInfo(localOrg, "certabonent", dc, true);        
        
        List<ExternalOrg> orgs = getExternalOrgList(localOrg);
        for (ExternalOrg extOrg : orgs) {
            String orgSystemName = extOrg.getSystemName();
            // The branch depends only on the external organisation's system name.
            if (UDCUtil.isUDC(orgSystemName)) {
                setValue("REGSYSTEMNAME", extOrg.getSystemName());
                setValue("REGNAME", extOrg.getName());

                setCertInfo(extOrg, "certreg", dc);
            } else {
                setValue("UPFRSYSTEMNAME", extOrg.getSystemName());
                setValue("UPFRNAME", extOrg.getName());
                setCertInfo(extOrg, "certupfr", dc);
            }
        }
	}
}
