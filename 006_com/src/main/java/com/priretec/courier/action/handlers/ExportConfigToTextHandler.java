/*
 * Builds a plain-text report of the current organization's settings and shows it in a window.
 * execute queues work on the Swing event thread, prepareReport fills the shared buffer sb, and
 * then a TextComponentFrame displays that buffer under a file name built from the organization and
 * user. The report sections come in a fixed order: a header with today's date, the local
 * organization, its sign and crypto certificates, its connection settings, the current user and
 * their sign keys, the correspondents, and the installed updates. Small helpers append text with
 * CRLF line ends and star underlines. Most sections catch their own errors, log them and show a
 * message box, and the report goes on.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.handlers.util.TextComponentFrame;
import com.priretec.courier.app.Session;
import com.priretec.courier.crypto.CryptoKeyInfo;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.courier.pd.transport.NetworkAddress;
import com.priretec.courier.si.transport.cscp.CSCPBaseAccessContext;
import com.priretec.courier.si.transport.smtp.JavaMailAccessContext;
import com.priretec.courier.stdproc.update.UpdateProperty;
import com.priretec.courier.stdproc.update.UpdateUtils;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.OldCoreUtils;

import java.awt.EventQueue;
import java.io.File;
import java.sql.SQLException;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JFrame;

import ru.priretec.core.Log;

/**
 * State is shared through fields: sb, lOrg and cUser. Every writer method appends to sb, so
 * prepareReport must create the buffer before any of them runs.
 */
public class ExportConfigToTextHandler extends Handler {

  static final String TITLE = "Выгрузка отчета по настройкам";
  static final String defaultFileName = "config.txt";
  /**
   * CRLF is the line separator for the whole report on every platform, because System
   * line.separator is never used.
   */
  static final String lineSep = "\r\n"; 
  File config;
  File currentDir = new File(System.getProperty("user.dir"));
  /**
   * Report buffer, null until the first prepareReport call and replaced with a new buffer on each
   * call; getPreparedConfig hands out this same object.
   */
  StringBuffer sb;
  private LocalOrg lOrg;
  private User cUser;
  
  public ExportConfigToTextHandler(IActionAccess _acc) {
    super(_acc);
  }

  /**
   * invokeLater makes the report be built and the frame created on the event dispatch thread.
   * prepareReport must finish before the frame is constructed, since the frame receives sb.
   */
  public void execute() {

    EventQueue.invokeLater(new Runnable() {
      public void run() {
        // These reads are repeated inside prepareReport; prepareConfigName relies on the values
        // left in the fields.
        lOrg = Session.getSession().getCurrentOrg();
        cUser = Session.getSession().getCurrentUser();

        prepareReport();

        TextComponentFrame frame = new TextComponentFrame(sb, prepareConfigName());
        // DISPOSE_ON_CLOSE closes only this report window.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setVisible(true);
      }
    });
  }

  /**
   * For system name "ORG1" and login "user1" the result is "ORG1_user1.txt". A missing system name
   * puts the placeholder "Отсутствует" in its place.
   */
  private String prepareConfigName() {
    // the error report is still shown when there is no current organization or user
    if (lOrg == null || cUser == null) {
      return defaultFileName;
    }
    String orgSysname = (lOrg.getSystemName() == null) ? "Отсутствует" : lOrg.getSystemName();
    StringBuffer result = new StringBuffer(orgSysname).append("_").append(cUser.getLoginName()).append(".txt");

    return result.toString();
  }

  /**
   * Public, so it can run without execute; it rereads the session itself. With no organization or
   * no user, sb holds only an error text and the method returns early, so later sections never
   * touch a null org or user.
   */
  public void prepareReport() {

    lOrg = Session.getSession().getCurrentOrg();
    cUser = Session.getSession().getCurrentUser();

    if (lOrg == null) {
      sb = new StringBuffer("Ошибка формирования отчета по настройкам")
      .append("Невозможно выгрузить свойства локальной организации.");
      return;
    }

    if (cUser == null) {
      sb = new StringBuffer("Ошибка формирования отчета по настройкам")
      .append("Невозможно выгрузить настройки текущего пользователя.");
      return;
    }

    sb = new StringBuffer();

    // 76 stars followed by CRLF frame the report header.
    starUnderliner(76);
    sb.append("НАСТРОЙКИ СИСТЕМЫ: ").append(getCurrentDate()).append(lineSep);
    starUnderliner(76);

    sb.append("НАСТРОЙКИ ЛОКАЛЬНОЙ ОРГАНИЗАЦИИ:").append(lineSep);
    sb.append("Системное имя организации: ").append(lOrg.getSystemName() == null ? "Отсутствует" : lOrg.getSystemName()).append(lineSep);
    sb.append("Наименование организации: ").append(lOrg.getName()).append(lineSep);
    // If either manager lookup throws SQLException, the error is logged and shown. If the sign
    // lookup is the one that fails, the crypto list is skipped too. The report then continues with
    // the connection settings.
    try {

      sb.append(lineSep);

      // The returned collection is copied into a new ArrayList before it is passed to the
      // certificate writer.
      getSignCertificates(new ArrayList<SignKeyLevel>(Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(lOrg)));
      getCryptoCertificates(new ArrayList<CryptoKey>(Session.getCoreManager().getCryptoManager().getCryptoKeyList(lOrg)));

    } catch (SQLException e) {
      Log.error("Ошибка обращения к БД:", e);
      MsgBox.showErrorMessage(e.toString(), e);
    }
    sb.append(lineSep);

    writeConnectionProperties();

    starUnderliner(76);
    sb.append(lineSep);

    writeUser();

    sb.append(lineSep);

    writeCorrespondents();

    writeUpdateInfo();
  }

  private void writeUpdateInfo() {

    starUnderlinedHeader("УСТАНОВЛЕННЫЕ ОБНОВЛЕНИЯ:");

    // A null list prints the "no updates" text. An empty list prints only the header.
    List<UpdateProperty> ual = UpdateUtils.getUpdatePropertyList(lOrg);

    if (ual != null) {
      for (UpdateProperty update : ual) {
        // Each entry's date is written as day, month, year, hours, minutes and seconds, all
        // separated by dots, then the file and description follow, separated by commas.
        sb.append(new SimpleDateFormat("dd.MM.yyyy.HH.mm.ss").format(update.getUpdateDate())).append(", ");
        sb.append(update.getUpdateFile()).append(", ");
        sb.append(update.getUpdateDesc()).append(lineSep);
      }
    }
    else {
      sb.append("Обновления отсутствуют: ");
    }
  }

  /**
   * Writes the user's system name, display name and group, then only those local-organization sign
   * keys that this user owns.
   */
  private void writeUser() {

    starUnderlinedHeader("НАСТРОЙКИ ТЕКУЩЕГО ПОЛЬЗОВАТЕЛЯ:");

    sb.append("Текущий пользователь: ").append(cUser.getSystemName()).append(", ").append(cUser.getName()).append(lineSep);
    sb.append("Группа пользователя: ").append(cUser.getUserGroup().getName()).append(lineSep);

    starUnderliner(76);
    sb.append(lineSep);
    starUnderlinedHeader("Ключи подписи:");
    writeCurrentUserSign();

    starUnderliner(76);
  }

  /**
   * Appends qty stars and a line end; qty 0 gives only a line break.
   */
  private void starUnderliner(int qty) {

    for (int i = 0; i < qty; i++) {
      sb.append("*");
    }
    sb.append(lineSep);
  }

  /**
   * The underline is as long as the header in characters: "Ключи подписи:" has 14 characters, so
   * it gets 14 stars.
   */
  private void starUnderlinedHeader(String header) {

    sb.append(header).append(lineSep);

    for (int i = 0; i < header.length(); i++) {
      sb.append("*");
    }
    sb.append(lineSep);
  }

  /**
   * The stars match only the header, not ": descr". For example, "Настройки доступа" gets 17 stars
   * whatever the description length.
   */
  private void starUnderlinedHeaderPair(String header, String descr) {

    sb.append(header).append(": ");
    sb.append(descr).append(lineSep);

    for (int i = 0; i < header.length(); i++) {
      sb.append("*");
    }
    sb.append(lineSep);
  }

  /**
   * Formats into a local buffer that shadows the field, so the report buffer is untouched.
   * FieldPosition(0) is only required by this format overload, and its result is ignored.
   */
  private String getCurrentDate() {

    final String DATE_FORMAT = "dd.MM.yyyy";
    SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
    java.util.Date date = new java.util.Date();
    StringBuffer sb = new StringBuffer("");
    sdf.format(date, sb, new FieldPosition(0));

    return sb.toString();
  }

  /**
   * The header is written even for an empty list, and null entries are skipped.
   */
  private void getSignCertificates(ArrayList<SignKeyLevel> signKeyLevels) {

    starUnderlinedHeader("Сертификаты ключей подписи:");

    for (SignKeyLevel key : signKeyLevels) {

      if (key != null) {
        printSignCertProperty(key);
      }
    }
  }

  private void getCryptoCertificates(ArrayList<CryptoKey> cryptoKeys) {

    starUnderlinedHeader("Сертификаты ключей шифрования:");

    for (CryptoKey key : cryptoKeys) {

      if(key != null) {		
        printCryptoCertProperty(key);
      }
    }
  }

  /**
   * Takes one of two paths. If the key's certificate cannot be obtained as an MSCertificate, the
   * fields come from the key and its CryptoKeyInfo. Otherwise they come from the certificate. Any
   * exception here shows a message box for this key only, and the next key is still printed.
   */
  private void printSignCertProperty(SignKeyLevel key) {
    try {

      CryptoKeyInfo inf = key.getKey().getInfo();

      MSCertificate cert;
      try {
        // Any exception, including a failed cast to MSCertificate, sends the key down the
        // no-certificate path.
        cert = (MSCertificate)key.getKey().getCertificate();
      } catch (Exception ex) {
        cert = null;
      }

      if (cert == null) {
        sb.append(lineSep);
        writePair("Имя сертификата ключа: ", key.getKey().getName());
        writePair("Идентификатор сертификата субъекта: ", key.getKey().getPublicKeyRef());
        writePair("Тип подписи: ", "Информация недоступна");
        writePair("Действителен с: ", localDate(inf.getBeginDate()));
        writePair("Действителен по: ", localDate(inf.getEndDate()));
        writePair("Кому выдан: ", "Информация недоступна");

        String code = "";
        // Codes 0 to 7 map to texts; for example, 3 gives "Смена принадлежности". Any other value
        // leaves the empty string.
        switch (inf.getLockedCode()) {
          case 0: code = "Не блокирован"; break;
          case 1: code = "Ключ скомпрометирован"; break;
          case 2: code = "Компрометация центра сертификации"; break;
          case 3: code = "Смена принадлежности"; break;
          case 4: code = "Заменён сертификат"; break;
          case 5: code = "Работа прекращена"; break;
          case 6: code = "Действие ключа приостановлено"; break;
          case 7: code = "Ключ блокирован"; break;
        }

        writePair("Код блокировки: ", code);
        writePair("Причина блокировки: ", inf.getLockedComment());

        // Nine stars close each key block.
        starUnderliner(9);
        sb.append(lineSep);

      } else {

        sb.append(lineSep);

        writePair("Имя сертификата ключа: ", cert.getSubjectName());
        byte[] serial = cert.getSignature();
        int i;
        StringBuffer serialNum = new StringBuffer();
        for(i = 0; i < 0; i++) {
          serialNum = serialNum.append(Byte.toString(serial[i]));
        }
        writePair("Идентификатор сертификата субъекта: ", cert.getID());
        // The signature type comes from the key's level name, which is only available on this
        // path.
        writePair("Тип подписи: ", key.getLevel().getName());
        writePair("Действителен с: ", localDate(cert.getValidFromDate()));
        writePair("Действителен по: ", localDate(cert.getValidToDate()));
        writePair("Кому выдан: ", cert.getSubjectDN().toString());
        // On this path the lock code is printed as a raw number, and the reason is the info's
        // toString only when the key is locked.
        writePair("Код блокировки: ", Integer.toString(inf.getLockedCode()));

        String comment;
        if(inf.isLocked()) {
          comment = inf.toString();
        }
        else {
          comment = "Не заблокирован";
        }
        writePair("Причина блокировки: ", comment);

        starUnderliner(9);
        sb.append(lineSep);
      }
    }
    catch(Exception e) {
      MsgBox.showErrorMessage(e.toString(), e);
      Log.error(e.getMessage(), e);
    }
  }

  /**
   * Same layout as the sign-key printer, but without a signature type. inf is read before the try,
   * so an exception from getInfo is not handled by this method's catch.
   */
  private void printCryptoCertProperty(CryptoKey key) {

    CryptoKeyInfo inf = key.getInfo();

    try {

      MSCertificate cert;
      try {
        cert = (MSCertificate)key.getCertificate();
      } catch (Exception ex) {
        cert = null;
      }

      if (cert == null) {

        sb.append(lineSep);
        writePair("Имя сертификата ключа: ", key.getName());
        writePair("Идентификатор сертификата субъекта: ", key.getPublicKeyRef());
        writePair("Действителен с: ", localDate(inf.getBeginDate()));
        writePair("Действителен по: ", localDate(inf.getEndDate()));
        writePair("Кому выдан: ", "Информация недоступна");

        String code = "";
        switch (inf.getLockedCode()) {
          case 0: code = "Не блокирован"; break;
          case 1: code = "Ключ скомпрометирован"; break;
          case 2: code = "Компрометация центра сертификации"; break;
          case 3: code = "Смена принадлежности"; break;
          case 4: code = "Заменён сертификат"; break;
          case 5: code = "Работа прекращена"; break;
          case 6: code = "Действие ключа приостановлено"; break;
          case 7: code = "Ключ блокирован"; break;
        }

        writePair("Код блокировки: ", code);
        writePair("Причина блокировки: ", inf.getLockedComment());

        starUnderliner(9);
        sb.append(lineSep);

      } else {

        // The certificate is fetched a second time, and the printed fields come from this second
        // result.
        MSCertificate mscert = (MSCertificate)key.getCertificate();

        if(cert != null) {

          sb.append(lineSep);

          writePair("Имя сертификата ключа: ", mscert.getSubjectName());
          writePair("Идентификатор сертификата субъекта: ", mscert.getID());
          writePair("Действителен с: ", localDate(mscert.getValidFromDate()));
          writePair("Действителен по: ", localDate(mscert.getValidToDate()));
          writePair("Кому выдан: ", mscert.getSubjectDN().toString());
          writePair("Код блокировки: ", Integer.toString(inf.getLockedCode()));

          String comment;
          if(inf.isLocked()) {
            comment = inf.toString();
          }
          else {
            comment = "Не заблокирован";
          }
          writePair("Причина блокировки: ", comment);

          starUnderliner(9);
          sb.append(lineSep);
        }
      }
    }
    catch(Exception e) {
      MsgBox.showErrorMessage(e.toString(), e);
      Log.error(e.getMessage(), e);
    }
  }

  /**
   * For each access entry, the transport type name picks the section. "SMTP" must match exactly,
   * while CSCP types only need the prefix. Any other type adds just a blank line. The entry's
   * context is cast to the matching context class.
   */
  private void writeConnectionProperties() {

    try {
      List<NetworkAccess> na = Session.getCoreManager().getNetworkManager().getNetworkAccessListByOrg(lOrg);

      // An empty access list writes nothing for this section.
      if (!na.isEmpty()) {

        for (NetworkAccess netAccess : na) {

          String typeName;
          try {
            typeName = netAccess.getTransportNetwork().getTypeName();
          }
          catch(NoSuchMethodError ex) {
            typeName = OldCoreUtils.getTransportTypeName(netAccess);
          }

          if(typeName.equals("SMTP")) {

            StringBuffer email = new StringBuffer("email (").append(netAccess.getTransportNetwork().toString()).append(")");

            starUnderlinedHeaderPair("Настройки доступа", email.toString());

            JavaMailAccessContext mailProperties = (JavaMailAccessContext) netAccess.getContext();

            if(mailProperties != null) {

              writePair("Адрес сервера SMTP: ", mailProperties.getServerAddressSMTP());
              writePair("Порт сервера SMTP: ", Integer.toString(mailProperties.getSmtpPort()));
              writePair("Адрес сервера POP3: ", mailProperties.getServerAddressPOP3());
              writePair("Порт сервера POP3: ", Integer.toString(mailProperties.getPopPort()));
              writePair("Электронный адрес в сети передач: ", mailProperties.getAddress());
              writePair("Требуется авторизация для отправки: ", mailProperties.isSmtpAuthentication() ? "Да" : "Нет");
              writePair("Имя учетной записи: ", mailProperties.getUserName());
            }
            else {
              writePair("Ошибка получения настройки связи (e-mail).", "");
            }
          }

          else if(typeName.startsWith("CSCP")) {

            starUnderlinedHeaderPair("Настройки доступа", netAccess.getTransportNetwork().toString());

            CSCPBaseAccessContext cscpProperties = (CSCPBaseAccessContext)netAccess.getContext();

            if(cscpProperties != null) {

              writePair("Адрес сервера CSCP: ", cscpProperties.getServerAddress());
              writePair("Порт сервера CSCP: ", Integer.toString(cscpProperties.getServerPort()));
              writePair("Разделитель: ", cscpProperties.getSep());
              writePair("Скрипт: ", cscpProperties.getLoginScript());
              writePair("Размер пакета: ", Integer.toString(cscpProperties.getPacketSize()));
              writePair("Синхронная обработка: ", cscpProperties.isProcessFiles() ? "Да" : "Нет");
              writePair("Сервер регистрации: ", cscpProperties.getLoginServerName());
            }
            else {
              writePair("Ошибка получения настройки связи (cscp).", "");
            }
          }

          sb.append(lineSep);
        }
      }
    }

    catch(Exception e) {
      MsgBox.showErrorMessage(e.toString(), e);
      Log.error(e.getMessage(), e);
    }
  }

  /**
   * Correspondents are gathered from every abonent group of the local organization, so one that is
   * in two groups is printed twice. An empty result writes an error line. An SQLException skips
   * the rest, including the closing stars.
   */
  private void writeCorrespondents() {

    try {
      starUnderlinedHeader("НАСТРОЙКИ КОРРЕСПОНДЕНТОВ:");

      List<ExternalOrg> extOrgs = new ArrayList<ExternalOrg>(1);
      for(AbonentGroup ag : Session.getCoreManager().getOrgManager().getAbonentGroups(lOrg)) {
        for(ExternalOrg e : Session.getCoreManager().getOrgManager().getAbonents(lOrg, ag)) {
          extOrgs.add(e);
        }
      }

      if(!extOrgs.isEmpty()) {

        for(ExternalOrg corr : extOrgs) {

          if(corr == null) {
            continue;
          }

          sb.append(corr.getSystemName());
          sb.append(lineSep);
          sb.append(corr.getName());
          sb.append(lineSep);
          getSignCertificates(new ArrayList<SignKeyLevel>(Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(corr)));
          getCryptoCertificates(new ArrayList<CryptoKey>(Session.getCoreManager().getCryptoManager().getCryptoKeyList(corr)));

          List<NetworkAddress> netAddressList =
            Session.getCoreManager().getNetworkManager().getNetworkAddressListByOrg(corr);

          if(netAddressList.size() > 0) {

            for(NetworkAddress na : netAddressList) {

              if(na != null) {

                // Each address gets its own underlined header, named after its transport network.
                String typeOfNetworkConnection = na.getTransportNetwork().getName();
                String nameOfAttr = new StringBuffer("Электронный адрес в сети передач ").append(
                    typeOfNetworkConnection).append(" : ").toString();

                starUnderlinedHeader(nameOfAttr);
                sb.append(na.getAddress());
                sb.append(lineSep);
                sb.append(lineSep);
              }
            }
          }
          // A blank line separates one correspondent from the next.
          sb.append(lineSep);
        }
      }

      else {
        sb.append("Ошибка получения списка корреспондентов.").append(lineSep);
      }

      starUnderliner(76);
      sb.append(lineSep);

    }
    catch (SQLException se) {
      MsgBox.showErrorMessage(se.toString(), se);
      Log.error(se.getMessage(), se);
    }
  }

  /**
   * Walks the local organization's sign keys. A named key is listed once for each of its owners
   * whose system name matches the current user's, ignoring case. A null entry appends an error
   * text with no line end.
   */
  private void writeCurrentUserSign() {

    try {

      for(SignKeyLevel key : Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(lOrg)) {

        if(key != null) {

          String publicName = key.getKey().getName();

          if(publicName != null) {
            for(User user : Session.getCoreManager().getUserManager().getUsersOwned(key.getKey())) {
              if(user.getSystemName().equalsIgnoreCase(cUser.getSystemName())) {
                sb.append(publicName);
                sb.append(" (").append(key.getKey().getPublicKeyRef()).append(") ");
                sb.append(lineSep);
              }
            }
          }
        }
        else {
          sb.append("Не возможно оплучить список ключей подписи для локаьной организации.");
        }
      }
    }
    catch(Exception e) {
      MsgBox.showErrorMessage(e.toString(), e);
      Log.error(e.getMessage(), e);
    }
  }

  /**
   * Titles already end with ": ", so the description follows directly.
   */
  private void writePair(String title, String description) {

    sb.append(title);
    sb.append(description);
    sb.append(lineSep);
  }

  /**
   * Includes the time, unlike getCurrentDate. A null date gives the placeholder "Параметр не
   * доступен".
   */
  private String localDate(java.util.Date date) {
    SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    if(date != null) {
      return formatter.format(date);
    }
    return "Параметр не доступен";
  }

  /**
   * Returns the live buffer, not a copy; it is null if prepareReport has not run.
   */
  public StringBuffer getPreparedConfig() {
    return sb;
  }
}
