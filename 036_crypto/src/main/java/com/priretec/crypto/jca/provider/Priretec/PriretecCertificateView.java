/*
 * Shows a certificate by writing its encoding to a temporary .cer file and starting an external
 * command on that file's path.
 */
package com.priretec.crypto.jca.provider.Priretec;

import com.priretec.crypto.jca.ext.DefaultCertificateView;
import com.priretec.util.StreamPump;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.Security;
import java.security.cert.Certificate;

public class PriretecCertificateView extends DefaultCertificateView {

    public boolean view(Certificate cert) throws Exception {
        File certFile = File.createTempFile("tmpSunCertFile", ".cer");
        // The file is deleted only at JVM exit, so the started program can still read it after
        // this method returns.
        certFile.deleteOnExit();
        OutputStream os = new FileOutputStream(certFile);
        try {
            ByteArrayInputStream is = new ByteArrayInputStream(cert.getEncoded());
            try {
                StreamPump.pumpStreams(is, os);
            } finally {
                is.close();
            }
        } finally {
            os.close();
        }
        // A null or empty SUN.CertificateView.Command property falls back to a Windows RUNDLL32
        // command, and the path is appended after one space.
        String command = Security.getProperty("SUN.CertificateView.Command");
        if (command == null || command.length() == 0) {
            command = "RUNDLL32.EXE CRYPTEXT.DLL,CryptExtOpenCER";
        }
        Runtime.getRuntime().exec(command + " " + certFile.getAbsolutePath());
        // Returns true once the process has started, without waiting for it or checking its exit
        // status.
        return true;
    }
}
