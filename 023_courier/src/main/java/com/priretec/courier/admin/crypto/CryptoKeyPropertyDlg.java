/*
 * Shows a CryptoKey's bean properties, and the fingerprints of its public key when they can be
 * computed; on OK it writes the edits into the key, validates them and saves the key. The
 * constructor clones the key's info before any edit, and close puts that copy back when validation
 * or saving fails. isNew is fixed once in init, from whether the key had a crypto algorithm when
 * the dialog opened. Only for a new key does checkAttributes look for an existing key with the
 * same public key.
 */
package com.priretec.courier.admin.crypto;

import com.priretec.beans.BeanPropertyPanel;
import com.priretec.courier.admin.BadParameterException;
import com.priretec.courier.admin.KeyFingerPrintsPanel;
import com.priretec.courier.crypto.CertificateCenterVerifer;
import com.priretec.courier.crypto.CryptoKeyInfo;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.util.EDBObjectNotFound;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Edits a CryptoKey in place. When validation or the save fails, the key's fields and info are
 * restored, and the dialog stays open.
 */
public class CryptoKeyPropertyDlg extends OKCancelDlg {

    static final String TITLE = "Свойства ключа шифрования ";

    private CryptoKey key;
    private CryptoKeyInfo safeInfo;
    private BeanPropertyPanel attribPanel;
    private boolean isNew;

    public CryptoKeyPropertyDlg(Dialog owner, CryptoKey key) throws Exception {
        super(owner, TITLE + key.getName());
        this.key = key;
        // This is a clone rather than the live info object, so edits made through the panel cannot
        // change the restore copy.
        this.safeInfo = (CryptoKeyInfo) key.getInfo().clone();
        init();
        pack();
        setLocationRelativeTo(owner);
    }

    public CryptoKeyPropertyDlg(Frame owner, CryptoKey key) throws Exception {
        super(owner, TITLE + key.getName());
        this.key = key;
        this.safeInfo = (CryptoKeyInfo) key.getInfo().clone();
        init();
        pack();
        setLocationRelativeTo(owner);
    }

    private void init() throws Exception {
        // This is read before any edit, so a key whose algorithm is first chosen in this dialog
        // still counts as new.
        isNew = (key.getCryptoAlgorithm() == null);

        Container container = getContentPane();

        container.add(createAttribPanel(), BorderLayout.CENTER);
        container.add(createButtonPanel(), BorderLayout.SOUTH);
    }

    private JComponent createAttribPanel() throws Exception {
        JPanel panel = new JPanel(new BorderLayout());
        KeyFingerPrintsPanel fingerPrints = null;
        // If getting or encoding the public key fails, the fingerprint panel is simply left out;
        // the property panel is shown either way.
        try {
            fingerPrints = new KeyFingerPrintsPanel(key
                    .getPublicKey("".toCharArray()).getEncoded());
        } catch (Exception e) {
            ;
        }
        attribPanel = new BeanPropertyPanel(key);
        panel.add(attribPanel, BorderLayout.CENTER);
        if (fingerPrints != null)
            panel.add(fingerPrints, BorderLayout.SOUTH);

        return panel;
    }

    /**
     * Only an OK close applies and saves the edits; any other status closes straight away.
     */
    protected void close(int status) {
        boolean saveOK = true;

        if (status == RET_OK) {
            try {
                // The panel values go into the key first, because both checkAttributes and save
                // read from the key itself.
                attribPanel.applyChanges(key);
                try {
                    checkAttributes();
                    key.save();
                } catch (BadParameterException bpe) {
                    JOptionPane.showMessageDialog(this, bpe.getMessage(),
                            "Ошибка", JOptionPane.ERROR_MESSAGE);
                    saveOK = false;
                    attribPanel.rollbackChanges(key);
                    // Each restore sets a fresh clone, so safeInfo stays unchanged and can serve
                    // again if the next attempt also fails.
                    key.setInfo((CryptoKeyInfo) safeInfo.clone());
                } catch (Exception e) {
                    MsgBox.showErrorMessage(this, "Ошибка при сохранении", e);
                    saveOK = false;
                    attribPanel.rollbackChanges(key);
                    key.setInfo((CryptoKeyInfo) safeInfo.clone());
                }
            } catch (Exception e) {
                MsgBox.showErrorMessage(this, "Ошибка при сохранении", e);
                saveOK = false;
            }
        }

        if (saveOK)
            super.close(status);
    }

    /**
     * The checks run in a fixed order: required fields, the duplicate key, the dates, the lock
     * date, then the organization. The first failure throws a BadParameterException, whose message
     * close shows to the user.
     */
    private void checkAttributes() throws Exception {
        if (key.getCryptoAlgorithm() == null)
            throw new BadParameterException(
                    "Необходимо указать Алгоритм шифрования!");

        if (key.getName() == null || key.getName().length() == 0)
            throw new BadParameterException("Необходимо указать Наименование!");

        if (key.getPublicKeyRef() == null || key.getPublicKeyRef().length() == 0)
            throw new BadParameterException(
                    "Необходимо указать Открытый ключ!");

        // For a new key, an existing key with the same public key reference and an equal algorithm
        // blocks the add, while one with a different algorithm does not. EDBObjectNotFound means
        // no such key exists; any other lookup error reaches close as a save error.
        if (isNew) {
            try {
                CryptoKey oldKey = CryptoKey.getCryptoKeyByPublicKey(key
                        .getPublicKeyRef());
                if (oldKey.getCryptoAlgorithm().equals(
                        key.getCryptoAlgorithm())) {
                    throw new BadParameterException(
                            "Добавление невозможно.\nТакой ключ уже существует.");
                }
            } catch (EDBObjectNotFound e) {
                ;
            }
        }

        if (!checkDate(key.getInfo().getBeginDate())) {
            throw new BadParameterException(
                    "Неверная дата начала действия сертификата.");
        }

        if (!checkDate(key.getInfo().getEndDate())) {
            throw new BadParameterException(
                    "Неверная дата окончания действия сертификата.");
        }

        // If either date is missing, this order check is skipped; an end date even one day before
        // the begin date is rejected.
        if ((key.getInfo().getEndDate() != null)
                && (key.getInfo().getBeginDate() != null)
                && (key.getInfo().getEndDate().before(
                        key.getInfo().getBeginDate()))) {
            throw new BadParameterException(
                    "Дата начала действия позднее даты окончания.");
        }

        // Fails when the key is locked but has no lock date, or when the lock date has a year
        // before 1800; an unlocked key with no lock date passes.
        if (((key.getInfo().isLocked())
                && (key.getInfo().getLockedDate() == null) || (!checkDate(key
                .getInfo().getLockedDate())))) {
            throw new BadParameterException("Неверная дата блокировки.");
        }

        if (!CertificateCenterVerifer.instance().ensureMyOrganization(key) ){
            throw new BadParameterException("Неизвестная организация, выдавшая сертификат!");
        }

    }

    /**
     * Null counts as valid; otherwise the year in the default calendar must be at least 1800, so
     * 1799 is rejected and 1800 accepted.
     */
    private boolean checkDate(Date date) {
        if (date != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            if ((date != null) && (cal.get(Calendar.YEAR) < 1800))
                return false;
        }
        return true;
    }

    /**
     * Builds part + ".Attributes", so the property panel's state sits under the dialog's own
     * prefix.
     */
    private String getPart(String part) {
        return new StringBuffer(part).append(".Attributes").toString();
    }

    public void restoreState(Properties prop, String part) {
        if (attribPanel != null) {
            attribPanel.restoreState(prop, getPart(part));
        }
        super.restoreState(prop, part);
    }

    public void saveState(Properties prop, String part) {
        if (attribPanel != null) {
            attribPanel.saveState(prop, getPart(part));
        }
        super.saveState(prop, part);
    }

}
