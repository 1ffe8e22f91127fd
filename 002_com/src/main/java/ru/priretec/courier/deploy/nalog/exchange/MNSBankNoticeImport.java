/*
 * Imports tax-authority XML files as documents, one document per selected file. importDoc checks
 * the count of unlocked users against the license and lets the user pick files, starting from a
 * remembered folder for each user. realImport runs the configured checks on each file, and
 * importFile copies the file to a temp folder, builds a transport description from three
 * attributes read with StAX, and hands both to createDoc. createDoc saves the document with both
 * attaches and runs fill procedures loaded by class name. init has to run first, because xmlCfg is
 * read by every later step; ip and show_messag are set by importDoc and used by the checks and
 * fills.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocAttributesManager;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.exchange.IImport;
import com.priretec.courier.exchange.check.parser.MNSParser;
import com.priretec.courier.exchange.parser.MNSXMLParser;
import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.courier.process.AddFileDoverMNS;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.FileUtil;
import com.priretec.courier.util.MNSUUIDFactory;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.CFile;
import com.priretec.util.ConfigProp;
import com.priretec.util.EDBException;
import com.priretec.util.xml.DOMTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ru.priretec.core.Log;
import ru.priretec.courier.deploy.nalog.exchange.check.CheckProcedure;
import ru.priretec.courier.deploy.nalog.exchange.infill.InFillProcedureXML;
import ru.priretec.courier.deploy.nalog.exchange.infilltable.InFillDocTableProcedureXML;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover.Dover;
import ru.priretec.courier.deploy.util.HashUtils;
import ru.priretec.courier.deploy.util.IdDoc;

/**
 * Holds state per instance: the parsed configuration, the last import folder, the progress
 * indicator and the message helper, all reused across the files of one importDoc call.
 */
public class MNSBankNoticeImport implements IImport {

	public static final String UVED_PROV_OSV_ELEM = "УведПравОсв";
	public static final String ROOT_ELEM = "Документ";
	public static final String NUM_UVED_ATTR = "НомУвед";
	public static final String NUM_GARANTEE_ATTR = "НомГар";
	public static final String CODE_NO_ATTR = "КодНО";

	public final static String DESCRIPTION_FILE_NAME = "TR_FVBG.xml";

	/**
	 * Stays null until prepareDocTypeXMLCfg runs; that method replaces it for each configured
	 * element, so the last element processed wins.
	 */
	private DocTypeXMLCfg xmlCfg = null;

	private final static String PROP_PATH_KEY = "Path";

	private final static String attachTypeDefault = "MNSЗаявление";

	/**
	 * Relative default; getImportPath replaces it with the saved folder when that folder still
	 * exists.
	 */
	private String importPath = "Import";

	public IProgressIndicator ip;

	public ShowMessage show_messag;

	// Количество загруженных документов
	public int docCounter = -1;

	/**
	 * Инициализация конфигурации (DOM)
	 */
	public void init(Element xnode) throws Exception {
		// Builds xmlCfg from the configuration element; importDoc dereferences xmlCfg, so it fails
		// if this step has not run.
		prepareDocTypeXMLCfg(xnode);
	}

	public int importDoc(IProgressIndicator pi) throws Exception {
		show_messag = new ShowMessage(pi);
		// The limit shown is getLicensCount() minus one; on failure nothing is read and 0 is
		// returned.
		if (!HashUtils.getInstance().checkHash(getUsersSize())) {
			show_messag.showYes("Превышено число пользователей, больше " + Integer.toString(HashUtils.getInstance().getLicensCount() - 1));
			return 0;
		}

		this.ip = pi;
		// Loads the saved folder into importPath before the dialog opens, so the dialog starts
		// there.
		getImportPath();
		final SelectFiles selectFiles = new SelectFiles(ip.getParentComponent());
		selectFiles.init(importPath, xmlCfg.getPattern(), xmlCfg.getDocTypeDescription());

		// invokeAndWait runs the dialog on the Swing event thread and blocks until it returns, so
		// flist is read only after the user has closed it.
		SwingUtilities.invokeAndWait(selectFiles);

		// A null list means the dialog was cancelled and raises EUserCancelled, while an empty
		// array just yields 0 imported.
		File[] fileList = selectFiles.flist;
		// если пользователь нажал - отмена
		if (fileList == null)
			throw new EUserCancelled();
		// если пользователь выбрал все файлы и нажал - "добавить"
		ip.setSize(fileList.length * 4);

		if (fileList.length == 0)
			return 0;

		// Saves the folder of the first chosen file to the profile, so the next import opens
		// there.
		setImportPath(fileList[0].getParent());

		// Only an IOException is turned into a count of 0 here; any other exception from
		// realImport propagates to the caller.
		try {
			if (fileList != null && fileList.length > 0) {
				docCounter = realImport(fileList);
			} else {
				docCounter = 0;
			}

		} catch (IOException ioe) {
			CommonUtils.logMessage("Ошибка запуска результирующего окна отображения", ioe, true);
			docCounter = 0;
		}

		return docCounter;

	}

	/**
	 * Returns false when a file is skipped for a reported reason; a failed copy to the temp folder
	 * throws instead and so ends the whole import.
	 */
	private boolean importFile(File file) throws Exception {
		File currentFileIn;
		try {
			// The file returned here is the one used from now on; if this step fails, a dialog is
			// shown and the file is skipped.
			currentFileIn = FileUtil.unSetReadOnlyFile(file);

		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Ошибка переноса файла " + file + "в папку Tmp/Import", "Ошибка импорта", JOptionPane.OK_OPTION);
			return false;
		}

		MNSXMLParser mnsXmlParser = MNSUtils.getMNSXMLParser(currentFileIn);
		
		// проверяем на права доступа
		if (!FileUtil.checkAccessRights(currentFileIn)) {
			show_messag.showYes("Ошибка открытия файла: \" " + currentFileIn.getName() + "\" (Файл имеет атрибут только для чтения)");
			return false;
		}

		// The attach keeps the source file's name, so FILENAME in createDoc matches the file the
		// user picked.
		String fileAttachName = currentFileIn.getName();

		Log.warn("Текущий файл: " + currentFileIn);

		String courPath = System.getProperty("user.dir");

		// The temp folder is taken relative to the working directory and joined with a backslash
		// separator.
		File fileAttach = fileAttachCreate(courPath + "\\" + xmlCfg.getTmpPath(), fileAttachName);

		try {
			// The exception is rethrown as a plain Exception, which importDoc does not catch, so
			// the remaining files are not processed.
			FileUtil.transferFile(currentFileIn, fileAttach);
		} catch (IOException ioe) {
			Log.error("Операция прервана.", ioe);
			throw new Exception("Операция прервана");
		}

		File description;
		try {
			// The description is read from the working file, not from the temp copy.
			description = createDescription(currentFileIn);
		} catch (Exception e) {
			Log.error("Ошибка создания дескриптора для " + fileAttach.getAbsolutePath() + " )", e);
			return false;
		}

		try {
			// When createDoc returns false, both temp files are deleted; when it throws, the error
			// is logged and the file counts as not imported.
			if (!createDoc(description, fileAttach, mnsXmlParser)) {
				fileAttach.delete();
				description.delete();
				Log.error("Ошибка при формировании документа для вложения " + fileAttach.getAbsolutePath());
				CommonUtils.logMessage("Ошибка при формировании документа для вложения " + currentFileIn.getAbsolutePath(), null, true);
				return false;
			}

		} catch (Exception e) {
			CommonUtils.logMessage("Ошибка создания документа: (файл " + fileAttach.getAbsolutePath() + " )", e, true);
			return false;
		}

		// Both files are deleted only after the document has been built, so the data lives on in
		// the attach.
		currentFileIn.delete();
		fileAttach.delete();

		return true;
	}

	/**
	 * Осуществляет импорт документов из заданного массива файлов
	 * 
	 * @param fileList
	 * @return количество успешно импортированных файлов
	 * @throws Exception
	 */
	public int realImport(File[] fileList) throws Exception {
		ip.setProcessedInfo("Импорт файлов");
		// Resets the progress size to one step per file, replacing the size of four steps per file
		// set in importDoc.
		ip.setSize(fileList.length);

		int successfullyImported = 0;

		int fileIdx = 0;
		for (final File file : fileList) {
			boolean check = true;
			// Checks run in configuration order and stop at the first failure; a file that fails
			// is not imported, but progress still advances for it.
			if (!xmlCfg.getChecks().isEmpty()) {
				for (CheckHolder checkParameters : xmlCfg.getChecks()) {
					if (!checkProcedure(checkParameters, file)) {
						check = false;
						break;
					}
				}
			}

			if (check && importFile(file)) {
				successfullyImported++;
			}
			ip.setProgress(++fileIdx);
		}

		return successfullyImported;
	}

	/**
	 * Подготавливает файл с указанным именем: существующий удаляется,
	 * отсутствующий создается
	 * 
	 * @param path
	 *            - путь к каталогу
	 * @param name
	 *            - имя файла
	 * @return
	 * @throws IOException
	 */
	public static File fileAttachCreate(String path, String name) throws IOException {
		File file = new File(path, name);
		// An existing file is deleted and left absent, while a missing one is created empty; in
		// both cases the caller writes the content at this path afterwards.
		if (file.exists()) {
			file.delete();
		} else {
			file.createNewFile();
		}
		return file;
	}

	/**
	 * Установка конфигурации импорта XML
	 * 
	 * @param node
	 * @throws Exception
	 */
	private void prepareDocTypeXMLCfg(Element node) throws Exception {
		// Attributes of the root element are shared by every document type. Each child that has
		// attributes (element nodes; text nodes return null) is looked up by tag name among all
		// descendants. A new DocTypeXMLCfg is built for each match, so with children A then B the
		// result comes from B.
		NodeList childNodes = node.getChildNodes();
		String mainDocType = node.getAttribute("mainDocType");

		String attachType = node.getAttribute("attachtype");
		String infoAttachType = node.getAttribute("infoattachtype");

		String infoattachcoding = node.getAttribute("infoattachcoding");
		String tmpPath = node.getAttribute("tmpPath");
		String coding = node.getAttribute("coding");

		for (int i = 0; i < childNodes.getLength(); i++) {
			Node childNode = childNodes.item(i);
			// получим имя ноды
			String nName = childNode.getNodeName();
			// получим список атрибутов
			if (childNode.getAttributes() != null) {
				NodeList nodes = node.getElementsByTagName(nName);
				int nodelen = nodes.getLength();
				String pattern = null;
				for (int j = 0; j < nodelen; j++) {
					Node element = nodes.item(j);
					NamedNodeMap attrs = element.getAttributes();
					// The filetype attribute has to be present, otherwise getNamedItem returns
					// null and this throws; its value is passed both to the constructor and to
					// setDocTypeDescription below.
					xmlCfg = new DocTypeXMLCfg(coding, infoattachcoding, tmpPath, attrs.getNamedItem("filetype").getNodeValue());
					xmlCfg.setRealDocType(nName);
					if (attrs.getNamedItem("filemask") != null) {
						pattern = attrs.getNamedItem("filemask").getNodeValue();
						xmlCfg.setPattern(pattern);
					}

					// A missing or empty configImportFile stops initialisation with an exception.
					String configImportFile = attrs.getNamedItem("configImportFile") == null ? null : attrs.getNamedItem("configImportFile").getNodeValue();
					if (configImportFile == null || configImportFile.length() == 0) {
						throw new Exception("Файл конфигурации импорта для " + nName + " не задан!");
					}

					// mainDocType, when set, overrides the element name as the document type; the
					// element name is still kept as realDocType, which the table fills use.
					if (mainDocType == null || mainDocType.length() == 0) {
						xmlCfg.setDocType(nName);
					} else {
						xmlCfg.setDocType(mainDocType);
					}

					if (attrs.getNamedItem("filetype") != null) {
						xmlCfg.setDocTypeDescription(attrs.getNamedItem("filetype").getNodeValue());
					}

					xmlCfg.setFileAttacheType(attachType);
					xmlCfg.setInfoAttacheType(infoAttachType);

					if (attrs.getNamedItem("changeName") != null) {
						// Boolean.parseBoolean gives true only for the text "true" in any letter
						// case; any other value gives false.
						xmlCfg.setChangeName(Boolean.parseBoolean(attrs.getNamedItem("changeName").getNodeValue()));
					}
					if (attrs.getNamedItem("parseDoc") != null) {
						xmlCfg.setParseDoc(Boolean.parseBoolean(attrs.getNamedItem("parseDoc").getNodeValue()));
					}
					if (attrs.getNamedItem("typeReport5x") != null) {
						xmlCfg.setTypeReport5x(Boolean.parseBoolean(attrs.getNamedItem("typeReport5x").getNodeValue()));
					}

					// The same root element feeds four setters, which build the lists of info
					// fills, field fills, table fills and checks.
					Element elemImport = getFileImport(configImportFile);

					xmlCfg.setInfillInfoMapParameters(elemImport);
					xmlCfg.setInfillMapParameters(elemImport);
					xmlCfg.setInfillTableMapParameters(elemImport);
					xmlCfg.setCheckMapParameters(elemImport);
				}
			}
		}
	}

	/**
	 * @param configImportFile
	 * @return
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	protected Element getFileImport(String configImportFile) throws IOException, SAXException, ParserConfigurationException {

		// A relative configImportFile is resolved against the working directory, as java.io.File
		// does.
		Document xdoc = DOMTools.createDocument(false, new File(configImportFile));
		return xdoc.getDocumentElement();
	}

	/**
	 * Заполнение через парсер таблиц в документе
	 * 
	 * @param doc
	 * @throws Exception
	 */
	public void infillDocTableFields(String docTypeName, Doc doc, InFillDocTableHolder infillParam, MNSXMLParser mnsXMLParser) throws Exception {
		Log.info("Запущена процедура заполнеия полей документа : " + infillParam.getName());
		InFillDocTableProcedureXML proc;
		try {
			// The class named in the configuration is created through its no-argument constructor
			// and cast. A wrong type fails with ClassCastException, which is rethrown unchanged so
			// that createDoc can delete the document.
			proc = (InFillDocTableProcedureXML) Class.forName(infillParam.getClassName()).newInstance();
			proc.init(doc, docTypeName, mnsXMLParser, infillParam.getElements(), infillParam.getTableName(), ip);
			proc.execute();
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Заполнение через парсер полей документа
	 * 
	 * @param doc
	 */
	public void infillDocFields(Doc doc, InFillDocHolder infillParam, MNSXMLParser mnsXMLParser) {
		Log.info("Запущена процедура заполнеия полей документа : " + infillParam.getName());
		InFillProcedureXML proc;
		try {
			// The same loading rule applies; errors are logged and rethrown, so createDoc removes
			// the document.
			proc = (InFillProcedureXML) Class.forName(infillParam.getClassName()).newInstance();
			proc.init(doc, mnsXMLParser, infillParam.getElements(), ip);
			proc.execute();
		} catch (Exception e) {
			Log.error("Ошибка при выполнении процедуры заполнения полей документа: ", e);
			// Wrapping the error in a RuntimeException lets the method declare no checked
			// exceptions while still aborting createDoc's loop over fill procedures.
			throw new RuntimeException("Ошибка при выполнении процедуры заполнения полей документа", e);
		}
	}

	/**
	 * Получает количество реально существующих пользователей
	 * 
	 * @return
	 * @throws EDBException
	 */
	public int getUsersSize() throws EDBException {
		int count = 0;
		List<User> users = Session.getCoreManager().getUserManager().getUserList();

		// Only users that are not locked are counted; this is the number that importDoc checks
		// against the license.
		for (User user : users) {
			if (!user.isLocked()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Получение конечной папки импорта
	 */

	public void getImportPath() {
		// The stored Path is used only if the profile file exists, the value is non-empty and the
		// folder exists. For example, a saved folder that has since been deleted leaves importPath
		// at its previous value.
		File fileName = getDefaultPathFileName();
		ConfigProp conf = null;
		if (fileName.exists()) {
			try {
				conf = new ConfigProp(fileName.getPath());
			} catch (IOException ioe) {

				Log.error("Ошибка при доступе к файлу конфигурации пути импорта.", ioe);
			}
			if (conf == null)
				return;

			String path = conf.getProperty(PROP_PATH_KEY);
			if (path == null || path.length() == 0)
				return;
			if (!new File(path).exists())
				return;

			importPath = path;
		} else {
			try {
				// With no profile file yet, the current importPath is written so that the file
				// exists for the next run.
				setImportPath(importPath);
			} catch (IOException ioe) {

				Log.error("Ошибка создании файла конфигурации пути импорта.", ioe);
			}
		}
	}

	/**
	 * Установка конечной папки импорта
	 * 
	 * @param parent
	 * @throws IOException
	 */
	public void setImportPath(String parent) throws IOException {
		File fileName = getDefaultPathFileName();
		// A fresh property set holding only Path is saved to the profile file.
		ConfigProp conf = new ConfigProp();
		conf.setProperty(PROP_PATH_KEY, parent);
		conf.save(fileName.getPath(), "Файл с последним выбранным каталогом для документа НБО");
	}

	/**
	 * Возвращает путь к настройкам относительно конкретного пользователя
	 * 
	 * @return
	 */
	public File getDefaultPathFileName() {
		// Builds ProfileDir/login/defualtPath.cfg, so each login has its own remembered folder.
		String profilePath = Session.getSession().getConfig().getProperty("ProfileDir");
		String userName = Session.getSession().getCurrentUser().getLoginName();
		File userProfilePath = new File(profilePath, userName);
		return new File(userProfilePath, "defualtPath.cfg");
	}

	/**
	 * Формирует вложение в документ, устанавливает основные
	 * параметры документа
	 * 
	 * @param description
	 * @param fileAttach
	 * @param xmlParser
	 * @return true - если вложение успешно прикреплено к создаваемому документу
	 * @throws Exception
	 */
	public boolean createDoc(File description, File fileAttach, MNSXMLParser xmlParser) throws Exception {
		DocType docType = null;
		try {

			// Looks up the type from xmlCfg, which is either mainDocType or the element name.
			docType = Session.getCoreManager().getDocTypeManager().getType(xmlCfg.getDocType());
		} catch (Exception e) {
			throw new Exception("Ошибка получения типа документа.", e);
		}

		LocalOrg org = Session.getSession().getCurrentOrg();

		// One packet id is shared by the main attach and the description attach, which ties the
		// two together.
		String packageId = MNSUUIDFactory.getID();

		DocAttach docAttach = MNSUtils.getDocAttach(xmlCfg.getFileAttacheType(), true);
		docAttach.setDataFile(fileAttach);
		// The main attach is created with removeSource false and the description at 538 with true;
		// importFile deletes the temp copy itself after success.
		docAttach.setRemoveSource(false);
		docAttach.getData().setTextParam(AttachParams.FileName, fileAttach.getName());
		docAttach.getData().setTextParam("PACKET_ID", packageId);

		Doc doc = DocumentFactory.getInstance().createDocument(docType);
		doc.setOrg(org);

		try {
			// обработка правил автозаполнения
			FillGroupManager.getInstance().getFillGroup(docType, "New").processDoc(doc.getContent());
		} catch (FileNotFoundException e) {
			throw new Exception("Ошибка при выполнении процедур автозаполнения: ", e);
		}


		doc.getContent().getAttaches().addAttach(docAttach);

		// The first save happens before the fill procedures run, so each failure branch below has
		// a stored document for deleteDocument to remove.
		DocumentFactory.getInstance().saveDocument(doc);

		// Fill procedures run in configuration order; the first failure deletes the document and
		// rethrows.
		if (!xmlCfg.getInfillDoc().isEmpty()) {
			try {
				for (InFillDocHolder infillParameters : xmlCfg.getInfillDoc()) {
					infillDocFields(doc, infillParameters, xmlParser);
				}
			} catch (Exception ex) {
				DocumentFactory.getInstance().deleteDocument(doc, false);
				throw ex;
			}
		}

		if (!xmlCfg.getInfillTable().isEmpty()) {
			try {
				for (InFillDocTableHolder infillParameters : xmlCfg.getInfillTable()) {
					infillDocTableFields(xmlCfg.getRealDocType(), doc, infillParameters, xmlParser);
				}
			} catch (Exception ex) {
				DocumentFactory.getInstance().deleteDocument(doc, false);
				throw ex;
			}
		}

		doc.setName(doc.getType().getName());

		List<DocDestination> dest = MNSUtils.getDestination(doc);
		// Destinations come from MNSUtils when it finds any. Otherwise the defaults are set only
		// for the main organisation, and in all other cases none are set.
		if (dest != null && dest.size() > 0)
			Session.getCoreManager().getDocDestinationManager().setDestinations(doc, dest);
		else if (ExchangeUtil.isMainOrg())
			Session.getCoreManager().getDocDestinationManager().setDefaultDestinations(doc);
		
		DocAttach docAttachInfo = MNSUtils.getDocAttach(xmlCfg.getInfoAttacheType());

		docAttachInfo.setDataFile(description);
		docAttachInfo.setRemoveSource(true);
		docAttachInfo.getData().setTextParam(AttachParams.FileName, description.getName());
		docAttachInfo.getData().setTextParam("PACKET_ID", packageId);
		docAttachInfo.getData().setTextParam("ID_FILE", MNSUUIDFactory.getID());
		doc.getContent().getAttaches().addAttach(docAttachInfo);

		// The type name set at 527 is replaced by the configured description when it is null or
		// only whitespace.
		if (doc.getName() == null || doc.getName().matches("\\s*"))
			doc.setName(xmlCfg.getDocTypeDescription());

		// The second save stores the description attach and the final name.
		DocumentFactory.getInstance().saveDocument(doc);
		try {
			// A failure here also deletes the saved document before rethrowing with context.
			setExtendedDocAttributes(doc, fileAttach.getName());
		} catch (Exception e) {
			DocumentFactory.getInstance().deleteDocument(doc, false);
			throw new Exception("Ошибка при установке ExtendedDocAttributes: ", e);
		}

		List<String> idDocs = new ArrayList<String>(1);
		// Records each distinct, non-empty document id found among the payers once against this
		// document. For example, ids "A", "A" and "" lead to a single IdDoc.setIDFile call.
		int payerSize = xmlParser.getDocPayersSize();

		for (int i = 0; i < payerSize; i++) {
			String docid = xmlParser.getIdDoc(xmlParser.getPayer(i));

			if (docid != null && !docid.equals("") && !idDocs.contains(docid)) {
				IdDoc.setIDFile(doc.getDBID(), docid);
				idDocs.add(docid);
			}
		}

		doc.setImported(true);

		Session.getSession().getCurrentOrg();

		return true;
	}

	/**
	 * Создание нового документа (вложения в старом документе)
	 * 
	 * @param docType
	 * @param file
	 * @param dover
	 * @param packageId
	 * @return
	 * @throws Exception
	 */
	public Doc createLinkDoc(String docType, File file, Dover dover, String packageId) throws Exception {
		DocType docTypePril = Session.getCoreManager().getDocTypeManager().getType(docType);
		Doc newDoc = DocumentFactory.getInstance().createDocument(docTypePril);
		// The attach type comes from MNSDocumentProperty for the type's system name; when no entry
		// exists, the default from getAttachType is used.
		MNSDocumentProperty mnsDocumentProperty = MNSDocumentProperty.getInstanceByJEDocType(docTypePril.getSystemName());
		String attachType;
		if (mnsDocumentProperty == null)
			attachType = getAttachType();
		else
			attachType = mnsDocumentProperty.getAttachType();

		newDoc.setName(newDoc.getType().getName());
		DocAttach docAttach = MNSUtils.getDocAttach(attachType, true);
		docAttach.setRemoveSource(false);
		docAttach.setDataFile(file);
		docAttach.getData().setTextParam(AttachParams.FileName, file.getName());
		docAttach.getData().setTextParam("PACKET_ID", packageId);

		newDoc.getContent().getAttaches().addAttach(docAttach);
		// The new document is filled from the Dover object before its only save.
		AddFileDoverMNS addFileDoverMNS = new AddFileDoverMNS();
		addFileDoverMNS.setDover(dover);
		addFileDoverMNS.infillDoc(newDoc);

		DocumentFactory.getInstance().saveDocument(newDoc);
		return newDoc;
	}

	public String getAttachType() {

		return attachTypeDefault;
	}

	/**
	 * Установка M_EXDOCATTRIBUTES в документ
	 * 
	 * @param doc
	 * @throws Exception
	 */
	public void setExtendedDocAttributes(Doc doc, String filename) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>(1);

		params.put("FILENAME", filename);

		// Stores FILENAME against the document's DBID; createDoc calls this after the second save.
		DocAttributesManager.getInstance().setParameters(doc.getDBID(), params);
	}

	/**
	 * Создание файла с транспортным описанием.
	 * 
	 * @param formFile
	 * @return
	 * @throws Exception
	 */
	public File createDescription(File formFile) throws Exception {

		// Each getValueByStax call makes its own pass over the file, and a missing attribute
		// arrives as null. The description goes to a fixed file name in the tmp directory, which
		// fileAttachCreate clears first, so every import reuses the same path.
		MNSBankNoticeTransportDescription bankNotice = new MNSBankNoticeTransportDescription(//
				getValueByStax(ROOT_ELEM, CODE_NO_ATTR, formFile),//
				getValueByStax(UVED_PROV_OSV_ELEM, NUM_UVED_ATTR, formFile),//
				getValueByStax(UVED_PROV_OSV_ELEM, NUM_GARANTEE_ATTR, formFile),//
				fileAttachCreate(CFile.getTmpDirectory().getPath(), DESCRIPTION_FILE_NAME));
		return bankNotice.createAttach();
	}

	public boolean checkProcedure(CheckHolder checkParameters, File currentFileIn) {
		ip.setProcessedInfo(checkParameters.getName());
		Log.info("Запущена процедура проверки: " + checkParameters.getName());
		try {
			// initAttachName is called before init; the check reads the file through its own
			// MNSParser.
			CheckProcedure proc = (CheckProcedure) Class.forName(checkParameters.getClassName()).newInstance();

			proc.initAttachName(currentFileIn.getName());

			proc.init(
				currentFileIn, 
				checkParameters.getCheckElement(),
				ip,				
				new MNSParser(currentFileIn.getAbsolutePath())
			);
			
			String error = proc.check();
			// A null result means the check passed. With message type "YES" (any case), the
			// one-button dialog decides the result; any other type shows a yes/no dialog. An
			// exception logs the error and fails the file.
			if (error == null) {
				return true;
			} else if (checkParameters.getMessageType().equalsIgnoreCase("YES")) {
				return show_messag.showYes(error);
			} else {
				return show_messag.showYesNo(error);
			}
		} catch (Exception ex) {
			CommonUtils.logMessage("Ошибка при выполнении процедуры проверки: ", ex, true);
		}
		return false;
	}

	public String getValueByStax(String elem, String attribute, File file) throws XMLStreamException, FileNotFoundException {
		String result = null;
		final XMLInputFactory factory = XMLInputFactory.newInstance();
		// Turning off external entities stops the parser from loading external content named in
		// the file.
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		final FileInputStream inputStream = new FileInputStream(file);
		try {
		final XMLStreamReader xmlStreamReader = factory.createXMLStreamReader(inputStream);
		final XMLEventReader eventReader = factory.createXMLEventReader(xmlStreamReader);

		try {
			while (eventReader.hasNext()) {
				final XMLEvent event = eventReader.nextEvent();

				if (event.isStartElement()) {
					final StartElement start = event.asStartElement();

					// Element and attribute names are matched case-insensitively on the local
					// name, ignoring any namespace prefix.
					if (elem.equalsIgnoreCase(start.getName().getLocalPart())) {
						final Iterator attrIterator = start.getAttributes();

						while (attrIterator.hasNext()) {
							final Attribute attr = (Attribute) attrIterator.next();

							if (attribute.equalsIgnoreCase(attr.getName().getLocalPart())) {
								// The value is trimmed; the attribute loop stops at the first
								// matching attribute.
								result = attr.getValue().trim();
								break;
							}
						}
						// поиск прекращается на первом найденном элементе
						break;
					}
				}
			}
		} finally {
			// Only the first element with a matching name is examined, so if it lacks the
			// attribute the result is null, even when a later element has it.
			eventReader.close();
		}

		xmlStreamReader.close();
		} finally {
			try {
				// The stream is closed in any case after both readers; a failure on close is only
				// logged and the result is still returned.
				inputStream.close();
			} catch (IOException ioe) {
				Log.error("Ошибка закрытия файла.", ioe);
			}
		}

		return result;
	}
}
