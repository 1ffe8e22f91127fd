/*
 * Transport type for the mail-server variant: each getTransport call returns a new
 * MNSJavaMailTransportPriretecReport, and the default context is taken from a fresh one. Unlike
 * the file variant, isCanBeDUNed and isPasswordNeeded both return true.
 */
package com.priretec.courier.si.transport.smtp;

import com.priretec.courier.pd.transport.TransportType;

/**
 * Тип транспорта обмена с налоговым органом по почте (SMTP/POP3): MNSJavaMailTransportPriretecReport.
 */
public class MNSJavaMailTransportType extends TransportType {

    public MNSJavaMailTransportType() {
        super("EMail обмена с налоговым органом");
    }

    @Override
    public MNSJavaMailAccessContext190R getDefaultContext() {
        return getTransport().getDefaultContext();
    }

    @Override
    public String getSystemName() {
        return "MNSSMTPPriretecReport";
    }

    @Override
    public MNSJavaMailTransportPriretecReport getTransport() {
        return new MNSJavaMailTransportPriretecReport();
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
