/*
 * Fills two document fields with the public key reference and the name of an external
 * organization's encryption key. init reads three names from the action's XML node: the document
 * field holding the organization's system name, and the two fields that receive the key reference
 * and the key name. invoke looks the organization up by that system name and asks it for its keys
 * under the encryption algorithm of its exchange agreement. It then writes the first key found.
 * When the organization exists but has no such key, both fields are set to empty strings.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.ui.MsgBox;
import com.priretec.util.EDBObjectNotFound;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 *     Действие по получению ключа шифрования документа, на основании
 * полученном имени внутреннего системного ключа внешней организации.
 */
public class ReceivingCryptoKey extends AbstractEditProc {

    /**
     * These hold the field names read from the XML attributes. init must run before invoke so that
     * all three names are set.
     */
    private String systemname = "";
    private String cryptokey;
    private String cryptokeyname;


    public ReceivingCryptoKey() {
        super("Получение ключа шифрования");
    }
    public void init(Element xnode) {
        super.init(xnode);
        systemname = xnode.getAttribute("systemname");
        cryptokey = xnode.getAttribute("CryptoKey");
        cryptokeyname = xnode.getAttribute("CryptoKeyName");
    }
    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
        // These are parallel lists: index n of key and index n of keyname come from the same
        // CryptoKey, so entry 0 of each belongs together.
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
            // Only keys under this algorithm are requested, so keys for other algorithms never
            // reach the fields.
            CryptoAlgorithm alg = org.getExchangeAgreement().getCryptoAlgorithm();
        try {
                    List theirKeys = org.getCryptoKeyList(alg);
                    Iterator it = theirKeys.iterator();
                    while(it.hasNext()){
                        CryptoKey ck = (CryptoKey)it.next();
                        keyname.add(ck.getName());
                        key.add(ck.getPublicKeyRef());
                     }
            }catch(SQLException ex) {
                // After the error is shown, the size check below still runs; if nothing was
                // collected, both fields are cleared.
                MsgBox.showErrorMessage(acc.getParentComponent(),"Ошибка при получение ключа шифрования",ex);
        }
        // Only the first key is used. For a list of three keys, the fields get the reference and
        // name of element 0, and the other two are ignored.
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
