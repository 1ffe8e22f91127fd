/*
 * JCA provider that registers this package's certificate validator under a service name. Building
 * the provider adds the entry in a privileged block.
 */
package com.priretec.courier.crypto;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;

/**
 * Провайдер "Priretec Courier JE provider", регистрирует валидаторы сертификатов.
 * 
 */
public class CourierCryptoProvider extends Provider {

    private static final long serialVersionUID = 73851982852417859L;
    
    private static final String PROVIDER_NAME = "PriretecCourier";
    private static final String PROVIDER_INFO = "Priretec Courier JE provider";
    private static final double VERSION = 1.0;
    
    public CourierCryptoProvider() {
        super(PROVIDER_NAME, VERSION, PROVIDER_INFO);
        // The registration runs in doPrivileged, so the put is done with this provider's own
        // permissions.
        AccessController.doPrivileged(new RegisterAction());
    }
    
    class RegisterAction implements PrivilegedAction<Object> {

        @Override
        public Object run() {
            // Maps the service CertificateValidator.CourierDBMS to the validator class name, so a
            // provider lookup by that name creates it.
            put("CertificateValidator.CourierDBMS", "com.priretec.courier.crypto.CourierCertificateValidator");
            return null;
        }
        
    }
    
}
