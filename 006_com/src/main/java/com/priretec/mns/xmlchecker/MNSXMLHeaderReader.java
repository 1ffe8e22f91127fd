/*
 * Reads the opening of a tax-reporting XML document with SAX, collecting header fields until a
 * chosen stop element appears. It ends the parse there by throwing a SAXException whose message is
 * STOPPED_OK. parseHeaders clears every field, runs the parser with this object as handler, and
 * counts that message as success. startElement reads attributes of the root, sender, taxpayer,
 * document and signer elements, and sets the stop element from the root's attributes and the KND.
 * endElement takes values from element text, and for version 5 or unversioned documents the XSD
 * name is looked up in MNSFormatCache by reporting period or by format version.
 */
package com.priretec.mns.xmlchecker;

import com.priretec.mns.formatchecker.MNSFormatCache;
import com.priretec.mns.formatchecker.intf.IMNSDocSchema;
import com.priretec.mns.formatchecker.util.MNSPeriodHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that reads only the header of a tax XML file and stops early. It collects the KND,
 * period, format version, taxpayer and signer details, and picks an XSD schema name. State lives
 * in fields, is cleared when a parse starts and is filled in one pass, so one instance serves one
 * parse at a time.
 */
public class MNSXMLHeaderReader extends DefaultHandler {
	/**
	 * Marker message for a normal early stop: parseHeaders returns true when the caught
	 * exception's localized message equals it, and endElement rethrows it without wrapping.
	 */
	public static final String STOPPED_OK = "STOPPED \u041e\u041a";

	/**
	 * Null means no element has been seen yet, which is how startElement recognizes the root.
	 */
	protected String rootElement = null;
	/**
	 * Set to "" at the root so the length checks in the document branch can run; filled later by a
	 * schema lookup.
	 */
	protected String defaultSchemaFileName = null;
	protected String idFile = "";
	protected Date fileDate = null;

	private Date docDate = null;
	protected String docTypeInfo = "";
	protected String knd = "";
	protected String typeInfo = "";
	/**
	 * Starts as the root's ВерсФорм attribute but can be replaced by ВерсФорм element text or by
	 * the version of a matched schema.
	 */
	protected String formatVersion = "";
	/**
	 * Keeps the root attribute value, or "" when absent, and is what the version-based branch
	 * choices test.
	 */
	protected String formatVersionAttr = "";

	// код налогового органа
	protected String taxcode = "";

	// тэги периода
	protected String periodCode = "";
	protected String periodYear = "";
	protected String corrNum = "";

	protected String inn = "";
	protected String kpp = "";
	protected String senderINN = "";
	protected String payerName = "";
	protected String signerFIO = "";
	private String signerType = "";
	private String senderType = "";
	protected String docPredst = "";

	/**
	 * Cleared at every start and end tag, so endElement sees only text that came after the most
	 * recent tag.
	 */
	protected StringBuilder valueBuilder = new StringBuilder();
	protected SAXParser saxParser;
	protected String errorMsg;
	/**
	 * startElement replaces this default from the root attributes and KND; the value "NEXTTAG"
	 * makes the next start tag of any name end the parse.
	 */
	protected String stopTag = "Файл";

	protected MNSFormatCache formatCache = null;
	/**
	 * Created only by the period-based schema branch; later takes the correction number from НДФЛ3
	 * and INN/KPP when the parse stops.
	 */
	MNSXML40DocHeader currentDoc = null;

	protected boolean ignoreSPPDFErrors = false;

	/**
	 * When true, the stop element is chosen as for an НДФЛ2 root whatever the root's name, and the
	 * version-based choice is skipped.
	 */
	public boolean NDFL2011Mode = false;
	/**
	 * Stack of open element names; startElement pushes after its own handling, so getParent called
	 * inside it returns the enclosing element.
	 */
	protected List<String> parents = new ArrayList<String>();

	private String tcDocNum;
	private Date tcDocDate;

	/**
	 * One formatter shared by all instances; SimpleDateFormat is not thread-safe, so each use
	 * locks on it.
	 */
	protected static SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

	/**
	 * If the parser cannot be created, saxParser stays null and every parseHeaders call returns
	 * false.
	 */
	public MNSXMLHeaderReader(MNSFormatCache formatCache) {
		this.formatCache = formatCache;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			// запрет внешних сущностей и внешних DTD
			try {
				// Turns off loading of external general and parameter entities and of external
				// DTDs; a factory that rejects a feature throws, which is ignored so the parser is
				// still built.
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (Exception fe) {
			}
			saxParser = spf.newSAXParser();
		} catch (Exception e) {
			System.err.println("Не удалось создать парсер заголовка: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized like the other overloads, so two parses on one instance cannot mix their field
	 * values.
	 */
	public synchronized boolean parseHeaders(byte[] content) {
		ByteArrayInputStream bis = new ByteArrayInputStream(content);
		return parseHeaders(bis);
	}

	/**
	 * A file that cannot be opened gives false without setting errorMsg.
	 */
	public synchronized boolean parseHeaders(File file) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
		} catch (Exception e) {
			return false;
		}
		return parseHeaders(fis);
	}

	/**
	 * Returns true when the document was read to its end or stopped at the stop element; otherwise
	 * false, with the message kept in errorMsg. The stream is closed on both paths.
	 */
	public synchronized boolean parseHeaders(InputStream inputStream) {
		if (saxParser == null) {
			return false;
		}
		// Each parse starts from the initial state, so a reused reader keeps nothing of the last file.
		rootElement = null; defaultSchemaFileName = null; idFile = ""; fileDate = null; docDate = null;
		docTypeInfo = ""; knd = ""; typeInfo = ""; formatVersion = ""; formatVersionAttr = ""; taxcode = "";
		periodCode = ""; periodYear = ""; corrNum = ""; inn = ""; kpp = ""; senderINN = ""; payerName = "";
		signerFIO = ""; signerType = ""; senderType = ""; docPredst = ""; errorMsg = null; stopTag = "Файл";
		currentDoc = null; parents.clear(); tcDocNum = null; tcDocDate = null;
		try {
			// Reset lets the same parser be reused after a previous parse that was aborted by an
			// exception.
			saxParser.reset();
			saxParser.parse(inputStream, this);
		} catch (Exception e) {
			if (e != null) {
				errorMsg = e.getLocalizedMessage();
			} else {
				errorMsg = "Фатальная ошибка XML-парсера.";
			}
			if (errorMsg == null) {
				errorMsg = "Общая ошибка (null) XML-парсера.";
			}
			// Only the stop marker counts as success; any other message is printed and reported as
			// failure.
			boolean res = errorMsg.equals(STOPPED_OK);
			if (!res) {
				System.out.println(errorMsg);
			}
			try {
				inputStream.close();
			} catch (Exception e1) {
			}
			return res;
		}
		try {
			inputStream.close();
		} catch (Exception e1) {
		}
		return true;
	}

	/**
	 * A missing attribute becomes "", so callers can call length and equals without null checks.
	 */
	protected static String getAttrValue(Attributes attrs, String attrName) {
		String res = attrs.getValue(attrName);
		if (res == null)
			res = "";
		return res;
	}

	/**
	 * Gives null both for a missing attribute and for text that does not parse as dd.MM.yyyy.
	 */
	protected static Date getSafeDateAttrValue(Attributes attrs, String attrName) {
		String res = attrs.getValue(attrName);
		if (res == null)
			return null;
		try {
			synchronized (sdf) {
				return sdf.parse(res);
			}
		} catch (Exception ex) {
			return null;
		}
	}

	@Override
	public void startElement(String namespaceURI, String sName, String qName, Attributes attrs) throws SAXException {
		try {
			valueBuilder.setLength(0);

			if (rootElement == null) { // начало разбора
				rootElement = sName;
				if (defaultSchemaFileName == null)
					defaultSchemaFileName = "";

				// Falls back to ТипИнф when ТипИнфо is missing or empty; the result can still be
				// null.
				typeInfo = attrs.getValue("ТипИнфо");
				if (typeInfo == null || typeInfo.length() == 0)
					typeInfo = attrs.getValue("ТипИнф");
				formatVersionAttr = attrs.getValue("ВерсФорм");
				if (formatVersionAttr == null)
					formatVersionAttr = "";
				formatVersion = formatVersionAttr;
				String s = getAttrValue(attrs, "КодНО");
				if (s.length() > 0)
					taxcode = s;
				// Stop element by version: "4.02" gives ОписПерСвед, "5.01" or no version gives
				// Подписант, and a version such as "3.00" keeps the default.
				if (!NDFL2011Mode) {
					if (formatVersion.length() != 0 && !formatVersion.startsWith("5")) {
						if (formatVersion.startsWith("4"))
							stopTag = "ОписПерСвед";
					} else
						stopTag = "Подписант"; // для 5.xx или без версии - закончим разбор здесь
				}
				// An НДФЛ2 root gets a fixed KND and, like NDFL2011Mode, overrides the version
				// choice: ФизЛицо without a version, ПолучДох with one.
				if (rootElement.equals("НДФЛ2"))
					knd = "1151078";
				if (rootElement.equals("НДФЛ2") || NDFL2011Mode) {
					if (formatVersionAttr.length() == 0)
						stopTag = "ФизЛицо";
					else
						stopTag = "ПолучДох";

				}

				idFile = getAttrValue(attrs, "ИдФайл");
			} else {
				// Sender and taxpayer elements take their identifiers from attributes; elements of
				// individuals and sole proprietors clear the KPP, since they carry none.
				if (sName.equals("СвОтпрЮЛ") || sName.equals("ОтпрЮЛ")) {
					senderINN = getAttrValue(attrs, "ИННЮЛ");
				} else if (sName.equals("СвОтпрФЛ") || sName.equals("ОтпрФЛ")) {
					senderINN = getAttrValue(attrs, "ИННФЛ");
				} else if (sName.equals("НПЮЛ") || sName.equals("СвНАЮЛ")) {
					inn = getAttrValue(attrs, "ИННЮЛ");
					kpp = getAttrValue(attrs, "КПП");
					payerName = getAttrValue(attrs, "НаимОрг");
				} else if (sName.equals("НПФЛ") || sName.equals("СведФЛ1") || sName.equals("СвНАФЛ")) {
					inn = getAttrValue(attrs, "ИННФЛ");
					kpp = "";
				} else if (sName.equals("НПИП")) {
					inn = getAttrValue(attrs, "ИННИП");
					kpp = "";
				} else if (sName.equals("СвКонтракт1")) {
					inn = getAttrValue(attrs, "ИдНомПок1");
					kpp = getAttrValue(attrs, "КПППок1");
					payerName = getAttrValue(attrs, "НаимПок1");
					if (kpp == null)
						kpp = "";
				} else if (sName.equals("СвЗвл")) {
					tcDocNum = attrs.getValue("НомерДокНП");
					tcDocDate = getSafeDateAttrValue(attrs, "ДатаДокНП");
				} else if ((sName.equals("ФИОФЛ") || sName.equals("ФИО"))
						&& getParent().equals("НПФЛ") && payerName.length() == 0) {
					payerName = getAttrValue(attrs, "Фамилия") + " "
							+ getAttrValue(attrs, "Имя") + " "
							+ getAttrValue(attrs, "Отчество");
					payerName = payerName.trim();
				} else if (sName.equals("Документ") || sName.equals("ОписПерСвед")) {
					String s = getAttrValue(attrs, "КНД");
					if (s != null)
						knd = s;
					// ОтчетГод is read after ГодПериодОтч, so it wins when both are present.
					s = attrs.getValue("ГодПериодОтч");
					if (s != null)
						periodYear = s;
					s = attrs.getValue("ОтчетГод");
					if (s != null)
						periodYear = s;

					// With both KND and year empty, the year defaults to the previous calendar
					// year; for the two listed KNDs without a year it is the current year, and the
					// second of them also stops at СвКонтракт1.
					if (knd == null || (knd.length() == 0 && (periodYear == null || periodYear.length() == 0))) {
						// год не указан - берём прошлый
						GregorianCalendar gc = new GregorianCalendar();
						gc.add(Calendar.YEAR, -1);
						periodYear = "" + gc.get(Calendar.YEAR);
					} else if ((knd.equals("1176004") || knd.equals("1110017"))
							&& (periodYear == null || periodYear.length() == 0)) {
						// для этих КНД без года берём текущий
						GregorianCalendar gc = new GregorianCalendar();
						periodYear = "" + gc.get(Calendar.YEAR);
						if (knd.equals("1110017")) {
							stopTag = "СвКонтракт1";
						}
					}
					docDate = getSafeDateAttrValue(attrs, "ДатаДок");
					// Период is read after ПериодОтч, so it wins when both are present.
					s = attrs.getValue("ПериодОтч");
					if (s != null)
						periodCode = s;
					s = attrs.getValue("Период");
					if (s != null)
						periodCode = s;

					// For 4.x documents the correction value comes from ВидДок instead of НомКорр.
					if (formatVersionAttr.startsWith("4"))
						s = attrs.getValue("ВидДок");
					else
						s = attrs.getValue("НомКорр");
					if (s != null)
						corrNum = s;

					s = getAttrValue(attrs, "КодНО");
					if (s.length() > 0)
						taxcode = s;
					// KND falls back to the root's type info when the root is not Файл.
					if (knd == null || knd.length() == 0)
						if (!rootElement.equals("Файл") && typeInfo != null)
							knd = typeInfo;

					// версия 5.xx или не указана - подбираем схему по периоду
					if (knd != null && knd.length() != 0 && (formatVersionAttr.equals("") || formatVersionAttr.startsWith("5")) && defaultSchemaFileName.length() == 0) {
						MNSXML40DocHeader doc = new MNSXML40DocHeader();
						doc.setDocParams(attrs);
						int perYear = 0;
						try {
							perYear = Integer.parseInt(doc.periodYear);
						} catch (Exception e) {
							throw new RuntimeException("Ошибка в году отчетного периода [" + doc.periodYear
									+ "] (должен быть целым числом)");
						}
						Date start = MNSPeriodHelper.getPeriodStart(doc.getPeriodNum(), doc.getPeriodType(), perYear);
						Date end = MNSPeriodHelper.getPeriodEnd(doc.getPeriodNum(), doc.getPeriodType(), perYear);
						currentDoc = doc;
						// период с кодом 50 - схема по версии формата
						if (doc.getPeriodNum() == 50)
							guessSchemaNameCode50(knd);
						// иначе подбираем схему по датам периода
						else
							guessSchemaName(knd, start, end);

						// For this KND the parse ends at НДФЛ3, after that element's own branch
						// has stored the correction number.
						if (knd.equals("1151020"))
							stopTag = "НДФЛ3";
					} else if (knd != null && knd.length() != 0 && formatVersionAttr.startsWith("4")) {
						try {
							defaultSchemaFileName = formatCache.getSchema(knd, formatVersion).getXsdSchemaName();
						} catch (Exception e) {
							if (!ignoreSPPDFErrors)
								throw new SAXException(e.getMessage(), e);
						}
					}
				} else if (sName.equals("НДФЛ3")) {
					// Relies on currentDoc created by the document branch; the stored value is one
					// more than the attribute, so НомКорр "0" gives 1, and non-numeric text raises
					// an exception that is wrapped.
					String s = attrs.getValue("НомКорр");
					if (s != null) {
						corrNum = s;
						currentDoc.setCorrNum(Integer.parseInt(corrNum) + 1);
					}
					String tc = attrs.getValue("КодНО");
					if (tc != null)
						taxcode = tc;
				} else if (sName.equals("ФИО") && getParent().equals("Подписант")) {
					// Stored as surname, given name and patronymic separated by commas.
					signerFIO = getAttrValue(attrs, "Фамилия") + "," + getAttrValue(attrs, "Имя") + ","
							+ getAttrValue(attrs, "Отчество");
				} else if (sName.equals("Подписант")) {
					signerType = getAttrValue(attrs, "ПрПодп");
				} else if (sName.equals("СвОтпр")) {
					senderType = getAttrValue(attrs, "ПрОтпр");

				}
			}
			// Called for every element, the root included, after the built-in handling and before
			// the element is pushed.
			processExtraStartElement(sName, attrs);
		} catch (Exception e) {
			StackTraceElement[] st = e.getStackTrace();
			throw new SAXException("Ошибка при разборе реквизита (открытие тэга) " + sName + ": " + e.getMessage()
					+ " в " + st[0].toString(), e);
		}
		parents.add(sName);
		// At Подписант, ДокПредст "1" with a 12-character INN copies the payer name into the
		// signer name, and "NEXTTAG" lets the Подписант children's start tags stop the parse. Any
		// other stop element passes INN and KPP to currentDoc and throws the stop marker.
		if (sName.equals(stopTag) || (stopTag.equals("NEXTTAG"))) {
			// дошли до стоп-тэга
			if (stopTag.equals("Подписант")) {
				docPredst = getAttrValue(attrs, "ДокПредст");
				if (docPredst.equals("1")) {
					if (inn.length() == 12)
						signerFIO = payerName;
				}
				stopTag = "NEXTTAG";
				return;
			} else {
				// чтение шапки закончено
				if (currentDoc != null) {
					currentDoc.setPayerINN(inn);
					currentDoc.setPayerKPP(kpp);
				}
				throw new SAXException(STOPPED_OK);
			}
		}
	}

	protected void processExtraStartElement(String name, Attributes attrs) {
		// для разбора дополнительных тэгов в наследниках
	}

	/**
	 * Every schema whose version starts at '4' or above replaces the previous choice, and the loop
	 * ends early at one the root version ends with. Example: versions 3.00, 5.01 and 5.02 with
	 * attribute "5.01" skip 3.00 and stop at 5.01; with no attribute, 5.02 is kept.
	 */
	public void guessSchemaName(String knd, Date start, Date end) throws SAXException {
		List<IMNSDocSchema> schemaList = formatCache.findSuitableFormatVersionForPeriod(knd, end, end);

		boolean schemaFound = false;
		if (schemaList.size() > 0) // ищем нужную
		{
			for (int i = 0; i < schemaList.size(); ++i) {
				String ver = schemaList.get(i).getVersion();
				int verLen = ver.length();
				if (verLen != 0 && ver.charAt(0) >= '4') // ищем 4.хх и выше
				{
					formatVersion = ver;
					defaultSchemaFileName = schemaList.get(i).getXsdSchemaName();
					schemaFound = true;
					if (formatVersionAttr != null && !formatVersionAttr.isEmpty() && formatVersionAttr.endsWith(ver)) {
						// нашли - вышли из поиска
						break;
					}
				}
			}
			// For this KND the chosen 5.02 version is also written into the attribute value when
			// the root had none.
			if (knd.equals("1151020") && formatVersion.equals("5.02") && formatVersionAttr.length() == 0)
				formatVersionAttr = formatVersion; // нужно положить её принудительно
			// With ignoreSPPDFErrors set, returning leaves the schema name empty and the parse
			// goes on.
			if (!schemaFound) {
				// при игнорировании ошибок СППДФ не кидаем исключение
				if (ignoreSPPDFErrors) {
					return;
				}
				synchronized (sdf) {
					throw new SAXException("Не удалось найти схему для документа КНД " + knd
							+ " и периодом отчетности с " + sdf.format(start) + " по " + sdf.format(end) + ".");
				}
			}
		} else
		// при игнорировании ошибок СППДФ не кидаем исключение
		{
			if (ignoreSPPDFErrors) {
				return;
			}
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
			throw new SAXException("Не удалось найти схему для документа КНД " + knd + " и периодом отчетности с "
					+ sdf.format(start) + " по " + sdf.format(end));
		}
	}

	/**
	 * Looks up the schema by KND and the root version attribute; a lookup exception is swallowed
	 * and treated as no match.
	 */
	public void guessSchemaNameCode50(String knd) throws SAXException {

		IMNSDocSchema schema = null;
		try {
			schema = formatCache.getSchema(knd, formatVersionAttr);
		} catch (Exception e) {
		}

		boolean schemaFound = false;
		if (schema != null) {
			String ver = schema.getVersion();
			// ищем 4.хх и выше
			if (ver.charAt(0) >= '4') {
				formatVersion = formatVersionAttr;
				defaultSchemaFileName = schema.getXsdSchemaName();
				schemaFound = true;
			}
		}

		if (!schemaFound) {
			// при игнорировании ошибок СППДФ не кидаем исключение
			if (ignoreSPPDFErrors) {
				return;
			}
			throw new SAXException("Не удалось найти схему для документа КНД " + knd + ", версией формата "
					+ formatVersionAttr + " и периодом отчетности " + 50 + ".");
		}

	}

	@Override
	public void characters(char buf[], int offset, int len) throws SAXException {
		// SAX may split one text node over several calls, so chunks are appended until the next
		// tag clears the buffer.
		valueBuilder.append(buf, offset, len);
	}

	@Override
	public void error(SAXParseException e) throws SAXParseException {
		// Recoverable parser errors become fatal, so parseHeaders reports them as failure.
		throw e;
	}

	/**
	 * Returns "" for an empty stack, so the equals comparisons in startElement need no null check.
	 */
	protected String getParent() {
		if (!parents.isEmpty())
			return parents.get(parents.size() - 1);
		else
			return "";
	}

	@Override
	public void endElement(String namespaceURI, String sName, String qName) throws SAXException {
		// Pops before handling, and clears the text buffer before reading the next element. A
		// closing СлЧаст ends the parse. A date that fails to parse leaves fileDate unchanged.
		// INN, KPP and organization name from element text are taken only when attributes have not
		// already set them.
		try {
			if (!parents.isEmpty())
				parents.remove(parents.size() - 1);

			String s = valueBuilder.toString();
			valueBuilder.setLength(0);
			if (sName.equals("СлЧаст"))
				throw new SAXException(STOPPED_OK);
			else if (sName.equals("GUID") || sName.equals("НомФайл"))
				idFile = s;
			else if (sName.equals("Дата") || sName.equals("ДатаФайл")) {
				try {
					synchronized (sdf) {
						fileDate = sdf.parse(s);
					}
				} catch (Exception e) {
				}
			} else if (sName.equals("ТипИнф")) {
				docTypeInfo = s;
			} else if (sName.equals("ВерсФорм")) {
				formatVersion = s;
			} else if (sName.equals("ИдПол")) {
				taxcode = s;
			} else if (sName.equals("ИННФЛ") || sName.equals("ИННЮЛ")) {
				if (inn == null || inn.length() == 0) {
					inn = s;
				}
			} else if (sName.equals("КПП")) {
				if (kpp == null || kpp.length() == 0) {
					kpp = s;
				}
			} else if (sName.equals("НаимОрг")) {
				if (payerName == null || payerName.length() == 0) {
					payerName = s;
				}
			}
		} catch (Exception e) {
			// The marker from СлЧаст is rethrown bare so parseHeaders still sees it as a normal
			// stop; other errors are wrapped with the element name and first stack frame.
			if (e.getMessage().equals(STOPPED_OK))
				throw new SAXException(STOPPED_OK);
			StackTraceElement[] st = e.getStackTrace();
			throw new SAXException("Ошибка при разборе реквизита (закрытие тэга) " + sName + ": " + e.getMessage()
					+ " в " + st[0].toString(), e);
		}
	}

	public String getRootElement() {
		return rootElement;
	}

	public String getDefaultSchemaFileName() {
		return defaultSchemaFileName;
	}

	public String getIdFile() {
		return idFile;
	}

	public Date getFileDate() {
		return fileDate;
	}

	public String getDocTypeInfo() {
		return docTypeInfo;
	}

	/**
	 * May differ from getFormatVersionAttr after a schema match or a ВерсФорм element.
	 */
	public String getFormatVersion() {
		return formatVersion;
	}

	public String getTaxcode() {
		return taxcode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public String getFormatVersionAttr() {
		return formatVersionAttr;
	}

	public void setFormatVersionAttr(String formatVersionAttr) {
		this.formatVersionAttr = formatVersionAttr;
	}

	public String getStopTag() {
		return stopTag;
	}

	/**
	 * parseHeaders restores the default stop element at the start of each parse, and startElement
	 * may replace it.
	 */
	public void setStopTag(String stopTag) {
		this.stopTag = stopTag;
	}

	public String getKnd() {
		return knd;
	}

	public String getCorrNum() {
		return corrNum;
	}

	/**
	 * Comes from the first taxpayer attribute or INN element text that set it; matching elements
	 * read later overwrite attribute values.
	 */
	public String getTaxpayerINN() {
		return inn;
	}

	public String getTaxpayerKPP() {
		return kpp;
	}

	public String getTaxpayerName() {
		return payerName;
	}

	public void setKnd(String knd) {
		this.knd = knd;
	}

	public String getPeriodCode() {
		return periodCode;
	}

	public void setPeriodCode(String periodCode) {
		this.periodCode = periodCode;
	}

	public String getPeriodYear() {
		return periodYear;
	}

	public void setPeriodYear(String periodYear) {
		this.periodYear = periodYear;
	}

	public boolean isIgnoreSPPDFErrors() {
		return ignoreSPPDFErrors;
	}

	/**
	 * Unlike the header fields, this flag is not reset by parseHeaders and holds across parses.
	 */
	public void setIgnoreSPPDFErrors(boolean ignoreSPPDFErrors) {
		this.ignoreSPPDFErrors = ignoreSPPDFErrors;
	}

	public String getTypeInfo() {
		return typeInfo;
	}

	public void setTypeInfo(String typeInfo) {
		this.typeInfo = typeInfo;
	}

	/**
	 * Either comma-separated signer name parts or, for ДокПредст "1" with a 12-character INN, the
	 * payer name.
	 */
	public String getSignerFIO() {
		return signerFIO;
	}

	public String getSenderINN() {
		return senderINN;
	}

	public String getSignerType() {
		return signerType;
	}

	public String getSenderType() {
		return senderType;
	}

	public String getTcDocNum() {
		return tcDocNum;
	}

	/**
	 * Null when СвЗвл was absent or its date did not parse.
	 */
	public Date getTcDocDate() {
		return tcDocDate;
	}

	public Date getDocDate() {
		return docDate;
	}
}
