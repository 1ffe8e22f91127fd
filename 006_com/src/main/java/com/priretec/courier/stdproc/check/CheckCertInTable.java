/*
 * Checks that the certificates named in a document table exist in the MSCertKeyStore key store and
 * are within their validity dates. checkDoc loads the store, walks every row, and collects one
 * line per missing or out-of-date certificate, skipping rows flagged as blocking. If any line was
 * collected, a scrollable warning dialog lets the user continue or cancel, and only cancel leads
 * to fail.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.util.FieldNames;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.ui.UITools;

import java.awt.Dimension;
import java.security.KeyStore;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.w3c.dom.Element;

public class CheckCertInTable  extends AbstractCheckProc {
    /** Имя таблицы */
    public String table;
    /**
     * Optional name of a Boolean column; when it is set, rows whose value is true are left out of
     * both checks.
     */
    public String checkBlockingCertField;

    /**
     * Конструктор
     */
    public CheckCertInTable() {
        super("Проверка сертиификатов в таблице");
    }

     /** {@inheritDoc} */
    public void init(final Element xnode) {
        table = xnode.getAttribute("table");
        checkBlockingCertField = xnode.getAttribute("checkBlockingCertField");
        super.init(xnode);
    }

    /** {@inheritDoc} */
    public void checkDoc(final DocContent doc) throws ECheckFailed {
        KeyStore keyStore = null;
    	try {
			keyStore = KeyStore.getInstance("MSCertKeyStore");
			// Loading with null uses no input stream; if getInstance or load throws, keyStore
			// stays null and both checks below receive that null.
			keyStore.load(null);
		} catch (Exception e) {
			// хранилище недоступно: проверки ниже отработают без него
		}

		StringBuffer sb = new StringBuffer();
		 IDocTable iDocTable = doc.getTable(table);
	    for (Iterator iterator = iDocTable.getRows(); iterator.hasNext();) {
	      ITableRow iTableRow = (ITableRow) iterator.next();
	      // The certificate alias is read from the column named by the inherited fieldName; rows
	      // with a null alias are skipped.
	      String certId = (String) iTableRow.getValue(fieldName);
	      // A blank attribute or a null cell counts as not blocking.
	      boolean isBlocking = (checkBlockingCertField != null && checkBlockingCertField.length() > 0) ? (iTableRow.getValue(checkBlockingCertField) != null ? ((Boolean) iTableRow.getValue(checkBlockingCertField)).booleanValue() : false) : false;
	      if (certId != null){
	        // Both checks run for the same certificate, so an absent certificate yields only the
	        // "missing" line, because checkCertDate returns true when it finds nothing.
	        if (!checkCert(keyStore, certId) && !isBlocking) {
	            sb.append("Сертификат: \""+iTableRow.getValue(FieldNames.REG_INFO_CERT_NAME)+"\" - отсутствует в хранилище").append("\n");
	        }
	        if (!checkCertDate(keyStore, certId) && !isBlocking){
	        	sb.append("Сертификат: \""+iTableRow.getValue(FieldNames.REG_INFO_CERT_NAME)+"\" -не валиден").append("\n");
	        }
	      }
	    }
		if (sb.length() != 0){
			// Option index 1 is "Отмена"; choosing "Далее" (0) or closing the dialog (-1) lets the
			// check pass.
			if(showErrorMesage(sb.toString()) == 1){
				fail(doc, table, "");
			}
		}
	}
    
    @SuppressWarnings("finally")
    public boolean checkCert(KeyStore keyStore,String certId){
    	try {
			// Any exception, including one from a null or unloaded store, counts as absent.
			return keyStore.getCertificate(certId) != null;
		} catch (Exception ex) {
			return false;
		}
    }
    
    @SuppressWarnings("finally")
	public boolean checkCertDate(KeyStore keyStore,String certId){
		MSCertificate cert = null;
    	try {
			cert = (MSCertificate) keyStore.getCertificate(certId);
		} catch (Exception ex) {
		}
		// Only expired or not-yet-valid dates return false; a certificate that cannot be fetched
		// is treated as valid here, leaving that case to checkCert.
		if (cert != null) {
			try {
				cert.checkValidity();
			} catch (CertificateExpiredException e) {
				return false;
			} catch (CertificateNotYetValidException e) {
				return false;
			}
		}
		return true;
    }

	public int showErrorMesage(String resume) {
		Object[] options = {"Далее", "Отмена"};
		JScrollPane jScrollPane = new JScrollPane(new JTextArea(resume));
		jScrollPane.setPreferredSize(new Dimension(400, 200));
		// Returns the chosen option's index, or JOptionPane.CLOSED_OPTION (-1) if the dialog is
		// closed.
		return JOptionPane.showOptionDialog(UITools.getActiveWindow(), jScrollPane, "Предупреждение", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
		null, options, options[0]);
	}
    
}
