/*
 * Edits one SignKey in a modal OK/Cancel dialog built from a bean property panel. When they can be
 * built, it also shows a fingerprint panel for the public key and a certificate file panel. On OK,
 * the panel values are written into the key, checked by checkAttributes and saved, and a
 * SignKeysChangeEvent is sent through StateFlags. If the check or the save fails, a message is
 * shown, the panel values and the key-info snapshot taken at construction are restored, and the
 * dialog stays open. Whether the key is new is decided once, in init, by the absence of a sign
 * algorithm, and only new keys get the duplicate check.
 */
package com.priretec.courier.admin.sign;

import com.priretec.beans.BeanPropertyPanel;
import com.priretec.courier.admin.BadParameterException;
import com.priretec.courier.admin.CertFileNamePanel;
import com.priretec.courier.admin.KeyFingerPrintsPanel;
import com.priretec.courier.admin.StateFlags;
import com.priretec.courier.admin.event.SignKeysChangeEvent;
import com.priretec.courier.crypto.CertificateCenterVerifer;
import com.priretec.courier.crypto.CryptoKeyInfo;
import com.priretec.courier.doc.sign.SignKey;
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

import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * <p>Этот класс необходим для редактирования свойств ключа подписи </p>
 */
public class SignKeyPropertyDlg extends OKCancelDlg {
    static final String TITLE = "Свойства ключа подписи ";
    private SignKey key;

    /**
     * Copy of the key info taken when the dialog opens. Each rollback hands the key a fresh clone,
     * so the snapshot itself is never given to the key and stays usable for later attempts.
     */
    private CryptoKeyInfo safeInfo;


    /** Панель для отображения и изменения значений полей ключа подписи */
    private BeanPropertyPanel attribPanel;
    //Флаг добавления ключа
    private boolean isNew;

    public SignKeyPropertyDlg(Dialog parent, SignKey key) throws Exception {
        super(parent, TITLE + key.getName());
        this.key = key;
        // Taken before init builds the property panel, so the snapshot reflects the key before any
        // edit.
        safeInfo = (CryptoKeyInfo)key.getInfo().clone();
        init();
        pack();
        setLocationRelativeTo(parent);
    }

    public SignKeyPropertyDlg(Frame parent, SignKey key) throws Exception {
        super(parent, TITLE + key.getName());
        this.key = key;
        safeInfo = (CryptoKeyInfo)key.getInfo().clone();
        init();
        pack();
        setLocationRelativeTo(parent);
    }

    private void init() throws Exception {
        // Decided before the panel can change the algorithm, so later edits to the algorithm do
        // not affect this flag.
        isNew = key.getSignAlgorithm() == null;
        Container cnt = getContentPane();
        cnt.add(createAttribPanel(), BorderLayout.CENTER);
        cnt.add(createButtonPanel(), BorderLayout.SOUTH);
    }

    private javax.swing.JComponent createAttribPanel() throws Exception {
        JPanel p =  new JPanel(new BorderLayout());
        KeyFingerPrintsPanel fingerPrints = null;
        try {
            // Either extra panel is simply left out when building it throws, since both exceptions
            // are swallowed.
            fingerPrints = new KeyFingerPrintsPanel(key.getPublicKey().getEncoded());
        } catch (Exception de) {
        }
        CertFileNamePanel certificate = null;
        try {
            certificate = new CertFileNamePanel(key);
        } catch (Exception de) {
        }
        attribPanel = new BeanPropertyPanel(key);
        JPanel info = new JPanel();
        info.setLayout(new BoxLayout(info, BoxLayout.Y_AXIS));
        info.add(attribPanel);
        p.add(info, BorderLayout.SOUTH);
        //Размещаем информацию о сертификате и хеш-сумму
        if (fingerPrints != null) {
            info.add(fingerPrints);
        }
        if (certificate != null) {
            info.add(certificate);
        }
        return info;
    }


    /**
     * Status 1 means OK; any other status closes the dialog without touching the key.
     */
    protected void close(int retStatus) {
        boolean result = true;
        if (retStatus == 1) {
            try {
                // If writing the panel values into the key throws, the outer handler reports it
                // and keeps the dialog open without the rollback done below.
                attribPanel.applyChanges(key);
                try {
                    checkAttributes();
                    key.save();
                    StateFlags.getInstance().dataStructureChanged(new
                            SignKeysChangeEvent(key));
                } catch (BadParameterException ex) { //ловим некорректный ввод
                    // A validation error shows only its message text. Then the panel values are
                    // rolled back and the key's info is replaced by a clone of the snapshot.
                    JOptionPane.showMessageDialog(this, ex.getMessage(),
                                                  "Ошибка",
                                                  JOptionPane.ERROR_MESSAGE);
                    result = false;
                    //возвращаем старые значения
                    this.attribPanel.rollbackChanges(key);
                    key.setInfo((CryptoKeyInfo) safeInfo.clone());
                } catch (Exception ex) {
                    // Any other failure, from a database lookup or from save, gets the full error
                    // dialog and the same rollback.
                    MsgBox.showErrorMessage(this, "Ошибка при сохранении", ex);
                    result = false;
                    this.attribPanel.rollbackChanges(key);
                    key.setInfo((CryptoKeyInfo) safeInfo.clone());
                }
            } catch (Exception ex) {
                MsgBox.showErrorMessage(this, "Ошибка при сохранении", ex);
            result = false;
        }
        }
        // The dialog closes only after a successful save or for a non-OK status.
        if (result) {
            super.close(retStatus);
        }
    }


    /**
     * Проверка значений полей на нулевые значения
     * @throws BadParameterException исключение несоответствия значения полей
     * @throws Exception исключение отсутствуя объекта в базе данных
     */
    private void checkAttributes() throws Exception {

        // Checks run in a fixed order and stop at the first problem, so the user sees one message
        // per attempt.
        if (key.getSignAlgorithm() == null) {
            throw new BadParameterException("Необходимо указать Алгоритм подписи!");
        }
        if (key.getName() == null || key.getName().length() == 0) {
            throw new BadParameterException("Необходимо указать Наименование!");
        }
        if (key.getPublicKeyRef() == null || key.getPublicKeyRef().length() == 0)  {
            throw new BadParameterException("Необходимо указать Открытый ключ!");
        }
        if (isNew) {
            try {
                // Looks up a stored key with the same public key reference, algorithm name and
                // provider. Finding one is an error; EDBObjectNotFound means there is no match and
                // lets validation continue.
                SignKey.getSignKeyByPublicKey(key.getPublicKeyRef(),
                        key.getSignAlgorithm().getAlgName(),
                        key.getSignAlgorithm().getProvider());
                throw new BadParameterException("Добавление невозможно.\n"+ "Такой ключ уже существует.");
            } catch (EDBObjectNotFound ok) {
            }
        }
        //Проверим начало срока действия для сертификата
        if (!checkDate(key.getInfo().getBeginDate())) {
            throw new BadParameterException("Неверная дата начала действия сертификата.");
        }
        //Проверим окончание срока действия для сертификата
        if (!checkDate(key.getInfo().getEndDate())) {
            throw new BadParameterException("Неверная дата окончания действия сертификата.");
        }
        //Проверим, что дата окончания действия не раньше даты начала действия
        if (key.getInfo().getEndDate() != null &&
                key.getInfo().getBeginDate() != null &&
                key.getInfo().getEndDate().before(key.getInfo().getBeginDate())) {
            throw new BadParameterException("Дата начала действия позднее даты окончания.");
        }
        //Проверим блокировку
        if ((key.getInfo().isLocked() && key.getInfo().getLockedDate() == null ) ||
                !checkDate(key.getInfo().getLockedDate())) {
            throw new BadParameterException("Неверная дата блокировки.");
        }
        //если ключ введен не этой организацией, то надо выдать ошибку
        if (!CertificateCenterVerifer.instance().ensureMyOrganization(key)) {
            throw new BadParameterException("Неизвестная организация, выдавшая сертификат!");
        }
    }


    /**
     * Проверяет дату
     * @param date - дата для проверки
     * @return false - если дата ошибочна
     */
    private boolean checkDate(Date date) {
        // A null date is accepted. A date whose year is below 1800 is rejected, so 1799 gives
        // false and 1800 gives true; the year is read through a default Calendar.
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            if (date != null && calendar.get(calendar.YEAR) < 1800) {
                return false;
            }
        }
        return true;
    }

    private String getPart(String site){
        // For part "SignKeyDlg" this yields "SignKeyDlg.Attributes".
        return new StringBuffer(site).append(".Attributes").toString();
    }

    public void restoreState(Properties prop, String part) {
        // attribPanel exists only after init has run, so a state call made before that skips the
        // panel and handles only the dialog itself.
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
