package com.priretec.util;

import com.priretec.courier.action.multiaction.DocSignCheckTask;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.contents.LinkContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.format.legacy.fomat.StatPacketOut;
import com.priretec.courier.format.legacy.xml.stat.jaxb.OpisPacket;
import com.priretec.courier.format.legacy.xml.stat.jaxb.OpisReport;
import com.priretec.courier.format.legacy.xml.stat.jaxb.ReportFormProperty;
import com.priretec.courier.format.legacy.xml.stat.jaxb.TagValue;
import com.priretec.courier.grouping.DocIdListIterator;
import com.priretec.courier.process.MoveDoc;
import com.priretec.courier.util.StatUtils;
import com.priretec.util.xml.XMLPersistence;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Класс, содержащий вспомогательные (утилитные) методы, использующиеся при обмене электронными документами с
 * внешними системами
 */

public class ExchangeUtil {

  /**
   * формат даты и времени из xml доки
   */

  public static final SimpleDateFormat ATTR_DATE_TIME_XML = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

  /**
   * формат даты и времени из attr документа
   */

  public static final SimpleDateFormat ATTR_DATE_TIME_DOC = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

  /**
   * sql запрос получения идентификаторов документов по имени и значению параметра вложения
   */

  private static final String SQL_GET_DOC_ID_BY_STAT_ID = "SELECT Doc FROM DocAttach WHERE ID IN " +
          "(SELECT Attach FROM AttachParams WHERE Name=? AND ValueData=?)";

  /**
   * Системное имя параметра, в котором содержится тип подписи по умолчанию.
   */

  public static final String SIGN_LEVEL_CONFIG_PARAM = "Sign.DefaultSignLevel";

  /**
   * название типа подписи при обмен с ответдентом
   */

  public static String RESP_DEFOUFT_SIGN_LEVEL = "\u0440\u0435\u0441\u043f\u043e\u043d\u0434\u0435\u043d\u0442";

  /**
   * тип вложения "Stat-описание пакета"
   */

  public static String DOC_ATTACH_TYPE_OPIS_PACKET = "Stat\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u041f\u0430\u043a\u0435\u0442\u0430";

  /**
   * Тип документа "Stat-отчет"
   */

  public static String DOC_TYPE_REPORT = "STAT_REPORT";

  /**
   * тип документа "Stat-описание отчета"
   */

  public static String DOC_TYPE_DESCREPORT = "STAT_DESCREPORT";

  /**
   * тип трансакции "отчет"
   */

  public static final String TRANSACTION_TYPE_REPORT = "\u043e\u0442\u0447\u0435\u0442";

  /**
   * тип вложения "Stat-отчет"
   */

  public static String DOC_ATTACH_TYPE_REPORT = "Stat\u043e\u0442\u0447\u0435\u0442";

  /**
   * тип документа "Stat-описание отчета"
   */

  public static final String STAT_DOC_TYPE_DESCREPORT = "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u041e\u0442\u0447\u0435\u0442\u0430";

  /**
   * тип вложения "Stat-описание отчета"
   */

  public static String DOC_ATTACH_TYPE_REPORT_DESC = "Stat\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u041e\u0442\u0447\u0435\u0442\u0430";

  /**
   * тип почтового обмена
   */

  public static final String EXCHANGE_TYPE_REPORT = "\u043e\u0442\u0447\u0435\u0442\u0421\u0442\u0430\u0442";

  /**
   * тип документа "Stat-текстовое сообщение"
   */

  public static String DOC_TYPE_TEXT = "STAT_TEXT";

  /**
   * тип вложения "Stat-письмо"
   */

  public static String DOC_ATTACH_TYPE_TEXT = "Stat\u043f\u0438\u0441\u044c\u043c\u043e";

  /**
   * тип трансакции "письмо-респондент"
   */

  public static String DOC_TYPE_TEXT_RESP_TYPE = "\u043f\u0438\u0441\u044c\u043c\u043e\u0420\u0435\u0441\u043f\u043e\u043d\u0434\u0435\u043d\u0442";

  /**
   * тип трансакции "письмо респондент-оператор"
   */

  public static String DOC_TYPE_TEXT_RESP_SOS_TYPE = "\u043f\u0438\u0441\u044c\u043c\u043e\u0420\u0435\u0441\u043f\u043e\u043d\u0434\u0435\u043d\u0442\u041e\u043f\u0435\u0440\u0430\u0442\u043e\u0440";

  /**
   * тип трансакции "письмо органа ФСГС"
   */

  public static String DOC_TYPE_TEXT_TOGS_TYPE = "\u043f\u0438\u0441\u044c\u043c\u043e\u041e\u0440\u0433\u0430\u043d\u0424\u0421\u0413\u0421";

    /**
     * тип трансакции "рассылка"
     */

  public static String DOC_TYPE_TEXT_TOGS_TO_SOS_TYPE = "\u0440\u0430\u0441\u0441\u044b\u043b\u043a\u0430";

  /**
   * тип трансакции "письмо" при передаче между операторами
   */
  public static String DOC_TYPE_TEXT_TRANSACTION_TYPE_MAIL = "\u043f\u0438\u0441\u044c\u043c\u043e";

  /**
   * тип документа "Stat-описание письма"
   */

  public static String DOC_TYPE_TEXT_DESC = "STAT_TEXTDESC";

  /**
   * тип вложения "Stat-описание письма"
   */

  public static String DOC_ATTACH_TYPE_TEXT_DESC = "StatNotSign\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u041f\u0438\u0441\u044c\u043c\u0430";

  /**
   * тип документа в параметрах "Описание письма"
   */
  public static String DOC_TYPE_TEXT_DESC_NAME = "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u041f\u0438\u0441\u044c\u043c\u0430";


  /**
   * Тип документа "Stat-извещение о получении"
   */
  public static String DOC_TYPE_STAT_DELIVERYADVICE = "STAT_DELIVERYADVICE";

  /**
   * Тип вложения "Stat-извещение о получении"
   */
  public static String DOC_ATTACH_TYPE_STAT_DELIVERYADVICE = "Stat\u0438\u0437\u0432\u0435\u0449\u0435\u043d\u0438\u0435\u041e\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u0438";

  /**
   * тип трансакции "результат проверки"
   */

  public static final String TAG_TRANSACTION_TYPE_CHECK_RESULT = "\u0440\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442\u041f\u0440\u043e\u0432\u0435\u0440\u043a\u0438";

  /**
   * тип трасакция "результат обработки"
   */

  public static final String TAG_TRANSACTION_TYPE_PROCESSING_RESULT = "\u0440\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442\u041e\u0431\u0440\u0430\u0431\u043e\u0442\u043a\u0438";

  /**
   * тип трансакции "извещение"
   */
  public static final String TAG_TRANSACTION_TYPE_CHECK_RESULT_ANSVER = "\u0438\u0437\u0432\u0435\u0449\u0435\u043d\u0438\u0435";

    /**
     * Тип документа "Stat-протокол извещения"
     */
  public static String DOC_TYPE_STAT_PROTOCOLADVICE = "STAT_PROTOCOLADVICE";

  /**
   * Тип вложения "Stat-протокол извещения"
   */
  public static String DOC_ATTACH_TYPE_STAT_PROTOCOLADVICE = "Stat\u043f\u0440\u043e\u0442\u043e\u043a\u043e\u043b\u0418\u0437\u0432\u0435\u0449\u0435\u043d\u0438\u0435";

    /**
     * Тип документа "Stat-подтверждение СОС"
     */
  public static String DOC_TYPE_STAT_SOSCOMNFIRMATION = "STAT_SOSCOMNFIRMATION";

  /**
   * Тип вложения "Stat-подтверждение СОС"
   */
  public static String DOC_ATTACH_TYPE_STAT_SOSCOMNFIRMATION = "Stat\u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u0435";

  /**
   * тип трансакции "подтверждение"
   */
  public static String TAG_TRANSACTION_TYPE_COMNFIRMATION = "\u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u0435";

    /**
     * Тип трансакции "подтверждение оператора"
     */
    public static String TAG_TRANSACTION_TYPE_COMNFIRMATION_SEND_DATE = "\u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u0435\u041e\u043f\u0435\u0440\u0430\u0442\u043e\u0440\u0430";

  /**
   * Имя файла подтвеждения перидачи от операторов
   */
  public static String FILE_NAME_COMNFIRMATION_SEND_DATE = "confirmation.xml";

  /**
   * тип трансакции "подтверждение данных"
   */
  public static String TAG_TRANSACTION_TYPE_COMNFIRMATION_DATA = "\u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u0435\u0414\u0430\u043d\u043d\u044b\u0445";

  public static String DOC_TYPE_STAT_REPORT_SPECIFY ="STAT_REPORT_SPECIFY";

    /**
     * Тип трансакции "Ошибка обработки пакета"
     */
  public static String TAG_TRANSACTION_TYPE_ERROR = "\u041e\u0448\u0438\u0431\u043a\u0430\u041e\u0431\u0440\u0430\u0431\u043e\u0442\u043a\u0438\u041f\u0430\u043a\u0435\u0442\u0430";

    /**
     * Тип Обмена "описание ошибки"
     */
  public static String TAG_EXCHANGE_TYPE_ERROR = "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u041e\u0448\u0438\u0431\u043a\u0438";

    /**
     * Имя файла отправляемого при Обмене: описание ошибки
     */
  public static String TAG_EXCHANGE_ERROR_FILE_NAME = TAG_EXCHANGE_TYPE_ERROR + ".xml";

    /**
     * Тип Обмена "описание ошибочного пакета"
     */
  public static String TAG_EXCHANGE_TYPE_ERROR_DESC = "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435\u041e\u0448\u0438\u0431\u043e\u0447\u043d\u043e\u0433\u043e\u041f\u0430\u043a\u0435\u0442\u0430";

    /**
     * Имя файла отправляемого при Обмене: описание ошибочного пакета
     */
  public static String TAG_EXCHANGE_ERROR_DESC_FILE_NAME = TAG_EXCHANGE_TYPE_ERROR_DESC + ".xml";

    /**
     * Тип вложения "описание ошибки"
     */
  public static String DOC_ATTACH_TYPE_ERROR = "StatNotSign" + TAG_EXCHANGE_TYPE_ERROR;

    /**
     * Тип вложения "описание ошибочного пакета"
     */
  public static String DOC_ATTACH_TYPE_ERROR_DESC = "StatNotSign" + TAG_EXCHANGE_TYPE_ERROR_DESC;

    /**
     * Тип трансакции "регистрация"
     */
  public static String DOC_TYPE_CARDRECORD_TRANSACTION_TYPE ="\u0440\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u044f";

    /**
     * Имя вложения "регистрационная информация"
     */
  public static String DOC_ATTACH_NAME_CARDRECORD = "\u0440\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u043e\u043d\u043d\u0430\u044f\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f";

    /**
     * Тип Вложения "регистрационная информация"
     */
  public static String DOC_ATTACH_TYPE_CARDRECORD = "Stat" + DOC_ATTACH_NAME_CARDRECORD;

    /**
     * трафик "Респондент - ТОГС"
     */
  public static final int TRAFFIC_TYPE_RESP_TOGS = 1;
    /**
     * трафик "Респондент - оператор"
     */
  public static final int TRAFFIC_TYPE_RESP_SOS = 2;
    /**
     * трафик "ТОГС - Респондент"
     */
  public static final int TRAFFIC_TYPE_TOGS_RESP = 3;
    /**
     * трафик "ТОГС - оператор"
     */
  public static final int TRAFFIC_TYPE_TOGS_SOS = 4;

    /**
     * трафик "оператор - Респондент"
     */
  public static final int TRAFFIC_TYPE_SOS_RESP = 5;

    /**
     * трафик "оператор - ТОГС"
     */
  public static final int TRAFFIC_TYPE_SOS_TOGS = 6;

    /**
     * имя файла для packageDescription
     */
  public static final String PACKAGE_DESCRIPTION_MAIN_FILE_NAME = "packageDescription";

    /**
     * имя файла packageDescription.xml
     */
  public static final String PACKAGE_DESCRIPTION_FILE_NAME = PACKAGE_DESCRIPTION_MAIN_FILE_NAME + ".xml";

    /**
     * имя файла packageDescription.sign
     */
  public static final String PACKAGE_DESCRIPTION_SIGN_FILE_NAME = PACKAGE_DESCRIPTION_MAIN_FILE_NAME + ".sign";

    /**
     * имя файла для confirmation
     */
  public static final String SOSCOMNFIRMATION_MAIN_FILE_NAME = "confirmation";

    /**
     * имя файла confirmation.xml
     */
  public static final String SOSCOMNFIRMATION_FILE_NAME = SOSCOMNFIRMATION_MAIN_FILE_NAME + ".xml";

    /**
     * имя файла confirmation.sign
     */
  public static final String SOSCOMNFIRMATION_SIGN_FILE_NAME = SOSCOMNFIRMATION_MAIN_FILE_NAME + ".sign";

  /**
   * признак SystemName ТОГСа (две цифры, тире, снова две цифры)
   */
  public static String TOGS_SYSTEMNAME_PATTERN = "\\d{2}-\\d{2}";

  /**
   * тип организации ФСГС
   */
  public static String TOGS_ORG_TYPE = "\u043e\u0440\u0433\u0430\u043d\u0424\u0421\u0413\u0421";

  /**
   * тип организаци Респондент
   */
  public static String RESP_ORG_TYPE = "\u0440\u0435\u0441\u043f\u043e\u043d\u0434\u0435\u043d\u0442";

  /**
   * тип организация СОС
   */
  public static String SOS_ORG_TYPE = "\u043e\u043f\u0435\u0440\u0430\u0442\u043e\u0440";

  /**
   * имя организации СОС
   */
  private static String communicationStatement;


  /**
   * Создание связи с присоединнием указанного документа к указанному мастер-документу
   *
   * @param mainDoc мастер-документ, к которому присоединяется вложение
   * @param linkDoc документ-вложение
   * @throws Exception если не получается создать связь между документами
   */
  public static void createLink(Doc mainDoc, Doc linkDoc) throws Exception {
    LinkContent linkContent = mainDoc.getContent().getLinks();
    // The link type is taken from the main document's type system name and name, and the link is
    // stored in the main document's link content.
    Link link = new Link(mainDoc, linkDoc, mainDoc.getType().getSystemName(), mainDoc.getType().getName());
    linkContent.addLink(link);
  }

  /**
   * Возвращает имя уровня подписи, ключ которого совпадает с ключом подписи.
   *
   * @param iSignInfo             - информация о подписи
   * @param signKeyLevelArrayList - список уровней подписи
   * @return имя уровня подписи или null, если совпадений нет
   */
  public static String getSignType(ISignInfo iSignInfo, List<? extends SignKeyLevel> signKeyLevelArrayList) {
    String signLevelSystemName = null;
    for (SignKeyLevel signKeyLevel : signKeyLevelArrayList) {
      // The loop does not stop at the first match, so when several levels share a key the last one
      // in the list wins. Returns null for an empty list or when nothing matches.
      if (signKeyLevel.getKey().equals(iSignInfo.getSignKey())) {
        signLevelSystemName = signKeyLevel.getLevel().getName();
      }
    }
    return signLevelSystemName;
  }

  /**
   * Возвращает содержимое файла, переданного в качестве входного потока.
   *
   * @param bufferedInputStream - входной поток
   * @return byte[] содержимое файла
   * @throws Exception при ошибке чтения файла
   */
  public static byte[] getFileContent(BufferedInputStream bufferedInputStream) throws Exception {
    byte[] value;

    ByteArrayOutputStream bos = new ByteArrayOutputStream();

    // The result is kept only when copying succeeds. The input stream is closed even on failure,
    // so the caller gives up the stream here.
    try {
      StreamPump.pumpStreams(bufferedInputStream, bos);
      value = bos.toByteArray();
    } finally {
      bufferedInputStream.close();
      bos.close();
    }
    return value;
  }

  /**
   * Возвращает содержимое файла, переданного в качестве параметра.
   *
   * @param file - внешний файл
   * @return byte[] содержимое файла
   * @throws Exception при ошибке чтения файла
   */
  public static byte[] getFileContent(File file) throws Exception {
    // The stream opened here is closed by the overload it is passed to.
    return getFileContent(new BufferedInputStream(new FileInputStream(file)));
  }

  /**
   * Находит идентификаторы документов, у которых идентификатор пакета (параметр вложения PACKET_ID) совпадает с
   * переданным в качестве параметра.
   *
   * @param statPacketId - идентификатор пакета
   * @return List<Integer> - список найденных идентификаторов
   * @throws Exception
   */
  public static List<Integer> getDocIdByPacketId(String statPacketId) throws Exception {
    return getDocIdByStatId(statPacketId, "PACKET_ID");
  }

  /**
   * Находит идентификаторы документов, у которых идентификатор файла (параметр вложения ID_FILE) совпадает с
   * переданным в качестве параметра.
   *
   * @param statFileId - идентификатор файла
   * @return List<Integer> - список найденных идентификаторов
   * @throws Exception
   */
  public static List<Integer> getDocIdByStatId(String statFileId) throws Exception {
    return getDocIdByStatId(statFileId, "ID_FILE");
  }

  /**
   * Находит идентификаторы документов, у которых параметр вложения с именем, переданным вторым параметром,
   * имеет значение, переданное первым параметром.
   *
   * @param statId   - идентификатор
   * @param attrName - имя параметра вложения
   * @return List<Integer> - список найденных идентификаторов
   * @throws Exception
   */
  private static List<Integer> getDocIdByStatId(String statId, String attrName) throws Exception {
    List<Integer> retValues = new ArrayList<Integer>();

    DBMS db = DBMS.getSystemDBMS();
    // The connection is locked before preparing and released last. The result set and the
    // statement are closed in reverse order of opening, each in its own finally, so a failure at
    // any step still releases what was taken.
    db.lockConnection();
    try {
      PreparedStatement stmt = db.prepareStatement(SQL_GET_DOC_ID_BY_STAT_ID);
      try {
        // Bind order follows the placeholders in the SQL: the attribute name first, then its
        // value.
        stmt.setString(1, attrName);
        stmt.setString(2, statId);

        ResultSet resultSet = stmt.executeQuery();

        try {
          // There is one row per matching attachment, so a document with several matching
          // attachments appears several times. No match gives an empty list.
          while (resultSet.next()) {
            int value = resultSet.getInt(1);
            retValues.add(value);
          }
        } finally {
          resultSet.close();
        }
      } finally {
        stmt.close();
      }
    } finally {
      db.releaseConnection();
    }

    return retValues;
  }

  /**
   * Возвращает документ по переданному внутреннему идентификатору
   *
   * @param docID - внутренний идентификатор документа
   * @return Doc - документ
   */
  public static Doc getDoc(int docID) {
    // Stays null when the id is not found or loading fails; failures are logged, not thrown. If
    // the iterator yields several documents, the last one is kept.
    Doc doc = null;

    List<Integer> docIdList = new ArrayList<Integer>(1);
    docIdList.add(Integer.valueOf(docID));

    try {
      DocIdListIterator docIdListIterator = new DocIdListIterator(Session.getCoreManager()
              .getDBMS(), docIdList, false, true);
      while (docIdListIterator.hasNext()) {
        doc = docIdListIterator.next();
      }
    } catch (Exception e) {
      Msg.logStackTrace(e);
    }
    return doc;
  }

  /**
   * Проверяет подписи документа
   *
   * @param doc - документ
   */
  public static void checkDocSign(Doc doc) {
    DocSignCheckTask check = new DocSignCheckTask(null);
    List<Doc> docList = new ArrayList<Doc>();
    docList.add(doc);
    // The single document is wrapped in a list for the batch checker, with a new key manager on
    // each call.
    check.checkDocList(new SessionKeyManager(), docList);
  }

  /**
   * Перемещает документ в архив (локальной) организации
   *
   * @param curDoc      - текущий документ
   * @param toLocalOrg  - локальная организация, в чей архив будет помещён текущий документ
   * @throws Exception
   */
  public static void move2Archive(Doc curDoc, LocalOrg toLocalOrg) throws Exception {

    // A null document or organization is ignored without error.
    if (curDoc == null || toLocalOrg == null) return;

    // The archive is the subfolder of the organization's root folder whose folder type has the
    // system name "Archive".
    FolderType archiveFolderType = Session.getCoreManager().getFolderManager()
            .getFolderTypeBySystemName("Archive");
    Folder folder = toLocalOrg.getRootFolder().getSubFolder(archiveFolderType);

    MoveDoc mover = new MoveDoc(folder, false);
    mover.execute(curDoc);
  }

  /**
   * Возвращает список присоединённых к переданному документу документов
   *
   * @param linksDoc - текущий документ
   * @return List<Doc> - список найденных, присоединённых к текущему документов
   */
  public static List<Doc> getLinkDocs(Doc linksDoc) {
    List<Doc> docs = new ArrayList<Doc>();

    // Never returns null. A null document, a null link list, null links and links without a
    // document all just give fewer entries. An exception is logged, and whatever was collected by
    // then is returned.
    if (linksDoc == null) return docs;

    try {
      List<Link> linkList = Session.getCoreManager().getLinkManager().getLinks(linksDoc);

      if (linkList == null) return docs;

      for (Link link : linkList) {
        if (link == null) continue;

        Doc doc = link.getLinkDoc();

        if (doc == null) continue;

        docs.add(doc);
      }
    } catch (Exception ex) {
      Msg.logStackTrace(ex);
    }
    return docs;
  }

  /**
   * Возвращает список ОКПО организации
   *
   * @param org - организация
   * @return List<String> - список ОКПО
   */
  public static List<String> getOrgOKPO(LocalOrg org) {
    List<String> okpos = new ArrayList<String>();

    String sql = "SELECT * FROM qref_OKPO WHERE SYSTEMNAME=?";

    DBMS db = DBMS.getSystemDBMS();
    // Any failure, including a null organization or a lock error, is caught and logged, and
    // yields the codes read so far, possibly none.
    try {
      db.lockConnection();
      try {
        PreparedStatement stmt = db.prepareStatement(sql);
        try {
          stmt.setString(1, org.getSystemName());
          ResultSet result = stmt.executeQuery();
          try {
            while (result.next()) {
              okpos.add(result.getString("OKPO"));
            }
          } finally {
            result.close();
          }
        } finally {
          stmt.close();
        }
      } finally {
        db.releaseConnection();
      }
    } catch (Exception ex) {
      Msg.logStackTrace(ex);
    }
    return okpos;
  }

  /**
   * Создаёт Stat-описание отчета в виде файла
   *
   * @param statPacketOut - stat-пакет, описание которого должно быть создано
   * @param file          - файл, в который будет записано созданное описание
   * @throws Exception
   */
  public static void createOpisReport(StatPacketOut statPacketOut, File file) throws Exception {
    OpisReport opisReport = new OpisReport();

    ReportFormProperty reportFormProperty = new ReportFormProperty();
    reportFormProperty.setReportName(new TagValue(statPacketOut.getNameForm()));
    reportFormProperty.setReportID(new TagValue(statPacketOut.getCodeForm()));
    opisReport.setReportFormProperty(reportFormProperty);

    opisReport.setYear(new TagValue(statPacketOut.getYear()));
    opisReport.setPeriodType(new TagValue(statPacketOut.getPeriodType()));
    opisReport.setPeriodNumber(new TagValue(statPacketOut.getPeriodNumber()));
    opisReport.setReportNumber(new TagValue(statPacketOut.getReportNumber()));
    opisReport.setReportType(new TagValue(statPacketOut.getReportType()));

    // The description is written in Windows-1251 to the file's absolute path, replacing any
    // previous content.
    XMLPersistence.save(opisReport, file.getAbsolutePath(), "Windows-1251");
  }

  /**
   * Получаем файл из потока
   *
   * @param file                 - файл, в который записывается поток
   * @param bufferedInputStream  - входной поток
   * @return file                - полученный файл
   * @throws Exception
   */
  public static File getFileByInputStream(File file, BufferedInputStream bufferedInputStream) throws Exception {
    // Opening the output creates or truncates the file before any data is read. If copying fails,
    // the partial file stays on disk, while both streams are still closed.
    BufferedOutputStream rcp = new BufferedOutputStream(new FileOutputStream(file));
    try {
      StreamPump.pumpStreams(bufferedInputStream, rcp);
    } finally {
      bufferedInputStream.close();
      rcp.close();
    }
    return file;
  }

  /**
   * Возвращает Stat-описание, присоединённое к переданному вместе с ним документу
   *
   * @param doc - текущий документ
   * @return OpisPacket - прочитанное Stat-описание
   * @throws Exception
   */
  public static OpisPacket getOpisPacket(Doc doc) throws Exception {
    List<Doc> listDocs = ExchangeUtil.getLinkDocs(doc);

    // Only linked documents of the two description types are searched. The first attachment named
    // packageDescription.xml (ignoring case) is loaded, and null is returned when there is none.
    for (Doc listDoc : listDocs) {
      if (listDoc.getType().getSystemName().equals(DOC_TYPE_DESCREPORT)
              || listDoc.getType().getSystemName().equals(DOC_TYPE_TEXT_DESC)) {
        List<DocAttach> docAttaches = listDoc.getContent().getAttachList();
        for (DocAttach docAttach : docAttaches) {
          if (docAttach.getData().getTextParam(AttachParams.FileName)
                  .equalsIgnoreCase(PACKAGE_DESCRIPTION_FILE_NAME)) {
            return XMLPersistence.load(OpisPacket.class,
                    new FileInputStream(StatUtils.getAttachDataFile(docAttach)));
          }
        }
      }
    }
    return null;
  }

  /**
   * Возвращает тип трафика документа
   *
   * @param doc - документ
   * @return int - тип трафика. возможные значения: ExchangeUtil.TRAFFIC_TYPE_RESP_TOGS,
   *         ExchangeUtil.TRAFFIC_TYPE_RESP_SOS,
   *         ExchangeUtil.TRAFFIC_TYPE_TOGS_RESP, ExchangeUtil.TRAFFIC_TYPE_TOGS_SOS,
   *         ExchangeUtil.TRAFFIC_TYPE_SOS_RESP, ExchangeUtil.TRAFFIC_TYPE_SOS_TOGS, иначе -1
   * @throws SQLException
   */
  public static int getExchangeTraffic(Doc doc) throws SQLException {
    // Only the first destination decides the traffic type. A document without destinations fails
    // here instead of returning -1.
    DocDestination docDestination = (DocDestination) doc.getDestinations().get(0);
    String orgDestination = docDestination.getTargetOrg().getSystemName();
    String orgCreator = doc.getOrg().getSystemName();

    // The checks run in this order and the first matching creator/destination pair wins; -1 when
    // none fits. The SOS name is compared ignoring case, while both patterns are case-sensitive
    // regexes. A TOGS name is two digits, a dash and two digits, such as "12-34".
    if (orgCreator.matches(ExchangeUtil.getRespondentSystemNamePattern())
            && orgDestination.matches(TOGS_SYSTEMNAME_PATTERN)) {
      return TRAFFIC_TYPE_RESP_TOGS;
    }
    if (orgCreator.matches(ExchangeUtil.getRespondentSystemNamePattern())
            && orgDestination.equalsIgnoreCase(ExchangeUtil.getCommunicationStatement())) {
      return TRAFFIC_TYPE_RESP_SOS;
    }
    if (orgCreator.matches(TOGS_SYSTEMNAME_PATTERN)
            && orgDestination.matches(ExchangeUtil.getRespondentSystemNamePattern())) {
      return TRAFFIC_TYPE_TOGS_RESP;
    }
    if (orgCreator.matches(TOGS_SYSTEMNAME_PATTERN)
            && orgDestination.equalsIgnoreCase(ExchangeUtil.getCommunicationStatement())) {
      return TRAFFIC_TYPE_TOGS_SOS;
    }
    if (orgCreator.equalsIgnoreCase(ExchangeUtil.getCommunicationStatement())
            && orgDestination.matches(ExchangeUtil.getRespondentSystemNamePattern())) {
      return TRAFFIC_TYPE_SOS_RESP;
    }
    if (orgCreator.equalsIgnoreCase(ExchangeUtil.getCommunicationStatement())
            && orgDestination.matches(TOGS_SYSTEMNAME_PATTERN)) {
      return TRAFFIC_TYPE_SOS_TOGS;
    }
    return -1;
  }

  /**
   * Возвращает тип организации. Тип организации определяется на основании системного имени.<br>
   * <br>
   * Если системное имя соответствует ExchangeUtil.TOGS_SYSTEMNAME_PATTERN, то тип организации - ТОГС.<br>
   * Если системное имя соответствует паттерну респондента, то тип организации - Респондент.<br>
   * Если системное имя совпадает с именем организации СОС, то тип организации - СОС.<br>
   *
   * @param systemName - системное имя
   * @return тип организации
   * @throws SQLException
   */
  public static String getOrgTypeBySystemName(String systemName) throws SQLException {
    if (systemName.matches(TOGS_SYSTEMNAME_PATTERN)) return TOGS_ORG_TYPE;
    if (systemName.matches(ExchangeUtil.getRespondentSystemNamePattern())) return RESP_ORG_TYPE;
    // The SOS name is used as a whole-string regex, so unlike getExchangeTraffic this comparison
    // is case-sensitive. A plain SOS name such as "ABC" does not match the respondent pattern,
    // which needs at least one more character, so the check above does not hide it. Returns an
    // empty string when nothing fits.
    if (systemName.matches(ExchangeUtil.getCommunicationStatement())) return SOS_ORG_TYPE;
    return "";
  }

  /**
   * Возвращает параметр Stat.CommunicationStatement из конфигурации по умолчанию<br>
   * <br>
   * Параметр необходим для определения типа организации, исходя из системного имени
   *
   * @return имя организации СОС
   */
  public static String getCommunicationStatement() {
    // Read once from the default configuration and cached in a static field, so later
    // configuration changes are not seen. A built-in name is used when the property is absent.
    if (communicationStatement == null) {
      communicationStatement = ConfigProp.getDefaultConfig().getProperty("Stat.CommunicationStatement", "PRIRETEC");
    }
    return communicationStatement;
  }

  /**
   * Возвращает паттерн, соответствующий системным именам, начинающимся с имени СОС
   *
   * @return паттерн
   */
  public static String getRespondentSystemNamePattern() {
    // Built from the SOS name, for example "ABC" gives "ABC.\w*". String.matches needs the whole
    // name to fit, so "ABC.x1" matches but "ABC" and "ABC.a.b" do not, because \w excludes the
    // dot. The SOS name itself is read as a regex.
    return getCommunicationStatement() + ".\\w*";
  }

  /**
   * Возвращает идентификатор субъекта.<br>
   * <br>
   * Для респондента возвращается часть системного имени после последней точки, например для
   * <i>Respondent.id.sample</i> будет возвращено <i>sample</i>. Иначе возвращается само системное имя.
   *
   * @param systemName - системное имя отправителя
   * @param senderType - тип отправителя
   * @return идентификатор субъекта
   */
  public static String getNaturalSubjectID(String systemName, String senderType) {
    if (senderType.equalsIgnoreCase(ExchangeUtil.RESP_ORG_TYPE)) {
      // With no dot, lastIndexOf gives -1, so the whole name is returned; "ABC.123" gives "123".
      // For any sender type other than respondent (ignoring case) the name is kept as is.
      int firstDotPosition = systemName.lastIndexOf(".");
      return systemName.substring(firstDotPosition + 1);
    }
    return systemName;
  }

  /**
   * Only the end of the lower-cased name is compared, in the order below, and the first hit wins;
   * anything else gives "unknown". For example a name ending in "ms-word" gives "doc". A null name
   * throws.
   */
  public static String getFileContentType(String contentFormatSystemName) {
    //txt, xml, html, pdf, rtf, tiff, jpeg, doc, xls, odt, ods, docx, xlsx, unknown
    String contetFormat = "unknown";
    if (contentFormatSystemName.toLowerCase().endsWith("plain1251")) {
      contetFormat = "txt";
    } else if (contentFormatSystemName.toLowerCase().endsWith("xml")) {
      contetFormat = "xml";
    } else if (contentFormatSystemName.toLowerCase().endsWith("html")) {
      contetFormat = "html";
    } else if (contentFormatSystemName.toLowerCase().endsWith("pdf")) {
      contetFormat = "pdf";
    } else if (contentFormatSystemName.toLowerCase().endsWith("rtf")) {
      contetFormat = "rtf";
    } else if (contentFormatSystemName.toLowerCase().endsWith("tiff")) {
      contetFormat = "tiff";
    } else if (contentFormatSystemName.toLowerCase().endsWith("jpeg")) {
      contetFormat = "jpeg";
    } else if (contentFormatSystemName.toLowerCase().endsWith("ms-word")) {
      contetFormat = "doc";
    } else if (contentFormatSystemName.toLowerCase().endsWith("ms-excel")) {
      contetFormat = "xls";
    } else if (contentFormatSystemName.toLowerCase().endsWith("odf-text")) {
      contetFormat = "odt";
    }  else if (contentFormatSystemName.toLowerCase().endsWith("odf-spreadsheet")) {
      contetFormat = "ods";
    } else if (contentFormatSystemName.toLowerCase().endsWith("oxml-word")) {
      contetFormat = "docx";
    } else if (contentFormatSystemName.toLowerCase().endsWith("oxml-spreadsheet")) {
      contetFormat = "xlsx";
    }
    return contetFormat;
  }

  public static String getNaturalID(String systemName) {
     // Requires the SOS name followed by a literal dot, and allows anything after it, including
     // more dots. So "ABC.a.b" gives "b", although the respondent pattern would reject that name.
     // Other names are returned unchanged.
     String patten = getCommunicationStatement() +"\\." + ".*";
      if (systemName.matches (patten)){
      int firstDotPosition = systemName.lastIndexOf(".");
      return systemName.substring(firstDotPosition + 1);
      }
    else return systemName;
  }


}
