/*
 * Fills two document fields with the public key reference and the name of an external
 * organization's signature key, taken from the organization's key-level list. The target fields
 * come from the SignKeyBank and SignKeyNameBank attributes, stored in the members cryptokey and
 * cryptokeyname. invoke finds the organization by the system name in another field and writes the
 * first key of its list. With no keys, both fields are emptied.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.ui.MsgBox;
import com.priretec.util.EDBObjectNotFound;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 *     Действие по получению ключа подписи документа, на основании
 * полученном имени внутреннего системного ключа внешней организации.
 */
public class ReceivingSignKey extends AbstractEditProc {

    private String systemname = "";
    private String cryptokey;
    private String cryptokeyname;


    public ReceivingSignKey() {
        super("Получение ключа подписи");
    }
    public void init(Element xnode) {
        super.init(xnode);
        systemname = xnode.getAttribute("systemname");
        cryptokey = xnode.getAttribute("SignKeyBank");
        cryptokeyname = xnode.getAttribute("SignKeyNameBank");
    }
    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
        // These are parallel lists filled in step, so entry 0 of each describes the same key.
        Vector key = new Vector();
        Vector keyname = new Vector();
        ExternalOrg org = null;
        try {
        // A lookup miss clears both target fields. A SQLException shows a message and clears
        // both fields.
        org = ExternalOrg.getExternalOrgBySystemName(dc.getField(systemname).getValue());

        } catch (EDBObjectNotFound ex) {
            dc.getField(cryptokey).setValue("");
            dc.getField(cryptokeyname).setValue("");

        } catch (SQLException ex) {
            MsgBox.showErrorMessage(acc.getParentComponent(),"Ошибка при получении организации",ex);
            dc.getField(cryptokey).setValue("");
            dc.getField(cryptokeyname).setValue("");

        }
        if(org != null){
            org.getExchangeAgreement().getSignAlgorithm();
        try {
                    // Every signature key of the organization is taken, with no filtering by
                    // algorithm.
                    List theirKeys = org.getSignKeyLevelList();
                    Iterator it = theirKeys.iterator();
                    while(it.hasNext()){
                        SignKeyLevel sk = (SignKeyLevel)it.next();
                        keyname.add(sk.getKey().getName());
                        key.add(sk.getKey().getPublicKeyRef());
                     }
            }catch(SQLException ex) {
                // After the error is shown, the size check below still decides the fields; if
                // nothing was collected, both are cleared.
                MsgBox.showErrorMessage(acc.getParentComponent(),"Ошибка при получение ключа шифрования",ex);
        }
        // Only the first key counts: with two keys listed, the fields receive the reference and
        // name of key 0.
        if(key.size() !=0){
        dc.getField(cryptokey).setValue((String)key.get(0));
        dc.getField(cryptokeyname).setValue((String)keyname.get(0));
        }else {
        dc.getField(cryptokey).setValue("");
        dc.getField(cryptokeyname).setValue("");
        }
       }

    }

}
