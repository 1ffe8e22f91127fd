/*
 * Fills SYSTEMNAME_S with the system name built from the card's region, district and
 * registration-number fields.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.util.StringTools;

public class SaveSystemName extends AbstractEditProc{

    public SaveSystemName() {
        super("Формирование системного имени");
    }

    @Override
    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
	    // Widths 3, 3 and 6 with '0' padding give the same format that SaveAsAbonent uses to find
	    // the organisation.
	    String systemName = StringTools.padLeft(dc.getField("REGION_S").getValue(), 3, '0') + "-" + StringTools.padLeft(dc.getField("RAYON_S").getValue(), 3, '0') + "-" + StringTools.padLeft(dc.getField("REGNUM_S").getValue(), 6, '0');
	    dc.getField("SYSTEMNAME_S").setValue(systemName);

    }

}
