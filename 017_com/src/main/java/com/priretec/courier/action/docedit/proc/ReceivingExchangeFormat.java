/*
 * Writes the file-format name of an external organization's exchange agreement into a document
 * field. The organization is found by the system name held in another field, and both field names
 * come from the action's XML attributes in init.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.util.EDBObjectNotFound;

import java.sql.SQLException;

import org.w3c.dom.Element;

 /**
 *     Действие по получению формата обмена внешней организации, на основании
 * полученном имени внутреннего системного ключа внешней организации.
 */
public class ReceivingExchangeFormat extends AbstractEditProc {

    private String systemname = "";
    private String exchangeFormat;


    public ReceivingExchangeFormat() {
        super("Получение формата обмена");
    }
    public void init(Element xnode) {
        super.init(xnode);
        systemname = xnode.getAttribute("systemname");
        exchangeFormat = xnode.getAttribute("ExchangeFormat");
    }
    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
        ExternalOrg org = null;
        // Both a missing organization and a SQLException are swallowed silently. org then stays
        // null and the target field keeps its previous value; it is not cleared.
        try {
        org = ExternalOrg.getExternalOrgBySystemName(dc.getField(systemname).getValue());

        } catch (EDBObjectNotFound ex) {

        } catch (SQLException ex) {

        }
        if(org != null){
            String format = org.getExchangeAgreement().getFileFormat().getName();
            // A null format name is written as an empty string.
            if(format !=null){
               dc.getField(exchangeFormat).setValue(format);
            }
            else{
               dc.getField(exchangeFormat).setValue("");
            }
        }
    }

}
