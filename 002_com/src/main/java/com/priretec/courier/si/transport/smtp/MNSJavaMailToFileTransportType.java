/*
 * Transport type that returns a new MNSJavaMailToFileTransport on each getTransport call and takes
 * its default context from such a fresh transport.
 */
package com.priretec.courier.si.transport.smtp;

import com.priretec.courier.pd.transport.TransportType;

/**
 * Тип транспорта обмена с налоговым органом письмами-файлами (.eml) через точку обмена:
 * MNSJavaMailToFileTransport.
 */
public class MNSJavaMailToFileTransportType extends TransportType {

    public MNSJavaMailToFileTransportType() {
        super("EMail-файлы обмена с налоговым органом");
    }

    @Override
    public MNSJavaMailAccessContext190R getDefaultContext() {
        // Builds a throwaway transport only to get its default context.
        return getTransport().getDefaultContext();
    }

    @Override
    public String getSystemName() {
        return "MNSJavaMailToFile";
    }

    @Override
    public MNSJavaMailToFileTransport getTransport() {
        return new MNSJavaMailToFileTransport();
    }
}
