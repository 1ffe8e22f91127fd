/*
 * Builds an organisation system name from the REGION_S, RAYON_S and REGNUM_S fields and stores it
 * in the field named by the "field" attribute.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.util.StringTools;

import org.w3c.dom.Element;

public class CreateOrgSystemName extends AbstractEditProc
{
    private String field;

    public CreateOrgSystemName() {
        super("Настройка транспорта");
    }

    public void init(Element xnode) {
        super.init(xnode);
        field = getAttribute(xnode, "field");
    }

    /**
     * Unlike DOM getAttribute, this returns null for a missing attribute.
     */
    private String getAttribute(Element _xnode, String name) {
        if (_xnode.hasAttribute(name))
            return _xnode.getAttribute(name);
        return null;
    }

    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
        StringBuffer systemNameCorrespondent = new StringBuffer();
        // The parts are padded on the left with '0' to 3, 3 and 6 characters: values "7", "12" and
        // "345" give "007-012-000345".
        systemNameCorrespondent.append(StringTools.padLeft(dc.getField("REGION_S").getValue(), 3, '0'));
        systemNameCorrespondent.append("-");
        systemNameCorrespondent.append(StringTools.padLeft(dc.getField("RAYON_S").getValue(), 3, '0'));
        systemNameCorrespondent.append("-");
        systemNameCorrespondent.append(StringTools.padLeft(dc.getField("REGNUM_S").getValue(), 6, '0'));

        dc.getField(field).setValue(systemNameCorrespondent.toString());
    }
}
