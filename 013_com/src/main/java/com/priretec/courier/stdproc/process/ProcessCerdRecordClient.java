/*
 * Installs certificates sent in a registration-information reply. It parses the
 * "PFRрегистрационнаяИнформация" attachment and resolves the target org from the PFR ID, or from
 * the provider ID if there is none. After the user confirms, it signs the document with a key
 * picked for "руководитель". Each certificate is then decoded to a temp file, loaded, bound to the
 * org and added to the system store. Any failure, including cancellation, is shown and logged here
 * instead of being passed up.
 */
package com.priretec.courier.stdproc.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.legacy.xml.pfr.PFRCardRecordSAXReader;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.util.AddSignToDoc;
import com.priretec.courier.util.CertPropertyObject;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.util.CFile;
import com.priretec.util.StreamPump;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.swing.JOptionPane;

import org.xml.sax.SAXParseException;

import ru.priretec.core.Log;
import ru.priretec.core.conv.Base64;
import ru.priretec.core.xml.Sax;
import ru.priretec.pens.PensUtil;

/**
 * обработчик Регистрационных данных от ПФР
 */
public class ProcessCerdRecordClient extends ProcessOrderedDocs {

    /**
     * Matched against the attachment type's system name, not its base system name.
     */
    private String cardRecordAttachType = "PFRрегистрационнаяИнформация";

    public ProcessCerdRecordClient() {
        // Passes a DocCreatedComparator to the ordered-docs base.
        super("Обработка регистрационной информации", new DocCreatedComparator());
    }

    @Override
    public void processDoc(Doc doc) throws Exception {
        try {
            PFRCardRecordSAXReader cardRiderProp = getClientProperty(doc);
            // The PFR ID takes priority, and the provider ID is only used when the PFR ID is null.
            String orgSystemName = cardRiderProp.getPfrId() != null ? cardRiderProp.getPfrId() : cardRiderProp.getProviderId();
            Org org = Session.getCoreManager().getOrgManager().getOrgBySystemName(orgSystemName);
            if (org == null) {
                // Lookup is by PFR or provider ID, but the message shows the subject ID.
                throw new Exception("Неизвестное имя организации: " + cardRiderProp.getSubjectId());
            }
            Object[] options = {"Регистрировать", "Отменить"};
            // YES_OPTION equals 0, which is the index of "Регистрировать", so choosing "Отменить"
            // or closing the dialog both cancel.
            if (JOptionPane.showOptionDialog(null,
                    "Поступила информация по " + org.getName(),
                    "Внимание",
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null,
                    options,
                    options[0]) != JOptionPane.YES_OPTION) {
                throw new Exception("Регистрация отмененена пользователем");
            }
            // Signing happens before any certificate is installed, so a failure in the loop below
            // leaves the document already signed.
            AddSignToDoc.addSignToDoc(doc, PensUtil.getChooseKeyDialogResult(Session.getSession().getCurrentOrg(), "руководитель", doc.getType().getName()), UITools.getActiveWindow(), true, true);
            for (CertPropertyObject certProperty : cardRiderProp.getCertList()) {
                String signLevel = certProperty.getSignLeavel();
                // Each certificate is written to its own temp file so it can be opened as a
                // file-based certificate store.
                byte[] byteCert = Base64.decode(certProperty.getCertBase64());
                File certFile = CFile.createTempFileName("cert", null);
                ByteArrayInputStream is = new ByteArrayInputStream(byteCert);
                try {
                    OutputStream os = new FileOutputStream(certFile);
                    try {
                        StreamPump.pumpStreams(is, os);
                    } catch (Exception ex) {
                        Log.error("Ошибка сохранения сертификата " + certFile, ex);
                        throw ex;
                    } finally {
                        // Flush and close run even after a failed copy, and the error is logged
                        // and rethrown.
                        os.flush();
                        os.close();
                    }
                } finally {
                    is.close();
                }
                MSCertificateStore store = MSCertificateStore.openFileStore(null, certFile, true, true);
                try {
                    // Only the first certificate in each decoded store is used.
                    MSCertificate cert = store.getCertificateList().get(0);
                    // Marked active only when the flag reads "true" in any case. Any other value,
                    // such as "yes", means inactive.
                    PensUtil.addCertToExternalOrg(cert, org, signLevel, certProperty.getCertActiv().equalsIgnoreCase("true") ? true : false);
                    // добавляем в системное хранилище
                    PensUtil.addCertToSystemStore(cert);
                } finally {
                    // The store is closed and the temp file deleted even if binding or the store
                    // add fails.
                    store.close();
                    certFile.delete();
                }
            }
            // Shown once, after every certificate in the list has been handled.
            JOptionPane.showMessageDialog(null,
                    "Изменен сертификат: " + org.getName() + ". Необходимо перезапустить программу.",
                    "Установка сертификата",
                    JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception ex) {
            // Errors are swallowed after display and logging, so the caller sees a normal return.
            String msg = "Ошибка обновления сертификата";
            MsgBox.showErrorMessage(msg, ex);
            Log.error(msg, ex);
        }
    }

    /**
     * Returns the reader filled from the first matching attachment, or null when the document has
     * no such attachment.
     */
    private PFRCardRecordSAXReader getClientProperty(Doc doc) throws Exception {
        DocAttach docAttaches = null;
        // ищем вложение с регистрационной информацией
        for (Object attache : doc.getContent().getAttachList()) {
            DocAttach candidate = (DocAttach) attache;
            if (candidate.getAttachType().getSystemName().equals(cardRecordAttachType)) {
                docAttaches = candidate;
                break;
            }
        }
        if (docAttaches == null) {
            return null;
        }
        PFRCardRecordSAXReader cardReader = new PFRCardRecordSAXReader();
        // The stream is closed in the finally block, and parse errors are rethrown with line and
        // URI details.
        FileInputStream is = new FileInputStream(CommonUtils.getAttachDataFile(docAttaches));
        try {
            Sax.read(is, cardReader);
        } catch (SAXParseException ex) {
            // пересоздаем новое исключение, добавляя номер строки
            throw new Exception(
                    new StringBuffer("** Parsing error")
                    .append(", line ").append(ex.getLineNumber())
                    .append(", uri ").append(ex.getSystemId())
                    .append("   ").append(ex.getMessage()).toString(), ex);
        } finally {
            is.close();
        }
        return cardReader;
    }
}
