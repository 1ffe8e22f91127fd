/*
 * Writes the sign-algorithm name from an external organization's exchange agreement into a
 * document field. The organization is found by the system name held in another field. The field
 * names come from the systemname and SignAlg XML attributes.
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
 *     Действие по получению алгоритма подписи документа, на основании
 * полученном имени внутреннего системного ключа внешней организации.
 */
public class ReceivingSignAlg extends AbstractEditProc {

    private String systemname = "";
    private String signAlg;


    public ReceivingSignAlg() {
        super("Получение алгоритма подписи");
    }
    public void init(Element xnode) {
        super.init(xnode);
        systemname = xnode.getAttribute("systemname");
        signAlg = xnode.getAttribute("SignAlg");
    }
    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
        ExternalOrg org = null;
        try {
        // Both a missing organization and a SQLException are swallowed. org then stays null and
        // the SignAlg field keeps its previous value.
        org = ExternalOrg.getExternalOrgBySystemName(dc.getField(systemname).getValue());

        } catch (EDBObjectNotFound ex) {

        } catch (SQLException ex) {

        }
        if(org != null){
            String alg = org.getExchangeAgreement().getSignAlgorithm().getName();
            // A null algorithm name is written as an empty string.
            if(alg !=null){
               dc.getField(signAlg).setValue(alg);
            }
            else{
               dc.getField(signAlg).setValue("");
            }
        }
    }

}
