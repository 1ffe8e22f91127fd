/*
 * Makes a self-signed certificate and shows it with CertificateView on a separate thread, because
 * view returns only once its dialog is hidden. The test polls the open windows for a dialog titled
 * Сертификат, finds its first JTable, and checks that the value column holds the subject and the
 * serial number. It then hides the dialog and expects view to return true within ten seconds.
 */
package com.priretec.crypto;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priretec.crypto.jca.ext.CertificateView;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class CertificateViewTest {

    @Test
    void certificateViewShowsTheCertificateFields() throws Exception {
        CryptoTestSupport.start();
        X509Certificate certificate = CryptoTestSupport.selfSigned("CN=Иванов, O=Test", CryptoTestSupport.keyPair("DSA", 1024));

        CertificateView view = CertificateView.getInstance("ExtCipherKS");
        // The FutureTask carries view's Boolean result back to the test thread.
        FutureTask<Boolean> shown = new FutureTask<Boolean>(() -> view.view(certificate));
        new Thread(shown).start();

        JDialog dialog = waitForDialog("Сертификат");
        JTable table = findTable(dialog);
        assertNotNull(table);
        List<String> values = new ArrayList<String>();
        // Column 1 holds the field values; column 0 is not checked.
        for (int row = 0; row < table.getRowCount(); row++) {
            values.add(String.valueOf(table.getValueAt(row, 1)));
        }
        assertTrue(values.contains(certificate.getSubjectDN().toString()), values.toString());
        // The serial number is shown in upper-case hex, so a serial of 255 appears as FF.
        assertTrue(values.contains(certificate.getSerialNumber().toString(16).toUpperCase()), values.toString());

        // The dialog is hidden on the event dispatch thread, which lets view return.
        SwingUtilities.invokeAndWait(() -> dialog.setVisible(false));
        assertTrue(shown.get(10, TimeUnit.SECONDS));
    }

    private static JDialog waitForDialog(String title) throws InterruptedException {
        // 200 tries, 50 ms apart, give the dialog about ten seconds to appear.
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
                    return (JDialog) window;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Нет окна " + title);
    }

    private static JTable findTable(Container container) {
        // The search is depth first and returns the first table it finds, or null when the
        // container holds none.
        for (Component component : container.getComponents()) {
            if (component instanceof JTable) {
                return (JTable) component;
            }
            if (component instanceof Container) {
                JTable table = findTable((Container) component);
                if (table != null) {
                    return table;
                }
            }
        }
        return null;
    }
}
