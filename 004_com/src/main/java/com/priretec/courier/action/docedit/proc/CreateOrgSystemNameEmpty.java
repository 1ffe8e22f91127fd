/*
 * Edit action that joins the REGION_S, RAYON_S and REGNUM_S field values into one hyphenated
 * correspondent system name and writes it into a configured field. init must run first, because it
 * sets the target field name that invoke writes to.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.util.StringTools;

import org.w3c.dom.Element;

public class CreateOrgSystemNameEmpty extends AbstractEditProc {

    private String field;

    public CreateOrgSystemNameEmpty() {
        super("Настройка транспорта");
    }

    @Override
    public void init(Element xnode) {
        super.init(xnode);
        // Stays null when the configuration element has no field attribute, because the helper
        // below checks hasAttribute first.
        this.field = getAttribute(xnode, "field");
    }

    private static String getAttribute(Element xnode, String name) {
        if (xnode.hasAttribute(name)) {
            return xnode.getAttribute(name);
        } else {
            return null;
        }
    }

    @Override
    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
        StringBuffer systemNameCorrespondent = new StringBuffer();
        systemNameCorrespondent.append(StringTools.padLeft(
                dc.getField("REGION_S").getValue(), 3, '0'));
        systemNameCorrespondent.append("-");
        systemNameCorrespondent.append(StringTools.padLeft(
                dc.getField("RAYON_S").getValue(), 3, '0'));
        systemNameCorrespondent.append("-");
        systemNameCorrespondent.append(StringTools.padLeft(
                dc.getField("REGNUM_S").getValue(), 6, '0'));
        // The target field is left untouched only when the joined value is exactly 000-000-000000.
        // That is the result when the three parts, padded to widths 3, 3 and 6 with '0', are all
        // zeros.
        if (!systemNameCorrespondent.toString().equals("000-000-000000")) {
            dc.getField(this.field).setValue(systemNameCorrespondent.toString());
        }
    }
}
