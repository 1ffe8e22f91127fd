/*
 * JNI bindings into the native "vipnet" library. Every method is native, so System.loadLibrary
 * must run before any call, as VipNetUtils.initCrypt does.
 */
package ru.priretec.services.vipnet;

public class util {

    public static native boolean initCrypt(String configPath);

    public static native void termCrypt();

    public static native byte[] getCurrentCertificate();

    public static native boolean ViewEncodedCertificateFromFile(String fileName);

    public static native boolean ViewEncodedCertificateFromBuffer(byte[] cert);

    public static native boolean VerifyCertificateFromFile(String fileName);

    public static native boolean VerifyCertificateFromBuffer(byte[] cert);

}
