/*
 * Swing edit action that opens a certificate view dialog for the one selected row of a document
 * table named in its XML config. init stores that table name. invoke reads the row's CertID and
 * resolves a sign key by it, using the name and provider of a fixed sign algorithm from the
 * session's sign manager. viewCert then shows that key's certificate, or falls back to searching
 * the default MS certificate store by ID. Failures are reported through MsgBox.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.ui.MsgBox;

import javax.swing.JTable;

import org.w3c.dom.Element;

public class ViewCertificate extends AbstractEditProc {
	private String docTableName = "";

	private static String PUBLICKEYREF = "key";
	private static String NAME = "keyName";
	private static String NAME_ALG = "algName";
	private static String BEGIN_USE_DATE = "beginDate";
	private static String END_USE_DATE = "endDate";
	private static String LOCKED_CODE = "lockedCode";
	
    public ViewCertificate() {
    	super("Просмотр Сертификата");
    }
    
    public void init(Element xnode) {
    	super.init(xnode);
    	// Per DOM, a missing attribute yields an empty string rather than null.
    	docTableName = xnode.getAttribute("docTableName");
    }
    
	public void invoke(IEditActionAccess access, DocContent docContent, String subpart) {
		IDocTableView tableView = access.getTableView(docTableName);
		JTable jtable = (JTable)tableView.getComponent();
		
		// Zero or several selected rows make the action do nothing.
		if (!checkEnable(jtable)) return;
		try {
			DocTableModel tableModel = (DocTableModel)jtable.getModel();
			int selRow = jtable.getSelectedRow();

			String pkref = (String)tableModel.getValue(selRow, "CertID");
			// Rows without a certificate ID are skipped silently, with no lookup or message.
			if (pkref == null || pkref.length() == 0) {
				return;
			}
			
			SignAlgorithm salg = Session.getCoreManager().getSignManager().getSignAlgorithm("GOST_3410_01_ASN");

			// A null key is passed on as-is, and viewCert then returns without showing anything.
			SignKey sKey = Session.getCoreManager().getSignManager().getSignKeyByPublicKey(pkref, salg.getAlgName(), salg.getProvider());
			ViewCertificate.viewCert(sKey);
		} catch(Exception ex) {
			MsgBox.showErrorMessage(jtable, "Ошибка", ex);
		}
	}

    private static void viewCert(SignKey selKey) {
    	if(selKey == null) return;
    	try {
        	MSCertificate cert = null;
    		try {
    			// If this throws, including a failed cast, the certificate is looked up in the
    			// store instead.
    			cert = (MSCertificate)selKey.getCertificate();
    		} catch(Exception ex) {
    			// Certificate not available from the key: look it up by ID in the default store
    			String pkref = selKey.getPublicKeyRef();

    			MSCertificateStore msStore = MSCertificateStore.openDefaultStore();
        		// Only the first certificate whose ID matches is shown; with no match nothing
        		// appears.
        		for(MSCertificate mscert : msStore.getCertificateList()) {
        			if(mscert.getID().equals(pkref)) {
        				mscert.showViewDialog();
        				break;
        			}
        		}
    			return;
    		}
    		
    		if(cert != null) {
    			cert.showViewDialog();
    		}
    	} catch(Exception ex) {
    		MsgBox.showErrorMessage(ex.toString(), ex);
    	}
    }

	protected boolean checkEnable(JTable table) {
        return table.getSelectedRows()!=null && table.getSelectedRows().length == 1;
	}
}
