/*
 * Keeps a native crypto library behind a static success flag. initVipNet repeatedly loads the
 * "vipnet" library and calls util.initCrypt until that succeeds, letting the user retry or exit
 * the JVM, and then registers a shutdown hook that terminates the library. The view, verify and
 * user-certificate methods check the flag first and refuse with a message, false or null when
 * initialisation has not succeeded. The config property dev.novipnet skips the whole setup.
 */
package ru.priretec.services.vipnet;

import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.util.ConfigFactory;

import java.awt.Component;
import java.awt.Label;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

public class VipNetUtils {
    /**
     * Set only by initCrypt; read by every other method and by the shutdown hook.
     */
    private static boolean initVipNet = false;

    public static void initVipNet(Component parentComponent) throws Exception {
    	// With dev.novipnet true the method returns with the flag still false and no hook added,
    	// so later calls behave as if uninitialised.
    	if (ConfigFactory.getDefaultConfig().getProperty("dev.novipnet", false)) return ;

        while (!isInitVipNet()) {
            initCrypt();
            if (!initVipNet) {
                Object[] options = { "Повторить вход", "Завершить работу" };
                // Option 0 ("retry") loops back to initCrypt. Any other result, including -1 when
                // the dialog is closed, calls System.exit(0).
                if (JOptionPane.showOptionDialog(parentComponent, new Label(
                        "Без инициализации криптобиблиотеки работа в системе НЕВОЗМОЖНА."),
                        "Вход в систему", JOptionPane.DEFAULT_OPTION,
                        JOptionPane.WARNING_MESSAGE, null, options, options[0]) == 0)
                    continue;
                else
                    System.exit(0);
            } else
                break;
        }
        // Reached only after a successful initCrypt, so the hook has a live library to terminate.
        Runtime.getRuntime().addShutdownHook(new ShutdownHook());
    }

    private static void initCrypt() throws Exception {
        // The library is loaded before util.initCrypt so that native method can be bound; an empty
        // config path is passed.
        System.loadLibrary("vipnet");
        initVipNet = util.initCrypt("");
    }

    public static boolean isInitVipNet() {
        return initVipNet;
    }

    public static void showCertFromVipNet(X509Certificate certX509)
            throws Exception {
        showCertFromVipNet(certX509.getEncoded());
    }

    public static void showCertFromVipNet(byte[] bytes) throws Exception {
        if (!isInitVipNet()) {
            JOptionPane.showMessageDialog(null,
                    "Просмотр невозможен. Криптобиблиотека не была проинициализирована.",
                    "Просмотр сертификата", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        util.ViewEncodedCertificateFromBuffer(bytes);
    }

    public static boolean verifyCertFromVipNet(X509Certificate certX509)
            throws Exception {
        // Checking the flag here returns false silently, without the dialog the byte[] overload
        // would show.
        if (isInitVipNet()
                && verifyCertFromVipNet(certX509.getEncoded()))
            return true;
        return false;
    }

    public static boolean verifyCertFromVipNet(byte[] bytes) {
        if (!isInitVipNet()) {
            JOptionPane.showMessageDialog(null,
                    "Проверка невозможна. Криптобиблиотека не была проинициализирована.",
                    "Проверка сертификата", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return util.VerifyCertificateFromBuffer(bytes);
    }

    /**
     * Returns null both when the library is uninitialised and when the native side reports no
     * current certificate; otherwise it decodes the returned bytes as an X.509 certificate.
     */
    public static X509Certificate getUserCert() throws Exception {
        if (!isInitVipNet())
            return null;
        CertificateFactory cf = CertificateFactory.getInstance("X509");

        byte[] byte_cert = util.getCurrentCertificate();
        if (byte_cert == null)
            return null;

        return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(
                byte_cert));
    }

    /**
     * Looks for the current user certificate among the Windows "MY" store entries by JCA equality
     * and copies the first match into the file store cert.sst. It returns false when nothing
     * matches, which includes a null user certificate.
     */
    private static boolean addCertToStore() throws Exception {
        X509Certificate x509UserCert = getUserCert();

        MSCertificateStore msStore = MSCertificateStore.openFileStore(null, new File("cert.sst"),
                false, false);

        // Opens the "MY" system certificate store.
        MSCertificateStore msStoreMY = MSCertificateStore
                .openSystemStore(null, "MY");

        List certs = msStoreMY.getCertificateList();
        for (Iterator iterator = certs.iterator(); iterator.hasNext();) {
            MSCertificate msCertificate = (MSCertificate) iterator.next();
            if (msCertificate.getJCACertificate().equals(x509UserCert)) {
                msStore.addOrReplaceCertificate(msCertificate);
                msStore.close();
                return true;
            }
        }
        return false;
    }

    private static class ShutdownHook extends Thread {
        public void run() {
            // Guarded so termCrypt runs only when initialisation succeeded.
            if (isInitVipNet())
                util.termCrypt();
        }
    }

}
