/*
 * Fails a document when the value of its field named by the inherited fieldName equals, ignoring
 * case, the current local organisation's system name.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import org.w3c.dom.Element;

public class CheckIdenticalLocalOrg extends AbstractCheckProc {

  public CheckIdenticalLocalOrg() {
    super("Проверка на совпадение локальной организации и корреспондента");
  }

  public void init(Element xnode) {
    super.init(xnode);
  }

  public void checkDoc(DocContent dc) throws ECheckFailed {

    String sysNameLocalOrg = LocalOrg.getCurrentOrg().getSystemName();
    String sysNameOrgPfr = dc.getField(fieldName).getValue();

    // The field name itself becomes the failure message.
    if (sysNameLocalOrg.equalsIgnoreCase(sysNameOrgPfr)) {
      fail(dc, fieldName);
    }
  }
}
