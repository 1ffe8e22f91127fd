/*
 * Looks up an external organization by the value of the document field named by the systemname
 * attribute and takes the crypto algorithm from its exchange agreement. It then writes that
 * organization's first public key reference for the algorithm into the field named by the
 * CryptoKey attribute, or an empty string when there is no algorithm or no key. init must run
 * first, since it supplies both field names.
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

// Cоздание класса расчета полей документа
public class RreceivingKey extends AbstractEditProc {

	private Vector key; 
	private String systemname = "";
	private String cryptokey;
	
	
	public RreceivingKey() {
		super ("Получение ключа шифрования");
	}
	
	public void init(Element xnode) {
		super.init(xnode);
		systemname = xnode.getAttribute("systemname");
		cryptokey = xnode.getAttribute("CryptoKey");
	}

	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
		ExternalOrg org = null;
		// Rebuilt on each call, so only keys found during this invoke count.
		key = new Vector();
		try {
			org = ExternalOrg.getExternalOrgBySystemName(dc.getField(systemname).getValue());
		} catch (EDBObjectNotFound ex) {
			// An unknown system name falls back to a new organization instead of stopping.
			org = new ExternalOrg();
		} catch (SQLException ex) {
			MsgBox.showErrorMessage(acc.getParentComponent(), "Ошибка при получении организации",ex);
			// A database error during the lookup leaves the document unchanged.
			return;
		}
		try {
			CryptoAlgorithm alg = org.getExchangeAgreement().getCryptoAlgorithm();
			if (alg==null) {
				dc.getField(this.cryptokey).setValue("");
				return;
			}
			List theirKeys = org.getCryptoKeyList(alg);
			Iterator it = theirKeys.iterator();
			while (it.hasNext()) {
		            CryptoKey ck = (CryptoKey) it.next();
		            key.add(ck.getPublicKeyRef());
			}
			if ((key==null) || (key.size()==0)) {
				dc.getField(this.cryptokey).setValue("");
			} else {
				// Keys keep list order and only the first is stored; the cast needs the reference
				// to be a String.
				dc.getField(this.cryptokey).setValue((String)key.get(0));
			}
		} catch (SQLException ex) {
	    		MsgBox.showErrorMessage(acc.getParentComponent(), "Ошибка при получение ключа шифрования",ex);
		}
	}

}
