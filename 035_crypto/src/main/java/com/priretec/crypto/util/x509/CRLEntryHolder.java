/*
 * Serializable value for one revoked-certificate entry: a serial number string, a reason code that
 * may be null, and a revocation date. Its text forms come from CRLReason and from a date pattern
 * shared by all instances.
 */
package com.priretec.crypto.util.x509;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CRLEntryHolder implements Serializable {


    /**
     * Static and mutable: setDatePattern changes the format for every holder, existing ones
     * included, from their next getDateFormated call on.
     */
    private static String DD_MM_YYYY = "dd.MM.yyyy HH:mm";

    private Integer reason;
    private String serialNumber;
    private Date date;

    public CRLEntryHolder(String serialNumber, Integer reason, Date date) {
        this.reason = reason;
        this.serialNumber = serialNumber;
        this.date = date;
    }

    public Integer getReason() {
        return reason;
    }

    /**
     * A null reason gives "", and a code outside CRLReason's table gives null.
     */
    public String getReasonAsString() {
        return CRLReason.getReasonString(reason);
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public Date getDate() {
        return date;
    }

    public String getDateFormated() {
        // Built per call, so each call uses the current pattern and no formatter is shared between
        // threads.
        SimpleDateFormat df = new SimpleDateFormat(DD_MM_YYYY);
        return df.format(date);
    }

    public static void setDatePattern(String fomat) {
        DD_MM_YYYY = fomat;
    }

    @Override
    public String toString() {
        return
                new StringBuffer()
                        .append("serialNumber = '")
                        .append(serialNumber)
                        .append('\'')
                        .append("\nreason = '")
                        .append(getReasonAsString())
                        .append('\'')
                        .append("\ndate = '")
                        .append(getDateFormated())
                        .append('\'')
                        .toString()
                ;
    }
}
