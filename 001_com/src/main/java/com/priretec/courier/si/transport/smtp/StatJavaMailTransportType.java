/*
 * Declares the statistics-compatible e-mail transport type. Each request gets a new
 * StatJavaMailAccessContext as default settings and a new StatJavaMailTransport, and the type
 * reports true for isCanBeDUNed and isPasswordNeeded.
 */
package com.priretec.courier.si.transport.smtp;

import com.priretec.courier.pd.transport.TransportType;

public class StatJavaMailTransportType extends TransportType {

    public StatJavaMailTransportType() {
        super("EMail совместимый со Статистикой");
    }

    @Override
    public StatJavaMailAccessContext getDefaultContext() {
        return new StatJavaMailAccessContext();
    }

    @Override
    public String getSystemName() {
        // A fixed identifier, kept separate from the display label passed to super.
        return "StatJavaMailTransport";
    }

    @Override
    public StatJavaMailTransport getTransport() {
        return new StatJavaMailTransport();
    }

    @Override
    public boolean isCanBeDUNed() {
        return true;
    }

    @Override
    public boolean isPasswordNeeded() {
        return true;
    }
}
