/*
 * Holder pairing a system-name value with a query reference, set once through the public
 * two-argument constructor; the no-argument constructor is private.
 */
package com.priretec.courier.action.docedit.proc.newclient;

class KeysRandSetter {

    private String strSysNameValue = "";
    private String qref            = "";

    private KeysRandSetter(){}

    public KeysRandSetter(String strSysNameValue, String qref) {
        this.strSysNameValue   = strSysNameValue;
        this.qref              = qref;
    }

    public String getStrSysNameValue() {
        return strSysNameValue;
    }

    public String getQref() {
        return qref;
    }
}
