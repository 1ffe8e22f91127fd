/*
 * Table import for signing keys: it reuses init and invoke from ImportCryptoKeyInTable but shows
 * the sign-key dialog, looks up and saves SignKey objects, and writes their properties into the
 * same six mapped columns. Its three overrides share keyAlg and keysList with the parent, so
 * ImportKeys must run before addToSystem casts keyAlg to SignAlgorithm.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.admin.keysimport.ImportKeyDlg;
import com.priretec.courier.admin.keysimport.ImportSignKeyDlg;
import com.priretec.courier.crypto.CryptoKeyInfo;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.crypto.jca.provider.mscapi.MSCertPublicKey;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.ui.UITools;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImportSignKeyInTable extends ImportCryptoKeyInTable {
   
    /**
     * Rows are appended after the existing ones. Each key must carry an MSCertPublicKey; without a
     * certificate both dates are left unwritten.
     */
    public void addToDocTable(List keyList, DocContent dc, Map tableField) throws Exception
        {
            // The table name and the tableField mapping both come from the inherited init.
            IDocTable it = dc.getTable(table); 
            SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");          
            SignKey sk;
            com.priretec.crypto.jca.provider.mscapi.MSCertificate certificate;
            Map keyInfo = new HashMap();
            // Rows are appended: with 2 existing rows, the first key fills index 2 and the next
            // one index 3.
            int i = it.getRowCount();
            Iterator iterator = keyList.iterator();

            //добавляем в табл
            while(iterator.hasNext()){
             it.addRowsTo(i);
             sk = (SignKey)iterator.next();
             certificate = ((com.priretec.crypto.jca.provider.mscapi.MSCertPublicKey) sk.getPublicKey()).getCertificate();   
             keyInfo.put(ImportCryptoKeyInTable.PUBLICKEYREF, sk.getPublicKeyRef());
             keyInfo.put(ImportCryptoKeyInTable.NAME, sk.getName());
             keyInfo.put(ImportCryptoKeyInTable.NAME_ALG, sk.getAlgorithm().getName());
             keyInfo.put(ImportCryptoKeyInTable.BEGIN_USE_DATE, certificate == null ? null : DATE_FORMAT.format(certificate.getJCACertificate().getNotBefore()));
             keyInfo.put(ImportCryptoKeyInTable.END_USE_DATE,   certificate == null ? null : DATE_FORMAT.format(certificate.getJCACertificate().getNotAfter()));
             // The locked code is always written as a decimal string; the date entries are null
             // without a certificate and are then skipped.
             keyInfo.put(ImportCryptoKeyInTable.LOCKED_CODE, Integer.toString(sk.getInfo().getLockedCode())); 
                       
            Iterator iter_table_field = tableField.keySet().iterator();       
                while(iter_table_field.hasNext()){
                    String dict = (String)iter_table_field.next();
                    String doc = (String)tableField.get(dict);
                    // The inner loop matches only dict itself, so this reads keyInfo.get(dict)
                    // once per mapped property, skipping null values and empty column names.
                    Iterator iter_info_key = tableField.keySet().iterator();
                    while(iter_info_key.hasNext()){
                        String info = (String)iter_info_key.next();
                        if(dict.equals(info)){
                            String value = (String)keyInfo.get(info);
                            if(value != null && !doc.equals("")){
                                 it.setValue(value, i , doc);
                                 
                            }
                        }
                    }

                }
            i++; 
            }            
            
    }

    /**
     * Saves each selected key that is not found in the system and returns false as soon as a save
     * fails, leaving later keys unsaved.
     */
    public boolean addToSystem( List keyList) throws Exception {
        Iterator iterator = keyList.iterator();
        while(iterator.hasNext())
        {
                SignKey sk_current = (SignKey)iterator.next(); 	
                SignKey key = null;
                // keyAlg is cast to SignAlgorithm here; it is set from the dialog in ImportKeys.
                SignAlgorithm salg = (SignAlgorithm)keyAlg;

                try
                {
                        // The lookup uses the public key reference plus the algorithm name and
                        // provider, so the same reference under another algorithm counts as a new
                        // key; a SQLException is taken as not found.
                        key = SignKey.getSignKeyByPublicKey(sk_current.getPublicKeyRef(),salg.getName(),salg.getProvider());
                }
                catch (SQLException e)
                {		

                        key = new SignKey();
                        CryptoKeyInfo inf = key.getInfo();		
                        // The certificate dates become the key's validity period; without a
                        // certificate they are not set.
                        com.priretec.crypto.jca.provider.mscapi.MSCertificate certificate = ((com.priretec.crypto.jca.provider.mscapi.MSCertPublicKey) sk_current.getPublicKey()).getCertificate();
                        if(certificate != null) {
                        inf.setBeginDate(certificate.getJCACertificate().getNotBefore());
                        inf.setEndDate(certificate.getJCACertificate().getNotAfter()); 
                        }
                        key.setName(sk_current.getName());
                        key.setPublicKeyRef(sk_current.getPublicKeyRef());
                        key.setPrivateKeyRef(sk_current.getPrivateKeyRef());
                        key.setAlgorithm(salg);
                        try 
                        {
                                key.save();
                        }catch (SQLException e1)
                        {
                                        e1.printStackTrace(System.out);
                                        return false;
                        }    

                }				
        }	
        return true;
    }
    
    
        
     /**
      * Unlike the parent version, a failed dialog construction disposes the holder dialog and
      * returns at once, so keyAlg keeps its previous value.
      */
     public void ImportKeys()
        {       
           
            Component component = acc.getParentComponent();
            Window window = UITools.getComponentOwner(component);
            ImportKeyDlg impKeyDlg = null;
            MyDialog dlg = null;
            if(window instanceof Frame)
            {
               dlg = new MyDialog((Frame)window,"Импорт ключа подписи");
            }
            else
            {
               dlg = new MyDialog((Dialog)window,"Импорт ключа подписи");
            }
            try {
                    impKeyDlg = new ImportSignKeyDlg(dlg,"Импорт ключа подписи");
            } catch (Exception e) {
                    e.printStackTrace();
                    this.setKeyList(null);
                    dlg.dispose();
                    return;
            }
            // A separate state key keeps this dialog's saved state apart from that of the
            // cipher-key dialog.
            impKeyDlg.restoreState(acc.getStateHolder(), "ImportSignKeyInTable.ImportCipherKeyDlg");
            impKeyDlg.setVisible(true);
            impKeyDlg.saveState(acc.getStateHolder(), "ImportSignKeyInTable.ImportCipherKeyDlg");
            this.setAlgorithm(impKeyDlg.getAlgorithm());
            this.setKeyList(impKeyDlg.getSelectedKeys());        
            dlg.dispose();
    }

    
    
    
}
