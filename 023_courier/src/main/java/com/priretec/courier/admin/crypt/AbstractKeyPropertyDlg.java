/*
 * Abstract modal dialog that edits a crypto key's attributes through a bean property panel. For
 * stored keys whose algorithm needs key material, it also shows public key fingerprints,
 * certificate owner and issuer details and a certificate file panel. Construction snapshots the
 * key info, builds the panels and reads the certificate that the fingerprint and info panels
 * depend on. Pressing OK copies the panel values into the key, validates them, saves the key
 * through the session's core manager and notifies subclasses; on any failure the key info is
 * restored and the dialog stays open. Subclasses supply the title, the empty-algorithm message and
 * the duplicate-key check.
 */
package com.priretec.courier.admin.crypt;

import com.priretec.beans.BeanPropertyPanel;
import com.priretec.courier.admin.BadParameterException;
import com.priretec.courier.admin.CertFileNamePanel;
import com.priretec.courier.app.Session;
import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.crypto.CertificateCenterVerifer;
import com.priretec.courier.crypto.CryptoKeyInfo;
import com.priretec.courier.crypto.KeyManager;
import com.priretec.crypto.jca.ext.CertificateView;
import com.priretec.crypto.util.FingerPrints;
import com.priretec.crypto.util.x509.X509DNReader;
import com.priretec.crypto.util.x509.X509Type;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Dialog for editing the properties of a key.
 */
public abstract class AbstractKeyPropertyDlg<K extends AbstractKey<?>> extends OKCancelDlg {

    private static final long serialVersionUID = 5644528951205534122L;

    /**
     * Earliest accepted year for the begin, end and lock dates; checkDate rejects a date in 1799
     * and accepts one in 1800.
     */
    private static final int YEAR_BEGIN = 1800;

    protected K key;
    /**
     * Deep copy of the key info taken before any edit, used to restore the key after a failed
     * save.
     */
    private CryptoKeyInfo safeInfo;
    protected BeanPropertyPanel attribPanel;

    /**
     * True when the key had no algorithm at construction, which is how an unsaved key is
     * recognised here.
     */
    private boolean isNew;
    protected KeyManager keyManager;

    private Certificate certificate;

    protected AbstractKeyPropertyDlg(Window parent, String title, String helpID, HelpBroker hb, K key) throws Exception {
        super(parent, title, helpID, hb);

        this.key = key;
        // The clone must be taken before the panel can change the info, otherwise a rollback would
        // restore edited values.
        safeInfo = (CryptoKeyInfo) key.getInfo().clone();
        isNew = key.getAlgorithm() == null;

        if (isNew) {
            // A new key gets a default name and empty key references so the property panel starts
            // with non-null text values.
            this.key.setName("Новый ключ");
            this.key.setPublicKeyRef("");
            this.key.setPrivateKeyRef("");
        }

        // The key manager must exist before createAttribPanel runs, because addPaneles uses it to
        // read the public key and certificate.
        keyManager = new KeyManager();
        setTitle(getAdvancedTitle());
        Container cnt = getContentPane();
        cnt.setLayout(new java.awt.BorderLayout());
        cnt.add(createAttribPanel(), "Center");
        cnt.add(createButtonPanel(), "South");
        pack();
        setLocationRelativeTo(parent);
    }

    public void setEditable(boolean editable) {
        attribPanel.setEditable(editable);
        // A non-zero database id marks a stored key, whose algorithm stays locked even when
        // everything else is made editable.
        if (editable && key.getDBID() != 0) {
            // the algorithm of an already stored key cannot be changed
            attribPanel.setEditable("algorithm", false);
        }
    }

    protected JComponent createAttribPanel() throws Exception {
        JPanel result = new JPanel();
        result.setLayout(new GridBagLayout());
        addPaneles(result);
        return result;
    }

    protected void addPaneles(JPanel panel) throws Exception {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weighty = 2;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.BOTH;
        // REMAINDER width places each added panel on its own row, and the same constraints object
        // is reused for all of them.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        addPanel(panel, addAttribPanel(), gbc);

        // The extra panels are built only for stored keys whose algorithm needs keys; a new key
        // has nothing to read yet.
        if (!isNew && key.getAlgorithm().isKeysNeeded()) {
            PublicKey publicKey = keyManager.getNotCheckedPublicKey(key);
            // The certificate field must be filled before the fingerprint and info panels are
            // built, since both read it.
            certificate = keyManager.extractCertificate(key);

            addPanel(panel, getFingerPrintPanel(publicKey), gbc);
            addPanel(panel, getCertInfoPanel(), gbc);
            addPanel(panel, getCertFileNamePanel(publicKey), gbc);
        }
    }

    private JPanel addAttribPanel() throws Exception {
        attribPanel = new BeanPropertyPanel(key);
        // Registering the panel lets the dialog's stateable holder save and restore the panel
        // state under this suffix.
        stateableHolder.registryStateable(attribPanel, ".Attributes");
        if (!isNew) {
            attribPanel.setEditable("algorithm", false);
            attribPanel.setEditable("publicKeyRef", false);
        }

        return attribPanel;
    }

    protected void addPanel(JPanel panelOwner, JPanel panelChild, GridBagConstraints gbc) {
        // Builders return null when they have nothing to show, so a null child simply leaves no
        // row.
        if (panelChild != null) {
            gbc.insets = new java.awt.Insets(5, 2, 0, 2);
            panelOwner.add(panelChild, gbc);
        }
    }

    private JPanel getCertFileNamePanel(PublicKey publicKey) {
        JPanel result = null;

        if (publicKey != null) {
            try {
                // If the certificate file panel cannot be built, no such panel is added.
                result = new CertFileNamePanel<>(key, publicKey);
            } catch (SecurityException e) {
            } catch (NoSuchMethodException e) {
            }
        }
        return result;
    }

    private JPanel getCertInfoPanel() {
        JPanel result = null;

        try {
            // Only X509 certificates are shown; any other certificate type, a null certificate or
            // an exception while reading it leaves the panel out.
            if (certificate != null && certificate instanceof X509Certificate) {
                X509DNReader reader = new X509DNReader();
                X509Certificate cert = (X509Certificate) certificate;
                StringBuilder buf = new StringBuilder();
                // Organization and title come from the subject DN, while the issuer's organization
                // is read from the certificate itself.
                String subjectDN = cert.getSubjectDN().getName();

                buf.append("<html><table width=\"100%\">");
                appendHeader(buf, "Владелец ключа");
                appendInfo(buf, "Организация", reader.getDNValue(subjectDN, X509Type.O));
                appendInfo(buf, "Должность", reader.getDNValue(subjectDN, X509Type.T));
                appendHeader(buf, "Центр сертификации");
                appendInfo(buf, "Организация", reader.getIssuerValue(cert, X509Type.O));
                buf.append("</table>");

                result = new JPanel(new BorderLayout());
                result.setBorder(BorderFactory.createTitledBorder(""));
                result.add(new JLabel(buf.toString()), BorderLayout.CENTER);
            }
        } catch (Exception e) {
        }

        return result;
    }

    private JPanel getFingerPrintPanel(PublicKey publicKey) {
        JPanel result = null;
        byte[] encodedKey;

        // Both a key and its encoded form are needed; a key with no encoding gets no fingerprint
        // panel.
        if (publicKey != null && ((encodedKey = publicKey.getEncoded()) != null)) {
            try {
                GridBagConstraints cnst = new GridBagConstraints();

                cnst.fill = GridBagConstraints.HORIZONTAL;
                cnst.insets = new Insets(5, 2, 5, 2);
                cnst.weightx = 1;
                cnst.gridx = 0;

                result = new JPanel();
                result.setLayout(new GridBagLayout());
                result.setBorder(BorderFactory.createTitledBorder("Отпечаток открытого ключа"));

                // The first label lands in row 0; the SHA1 label follows in the next row because
                // gridy is set to RELATIVE.
                FingerPrints fp = new FingerPrints("MD5", encodedKey);
                JLabel label = new JLabel("Отпечаток MD5:  " + fp.toHexString());
                result.add(label, cnst);

                cnst.fill = GridBagConstraints.HORIZONTAL;
                cnst.gridy = GridBagConstraints.RELATIVE;
                fp = new FingerPrints("SHA1", encodedKey);
                label = new JLabel("Отпечаток SHA1: " + fp.toHexString());
                result.add(label, cnst);

                if (certificate != null) {
                    // The view button appears only when a certificate was found and a viewer
                    // exists for the algorithm's public key store.
                    CertificateView certificateView = CertificateView.getInstance(key.getAlgorithm().getPublicKS());

                    if (certificateView != null) {
                        cnst.fill = GridBagConstraints.NONE;
                        cnst.ipady = 0;
                        cnst.weighty = 1;
                        // Row 2 is the row after the two fingerprint labels; the button sits
                        // right-aligned there without stretching.
                        cnst.gridy = 2;

                        JButton b = new JButton("Просмотр");
                        b.addActionListener(new ViewButtonListener<K>(this, keyManager, key, certificateView));
                        b.setToolTipText("Просмотр сертификата в системном окне отображения сертификатов");

                        cnst.anchor = GridBagConstraints.EAST;
                        result.add(b, cnst);
                    }
                }
            } catch (Exception e) {
            }

        }
        return result;
    }

    private void appendHeader(StringBuilder buf, String title) {
        // The header spans three columns to match the spacer, title and value cells that
        // appendInfo writes.
        buf.append("<tr><th colspan=\"3\" align=\"left\">").append(title).append("</th></tr>");
    }

    private void appendInfo(StringBuilder buf, String title, String value) {
        // Null or empty values produce no row, so a certificate without a title attribute simply
        // omits that line.
        if (value != null && !value.isEmpty()) {
            buf.append("<tr><td width=5%>&nbsp;&nbsp;</td><th width=20% align=\"left\">").append(title)
                    .append(":&nbsp;&nbsp;</th><td width=* align=\"left\">").append(value).append("</td></tr>");
        }
    }

    protected abstract String getAdvancedTitle();

    protected abstract String getEmptyAlgorithmMessage();

    /**
     * Checks whether the key already exists in the database.
     */
    protected abstract void checkKeyExist() throws SQLException, BadParameterException;

    /**
     * generic close policy; checks if the user entered ok or cancel; ok runs checkAttributes and saves the key
     */
    @Override
    protected void close(int retStatus) {
        boolean result = true;
        // Any other status closes without saving.
        if (retStatus == RET_OK) {
            try {
                // If applying the panel values fails, the outer catch reports it without rolling
                // back, since no save was attempted.
                attribPanel.applyChanges(key);
                try {
                    // Validation runs before the save, so a key that fails checkAttributes is
                    // never written.
                    checkAttributes();
                    Session.getCoreManager().save(key);
                    fireKeySaved();
                } catch (BadParameterException e) {
                    JOptionPane.showMessageDialog(this, e.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                    result = false;
                    // After a validation error the panel and key are reverted, and a fresh clone
                    // is installed so the snapshot stays untouched for the next attempt.
                    attribPanel.rollbackChanges(key);
                    key.setInfo((CryptoKeyInfo) safeInfo.clone());
                } catch (Exception e) {
                    MsgBox.showErrorMessage(this, "Ошибка при сохранении", e);
                    result = false;
                    attribPanel.rollbackChanges(key);
                    key.setInfo((CryptoKeyInfo) safeInfo.clone());
                }
            } catch (Exception e) {
                MsgBox.showErrorMessage(this, "Ошибка при сохранении", e);
                result = false;
            }
        }

        // The dialog closes only on a successful save or on a non-OK status; after an error the
        // user can correct and retry.
        if (result) {
            super.close(retStatus);
        }
    }

    /**
     * Hook called after a successful save; does nothing unless a subclass overrides it.
     */
    protected void fireKeySaved() {
    }

    /**
     * Validates the entered key attributes.
     */
    private void checkAttributes() throws Exception {
        // Checks run in order and stop at the first failure, so only one message is shown at a
        // time.
        if (key.getAlgorithm() == null) {
            throw new BadParameterException(getEmptyAlgorithmMessage());
        }

        if (key.getName() == null || key.getName().length() == 0) {
            throw new BadParameterException("Необходимо указать Наименование!");
        }

        if (key.getAlgorithm().isKeysNeeded()) {
            if (key.getPublicKeyRef() == null || key.getPublicKeyRef().length() == 0) {
                throw new BadParameterException("Необходимо указать Открытый ключ!");
            }

            // For a new key the certificate is read here from the entered reference, replacing any
            // earlier value, and must exist before the duplicate check runs.
            if (isNew) {
                certificate = keyManager.extractCertificate(key);

                if (certificate == null) {
                    throw new BadParameterException("Cертификат не найден!");
                }

                checkKeyExist();
            }
        }

        CryptoKeyInfo cryptoKeyInfo = key.getInfo();

        // A null date passes checkDate, so only dates with a year before YEAR_BEGIN are rejected.
        if (!checkDate(cryptoKeyInfo.getBeginDate())) {
            throw new BadParameterException("Неверная дата начала действия сертификата.");
        }

        if (!checkDate(key.getInfo().getEndDate())) {
            throw new BadParameterException("Неверная дата окончания действия сертификата.");
        }

        // Order is checked only when both dates are set; equal dates pass because before is
        // strict.
        if (cryptoKeyInfo.getEndDate() != null && cryptoKeyInfo.getBeginDate() != null
                && cryptoKeyInfo.getEndDate().before(key.getInfo().getBeginDate())) {
            throw new BadParameterException("Дата начала действия позднее даты окончания.");
        }

        // A locked key must carry a lock date, and any lock date, set or not, must pass the year
        // check.
        if ((cryptoKeyInfo.isLocked() && cryptoKeyInfo.getLockedDate() == null) ||
                !checkDate(key.getInfo().getLockedDate())) {
            throw new BadParameterException("Неверная дата блокировки.");
        }

        // Runs last, after the dates, and only for algorithms that need keys.
        if (key.getAlgorithm().isKeysNeeded() && !CertificateCenterVerifer.instance().ensureMyOrganization(key)) {
            throw new BadParameterException("Неизвестная организация, выдавшая сертификат!");
        }
    }

    /**
     * Returns true for null, otherwise compares the calendar year in the default time zone with
     * YEAR_BEGIN.
     */
    private boolean checkDate(Date date) {
        boolean result = true;

        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            result = calendar.get(Calendar.YEAR) >= YEAR_BEGIN;
        }

        return result;
    }
}
