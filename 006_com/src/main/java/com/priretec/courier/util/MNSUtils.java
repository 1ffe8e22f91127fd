package com.priretec.courier.util;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocFieldContent;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.RecipientList;
import com.priretec.courier.doc.EUnknownAttachType;
import com.priretec.courier.doc.attach.AttachBuilder;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.courier.format.legacy.format190R.MNSPacketOut;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.izon.IzOn;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.izon.ObjectFactory;
import com.priretec.courier.format.legacy.format190R.IMNSDocument;
import com.priretec.courier.format.legacy.format190R.MNSPacketIn;
import com.priretec.courier.format.legacy.format190R.MNSSign;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.exchange.check.parser.MNSParser;
import com.priretec.courier.exchange.parser.MNSXMLParser;
import com.priretec.courier.exchange.util.FindByRelDict;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.view.attach.ViewXMLAttachToHTML;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.util.DBMS;
import com.priretec.util.bin2ascii.BASE64Decoder;
import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;

import ru.priretec.courier.deploy.nalog.exchange.ReportFileProperty;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.internet.MimeUtility;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Общие действия модуля налоговой отчетности.
 */
public class MNSUtils {

	private MNSUtils() {
	}

	/**
	 * Файл с данными вложения (см. CommonUtils.getAttachDataFile).
	 */
	public static File getAttachDataFile(DocAttach attach) throws IOException, SQLException {
		return CommonUtils.getAttachDataFile(attach);
	}

	/**
	 * Выполнить запрос без параметров в системной БД (задания обновления справочников).
	 */
	public static void executeQuery(String sql) throws UpdateException {
		PreparedStatement stmt = null;
		try {
			stmt = DBMS.getSystemDBMS().prepareStatement(sql);
			stmt.execute();
		} catch (SQLException ex) {
			throw new UpdateException("Ошибка при выполнении запроса: " + sql, ex);
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException ex) {
					throw new UpdateException("Ошибка при закрытии запроса: " + sql, ex);
				}
			}
		}
	}

	/**
	 * Идентификатор отправителя: системное имя текущей организации.
	 */
	public static String getOrgID() throws SQLException {
		return Session.getSession().getCurrentOrg().getSystemName();
	}

	/**
	 * Файл в формате XML: начинается (после пробелов и метки порядка байтов) с объявления XML.
	 */
	public static boolean isXMLFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] head = new byte[64];
			int n = in.read(head);
			String start = n > 0 ? new String(head, 0, n, "ISO-8859-1") : "";
			start = start.replace("\u00EF\u00BB\u00BF", "").trim();
			return start.startsWith("<?xml");
		} finally {
			in.close();
		}
	}

	/**
	 * Декодирует поток в кодировке Base64 (переводы строк пропускаются) в выходной поток.
	 */
	public static void decodeBase64(InputStream is, OutputStream os) throws IOException {
		new BASE64Decoder().decodeBuffer(new InputStreamReader(is, "US-ASCII"), os);
	}

	/**
	 * Значение первого атрибута с именем name в XML-файле или null, если такого нет.
	 * @param encoding кодировка файла; null - по объявлению XML
	 */
	public static String getParameter(File file, final String name, String encoding) throws Exception {
		final String[] value = new String[1];
		InputStream in = new FileInputStream(file);
		try {
			InputSource source = encoding == null ? new InputSource(in) : new InputSource(new InputStreamReader(in, encoding));
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.newSAXParser().parse(source, new DefaultHandler() {
				public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
					value[0] = attributes.getValue(name);
					if (value[0] != null) {
						throw new SAXException(name);
					}
				}
			});
		} catch (SAXException ex) {
			if (value[0] == null) {
				throw ex;
			}
		} finally {
			in.close();
		}
		return value[0];
	}

	/**
	 * Новый файл результата преобразования в папке шаблонов (см. ViewXMLAttachToHTML.getResultFile).
	 */
	public static File getResultFile(File xslPath) {
		return ViewXMLAttachToHTML.getResultFile(xslPath);
	}

	/**
	 * Вложение с отчетом: первое, не являющееся описанием отчета.
	 */
	public static DocAttach getSignNeededAttach(Doc doc) {
		return CommonUtils.getSignNeededAttach(doc, ExchangeUtil.DOC_ATTACH_TYPE_DESCRIPTION_REPORT);
	}

	/**
	 * Адресаты документа - корреспонденты текущей организации из списка рассылки с данным ID.
	 */
	public static void setDefaultDestination(Doc doc, int recipientListID) throws SQLException {
		List<DocDestination> destinations = new ArrayList<DocDestination>(1);
		for (Object org : RecipientList.getRecipientList(recipientListID).getRecipients(Session.getSession().getCurrentOrg())) {
			destinations.add(new DocDestination((ExternalOrg) org));
		}
		Session.getCoreManager().getDocDestinationManager().setDestinations(doc, destinations);
	}

	/**
	 * Организация - уполномоченный представитель (поле ISUP справочника org_attrib равно 1).
	 */
	public static boolean getISUP(String orgSystemName) throws SQLException {
		List<Object> values = findOrgAttrib(orgSystemName, "ISUP");
		return !values.isEmpty() && values.get(0) != null && "1".equals(values.get(0).toString().trim());
	}

	/**
	 * ИНН организации по справочнику org_attrib, null - не найден.
	 */
	public static String getInnBySystemName(String orgSystemName) throws SQLException {
		List<Object> values = findOrgAttrib(orgSystemName, "INN");
		return values.isEmpty() || values.get(0) == null ? null : values.get(0).toString().trim();
	}

	/**
	 * КПП организации по справочнику org_attrib (по одному на запись).
	 */
	public static List<String> getKPPBySystemName(String orgSystemName) throws SQLException {
		List<String> kpps = new ArrayList<String>();
		for (Object value : findOrgAttrib(orgSystemName, "KPP"))
			if (value != null && !kpps.contains(value.toString().trim()))
				kpps.add(value.toString().trim());
		return kpps;
	}

	private static List<Object> findOrgAttrib(String orgSystemName, String field) throws SQLException {
		FindByRelDict find = new FindByRelDict();
		find.init("org_attrib", "SYSTEMNAME", orgSystemName, field, true);
		try {
			return find.search();
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new SQLException(ex.getMessage(), ex);
		}
	}

	/**
	 * Код налогового органа, поставившего на учет: первые четыре цифры ИНН.
	 */
	public static String getSubInn(String inn) {
		return inn == null || inn.length() < 4 ? inn : inn.substring(0, 4);
	}

	/**
	 * Код налогового органа - получателя из имени файла R_T_A_K_O_...: часть A (четыре цифры),
	 * null - имя другого вида.
	 */
	public static String getKNOFromFileName(String fileName) {
		String[] parts = fileName.split("_");
		if (parts.length > 3 && parts[2].matches("\\d{4}"))
			return parts[2];
		return null;
	}

	/**
	 * Значение атрибута attr первого элемента elem XML-файла (имена без учета регистра и префикса),
	 * null - нет элемента или атрибута у первого такого элемента.
	 */
	public static String getAttrValueXMLByStax(File file, String elem, String attr) throws javax.xml.stream.XMLStreamException, java.io.FileNotFoundException {
		javax.xml.stream.XMLInputFactory factory = javax.xml.stream.XMLInputFactory.newInstance();
		factory.setProperty(javax.xml.stream.XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		FileInputStream in = new FileInputStream(file);
		javax.xml.stream.XMLStreamReader reader = null;
		try {
			reader = factory.createXMLStreamReader(in);
			while (reader.hasNext()) {
				if (reader.next() == javax.xml.stream.XMLStreamConstants.START_ELEMENT && elem.equalsIgnoreCase(reader.getLocalName())) {
					for (int i = 0; i < reader.getAttributeCount(); i++)
						if (attr.equalsIgnoreCase(reader.getAttributeLocalName(i)))
							return reader.getAttributeValue(i).trim();
					return null;
				}
			}
			return null;
		} finally {
			if (reader != null)
				reader.close();
			try {
				in.close();
			} catch (IOException e) {
				// файл только читался
			}
		}
	}

	/**
	 * Файл подписан уполномоченным представителем: у элемента Подписант признак ПрПодп = 2.
	 */
	public static boolean checkFileForUPForCustomsUnionDoc(File file) throws javax.xml.stream.XMLStreamException, java.io.FileNotFoundException {
		return "2".equals(getAttrValueXMLByStax(file, "Подписант", "ПрПодп"));
	}

	/**
	 * Представление подписано уполномоченным представителем (Подписант, ПрПодп = 2).
	 */
	public static boolean checkFileDocPresentationForUP(File file) throws javax.xml.stream.XMLStreamException, java.io.FileNotFoundException {
		return checkFileForUPForCustomsUnionDoc(file);
	}

	/**
	 * Файл подписан представителем по признаку у элемента документа (Документ, ПрПодп = 2).
	 */
	public static boolean checkFileForUPForCustomsUnionDocOther(File file) throws javax.xml.stream.XMLStreamException, java.io.FileNotFoundException {
		return "2".equals(getAttrValueXMLByStax(file, "Документ", "ПрПодп"));
	}

	/**
	 * Коды получателя и конечного получателя в имени файла R_T_A_K_O_... совпадают (A = K).
	 */
	public static boolean checkEqualityOfKNO1AndKNO2XmlNbo(String fileName) {
		return getNOCodeFromFileName(fileName).equals(getNO2CodeFromFileName(fileName));
	}

	/**
	 * getDover ищет доверенности по ИНН файла всегда, а по КПП - когда он в файле есть.
	 */
	public static boolean isFindToINN() {
		return true;
	}

	public static boolean isFindToKPP() {
		return true;
	}

	/**
	 * Код налогового органа - получателя (часть A имени R_T_A_K_O_...), "" - имя другого вида.
	 * Имена XML- и текстовых файлов отчетности строятся одинаково.
	 */
	public static String getKNOFromFile(String fileName, boolean isXML) {
		return getNOCodeFromFileName(fileName);
	}

	/**
	 * Код конечного получателя (часть K имени R_T_A_K_O_...), "" - имя другого вида.
	 */
	public static String getKNO2FromFile(String fileName, boolean isXML) {
		return getNO2CodeFromFileName(fileName);
	}

	public static String getNOCodeFromFileName(String fileName) {
		return fileNamePart(fileName, 2, "\\d{4}");
	}

	public static String getNO2CodeFromFileName(String fileName) {
		return fileNamePart(fileName, 3, "\\d{4}");
	}

	/**
	 * ИНН отправителя из части O имени R_T_A_K_O_...: ИНН организации (10 цифр) с КПП или ИНН
	 * физического лица (12 цифр); "" - имя другого вида.
	 */
	public static String getInnFromFileName(String fileName) {
		String o = fileNamePart(fileName, 4, "\\d{12}|\\d{19}");
		return o.length() == 19 ? o.substring(0, 10) : o;
	}

	private static String fileNamePart(String fileName, int index, String pattern) {
		String[] parts = fileName.split("_");
		return parts.length > index + 1 && parts[index].matches(pattern) ? parts[index] : "";
	}

	/**
	 * Имя файла с одним (первым) расширением: "a.xml.sign" дает "a.xml", "a.xml" не меняется.
	 */
	public static String getFileNameWithOneExt(String fileName) {
		int first = fileName.indexOf('.');
		int second = first < 0 ? -1 : fileName.indexOf('.', first + 1);
		return second < 0 ? fileName : fileName.substring(0, second);
	}

	/**
	 * Поля обмена документа: тип документооборота, транзакции и документа (см. MNSDocumentProperty).
	 */
	public static class FieldExchange {
		private final String exchangeType;
		private final String transactionType;
		private final String mnsDocType;

		FieldExchange(String exchangeType, String transactionType, String mnsDocType) {
			this.exchangeType = exchangeType;
			this.transactionType = transactionType;
			this.mnsDocType = mnsDocType;
		}

		public String getExchangeType() {
			return exchangeType;
		}

		public String getTransactionType() {
			return transactionType;
		}

		public String getMNSDocType() {
			return mnsDocType;
		}
	}

	/**
	 * Поля обмена из полей TypeExchange, TransactionType и MNSDocType документа; null - у документа их нет
	 * или они пусты.
	 */
	public static FieldExchange getFieldsForExchange(DocContent content) {
		DocFieldContent fields = content.getFields();
		if (!fields.have("TypeExchange") || !fields.have("TransactionType") || !fields.have("MNSDocType"))
			return null;
		Object exchange = fields.getField("TypeExchange").getValue();
		if (exchange == null || exchange.toString().length() == 0)
			return null;
		Object transaction = fields.getField("TransactionType").getValue();
		Object docType = fields.getField("MNSDocType").getValue();
		return new FieldExchange(exchange.toString(), transaction == null ? null : transaction.toString(),
				docType == null ? null : docType.toString());
	}

	/**
	 * Документы, вложения которых принадлежат транзакции (пакету) с этим PACKET_ID.
	 */
	public static List<Doc> getDocsByTransactionID(String packetId) throws Exception {
		List<Doc> docs = new ArrayList<Doc>();
		PreparedStatement stmt = DBMS.getSystemDBMS().prepareStatement("SELECT DISTINCT A.Doc FROM Attach A "
				+ "JOIN AttachParam P ON P.Attach = A.ID WHERE P.Name = 'PACKET_ID' AND P.ParamValue = ?");
		try {
			stmt.setString(1, packetId);
			java.sql.ResultSet rs = stmt.executeQuery();
			while (rs.next())
				docs.add(CommonUtils.getDocById(rs.getInt(1)));
		} finally {
			stmt.close();
		}
		return docs;
	}

	/**
	 * Связать документ linkDoc с основным документом mainDoc (оба отмечаются как связанные).
	 */
	public static void createLink(Doc mainDoc, Doc linkDoc) throws Exception {
		CommonUtils.createLink(mainDoc, linkDoc, true);
	}

	public static Doc getDocById(int docId) throws Exception {
		return CommonUtils.getDocById(docId);
	}

	/**
	 * Разборщик текстового файла отчетности (разбор - parse()).
	 */
	public static MNSParser getMNSTXTParser(File file) {
		MNSParser parser = new MNSParser(file.getAbsolutePath());
		parser.setFile(file);
		return parser;
	}

	/**
	 * Разобранный XML-файл отчетности; null - файл не XML или не разбирается (импорты читают
	 * плательщиков сразу и проверяют разборщик на null).
	 */
	public static MNSXMLParser getMNSXMLParser(File file) {
		try {
			if (!isXMLFile(file))
				return null;
			MNSXMLParser parser = new MNSXMLParser(file);
			parser.parse();
			return parser;
		} catch (Exception e) {
			ru.priretec.core.Log.error("Ошибка разбора файла отчетности " + file.getName(), e);
			return null;
		}
	}

	/**
	 * Вложение заданного типа; withID - вложению присваивается новый идентификатор файла (ID_FILE).
	 */
	public static DocAttach getDocAttach(String attachTypeSystemName, boolean withID) throws EUnknownAttachType {
		AttachType at = AttachBuilder.getInstance().findAttachType(attachTypeSystemName);
		DocAttach attach = at.createAttach(at.createData());
		if (withID)
			attach.getData().setTextParam("ID_FILE", MNSUUIDFactory.getID());
		return attach;
	}

	public static DocAttach getDocAttach(String attachTypeSystemName) throws EUnknownAttachType {
		return getDocAttach(attachTypeSystemName, false);
	}

	/**
	 * Параметры пакета вложению: идентификатор документооборота (PACKET_ID) пакета, имя файла и исходное имя;
	 * пустое имя не меняется.
	 */
	public static void setMNSAttachParams(DocAttach attach, MNSPacketOut packet, String fileName, String originalFileName) {
		attach.getData().setTextParam("PACKET_ID", packet.getPacketID());
		if (fileName != null && fileName.length() > 0)
			attach.getData().setTextParam(AttachParams.FileName, fileName);
		if (originalFileName != null)
			attach.getData().setTextParam("OriginalFileName", originalFileName);
	}

	/**
	 * Имя файла без последнего расширения: "a.b.xml" дает "a.b".
	 */
	public static String getFileNameWithoutExtention(String fileName) {
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? fileName : fileName.substring(0, dot);
	}

	/**
	 * Статус документа после ответа: статус из MNSDocProperty, но ранее поставленный более поздний
	 * (с большим кодом) статус назад не возвращается.
	 */
	public static int chooseState(int currentState, int mainDocState, String docType, String exchangeType) {
		return Math.max(currentState, mainDocState);
	}

	/** Сохранять отправляемые и принимаемые письма в TMP (MessageOut.eml, MessageIn.eml) */
	public static boolean isDebug = false;

	/**
	 * Извещение о получении заявления (файл с префиксом IZ): подтверждающий - организация с ИНН и КПП,
	 * полученные файлы - документы пакета типа docType с их подписями, отправитель - налоговый орган
	 * (код из четырех цифр) или спецоператор связи.
	 */
	public static IzOn getDeliveryAdviceWithPrefixIZ501(MNSPacketIn packet, String eMail, String idFile, String docType,
			String kpp, String inn, String fromSystemName, String orgName) throws Exception {
		ObjectFactory objFactory = new ObjectFactory();
		IzOn deliveryAdvice = objFactory.createIzOn();
		deliveryAdvice.setDocument(objFactory.createIzOnDocument());
		deliveryAdvice.getDocument().setKnd("1167004");
		deliveryAdvice.getDocument().setPodtvDok(objFactory.createSvUchObm());
		deliveryAdvice.getDocument().getPodtvDok().setEmail(eMail);
		deliveryAdvice.getDocument().getPodtvDok().setJul(objFactory.createSvUchObmJul());
		deliveryAdvice.getDocument().getPodtvDok().getJul().setInnJul(inn);
		deliveryAdvice.getDocument().getPodtvDok().getJul().setKpp(kpp);
		deliveryAdvice.getDocument().getPodtvDok().getJul().setNaimOrg(orgName);

		deliveryAdvice.getDocument().setSvIzveschG(objFactory.createIzOnDocumentSvIzveschG());
		Date currDate = new Date();
		deliveryAdvice.getDocument().getSvIzveschG().setDataPol(new SimpleDateFormat("dd.MM.yyyy").format(currDate));
		deliveryAdvice.getDocument().getSvIzveschG().setVremjaPol(new SimpleDateFormat("HH.mm.ss").format(currDate));
		for (IMNSDocument mnsDoc : packet.getDocuments()) {
			if (!mnsDoc.getType().equalsIgnoreCase(docType))
				continue;
			IzOn.Document.SvIzveschG.SvPolFajl svPolFajl = objFactory.createIzOnDocumentSvIzveschGSvPolFajl();
			svPolFajl.setImjaPostFajl(getFileNameWithoutExtention(mnsDoc.getOriginalFileName()));
			for (MNSSign sign : mnsDoc.getSigns())
				svPolFajl.getEcpPolFajl().add(CommonUtils.encodeBase64(new ByteArrayInputStream(sign.getContent())));
			deliveryAdvice.getDocument().getSvIzveschG().getSvPolFajl().add(svPolFajl);
		}

		deliveryAdvice.getDocument().setOtprDok(objFactory.createSvUchObm());
		if (fromSystemName.matches("\\d{4}")) {
			deliveryAdvice.getDocument().getOtprDok().setKodNo(fromSystemName);
		} else {
			deliveryAdvice.getDocument().getOtprDok().setSpecOperat(objFactory.createSvUchObmSpecOperat());
			deliveryAdvice.getDocument().getOtprDok().getSpecOperat().setIdenSos(fromSystemName);
		}
		deliveryAdvice.getDocument().setPolDok(deliveryAdvice.getDocument().getPodtvDok());
		deliveryAdvice.setVersForm("5.01");
		deliveryAdvice.setVersProg(ExchangeUtil.getNameProgram());
		deliveryAdvice.setIdFile(idFile);
		return deliveryAdvice;
	}

	/**
	 * Документы, вложения которых - файл пакета с этим идентификатором (ID_FILE).
	 */
	public static List<Integer> getDocIdByMNSId(String mnsId) throws SQLException {
		List<Integer> ids = new ArrayList<Integer>();
		PreparedStatement stmt = DBMS.getSystemDBMS().prepareStatement("SELECT DISTINCT A.Doc FROM Attach A "
				+ "JOIN AttachParam P ON P.Attach = A.ID WHERE P.Name = 'ID_FILE' AND P.ParamValue = ?");
		try {
			stmt.setString(1, mnsId);
			java.sql.ResultSet rs = stmt.executeQuery();
			while (rs.next())
				ids.add(rs.getInt(1));
		} finally {
			stmt.close();
		}
		return ids;
	}

	/**
	 * Текст заголовка или имени файла письма, закодированный по RFC 2047 ("=?koi8-r?B?...?="), в обычном
	 * виде; null - null.
	 */
	public static String decodeTextBase64(String text) throws UnsupportedEncodingException {
		return text == null ? null : MimeUtility.decodeText(text);
	}

	/**
	 * Запомнить принятый файл и X-Message-ID его письма (таблица MNSReceiveFiles).
	 */
	public static void insertFileNameReceive(String fileName, String xMessageID) throws SQLException {
		PreparedStatement stmt = DBMS.getSystemDBMS().prepareStatement(
				"INSERT INTO MNSReceiveFiles (FileName, XMessageID, ReceiveDate) VALUES (?, ?, ?)");
		try {
			stmt.setString(1, fileName);
			stmt.setString(2, xMessageID);
			stmt.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.executeUpdate();
		} finally {
			stmt.close();
		}
	}

	/**
	 * Документы пакета, отправленного письмом с этим X-Message-ID (идентификатор документооборота пакета,
	 * см. MNSMessageID2EMail.getMessageIDByPacket).
	 */
	public static List<Doc> getDocIDByXMessage(String xMessageID) throws Exception {
		return getDocsByTransactionID(xMessageID);
	}

	/**
	 * Записать дату в поле документа (TICKET_DATE, RECIVE_DATE) в формате ExchangeUtil.ATTR_DATE_TIME_DOC.
	 */
	public static void updateExtendedDocAttributesFromDate(int docId, String fieldName, Date date) throws Exception {
		Doc doc = getDocById(docId);
		doc.getField(fieldName).setValue(ExchangeUtil.ATTR_DATE_TIME_DOC.format(date));
		DocumentFactory.getInstance().saveDocument(doc);
	}

	/**
	 * Превышает ли размер вложений документа вместе с добавляемыми файлами наибольший размер вложений
	 * письма (ключ smtp.maxsize.attaches, в байтах; без него размер не ограничен).
	 */
	public static boolean isMaxSizeAttachesToSend(Doc doc, List<File> filesToAdd) throws SQLException, IOException {
		int maxSize = Session.getSession().getConfig().getProperty("smtp.maxsize.attaches", 0);
		if (maxSize <= 0)
			return false;
		long size = 0;
		for (DocAttach attach : doc.getContent().getAttachList())
			size += attach.getData().getDataLength();
		for (File file : filesToAdd)
			size += file.length();
		return size > maxSize;
	}

	/**
	 * Доверенности справочника dover, выданные налогоплательщиком с ИНН файла (и его КПП, если он задан)
	 * представителю с ФИО файла (если оно задано); FILENAME - путь к файлу доверенности.
	 */
	public static List<DoverProperty> getDover(ReportFileProperty property) throws SQLException {
		Table table = DictRegistry.getInstance().getTableByName("dover");
		if (table == null)
			throw new SQLException("Неизвестный справочник: dover");
		List<DoverProperty> result = new ArrayList<DoverProperty>();
		String fio = property.getFullFIO();
		try {
			Extraction ex = new ExtractionFactory().extract(table, new ExtractCondition(new TableCell(table.getColumnByName("INN"), property.getInn()), true));
			try {
				ex.reload();
				for (int i = 0; i < ex.getRowCount(); i++) {
					Object kpp = ex.getRowAt(i).getCell("KPP").getValue();
					Object rowFio = ex.getRowAt(i).getCell("FIO").getValue();
					Object file = ex.getRowAt(i).getCell("FILENAME").getValue();
					if ((property.getKpp() == null || property.getKpp().equals(kpp))
							&& (fio.length() == 0 || rowFio != null && fio.equalsIgnoreCase(rowFio.toString().trim())))
						result.add(new DoverProperty(property.getInn(), kpp == null ? null : kpp.toString(), rowFio == null ? null : rowFio.toString(),
								file == null ? null : new File(file.toString().trim())));
				}
			} finally {
				ex.close();
			}
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new SQLException(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Адресат документа - налоговый орган, код которого стоит в имени его файла (первого вложения,
	 * кроме транспортных TR_); пустой список - код не найден или такого корреспондента нет.
	 */
	public static List<DocDestination> getDestination(Doc doc) throws Exception {
		for (DocAttach attach : doc.getContent().getAttachList()) {
			String fileName = attach.getData().getTextParam(AttachParams.FileName);
			if (fileName != null && !fileName.toUpperCase().startsWith("TR_"))
				return getDestination(doc, new File(fileName));
		}
		return new ArrayList<DocDestination>();
	}

	/**
	 * Адресат документа - налоговый орган, код которого стоит в имени файла file.
	 */
	public static List<DocDestination> getDestination(Doc doc, File file) throws Exception {
		List<DocDestination> destinations = new ArrayList<DocDestination>();
		String kno = getKNOFromFileName(file.getName());
		ExternalOrg org = kno == null ? null : Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(kno);
		if (org != null)
			destinations.add(new DocDestination(org));
		return destinations;
	}
}
