/*
 * Loads respondent data into named values: the local organisation's system name and name, its
 * crypto context and its "certabonent" certificate. Each external organisation is then sorted by
 * system name. When it matches ExchangeUtil.getCommunicationStatement(), ignoring case, it fills
 * the REG values and the "certreg" certificate. Any other organisation fills the TOGS values and
 * the "certtogs" certificate.
 */
package com.priretec.courier.stdproc.fill;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.util.ExchangeUtil;

import java.util.List;

/**
 * Заполнение сведений о респонденте и внешних организациях (регистрирующий орган, ТОГС)
 */
public class GetSTATOrgInfo extends GetBaseOrgInfo {
  public GetSTATOrgInfo() {
    this("Загрузка информации по Респонденту");
  }

  public GetSTATOrgInfo(String name) {
    super(name);
  }

  public void execute(LocalOrg localOrg, DocContent dc) throws Exception {
    docContent = dc;
    setValue("SYSTEMNAME", localOrg.getSystemName());
    setValue("NAME", localOrg.getName());
    setCSCPContext(localOrg);
    setCertInfo(localOrg, "certabonent", dc, true);
    List<ExternalOrg> orgs = getExternalOrgList(localOrg);
    for (ExternalOrg externalOrg : orgs) {
      String orgSystemName = externalOrg.getSystemName();
      // orgSystemName must not be null, or equalsIgnoreCase throws a NullPointerException.
      if (orgSystemName.equalsIgnoreCase(ExchangeUtil.getCommunicationStatement())) {
        setValue("REGSYSTEMNAME", externalOrg.getSystemName());
        setValue("REGNAME", externalOrg.getName());
        setCertInfo(externalOrg, "certreg", dc);
      } else {
        setValue("TOGSSYSTEMNAME", externalOrg.getSystemName());
        setValue("TOGSNAME", externalOrg.getName());
        setCertInfo(externalOrg, "certtogs", dc);
      }
    }
  }
}
