/*
 * Shows the certificate of the signing key held by an ISignInfo. On each execute, a KeyManager
 * built with a PasswordRecovery for the action access loads the certificate. A CertificateView is
 * then chosen from the key algorithm's public key store, naming the provider only when the
 * algorithm gives a non-empty one. A missing key or any failure along the way is shown to the user
 * in an error dialog over the action's parent component, and failures are also logged.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.multiaction.PasswordRecovery;
import com.priretec.courier.crypto.Algorithm;
import com.priretec.courier.crypto.KeyManager;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.crypto.jca.ext.CertificateView;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.Msg;

import java.security.cert.Certificate;

import javax.swing.JOptionPane;

/**
 * Обработчик события - просмотр свойств сертификата
 */
public class ViewCertHandler extends Handler
{
    /**
     * Fixed at construction, so every execute views the key of the same signature info.
     */
    private final ISignInfo signInfo;
//---
    public ViewCertHandler(IActionAccess acc, ISignInfo signInfo)
    {
        super(acc);
        this.signInfo = signInfo;
    }
//---
    public void execute()
    {
        SignKey signKey = signInfo.getSignKey();
        /* Ключ подписи может отсутствовать: signKey == null
         */
        if ( signKey != null )
        {
            // A new KeyManager is made on each execute; nothing is cached between calls.
            KeyManager keyManager = new KeyManager(new PasswordRecovery(acc));
            try
            {
                Certificate cert = keyManager.getCertificate(signKey);
                Algorithm algorithm = signKey.getAlgorithm();
                String provider = algorithm.getProvider();
                CertificateView certView;
                // A null and an empty provider are handled the same way: the view is looked up by
                // key store alone.
                if ( provider == null || provider.length() == 0 )
                    certView = CertificateView.getInstance(algorithm.getPublicKS());
                else
                    certView = CertificateView.getInstance(algorithm.getPublicKS(), provider);
                
                // If no view is found for the key store, nothing is shown and no error is
                // reported.
                if ( certView != null )
                    certView.view(cert);
            }
            catch(Exception ex)
            {
                Msg.logStackTrace(ex);
                // The exception text goes first, then a pointer to the error log, where the stack
                // trace was just written.
                String message = new StringBuilder()
                    .append("Ошибка просмотра сертификата: ").append(ex.getMessage()).append("\n")
                    .append("Информацию смотрите в журнале ошибок.").toString();
                JOptionPane.showMessageDialog(acc.getParentComponent(), 
                    message, "Ошибка", JOptionPane.ERROR_MESSAGE);
            }   
        }
        else
        {
            JOptionPane.showMessageDialog(acc.getParentComponent(), 
                "Ключ отсутствует", "Ошибка", JOptionPane.ERROR_MESSAGE);
        }
    }
}
