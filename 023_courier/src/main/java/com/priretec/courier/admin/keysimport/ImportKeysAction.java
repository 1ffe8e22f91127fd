/*
 * Toolbar action that builds a wizard through createImportDlg and shows it. When the dialog ends
 * with RET_OK, the action hands each selected non-null key to the IKeyImportListener. First each
 * key's validity dates and lock fields are reset and refilled from its certificate. Dialog state
 * is applied only after restoreState has been called on this action.
 */
package com.priretec.courier.admin.keysimport;

import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.crypto.Algorithm;
import com.priretec.courier.crypto.CryptoKeyInfo;
import com.priretec.courier.crypto.CryptoSettings;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.ui.IStateable;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.action.IconAction;
import com.priretec.util.Msg;
import com.priretec.util.calendar.CalendarTools;

import java.awt.event.ActionEvent;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;

public abstract class ImportKeysAction<A extends Algorithm, T extends AbstractKey<A>> extends IconAction implements IStateable 
{
	private static final long serialVersionUID = 955342560542735796L;

	private final JComponent editView;
	private Properties state;
	private String stateName;
        private IKeyImportListener<T> keyImportListener; 
        private SessionKeyManager keyManager;
	
	protected ImportKeysAction(JComponent editView, IKeyImportListener<T> keyImportListener, String title)
	{
		super("Импорт", title, "com/priretec/ui/image/", "import.gif");
		this.editView =  editView;
                this.keyImportListener = keyImportListener;
                this.keyManager = new SessionKeyManager(); 
		setEnabled(true);
	}

	public void actionPerformed(ActionEvent evt)
	{
		try
		{
			ImportKeyDlg<A, T> dlg = createImportDlg(editView);
            if (state != null) dlg.restoreState(state, stateName);
            dlg.setVisible(true);
            if (state != null) dlg.saveState(state, stateName);
            // RET_OK is the status the dialog sets on its last page.
            if (OKCancelDlg.RET_OK == dlg.getReturnStatus()) 
            {
                processKeys(dlg.getSelectedKeys());
            }
		}
		catch(Exception e)
		{
    		MsgBox.showErrorMessage(editView, "Ошибка при попытке создания диалога: ", e);
		}
	}
        
        private void processKeys(List<T> keys)
        {
            try 
            {
                // Validation is switched off globally while keys are imported, and the previous
                // setting is restored in finally even when a key fails.
                boolean validable = CryptoSettings.getSettings().mustValidate();
                CryptoSettings.getSettings().setValidable(false);
                try
                {
                    // The first key whose import throws ends the loop, so the keys after it are
                    // not imported and a single error message is shown.
                    Iterator<T> it = keys.iterator();
                    while(it.hasNext())
                    {
                        T obj = it.next(); 
                        if(null != obj) importKey(obj);
                    }
                } finally
                {
                    CryptoSettings.getSettings().setValidable(validable);
                }
            } catch (Exception e) 
            {
                MsgBox.showErrorMessage(editView, "Ошибка при попытке добавления ключа: ", e);
            }
        }
       	   	
    private void importKey(T key) throws Exception
    {
    	setValidateDate(key);
    	keyImportListener.keyImported(key);
    }
    
    protected abstract ImportKeyDlg<A, T> createImportDlg(JComponent editView) throws Exception;
    
      private void setValidateDate(T key)
    {
        // Cleared first, so a key with no readable certificate is imported with no validity period
        // and unlocked.
        CryptoKeyInfo inf = key.getInfo();
        inf.setBeginDate(null);
        inf.setEndDate(null);
        inf.setLockedCode(0);
        inf.setLockedDate(null);
        try
        {
        X509Certificate certificate = 
                (X509Certificate)keyManager.getCertificate(key);
        // The certificate's notBefore and notAfter become local begin and end dates, and its
        // encoded form is stored on the key info.
        if(null != certificate)
        {
            Date notBefore = certificate.getNotBefore();
            inf.setBeginDate(CalendarTools.getLocalDate(notBefore.getTime()));
            Date notAfter = certificate.getNotAfter();
            inf.setEndDate(CalendarTools.getLocalDate(notAfter.getTime()));
            byte[] encode = certificate.getEncoded();
            inf.setEncode(encode);
        }
        }catch(Exception ignore)
        { 
            Msg.logStackTrace(ignore);
            Msg.message(Msg.DEBUG, "Sign get certificate EXCEPTION: " + ignore);
        }
    }


	/**
	 * Only records where dialog state lives; for example, part "keys" gives the name
	 * "keys.ImportKeyDlg".
	 */
	public void restoreState(Properties prop, String part)
	{
		this.state = prop;
		this.stateName = part + ".ImportKeyDlg";
	}

	public void saveState(Properties prop, String part)
	{
	}

}
