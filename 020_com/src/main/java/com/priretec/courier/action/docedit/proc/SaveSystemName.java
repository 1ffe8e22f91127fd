/*
 * Builds a system name from the REGION_S, RAYON_S and REGNUM_S fields of the edited content and
 * stores it in SYSTEMNAME_S.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.util.StringTools;

/**
 * "Формирование системного имени".
 */
public class SaveSystemName extends AbstractEditProc
{

  public SaveSystemName() {
    super("Формирование системного имени");
  }

  public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
    // The parts are joined with hyphens in this fixed order, each first passed through
    // StringTools.padLeft with '0' and widths 3, 3 and 6.
    String systemName = new StringBuffer()
      .append(StringTools.padLeft(dc.getField("REGION_S").getValue(),3,'0'))
      .append("-")
      .append(StringTools.padLeft(dc.getField("RAYON_S").getValue(),3,'0'))
      .append("-")
      .append(StringTools.padLeft(dc.getField("REGNUM_S").getValue(),6,'0'))
      .toString();
    dc.getField("SYSTEMNAME_S").setValue(systemName);
  }

}
