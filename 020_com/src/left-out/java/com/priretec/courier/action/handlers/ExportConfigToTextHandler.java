/*
 * Builds a plain-text report of the current organisation's settings and shows it in a text window
 * when the menu action runs. execute schedules the work on the Swing event thread, where
 * prepareReport creates the shared StringBuffer field and fills it in a fixed order: a header with
 * organisation and user details, the organisation's signing and encryption certificates, its
 * network access settings, the current user's signing key names, and then each correspondent with
 * its certificates and first email address. Every writer method appends to that one buffer through
 * the star-underline and writePair helpers, so they depend on prepareReport having created it
 * first. Errors that a section catches are logged and shown in an error dialog, and the window
 * still opens with whatever text had been appended.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.handlers.util.TextComponentFrame;
import com.priretec.courier.crypto.CryptoKeyInfo;
import com.priretec.courier.crypto.InvalidKeyException;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.courier.pd.transport.NetworkAddress;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.si.transport.cscp.CSCPBaseAccessContext;
import com.priretec.courier.si.transport.smtp.JavaMailAccessContext;
import com.priretec.crypto.jca.provider.mscapi.GetIDFromMSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertPublicKey;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.EDBException;
import com.priretec.util.Msg;

import javax.swing.WindowConstants;
import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.security.PublicKey;
import java.sql.SQLException;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Menu handler whose only entry point is execute; the other methods are private steps of the
 * report.
 */
public class ExportConfigToTextHandler extends Handler {
    static final String TITLE = "Выгрузка отчета по настройкам";
    static final String defaultFileName = "config.txt";
    /**
     * CRLF is appended after every report line, so the text has Windows-style line endings.
     */
    static final String lineSep = "\r\n";

    /**
     * Both fields are read once, when the handler is constructed, so a report describes the
     * organisation and user that were current at that moment, not at the time execute runs.
     */
    LocalOrg lOrg = LocalOrg.getCurrentOrg();
    User cUser = User.getCurrentUser();
    File config;
    File currentDir = new File(System.getProperty("user.dir"));
    /**
     * Report buffer shared by all writer methods; prepareReport replaces it with a new one, so
     * running execute again starts a fresh report instead of appending to the previous one.
     */
    StringBuffer sb;

    public ExportConfigToTextHandler(IActionAccess _acc) {
        super(_acc);
    }

    public void execute() {
        // invokeLater puts both building the report and creating the frame on the Swing event
        // dispatch thread, so the frame is built there and receives a fully filled buffer.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                prepareReport();
                TextComponentFrame frame = new TextComponentFrame(sb, prepareConfigName());
                frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                frame.setVisible(true);
            }
        });
    }

    /**
     * The title is the organisation system name, an underscore, the login and ".txt"; for example,
     * system name "123" and login "user1" give "123_user1.txt". A null system name is replaced by
     * the same placeholder text that the report header uses.
     */
    private String prepareConfigName() {
        String orgSysname = lOrg.getSystemName() == null ? "Отсутствует" : lOrg.getSystemName();

        StringBuffer result = new StringBuffer(orgSysname)
                .append("_")
                .append(cUser.getLoginName())
                .append(".txt");
        return result.toString();
    }

    private void prepareReport() {

        // A new buffer is needed before any helper runs, because every helper appends to sb and
        // would fail on a null buffer.
        sb = new StringBuffer();
        starUnderliner(76);
        sb.append("НАСТРОЙКИ АРМ «СТРАХОВАТЕЛЬ»");
        sb.append(lineSep);
        sb.append(getCurrentDate());
        sb.append(lineSep);
        sb.append(lineSep);

        sb.append("Регистрационный номер Страхователя: ");
        sb.append(lOrg.getSystemName() == null ? "Отсутствует" : lOrg.getSystemName());
        sb.append(lineSep);
        sb.append("Наименование Страхователя: ");
        sb.append(lOrg.getName());
        sb.append(lineSep);
        sb.append("Текущий пользователь: ");
        sb.append(cUser.getSystemName());
        sb.append(", ");
        sb.append(cUser.getName());
        sb.append(lineSep);
        sb.append("Группа пользователя: ");
        sb.append(cUser.getUserGroup().getName());
        sb.append(lineSep);
        starUnderliner(76);
        sb.append(lineSep);
        sb.append(lineSep);
        starUnderlinedHeader("НАСТРОЙКИ СТРАХОВАТЕЛЯ");
        sb.append(lineSep);

        // Both certificate lists share one try, so a SQLException from the signing list also skips
        // the encryption list. Errors for an individual key are caught inside the print methods
        // and do not reach this catch.
        try {
            // The key lists are copied into new Vectors because the certificate writers take a
            // Vector.
            getSignCertificates(new Vector<>(lOrg.getSignKeyLevelList()));
            getCryptoCertificates(new Vector<>(lOrg.getCryptoKeyList()));
        } catch (SQLException e) {
            Msg.logMessage("Ошибка обращения к БД:" + e.getLocalizedMessage());
            MsgBox.showErrorMessage(e.toString(), e);
        }
        sb.append(lineSep);

        //записываем настройки доступа
        writeConnectionProperties();

        starUnderliner(76);
        sb.append(lineSep);
        starUnderlinedHeader("КЛЮЧИ ПОДПИСИ ТЕКУЩЕГО ПОЛЬЗОВАТЕЛЯ");
        writeCurrentUserSign();
        starUnderliner(76);
        sb.append(lineSep);
        //записываем Настройки корреспондентов
        try {
            writeCorrespondents();
        } catch (EDBException e) {
            Msg.logMessage("Ошибка Ошибка обращения к БД:" + e.getLocalizedMessage());
            MsgBox.showErrorMessage(e.toString(), e);
        }
    }

    /**
     * Appends qty stars and a line break; 76 is used for section rules and 9 for the separator
     * after each certificate.
     */
    private void starUnderliner(int qty) {
        for (int i = 0; i < qty; i++) {
            sb.append("*");
        }
        sb.append(lineSep);
    }

    /**
     * The star line is as long as the header text, so a 23-character header gets 23 stars.
     */
    private void starUnderlinedHeader(String header) {
        sb.append(header);
        sb.append(lineSep);
        for (int i = 0; i < header.length(); i++) {
            sb.append("*");
        }
        sb.append(lineSep);
    }

    /**
     * The header and the description share one line, but the star underline matches the length of
     * the header alone, not the ": " or the description.
     */
    private void starUnderlinedHeaderPair(String header, String descr) {
        sb.append(header)
                .append(": ");
        sb.append(descr);
        sb.append(lineSep);
        for (int i = 0; i < header.length(); i++) {
            sb.append("*");
        }
        sb.append(lineSep);
    }


    /**
     * The local sb hides the report field, so formatting the date writes into a throwaway buffer
     * and leaves the report untouched. Passing FieldPosition(0) only satisfies the format
     * signature.
     */
    private String getCurrentDate() {
        final String DATE_FORMAT = "dd.MM.yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        Date date = new Date();
        StringBuffer sb = new StringBuffer("");
        sdf.format(date, sb, new FieldPosition(0));
        return sb.toString();
    }

    /**
     * Each raw element is cast to SignKeyLevel, so a list holding any other type throws
     * ClassCastException from this loop. Errors while printing one key stay inside
     * printSignCertProperty, so the remaining keys are still listed.
     */
    private void getSignCertificates(Vector list) throws SQLException {
        starUnderlinedHeader("Сертификаты ключей подписи:");

        for (Object ls : list) {
            SignKeyLevel key;
            key = (SignKeyLevel) ls;
            printSignCertProperty(key);
        }
    }

    /**
     * Same loop as for signing keys, except that the elements are cast to CryptoKey.
     */
    private void getCryptoCertificates(Vector list) throws SQLException {
        starUnderlinedHeader("Сертификаты ключей шифрования:");

        for (Object ls : list) {
            CryptoKey key = (CryptoKey) ls;
            printCryptoCertProperty(key);
        }
    }

    /**
     * Prints one signing certificate in either of two layouts. If the public key cannot be opened,
     * it uses the stored key name, reference and CryptoKeyInfo dates. Otherwise it uses the
     * certificate itself. Any other exception, including a public key that is not an
     * MSCertPublicKey, ends this key with an error dialog and a log entry.
     */
    private void printSignCertProperty(SignKeyLevel key) {
        try {
            CryptoKeyInfo inf = key.getKey().getInfo();
            MSCertPublicKey cert;
            try {
                // InvalidKeyException is turned into null so that an unreadable key falls back to
                // the stored-info layout instead of aborting the key.
                cert = (MSCertPublicKey) key.getKey().getPublicKey();
            } catch (InvalidKeyException ex) {
                cert = null;
            }
            if (cert == null) { //если не удалось открыть ключ
                sb.append(lineSep);
                writePair("Имя сертификата ключа: ", key.getKey().getName());
                writePair("Идентификатор сертификата субъекта: ", key.getKey().getPublicKeyRef());
                writePair("Тип подписи: ", "Информация недоступна");
                writePair("Действителен с: ", localDate(inf.getBeginDate()));
                writePair("Действителен по: ", localDate(inf.getEndDate()));
                writePair("Кому выдан: ", "Информация недоступна");
                String code = "";
                // Lock codes 0 to 7 map to fixed text labels. Any other value leaves code as an
                // empty string, so the line prints with no value.
                switch (inf.getLockedCode()) {
                    case 0:
                        code = "Не блокирован";
                        break;
                    case 1:
                        code = "Ключ скомпрометирован";
                        break;
                    case 2:
                        code = "Компрометация центра сертификации";
                        break;
                    case 3:
                        code = "Смена принадлежности";
                        break;
                    case 4:
                        code = "Заменён сертификат";
                        break;
                    case 5:
                        code = "Работа прекращена";
                        break;
                    case 6:
                        code = "Действие ключа приостановлено";
                        break;
                    case 7:
                        code = "Ключ блокирован";
                        break;
                    default:
                }
                writePair("Код блокировки: ", code);
                writePair("Причина блокировки: ", inf.getLockedComment());
                starUnderliner(9);
                sb.append(lineSep);
                // The return skips the certificate layout below, because there is no certificate
                // to read.
                return;
            }

            // The public key is fetched a second time here and cast again to reach the
            // MSCertificate that GetIDFromMSCertificate needs.
            if (key.getKey().getPublicKey() != null) {
                PublicKey pc = key.getKey().getPublicKey();
                MSCertificate mscert = ((MSCertPublicKey) pc).getCertificate();

                if (cert != null) {
                    sb.append(lineSep);
                    writePair("Имя сертификата ключа: ", cert.getCertificate().getSubjectName());
                    byte[] serial = cert.getCertificate().getJCACertificate().getSignature();

                    StringBuffer serialNum = new StringBuffer();
                    for (int i = 0; i < 0; i++) {
                        serialNum = serialNum.append(Byte.toString(serial[i]));
                    }

                    // The subject identifier is taken from the Windows certificate through
                    // GetIDFromMSCertificate, not from the stored public key reference that the
                    // fallback layout prints.
                    writePair("Идентификатор сертификата субъекта: ",
                            GetIDFromMSCertificate.get(mscert));

                    writePair("Тип подписи: ", key.getLevel().getName());
                    writePair("Действителен с: ", localDate(cert.getCertificate().getValidFromDate()));
                    writePair("Действителен по: ", localDate(cert.getCertificate().getValidToDate()));
                    writePair("Кому выдан: ", cert.getCertificate().getJCACertificate().getSubjectDN().toString());

                    // In this layout the lock code is printed as a raw integer. Only the fallback
                    // layout turns it into a text label.
                    writePair("Код блокировки: ", Integer.toString(inf.getLockedCode()));

                    String comment;
                    // A locked key prints CryptoKeyInfo's toString as the reason. An unlocked one
                    // gets a fixed text instead of the stored lock comment.
                    if (inf.isLocked()) {
                        comment = inf.toString();
                    } else {
                        comment = "Не заблокирован";
                    }
                    writePair("Причина блокировки: ", comment);
                    starUnderliner(9);
                    sb.append(lineSep);
                }
            }
        } catch (Exception e) {
            MsgBox.showErrorMessage(e.toString(), e);
            Msg.logMessage("\n" + new Date(System.currentTimeMillis()) + e.getMessage());
        }
    }

    /**
     * Mirrors printSignCertProperty for an encryption key but has no signature type line. Here the
     * two layouts are branches of an if/else instead of using an early return.
     */
    private void printCryptoCertProperty(CryptoKey key) {
        // getInfo is called before the try, so anything it throws is not caught in this method and
        // leaves through the caller.
        CryptoKeyInfo inf = key.getInfo();
        try {
            MSCertPublicKey cert;
            try {
                cert = (MSCertPublicKey) key.getPublicKey();
            } catch (InvalidKeyException ex) {
                cert = null;
            }
            if (cert == null) { //если не удалось получить
                sb.append(lineSep);
                writePair("Имя сертификата ключа: ", key.getName());
                writePair("Идентификатор сертификата субъекта: ", key.getPublicKeyRef());
                writePair("Действителен с: ", localDate(inf.getBeginDate()));
                writePair("Действителен по: ", localDate(inf.getEndDate()));
                writePair("Кому выдан: ", "Информация недоступна");

                // Same mapping from lock code to label as for signing keys; values outside 0 to 7
                // print empty.
                String code = "";
                switch (inf.getLockedCode()) {
                    case 0:
                        code = "Не блокирован";
                        break;
                    case 1:
                        code = "Ключ скомпрометирован";
                        break;
                    case 2:
                        code = "Компрометация центра сертификации";
                        break;
                    case 3:
                        code = "Смена принадлежности";
                        break;
                    case 4:
                        code = "Заменён сертификат";
                        break;
                    case 5:
                        code = "Работа прекращена";
                        break;
                    case 6:
                        code = "Действие ключа приостановлено";
                        break;
                    case 7:
                        code = "Ключ блокирован";
                        break;
                    default:
                }
                writePair("Код блокировки: ", code);
                writePair("Причина блокировки: ", inf.getLockedComment());

                starUnderliner(9);
                sb.append(lineSep);

            } else {
                PublicKey pc = key.getPublicKey();
                MSCertificate mscert = ((MSCertPublicKey) pc).getCertificate();

                if (cert != null) {
                    sb.append(lineSep);
                    writePair("Имя сертификата ключа: ", cert.getCertificate().getSubjectName());
                    writePair("Идентификатор сертификата субъекта: ", GetIDFromMSCertificate.get(mscert));

                    writePair("Действителен с: ", localDate(cert.getCertificate().getValidFromDate()));
                    writePair("Действителен по: ", localDate(cert.getCertificate().getValidToDate()));
                    writePair("Кому выдан: ", cert.getCertificate().getJCACertificate().getSubjectDN().toString());

                    writePair("Код блокировки: ", Integer.toString(inf.getLockedCode()));
                    String comment;
                    if (inf.isLocked()) {
                        comment = inf.toString();
                    } else {
                        comment = "Не заблокирован";
                    }
                    writePair("Причина блокировки: ", comment);
                    starUnderliner(9);
                    sb.append(lineSep);
                }
            }
        } catch (Exception e) {
            MsgBox.showErrorMessage(e.toString(), e);
            Msg.logMessage("\n" + new Date(System.currentTimeMillis()) + e.getMessage());
        }

    }

    /**
     * Writes one block per network access of the organisation. The transport type string chooses
     * the layout: an exact, case-insensitive "SMTP/POP3" gives the mail layout, and a
     * case-sensitive "CSCP" prefix gives the CSCP layout. Any other type adds only a blank line.
     */
    private void writeConnectionProperties() {
        try {
            Vector na = NetworkAccess.getNetworkAccessListByOrg(lOrg);
            if (!na.isEmpty()) {
                Iterator it = na.iterator();
                while (it.hasNext()) {
                    NetworkAccess netAccess = (NetworkAccess) it.next();
                    if (netAccess.getTransportNetwork().getTransportType().toString().equalsIgnoreCase("SMTP/POP3")) {
                        StringBuffer email = new StringBuffer("email (")
                                .append(netAccess.getTransportNetwork().getTransportType().toString())
                                .append(")");
                        starUnderlinedHeaderPair("Настройки доступа связи", email.toString());
                        // The context is cast through Object to the mail context class. A context
                        // of another type throws ClassCastException, which the outer catch
                        // handles.
                        JavaMailAccessContext mailProperties = (JavaMailAccessContext) (Object) netAccess.getContext();
                        writePair("Адрес сервера SMTP: ", mailProperties.getServerAddressSMTP());
                        writePair("Порт сервера SMTP: ", Integer.toString(mailProperties.getSmtpPort()));
                        writePair("Адрес сервера POP3: ", mailProperties.getServerAddressPOP3());
                        writePair("Порт сервера POP3: ", Integer.toString(mailProperties.getPopPort()));
                        writePair("Электронный адрес в сети передач: ", mailProperties.getAddress());
                        writePair("Требуется авторизация для отправки: ", mailProperties.isSmtpAuthentication() ? "Да" : "Нет");
                        writePair("Имя учетной записи: ", mailProperties.getUserName());
                    } else if (netAccess.getTransportNetwork().getTransportType().toString().startsWith("CSCP")) {
                        starUnderlinedHeaderPair("Настройки доступа связи", netAccess.getTransportNetwork().getTransportType().toString());
                        CSCPBaseAccessContext cscpProperties = (CSCPBaseAccessContext) (Object) netAccess.getContext();
                        writePair("Адрес сервера CSCP: ", cscpProperties.getServerAddress());
                        writePair("Порт сервера CSCP: ", Integer.toString(cscpProperties.getServerPort()));
                        writePair("Разделитель: ", cscpProperties.getSep());
                        writePair("Скрипт: ", cscpProperties.getLoginScript());
                        writePair("Размер пакета: ", Integer.toString(cscpProperties.getPacketSize()));
                        writePair("Синхронная обработка: ", cscpProperties.isProcessFiles() ? "Да" : "Нет");
                        writePair("Сервер регистрации: ", cscpProperties.getLoginServerName());
                    }
                    sb.append(lineSep);
                }
            }
        } catch (Exception e) {
            MsgBox.showErrorMessage(e.toString(), e);
            Msg.logMessage("\n" + new Date(System.currentTimeMillis()) + e.getMessage());
        }
    }

    /**
     * For each external organisation it prints the system name and name, both certificate lists,
     * and the first address on the network named "Email". When there is no address, the header is
     * still written with an empty line below it.
     */
    private void writeCorrespondents() throws EDBException {
        try {
            starUnderlinedHeader("НАСТРОЙКИ КОРРЕСПОНДЕНТОВ");
            Iterator it = ExternalOrg.getExternalOrgList().iterator();
            while (it.hasNext()) {
                ExternalOrg corr;
                corr = (ExternalOrg) it.next();

                sb.append(corr.getSystemName());
                sb.append(lineSep);
                sb.append(corr.getName());
                sb.append(lineSep);

                // Certificate sections reuse the organisation writers, so a correspondent's keys
                // are printed in the same layout as the organisation's own.
                getSignCertificates(new Vector<>(corr.getSignKeyLevelList()));
                getCryptoCertificates(new Vector<>(corr.getCryptoKeyList()));

                NetworkAddress na = null;
                List NetAddress = NetworkAddress.getListByOrgAndTransportNetwork(corr,
                        TransportNetwork.getTransportNetworByName("Email"));
                // Only the first matching address is shown; any further addresses for the same
                // correspondent are ignored.
                if (NetAddress.size() > 0) {
                    na = (NetworkAddress) NetAddress.get(0);
                }

                starUnderlinedHeader("Электронный адрес в сети передач:");
                if (na != null) {
                    sb.append(na.getAddress());
                }
                sb.append(lineSep);
                sb.append(lineSep);
            }
            // The closing rule is written only when the loop finishes. A SQLException skips it
            // along with all remaining correspondents.
            starUnderliner(76);
            sb.append(lineSep);
        } catch (SQLException se) {
            MsgBox.showErrorMessage(se.toString(), se);
            Msg.logMessage("\n" + new Date(System.currentTimeMillis()) + se.getMessage());
        }
    }

    /**
     * Lists the name of each organisation signing key that the current user owns, one per line,
     * matching system names case-insensitively. Keys with a null name are skipped. A user who
     * appears more than once among a key's owners makes that name print more than once, and any
     * exception stops the rest of the list.
     */
    private void writeCurrentUserSign() {
        try {
            Iterator it = lOrg.getSignKeyLevelList().iterator();
            while (it.hasNext()) {
                SignKeyLevel key = (SignKeyLevel) it.next();
                String publicKey = key.getKey().getName();
                if (publicKey != null) {
                    Iterator uIt = key.getKey().getUsersOwned().iterator();
                    while (uIt.hasNext()) {
                        User user = (User) uIt.next();
                        if (user.getSystemName().equalsIgnoreCase(cUser.getSystemName())) {
                            sb.append(publicKey);
                            sb.append(lineSep);
                        }
                    }
                }
            }
        } catch (Exception e) {
            MsgBox.showErrorMessage(e.toString(), e);
            Msg.logMessage("\n" + new Date(System.currentTimeMillis()) + e.getMessage());
        }

    }

    /**
     * Each title already ends with its own ": ", and the description is appended unchanged. The
     * declared IOException forces callers to catch it, which each caller does through its catch of
     * Exception.
     */
    private void writePair(String title, String description) throws IOException {
        sb.append(title);
        sb.append(description);
        sb.append(lineSep);
    }
    /**
     * The pattern gives a two-digit day and month, a four-digit year and a 24-hour time with
     * seconds, which is more detail than the date-only report header.
     */
    private String localDate(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        return formatter.format(date);
    }
}
