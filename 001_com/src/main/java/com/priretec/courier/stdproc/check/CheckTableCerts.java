/*
 * Checks that each certificate id in a configured table column is present in the "MSCertKeyStore"
 * key store and is within its validity period. The table, id column and encryption-flag column
 * names come from attributes of the XML node. Ids that fail are collected into sets. A single
 * ECheckFailed then lists each one with the certificate's subject CN when the store holds it, or
 * otherwise with the signing key found by that public key, followed by the id.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.crypto.util.x509.X509DNReader;
import com.priretec.crypto.util.x509.X509Type;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Element;

import ru.priretec.core.Log;

public class CheckTableCerts extends AbstractCheckProc {
	String	tableName = null;
	String	certColumnName = null;
	String	isCryptCertField = null;

    public CheckTableCerts() {
        this("Проверить сертификаты в таблице");
    }

    public CheckTableCerts(String name) {
        super(name);
    }

    @Override
    public void init(Element xnode) {
        this.tableName = xnode.getAttribute("tableName");
		this.certColumnName = xnode.getAttribute("certColumnName");
		this.isCryptCertField = xnode.getAttribute("isCryptCertField");
    }

	@SuppressWarnings("unchecked")
	public void checkDoc(DocContent dc) throws ECheckFailed {
		if ( dc == null )
			return;
		
		KeyStore ks=null;
		try {
			// If loading fails, ks stays null. checkCert then returns false for every row, and the
			// message loops list each entry as not found in the store.
			ks = KeyStore.getInstance("MSCertKeyStore");
			ks.load(null);
		} catch (Exception ex) {
			Log.error(ex.toString(), ex);
		}

		IDocTable table = dc.getTable(this.tableName);
		if (table == null) 
			return;

		Set<String>	notValidCryptCertList =  new HashSet<String>(0);
		Set<String>	notValidSignCertList =  new HashSet<String>(0);

		for ( Iterator et = table.getRows(); et.hasNext(); ) {
			ITableRow tr = (ITableRow)et.next();
			String certId = (String)tr.getValue(this.certColumnName); 
			// A null flag cell counts as false, and a present value must be a Boolean for the cast
			// to succeed.
			boolean isCryptCert = false;
			if(tr.getValue(isCryptCertField) != null) {
				isCryptCert = (Boolean) tr.getValue(isCryptCertField);
			}

			// Every failing id goes into the signing list. Ids flagged for encryption also go into
			// the encryption list, so they appear in both sections of the message.
			if ( !checkCert(ks, certId) ) {
				if ( isCryptCert ) {
					notValidCryptCertList.add(certId);
				}
				notValidSignCertList.add(certId);
			}
		}
		
		// The document passes when no row failed.
		if ( notValidCryptCertList.size() <= 0 && notValidSignCertList.size() <= 0) 
			return;

		StringBuilder sb = new StringBuilder("Отсутствуют либо невалидные ключи подписи и шифрования:\n");

		// Each entry writes its own heading. If describing an entry throws, the exception is
		// logged, the heading stays in the text without its details, and the loop moves on to the
		// next entry.
		for  (String  key:  notValidSignCertList)   
		{
			try {
			X509Certificate cert = ks == null ? null : (X509Certificate)ks.getCertificate(key);
			sb.append("Ключи подписи\n");
			if ( cert == null ) {
				sb.append("не найден в хранилище сертификат ").append(Session.getCoreManager().getSignManager().getSignKeyByPublicKey(key)).append(", ");
			}
			else {
				sb.append(new X509DNReader().getSubjectValue(cert, X509Type.CN)).append(" ");
			}
			sb.append("отпечаток СКП ");
			sb.append(key).append("\n");
			} catch (Exception ex) {
				Log.error(ex.toString(), ex);
			}
		} 
		for  (String  key:  notValidCryptCertList)   
		{
			try {
			X509Certificate cert = ks == null ? null : (X509Certificate)ks.getCertificate(key);
			sb.append("Ключи шифрования\n");
			if ( cert == null ) {
				sb.append("не найден в хранилище сертификат ").append(Session.getCoreManager().getSignManager().getSignKeyByPublicKey(key)).append(", ");
				} 
			else {
				sb.append(new X509DNReader().getSubjectValue(cert, X509Type.CN)).append(" ");
				}
			sb.append("отпечаток СКП ");
			sb.append(key).append("\n");
			} catch (Exception ex) {
				Log.error(ex.toString(), ex);
			}
		} 

		throw new ECheckFailed(sb.toString());
	}

    /**
     * Returns true only when the store holds a certificate under certId and checkValidity passes
     * for the current time. A lookup exception, an absent entry, or an expired or not-yet-valid
     * certificate gives false, and only the last case is logged.
     */
    public boolean checkCert(KeyStore ks, String certId) {
		X509Certificate cert=null;
		try {
			cert = (X509Certificate)ks.getCertificate(certId); 
		} catch (Exception ex) {
			return false;
		}
		if (cert == null) {
			return false;
		}
		
		boolean expired = true;

		try {
			cert.checkValidity();
			expired = false;
		} catch (Exception ex) {
			Log.error(ex.toString());
		}
		
		return !expired;
	}
}
