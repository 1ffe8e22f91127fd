/*
 * Looks up an external organisation by the system name held in the document field named by the
 * SystemName attribute, then gives it a one-element key list with the crypto key found by the
 * public key in the field named by the CryptoKey attribute. init must run before invoke, because
 * it sets both field names. If no organisation is found, a new ExternalOrg is used, and SQL errors
 * are rethrown unchecked.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.util.EDBObjectNotFound;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class AddCryptoKey extends AbstractEditProc {

    /**
     * Name of the document field holding the organisation's system name, not the name itself.
     */
    private String systemName="";

    /**
     * Name of the document field holding the public key used to find the CryptoKey.
     */
    private String cryptoKey="";

    public AddCryptoKey() {
        super("Добавление ключа шифрования 12");
    }

    public void init(Element xnode) {
        super.init(xnode);
        systemName=xnode.getAttribute("SystemName");
        cryptoKey=xnode.getAttribute("CryptoKey");
    }

    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
        ExternalOrg org =null;
        List listKey=new ArrayList();
        try {
            org=ExternalOrg.getExternalOrgBySystemName(dc.getField(systemName).getValue());
        } catch (EDBObjectNotFound ex) {
            // No organisation with that system name gives a new ExternalOrg.
            org=new ExternalOrg();
        }catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        if(org!=null){
            try {
                // The new list holds only this key and is passed to setCryptoKeyList as the
                // organisation's key list.
                listKey.add(CryptoKey.getCryptoKeyByPublicKey(dc.getField(cryptoKey).getValue()));
                org.setCryptoKeyList(listKey);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        };

    }
}
