/*
 * Shows a modal cipher-key import dialog over the owner window of the action's component, then
 * writes the name and public key reference of each selected key to standard output; the document
 * and the dictionary are left untouched.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.admin.keysimport.ImportCipherKeyDlg;
import com.priretec.courier.admin.keysimport.ImportKeyDlg;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.ui.UITools;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.List;

import javax.swing.JDialog;

 public class ImportCryptoKey extends AbstractEditProc
 {
 
 	public ImportCryptoKey()
 	{
 		super("Импорт ключа шифрования");
 	}
 
 	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
		Component component = acc.getParentComponent();
		Window window = UITools.getComponentOwner(component);
		ImportKeyDlg impKeyDlg = null;
		javax.swing.JDialog dlg = null;
		// JDialog needs a Frame or a Dialog as owner, so the window found for the component is
		// cast to whichever it is.
		if(window instanceof Frame)
		{
		   dlg = new JDialog((Frame)window,"Импорт ключа шифрования",true);
		}
		else
		{
		   dlg = new JDialog((Dialog)window,"Импорт ключа шифрования",true);
		}
		try {
			impKeyDlg = new ImportCipherKeyDlg(dlg,"Импорт ключа шифрования");
		} catch (Exception e) {
			e.printStackTrace();
			dlg.dispose();
			return;
		}
		impKeyDlg.setVisible(true);
		// The selection is read after setVisible returns and before the holder dialog is disposed.
		List keyList = impKeyDlg.getSelectedKeys();
		dlg.dispose();
		System.out.println("keyList.size()="+keyList.size());
		for(int i = 0; i<keyList.size(); i++)
		{
			CryptoKey ck = (CryptoKey)keyList.get(i);
			System.out.println("ck(Name)         = " + ck.getName());
			System.out.println("ck(PublicKeyRef) = " + ck.getPublicKeyRef());		
			System.out.println("--------------------");		
		}
 	}
 
 }
