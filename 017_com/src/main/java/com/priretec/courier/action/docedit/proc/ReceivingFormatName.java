/*
 * Writes the name of an external organization's exchange agreement into a document field. The
 * organization is found by the system name held in another field. The field names come from the
 * SystemNameOrg and Format XML attributes read in init. Diagnostic lines are printed to standard
 * output on each call.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.util.EDBObjectNotFound;

import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 *     Действие по получению формата обмена внешней организации, на основании
 * полученном имени внутреннего системного ключа внешней организации.
 */
public class ReceivingFormatName extends AbstractEditProc {


    private String systemNameOrg = "";
    private String format = "";

    public ReceivingFormatName() {
        super("Получение формата обмена по системному имени организации");
    }

    public void init(Element xnode) {
        super.init(xnode);
        systemNameOrg = xnode.getAttribute("SystemNameOrg");
        format = xnode.getAttribute("Format");
    }
    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
        ExternalOrg org = null;
    System.out.println("START");
        try {
        // Both a missing organization and a SQLException are swallowed. org then stays null and
        // the Format field is left unchanged.
        org = ExternalOrg.getExternalOrgBySystemName(dc.getField(systemNameOrg).getValue());
        } catch (EDBObjectNotFound ex) {

        } catch (SQLException ex) {

        }
    System.out.println("dc.getField(systemNameOrg).getValue()="+dc.getField(systemNameOrg).getValue());
    System.out.println("org="+org);
        if(org != null){
       ExchangeAgreement ea = org.getExchangeAgreement();
       System.out.println("format="+format);
            // Writes the agreement's own name, not its file-format name.
            dc.getField(format).setValue(ea.getName());
        }

    }

}
