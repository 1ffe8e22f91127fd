/*
 * Describes the legacy bank file-exchange transport kind, registered under the system name
 * "FileBankLegacy". Each getTransport and getDefaultContext call returns a new object. No password
 * is needed, and isCanBeDUNed returns false.
 */
package com.priretec.courier.si.transport.file;

import com.priretec.courier.pd.transport.TransportType;

public class FileBankLegacyTransportType extends TransportType {

    public static final String FILE_BANK_LEGACY_TYPE = "FileBankLegacy"; //system name

    public FileBankLegacyTransportType() {
        super("Файловый обмен с CDM");
    }

    public String getSystemName() {
        return FILE_BANK_LEGACY_TYPE;
    }

    public FileBankLegacyTransport getTransport() {
        return new FileBankLegacyTransport();
    }

    public boolean isCanBeDUNed() {
        return false;
    }

    public boolean isPasswordNeeded() {
        return false;
    }

    public FileBankLegacyAccessContext getDefaultContext() {
        return new FileBankLegacyAccessContext();
    }

}
