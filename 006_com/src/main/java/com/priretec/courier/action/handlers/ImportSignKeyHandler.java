/*
 * Lets the user pick keys in a signature-key import dialog and stores each one through the core
 * manager. execute opens the dialog under the owner window of the access component and keeps its
 * state under "ImportSignKeyDlg". It passes a non-null selection to processKeys, which disables
 * validation for the duration of the import and then restores the previous setting. Each key first
 * has its activity period reset and, where its certificate allows, set from the certificate's
 * validity dates, and is then saved.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.admin.keysimport.ImportSignKeyDlg;
import com.priretec.courier.app.MainFrame;
import com.priretec.courier.app.Session;
import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.crypto.CryptoKeyInfo;
import com.priretec.courier.crypto.CryptoSettings;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;

import java.awt.Window;
import java.security.cert.X509Certificate;
import java.util.List;

import ru.priretec.core.Log;

public class ImportSignKeyHandler extends ChangeOrgPropHandler {
    
    static final String TITLE = "\u0418\u043c\u043f\u043e\u0440\u0442 \u043a\u043b\u044e\u0447\u0435\u0439 \u043f\u043e\u0434\u043f\u0438\u0441\u0438";
    static final String ERROR_TITLE = "\u041e\u0448\u0438\u0431\u043a\u0430";

    public ImportSignKeyHandler(IActionAccess _acc) {
        super(_acc);
    }
    
    @Override
    public void execute() {
        try {
            Window owner = UITools.getComponentOwner(acc.getParentComponent());
            
            ImportSignKeyDlg dlg = new ImportSignKeyDlg(
                    owner, TITLE);
            dlg.restoreState(acc.getStateHolder(), "ImportSignKeyDlg");
            dlg.setSize(400, 500);
            dlg.setVisible(true);
            // Taken after setVisible(true) returns. A null result skips the import, but state
            // saving still runs.
            List keys = dlg.getSelectedKeys();
            if (keys != null){
                processKeys(keys);
            }
            dlg.saveState(acc.getStateHolder(), "ImportSignKeyDlg");
            // Requires acc to be a MainFrame; otherwise ClassCastException is raised and shown by
            // the Throwable catch.
            saveState((MainFrame)acc);
        } catch(Throwable ex){
            MsgBox.showErrorMessage(acc.getParentComponent(), "\u041e\u0448\u0438\u0431\u043a\u0430:", ex);
        }
    }
    
    private void processKeys(List keys){
        try{
            boolean validable = CryptoSettings.getSettings().mustValidate();
            // The finally puts back the previous validation flag even when a save throws, and that
            // exception ends the loop for the keys still unprocessed.
            CryptoSettings.getSettings().setValidable(false);
        	try{
                for (Object obj: keys){
                    if (null != obj) { 
                        Class aClass = obj.getClass();
                        // Compares exact classes, so nulls, subclasses of CryptoKey or SignKey and
                        // unrelated objects are not imported.
                        if (CryptoKey.class == aClass){
                            importKey((CryptoKey)obj);
                        } else if (SignKey.class == aClass){
                            importKey((SignKey)obj);
                        }
                    }
                }
            } finally {
                CryptoSettings.getSettings().setValidable(validable);
            }
        } catch(Exception e){
            MsgBox.showErrorMessage(acc.getParentComponent(), "\u041e\u0448\u0438\u0431\u043a\u0430:", (Throwable)e);
        }
    }
    
    private void importKey(AbstractKey key) throws Exception{
        setValidateDate(key);
        Session.getCoreManager().save(key);
    }
    
    private void setValidateDate(AbstractKey key){
        //обнуляем период активности
        CryptoKeyInfo inf = key.getInfo();
        // Clearing first means that a missing or unreadable certificate leaves the key with no
        // begin or end date and no lock.
        inf.setBeginDate(null);
        inf.setEndDate(null);
        inf.setLockedCode(0);
        inf.setLockedDate(null);
        try {
            // A non-X509 certificate or a read failure is caught and logged, so the key is still
            // saved with the cleared dates.
            X509Certificate certificate = (X509Certificate) key.getCertificate();
            //выставляем из сертификата
            if ( certificate != null){
                inf.setBeginDate(certificate.getNotBefore());
                inf.setEndDate(certificate.getNotAfter());
            }
        } catch (Exception ex) {
            Log.error("\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u044f \u0441\u0435\u0440\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u0430", ex);
        }
    }
}
