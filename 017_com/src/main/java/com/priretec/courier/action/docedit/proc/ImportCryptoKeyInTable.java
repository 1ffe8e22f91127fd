/*
 * Lets the user pick cipher keys in an import dialog, registers each key not yet known to the
 * system, and appends one row per key to a document table. init maps six key properties to
 * document table column names. invoke stores the action access, runs ImportKeys to fill keysList
 * and keyAlg, then calls addToSystem and addToDocTable in that order. Subclasses in this package
 * override some of these steps to change the key type or to skip the table step. Exceptions from
 * either step are printed rather than shown to the user.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.admin.keysimport.ImportCipherKeyDlg;
import com.priretec.courier.admin.keysimport.ImportKeyDlg;
import com.priretec.courier.crypto.CryptoKeyInfo;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.format.ExchangeAgreement;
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

import org.w3c.dom.Element;

public class ImportCryptoKeyInTable extends AbstractEditProc {
    
	
	/**
	 * Set by each invoke and read by ImportKeys for the parent component and the state holder, so
	 * it must be set before ImportKeys runs.
	 */
	public IEditActionAccess acc;
        public ExchangeAgreement exchAgr;
        /**
         * Name of the document table that receives the rows, taken from the "table" attribute.
         */
        public String table;
        /**
         * These names serve twice: as XML attribute names in init and as keys of the per-key value
         * map in addToDocTable, so changing one changes both.
         */
        public static String PUBLICKEYREF  = "key";          // public key
        public static String NAME          = "keyName";      // name
        public static String NAME_ALG      = "algName";      // algorithm
        public static String BEGIN_USE_DATE= "beginDate";    // begin use date
        public static String END_USE_DATE  = "endDate";      // end use date
        public static String LOCKED_CODE   = "lockedCode";   // locked code
        /**
         * Keys selected in the last dialog; null if the dialog could not be created.
         */
        public java.util.List keysList;
        /**
         * Algorithm chosen in the dialog; addToSystem casts it to the algorithm type its key class
         * needs.
         */
        public Object keyAlg;
        /**
         * Maps each property name above to a document table column name.
         */
        private Map docTableFields;
        

 
 	public ImportCryptoKeyInTable()
 	{
 		super("Импорт ключей");
               
 	}
        
        public void init(Element xnode)
        {
            super.init(xnode);
            this.table = xnode.getAttribute("table");
            docTableFields = new HashMap();
            // DOM getAttribute returns an empty string rather than null for a missing attribute,
            // so the first test always passes and all six entries are stored, some with an empty
            // column name; addToDocTable skips those.
            if(xnode.getAttribute(ImportCryptoKeyInTable.PUBLICKEYREF)!=null||xnode.getAttribute(ImportCryptoKeyInTable.PUBLICKEYREF).length()>0){
                docTableFields.put(ImportCryptoKeyInTable.PUBLICKEYREF, xnode.getAttribute(ImportCryptoKeyInTable.PUBLICKEYREF));
                
            }
              if(xnode.getAttribute(ImportCryptoKeyInTable.NAME)!=null||xnode.getAttribute(ImportCryptoKeyInTable.NAME).length()>0){
                docTableFields.put(ImportCryptoKeyInTable.NAME, xnode.getAttribute(ImportCryptoKeyInTable.NAME));
                
            }
              if(xnode.getAttribute(ImportCryptoKeyInTable.NAME_ALG)!=null||xnode.getAttribute(ImportCryptoKeyInTable.NAME_ALG).length()>0){
                docTableFields.put(ImportCryptoKeyInTable.NAME_ALG, xnode.getAttribute(ImportCryptoKeyInTable.NAME_ALG));
                
            }
            if(xnode.getAttribute(ImportCryptoKeyInTable.BEGIN_USE_DATE)!=null||xnode.getAttribute(ImportCryptoKeyInTable.BEGIN_USE_DATE).length()>0){
                docTableFields.put(ImportCryptoKeyInTable.BEGIN_USE_DATE, xnode.getAttribute(ImportCryptoKeyInTable.BEGIN_USE_DATE));
                
            }
            if(xnode.getAttribute(ImportCryptoKeyInTable.END_USE_DATE)!=null||xnode.getAttribute(ImportCryptoKeyInTable.END_USE_DATE).length()>0){
                docTableFields.put(ImportCryptoKeyInTable.END_USE_DATE, xnode.getAttribute(ImportCryptoKeyInTable.END_USE_DATE));
                
            }
            if(xnode.getAttribute(ImportCryptoKeyInTable.LOCKED_CODE)!=null||xnode.getAttribute(ImportCryptoKeyInTable.LOCKED_CODE).length()>0){
                docTableFields.put(ImportCryptoKeyInTable.LOCKED_CODE, xnode.getAttribute(ImportCryptoKeyInTable.LOCKED_CODE));
                
            }          
            
        }
        
        
 
 	public void invoke(IEditActionAccess acc_, DocContent dc, String fieldName) 
	{
            // Must be stored before ImportKeys, which reads it.
            acc = acc_;
            this.ImportKeys();
            java.util.List keyList = this.keysList;
            // An empty or failed selection ends the action before anything is saved or written.
            if(keyList == null || keyList.size() == 0) return;
		                          
		try{

                    // If addToSystem throws, the table step is skipped; a false result from it
                    // does not stop the table step.
                    this.addToSystem(keyList);
                    this.addToDocTable(keyList, dc, this.docTableFields);
                   
		}
		catch(Exception e){ e.printStackTrace(); }
		
	}
        
        /**
         *  Импортируем ключи шифрования в систему
         */
        public boolean addToSystem(List keyList) throws Exception
        {
            Iterator iterator = keyList.iterator();
            while(iterator.hasNext()){
                CryptoKey ck_current = (CryptoKey)iterator.next(); 
                CryptoKey key = null;
                try {
                    // A SQLException from the lookup is taken to mean the key is not stored yet; a
                    // key that is found is left as it is.
                    key = CryptoKey.getCryptoKeyByPublicKey(ck_current.getPublicKeyRef());
                } catch (SQLException e) {                         
                    
                        key = new CryptoKey();
                        key.setName(ck_current.getName());            
                        key.setPublicKeyRef(ck_current.getPublicKeyRef());
                        key.setPrivateKeyRef(ck_current.getPrivateKeyRef());

                        CryptoKeyInfo inf = key.getInfo();		
                        // The validity dates come from the certificate's notBefore and notAfter;
                        // without a certificate they are not set.
                        com.priretec.crypto.jca.provider.mscapi.MSCertificate certificate = ((com.priretec.crypto.jca.provider.mscapi.MSCertPublicKey) ck_current.getPublicKey()).getCertificate();
                        if(certificate != null) {
                            inf.setBeginDate(certificate.getJCACertificate().getNotBefore());
                            inf.setEndDate(certificate.getJCACertificate().getNotAfter()); 		    
                        }

                        // keyAlg is set from the dialog in ImportKeys, so this relies on
                        // ImportKeys having run first.
                        key.setAlgorithm((com.priretec.courier.doc.crypto.CryptoAlgorithm)keyAlg);
                        try {
                            key.save();
                        }catch (SQLException e1) {
                                e1.printStackTrace(System.out);
                                // A failed save stops the loop, so later keys in the list are not
                                // saved.
                                return false;
                        }

                    }               
            }
            return true;
        }
        
        /**
         *  добавляем ключ шифрования в табл
         */
        public void addToDocTable(List keyList, DocContent dc, Map tableField) throws Exception
        {
            IDocTable it = dc.getTable(this.table); 
            // Dates written into the table use day.month.year with a four-digit year.
            SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");          
            CryptoKey ck;
            com.priretec.crypto.jca.provider.mscapi.MSCertificate certificate;
            // One map is reused for all keys; every entry is overwritten on each pass, so no value
            // carries over from the previous key.
            Map keyInfo = new HashMap();
            // i starts at the current row count and grows by one per key, so with 3 existing rows
            // two keys fill the rows at index 3 and 4.
            int i = it.getRowCount();
            Iterator iterator = keyList.iterator();
            //добавляем в табл
            while(iterator.hasNext()){
             it.addRowsTo(i);
             ck = (CryptoKey)iterator.next();
             // Each key must carry an MSCertPublicKey; without a certificate both dates are left
             // unwritten.
             certificate = ((com.priretec.crypto.jca.provider.mscapi.MSCertPublicKey) ck.getPublicKey()).getCertificate();   
             keyInfo.put(ImportCryptoKeyInTable.PUBLICKEYREF, ck.getPublicKeyRef());
             keyInfo.put(ImportCryptoKeyInTable.NAME, ck.getName());
             keyInfo.put(ImportCryptoKeyInTable.NAME_ALG, ck.getAlgorithm().getName());
             keyInfo.put(ImportCryptoKeyInTable.BEGIN_USE_DATE, certificate == null ? null : DATE_FORMAT.format(certificate.getJCACertificate().getNotBefore()));
             keyInfo.put(ImportCryptoKeyInTable.END_USE_DATE,   certificate == null ? null : DATE_FORMAT.format(certificate.getJCACertificate().getNotAfter()));
             // The locked code is always a decimal string, so that column is written whenever it
             // is mapped.
             keyInfo.put(ImportCryptoKeyInTable.LOCKED_CODE, Integer.toString(ck.getInfo().getLockedCode()));
                // The inner loop walks the same key set and acts only on the entry equal to dict,
                // so each mapped property is in effect looked up once in keyInfo; for example,
                // mapping "keyName" to column "NAME" writes the key's name into that column of row
                // i.
                Iterator iter_table_field = tableField.keySet().iterator();       
                while(iter_table_field.hasNext()){
                    String dict = (String)iter_table_field.next();
                    String doc = (String)tableField.get(dict);
                    Iterator iter_info_key = tableField.keySet().iterator();
                    while(iter_info_key.hasNext()){
                        String info = (String)iter_info_key.next();
                        if(dict.equals(info)){
                            String value = (String)keyInfo.get(info);
                            // Null values, such as the dates of a key without a certificate, and
                            // empty column names are skipped.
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
         * Stores the selection and algorithm only if the dialog could be created; otherwise
         * keysList is cleared and keyAlg keeps its previous value.
         */
        public void ImportKeys()
        {       
           
            Component component = acc.getParentComponent();
            Window window = UITools.getComponentOwner(component);
            ImportKeyDlg impKeyDlg = null;
            MyDialog dlg = null;
            // The dialog owner must be a Frame or a Dialog, so the window is cast to whichever it
            // is.
            if(window instanceof Frame)
            {
               dlg = new MyDialog((Frame)window,"Импорт ключа шифрования");
            }
            else
            {
               dlg = new MyDialog((Dialog)window,"Импорт ключа шифрования");
            }
            try {
                    impKeyDlg = new ImportCipherKeyDlg(dlg,"Импорт ключа шифрования");
            } catch (Exception e) {
                    e.printStackTrace();
                    this.setKeyList(null);
            }
            if(impKeyDlg != null)
            {
               // The dialog's state is restored from and saved back to acc's state holder under a
               // fixed key, so its settings carry over between runs through that holder.
               impKeyDlg.restoreState(acc.getStateHolder(), "ImportCryptoKeyInTable.ImportCipherKeyDlg");
               impKeyDlg.setVisible(true);
               impKeyDlg.saveState(acc.getStateHolder(), "ImportCryptoKeyInTable.ImportCipherKeyDlg");     
               // The algorithm and the selection are read only after setVisible returns.
               this.setAlgorithm(impKeyDlg.getAlgorithm());
               this.setKeyList(impKeyDlg.getSelectedKeys());        
            }
            // The holder dialog is disposed on both paths.
            dlg.dispose();
    }
       
   /**
    * Stores the algorithm that addToSystem later casts.
    */
   public void setAlgorithm(Object algorithm)
   {
      keyAlg = algorithm;
   }
   
   /**
    * A null list marks that no keys were obtained, and invoke then returns early.
    */
   public void setKeyList(List keys)
   {
      keysList = keys;
   }



    
}
