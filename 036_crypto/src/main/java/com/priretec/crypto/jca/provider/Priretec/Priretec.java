/*
 * Registers this provider's services with the JCA by filling the provider's property table with
 * "Type.Name" keys that map to implementation class names. The JCA loads those classes by name on
 * request. Registration runs as a privileged action, so the puts and the security property read
 * use this code's own permissions. Key stores, certificate validators and certificate views share
 * the same name suffixes, so each store type lines up with its validator and view.
 */
package com.priretec.crypto.jca.provider.Priretec;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;
import java.security.Security;

/**
 * Provider "Priretec" maps service names to the classes of this package and of
 * com.priretec.crypto.jca.ext.
 */
public final class Priretec extends Provider
{
    /**
     * Service name of the SecureRandom registered as DefaultRandom below.
     */
    public static final String DEFAULT_RANDOM = "DefaultRandom";
    private static final long serialVersionUID = 73851982852417859L;
    private static final String PROVIDER_INFO = "Priretec provider";
    private static final String PROVIDER_NAME = "Priretec";	
    private static final double VERSION = 1.02D;

    public Priretec()
    {
        super(PROVIDER_NAME, VERSION, PROVIDER_INFO);
        // The privileged action runs at once, so every entry is in place when the constructor
        // returns.
        AccessController.doPrivileged(new RegisterAction());
    }

    @SuppressWarnings("unchecked")
    final class RegisterAction implements PrivilegedAction {

        public Object run() {
            put("FileCipher.None", "com.priretec.crypto.jca.provider.Priretec.NoneFileCipher");
            put("FileCipher.CryptoZip", "com.priretec.crypto.jca.provider.Priretec.DiffieHellmanFileCipher");
            put("KeyFactory.PriretecSignKF", "com.priretec.crypto.jca.provider.Priretec.PriretecSignKeyFactory");
            put("KeyFactory.PriretecCipherKF", "com.priretec.crypto.jca.provider.Priretec.PriretecCipherKeyFactory");
            put("KeyStore.PriretecSignKS", "com.priretec.crypto.jca.provider.Priretec.PriretecSignKeyStore");
            put("KeyStore.PriretecCipherKS", "com.priretec.crypto.jca.provider.Priretec.PriretecCipherKeyStore");
            put("KeyStore.ExtSignKS", "com.priretec.crypto.jca.provider.Priretec.ExtendedPriretecSignKeyStore");
            put("KeyStore.ExtCipherKS", "com.priretec.crypto.jca.provider.Priretec.ExtendedPriretecCipherKeyStore");
            put("KeyStore.PriretecTrustedKS", "com.priretec.crypto.jca.provider.Priretec.PriretecTrustedKeyStore");
            // IntelRandom and its ImplementedIn attribute are registered only when
            // IntelRandom.isAvailable is true, so elsewhere a request for that name finds no
            // service.
            if(IntelRandom.isAvailable())
            {
              put("SecureRandom.IntelRandom", "com.priretec.crypto.jca.provider.Priretec.IntelRandom");
              // A "Name ImplementedIn" key is the JCA attribute form, readable through the
              // matching Provider.Service.
              put("SecureRandom.IntelRandom ImplementedIn", "Hardware");
            }
            // When set, the MouseRandomImpl security property replaces the default class name;
            // only null counts as unset, so an empty value is registered as it is.
            String s = Security.getProperty("MouseRandomImpl");
            put("SecureRandom.MouseRandom", s == null ? "com.priretec.ui.awt.MouseRandom" : s);
            put("SecureRandom.MouseRandom ImplementedIn", "Software");
            put("SecureRandom.DefaultRandom", "com.priretec.crypto.jca.provider.Priretec.DefaultRandom");

            // certificate validators
            put("CertificateValidator.PriretecSignKS", "com.priretec.crypto.jca.provider.Priretec.PriretecCertificateValidator");
            // Sign and trusted store types use PriretecCertificateValidator, while cipher store
            // types use the generic DefaultCertificateValidator.
            put("CertificateValidator.PriretecCipherKS", "com.priretec.crypto.jca.ext.DefaultCertificateValidator");
            put("CertificateValidator.ExtSignKS", "com.priretec.crypto.jca.provider.Priretec.PriretecCertificateValidator");
            put("CertificateValidator.ExtCipherKS", "com.priretec.crypto.jca.ext.DefaultCertificateValidator");
            put("CertificateValidator.PriretecTrustedKS", "com.priretec.crypto.jca.provider.Priretec.PriretecCertificateValidator");

            // certificate views
            put("CertificateView.PriretecSignKS", "com.priretec.crypto.jca.provider.Priretec.PriretecCertificateView");
            // The views follow the validators: PriretecCertificateView for sign and trusted types,
            // DefaultCertificateView for cipher types.
            put("CertificateView.PriretecCipherKS", "com.priretec.crypto.jca.ext.DefaultCertificateView");
            put("CertificateView.ExtSignKS", "com.priretec.crypto.jca.provider.Priretec.PriretecCertificateView");
            put("CertificateView.ExtCipherKS", "com.priretec.crypto.jca.ext.DefaultCertificateView");
            put("CertificateView.PriretecTrustedKS", "com.priretec.crypto.jca.provider.Priretec.PriretecCertificateView");
 
            // PrivilegedAction requires a return value, but none is used.
            return null;
        }
        RegisterAction() {
        }
    }


}
