/*
 * Shows a key import dialog owned by the parent window and saves each selected key with validity
 * dates taken from its certificate. execute restores the dialog state, shows the dialog, passes
 * any selection to processKeys, then saves the dialog state, applies state flags and saves program
 * state. processKeys turns off settings validation while keys are saved and restores the previous
 * value in a finally block. importKey calls setValidateDate before save, so the stored info
 * matches the certificate.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.admin.StateFlags;
import com.priretec.courier.admin.keysimport.ImportCipherKeyDlg;
import com.priretec.courier.app.IAdminActionAccess;
import com.priretec.courier.app.IMainActionAccess;
import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.crypto.CryptoKeyInfo;
import com.priretec.courier.crypto.CryptoSettings;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.Msg;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;

public class ImportCryptoKeyHandler extends Handler {

    static final String TITLE = "Импорт ключей шифрования";
    static final String ERROR_TITLE = "Ошибка";

    public ImportCryptoKeyHandler(IActionAccess _acc) {
        super(_acc);
    }

    public void execute() {
        try {
            Window owner = UITools.getComponentOwner(acc.getParentComponent());
            // Any owner that is not a Frame is cast to Dialog; a failed cast is caught by the
            // Throwable handler below.
            ImportCipherKeyDlg dlg = owner instanceof Frame ? new ImportCipherKeyDlg((Frame) owner, TITLE) : new ImportCipherKeyDlg((Dialog) owner, TITLE);

            dlg.restoreState(acc.getStateHolder(), "ImportCipherKeyDlg");
            dlg.setSize(400, 500);
            dlg.setVisible(true);

            List keys = dlg.getSelectedKeys();

            // A null selection skips the import, but dialog and program state are still saved.
            if (null != keys) {
                processKeys(keys);
            }

            dlg.saveState(acc.getStateHolder(), "ImportCipherKeyDlg");

            // acc must implement both IAdminActionAccess and IMainActionAccess, or the cast throws
            // into the error box.
            StateFlags.getInstance().applyChanges((IAdminActionAccess) acc);
            ((IMainActionAccess) acc).saveProgramState();
        } catch (Throwable ex) {
            MsgBox.showErrorMessage((Component) acc.getParentComponent(), "Ошибка:", ex);
        }
    }

    private void processKeys(List keys) {
        try {
            boolean validable = CryptoSettings.getSettings().mustValidate();
            
            CryptoSettings.getSettings().setValidable(false);
            try {
            
                Object obj;
                Class aClass;

                for (Iterator it = keys.iterator(); it.hasNext();) {
                    obj = it.next();
                    if (null != obj) {
                        aClass = obj.getClass();
                        // Classes are compared exactly, so a subclass of CryptoKey or SignKey
                        // matches neither branch and is skipped.
                        if (CryptoKey.class == aClass) {
                            // The first key that throws ends the loop; keys before it stay saved
                            // and later ones are not imported.
                            importKey((CryptoKey) obj);
                        } else if (SignKey.class == aClass) {
                            importKey((SignKey) obj);
                        }
                    }
                }
            } finally {
                CryptoSettings.getSettings().setValidable(validable);
            }
        } catch (Exception e) {
            MsgBox.showErrorMessage((Component) acc.getParentComponent(), "Ошибка:", e);
        }
    }

    private void importKey(AbstractKey key) throws Exception {
        setValidateDate(key);
        key.save();
    }

    private void setValidateDate(AbstractKey key) {
        CryptoKeyInfo inf = key.getInfo();
        // All four fields are cleared first, so a key with no certificate is saved with no dates
        // and no lock.
        inf.setBeginDate(null);
        inf.setEndDate(null);
        inf.setLockedCode(0);
        inf.setLockedDate(null);
        try {
            X509Certificate certificate = (X509Certificate) key.getCertificate();

            if (null != certificate) {
                inf.setBeginDate(certificate.getNotBefore());
                inf.setEndDate(certificate.getNotAfter());
            }
        } catch (Exception ignore) {
            Msg.logStackTrace(ignore);
            Msg.message(4, "Sign get certificate EXCEPTION: " + ignore);
        }
    }
}
