/*
 * Action listener for the certificate view button: on each click it asks the key manager for the
 * key's certificate and hands it to the given system viewer. Any error is logged with its stack
 * trace and shown to the user in an error dialog over the parent component.
 */
package com.priretec.courier.admin.crypt;

import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.crypto.KeyManager;
import com.priretec.crypto.jca.ext.CertificateView;
import com.priretec.util.Msg;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.cert.X509Certificate;

import javax.swing.JOptionPane;

/**
 * Shows the certificate of the key in the system certificate viewer.
 */
public class ViewButtonListener<K extends AbstractKey<?>> implements ActionListener {

    private final CertificateView certificateView;
    private Component parent;
    private KeyManager keyManager;
    private K key;

    public ViewButtonListener(Component parent, KeyManager keyManager, K key, CertificateView certificateView) {
        this.parent = parent;
        this.keyManager = keyManager;
        this.key = key;
        this.certificateView = certificateView;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        try {
            // The certificate is fetched again on every click, and a non-X509 result fails the
            // cast and is reported by the catch below.
            X509Certificate cert = (X509Certificate) keyManager.getCertificate(key);
            certificateView.view(cert);
        } catch (Exception e) {
            // The full trace goes to the log; the dialog shows only the exception message and
            // points the user to the log.
            Msg.logStackTrace(e);
            String message = "Ошибка просмотра сертификата: " + e.getMessage() + "\n" +
                    "Информацию смотрите в журнале ошибок.";
            JOptionPane.showMessageDialog(parent, message, "Ошибка", JOptionPane.ERROR_MESSAGE);
        }
    }
}
