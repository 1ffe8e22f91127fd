/*
 * Shows a certificate as a read-only table of field name and value in a modal dialog. getFields
 * collects the rows: the main X.509 fields for an X509Certificate, the type for any other
 * certificate, then the public key algorithm and SHA1 fingerprint for all. Each value is read
 * through a small Field object handed to add, so a field that is null or throws drops only its own
 * row. Subclasses can override getFields to change the rows shown.
 */
package com.priretec.crypto.jca.ext;

import com.priretec.crypto.util.FingerPrints;

import java.awt.Dimension;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Base of the certificate views: shows the certificate's fields in a modal dialog and returns
 * true once the dialog is closed.
 */
public class DefaultCertificateView implements CertificateViewSpi {

    public boolean view(Certificate cert) throws Exception {
        // A null certificate fails at once rather than showing an empty dialog.
        if (cert == null) {
            throw new IllegalArgumentException("Сертификат не найден!"); //NOT_TRL
        }
        List<String[]> fields = getFields(cert);
        // Each row is a {name, value} pair, so the list becomes a String[n][2] with one row per
        // readable field.
        JTable table = new JTable(fields.toArray(new String[fields.size()][]), new String[] {"Поле", "Значение"});
        // Disabled so the cells cannot be edited or selected.
        table.setEnabled(false);
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(560, 220));
        JOptionPane pane = new JOptionPane(scroll, JOptionPane.PLAIN_MESSAGE);
        // createDialog gives a modal dialog with no owner; setVisible blocks until the user closes
        // it, and dispose then frees it.
        JDialog dialog = pane.createDialog(null, "Сертификат");
        dialog.setResizable(true);
        dialog.setVisible(true);
        dialog.dispose();
        // The result is true whenever the dialog was shown.
        return true;
    }

    protected List<String[]> getFields(Certificate cert) {
        List<String[]> result = new ArrayList<String[]>();
        if (cert instanceof X509Certificate) {
            X509Certificate x509 = (X509Certificate) cert;
            add(result, "Версия", new Field() { Object get() { return x509.getVersion(); } });
            // The serial number is shown in upper-case hex, e.g. 255 becomes "FF".
            add(result, "Серийный номер", new Field() { Object get() { return x509.getSerialNumber().toString(16).toUpperCase(); } });
            add(result, "Владелец", new Field() { Object get() { return x509.getSubjectDN(); } });
            add(result, "Издатель", new Field() { Object get() { return x509.getIssuerDN(); } });
            add(result, "Действителен с", new Field() { Object get() { return x509.getNotBefore(); } });
            add(result, "Действителен по", new Field() { Object get() { return x509.getNotAfter(); } });
            add(result, "Алгоритм подписи", new Field() { Object get() { return x509.getSigAlgName(); } });
        } else {
            add(result, "Тип", new Field() { Object get() { return cert.getType(); } });
        }
        // Null when the certificate has no public key, and add then omits the row.
        add(result, "Открытый ключ", new Field() { Object get() { PublicKey key = cert.getPublicKey(); return key == null ? null : key.getAlgorithm(); } });
        // SHA1 digest of the DER encoding, as space-separated hex pairs.
        add(result, "Отпечаток SHA1", new Field() { Object get() throws Exception { return new FingerPrints("SHA1", cert.getEncoded()).toHexString(); } });
        return result;
    }

    /**
     * A field the certificate cannot give (no value or an error) is left out.
     */
    private static void add(List<String[]> fields, String name, Field field) {
        try {
            Object value = field.get();
            if (value instanceof Date) {
                // Dates are shown in the default locale's date-time format.
                value = DateFormat.getDateTimeInstance().format((Date) value);
            }
            if (value != null) {
                fields.add(new String[] {name, value.toString()});
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Lets each value getter throw checked exceptions, which add swallows.
     */
    private abstract static class Field {
        abstract Object get() throws Exception;
    }
}
