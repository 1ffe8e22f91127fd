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
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.CFile;
import com.priretec.util.ConfigProp;
import com.priretec.util.EDBException;
import com.priretec.util.xml.DOMTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.ParserConfigurationException;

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
import ru.priretec.courier.deploy.util.ApplicationHelper;
import ru.priretec.courier.deploy.util.CreateDover;
import ru.priretec.courier.deploy.util.HashUtils;
import ru.priretec.courier.deploy.util.IdDoc;

/**
 * Imports MNS application files chosen by the user. Each file is run through the configured
 * checks, stored as a document with the exchange file and a generated description attached, and
 * optionally linked to an MNS_DOV document.
 */
public class MNSApplicationImport implements IImport {

	/** Конфигурация. */
	private DocTypeXMLCfg xmlCfg = null;

	private static final String PROP_PATH_KEY = "Path";

	private static final String attachTypeDefault = "MNSЗаявление";

	/** Директория импорта по умолчанию */
	private String importPath = "Import";

	public IProgressIndicator ip;

	public ShowMessage show_messag;

	/**
	 * Stays -1 until an import has run through realImport.
	 */
	public int docCounter = -1;

	/**
	 * Инициализация модуля импорта. Получение параметров импорта.
	 * 
	 * @param xnode
	 *            Корневой xml-узел.
	 */
	public void init(Element xnode) throws Exception {
		this.prepareDocTypeXMLCfg(xnode);
	}

	/**
	 * Интерфейсный метод для запуска процесса импорта.
	 * 
	 * @return Количество импортированных файлов.
	 * @throws Exception
	 */
	public int importDoc(IProgressIndicator pi) throws Exception {
		// Создаём объект для вывода сообщений
		show_messag = new ShowMessage(pi);
		// проверяем число лицензий
		if (HashUtils.getInstance().checkHash(this.getUsersSize())) {
			// запоминаем индикатор прогресса
	        ip = pi;

	        //получаем последний каталог импорта
			this.getImportPath();

			// Окно выбора файлов для импорта
			SelectFiles selectfiles = new SelectFiles(ip.getParentComponent());
			selectfiles.init(this.importPath, this.xmlCfg.getPattern(), this.xmlCfg.getDocTypeDescription());
			// The selection dialog runs on the event dispatch thread, and this thread waits until
			// it closes before reading flist.
			SwingUtilities.invokeAndWait(selectfiles);
		    File[] flist = selectfiles.flist;
		    
			// A null list means the dialog was cancelled. An empty list returns 0 without saving
			// the import path.
			if (flist == null)
				throw new EUserCancelled();
			// задаём размер индикатора прогресса
			ip.setSize(flist.length * 4);

			if (flist.length == 0) return 0;

			// определяем директорию для сохранения файла ,данные о которой будут находиться
			// в файле defualtPath.cfg

			this.setImportPath(flist[0].getParent());
			
		    try {
		    	if (flist != null && flist.length > 0)
		    		this.docCounter = this.realImport(flist);
		    	else
		    		this.docCounter = 0;
	        } catch (IOException ioe) {
	        	CommonUtils.logMessage("Ошибка запуска результирующего окна отображаения", ioe, true);
	        	this.docCounter = 0;
	        }			
		} else {
			// Выводим сообщение о том, что отказано в импорте, т.к. превышено число максимального количества пользователей
			this.show_messag.showYes("Превышено число пользователей, больше " + Integer.toString(HashUtils.getInstance().getLicensCount()-1));
			return 0;
		}
		return this.docCounter;
	}

	/**
	 * Импортирует один файл.
	 * 
	 * @param file
	 *            Файл для импорта.
	 * @return Документ успешно создан.
	 * @throws Exception
	 */
	private boolean importFile(File file) throws Exception {
		// currentFileIn - текущий файл
		File currentFileIn;
		/** Описатель файла вложения в документ */
		File fileAttach;

		/** Описание вложения, содержащего информацию о документе */
		File description;
		/** Имя файла вложения */
		String nameFileAttach;

		// Снимаем с файла признак readonly
		try {
			currentFileIn = FileUtil.unSetReadOnlyFile(file);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Ошибка переноса файла " + file
					+ "в папку Tmp/Import", "Ошибка импорта", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		MNSXMLParser mns_xmlparser = MNSUtils.getMNSXMLParser(currentFileIn);

		// Проверка прав доступа
		if (!FileUtil.checkAccessRights(currentFileIn)) {
			this.show_messag.showYes("Ошибка открытия файла: \" " + currentFileIn.getName()
					+ "\" (Файл имеет атрибут только для чтения)");
			return false;
		}

		// Имя файла вложения такое же, как и имя исходного файла
		String fileAttachName = currentFileIn.getName();
		nameFileAttach = fileAttachName;
		Log.warn("Текущий файл: " + currentFileIn );
		// Переносим файл во временную папку
		String courPath = System.getProperty("user.dir");
		// The temp folder is built with a backslash separator relative to the working directory.
		// Any existing file with this name is deleted first by fileAttachCreate.
		fileAttach = fileAttachCreate(courPath + "\\" + xmlCfg.getTmpPath(), nameFileAttach);
		try {
			// A transfer failure aborts the whole batch rather than skipping this file.
			FileUtil.transferFile(currentFileIn, fileAttach);
		} catch (IOException ioe) {
			Log.error("Операция прервана.", ioe);
			throw new Exception("Операция прервана");
		}

		try {
			// The description is built from the working copy, not the temp copy.
			description = this.createDescription(currentFileIn);
		} catch (Exception e) {
			Log.error("Ошибка создания дескриптора для " + fileAttach.getAbsolutePath() + " )", e);
			return false;
		}

		// Создаем документ
		try {
			// On a false return both temporary files are removed here. On an exception they are
			// left in place.
			if (!this.createDoc(description, fileAttach, mns_xmlparser)) {
				fileAttach.delete();
				description.delete();
				Log.error("Ошибка при формировании документа для вложения " + fileAttach.getAbsolutePath());
				CommonUtils.logMessage("Ошибка при формировании документа для вложения "
						+ currentFileIn.getAbsolutePath(), null, true);
				return false;
			}
		} catch (Exception e) {
			CommonUtils.logMessage("Ошибка создания документа: (файл " + fileAttach.getAbsolutePath() + " )", e, true);
			return false;
		}

		/** Удаляем файл в которые осталась копия после импорта */
		currentFileIn.delete();
		fileAttach.delete();

		return true;
	}

	/**
	 * Импорт файлов, полученных интерактивным образом.
	 * 
	 * @param flist
	 *            Файлы для импорта.
	 * @return Количество успешно импортированных файлов.
	 * @throws Exception
	 */
	public int realImport(File[] flist) throws Exception {
		// Выбираем по очереди файлы, проверяем и импортируем каждый

		ip.setProcessedInfo("Импорт файлов");
		// This replaces the size of flist.length * 4 set in importDoc, so progress moves one step
		// per file.
		ip.setSize(flist.length);
		
		boolean check;
		int successfullyImported = 0;
		int fileIdx = 0;
		for (File file : flist) {
			check = true;
			if (!xmlCfg.getChecks().isEmpty()) {
				// Checks stop at the first failure. The file is then skipped, but progress still
				// advances.
				for (CheckHolder checkParameters : xmlCfg.getChecks()) {
					if (!checkProcedure(checkParameters, file)) {
						check = false;
						break;
					}
				}
			}
			if (check) {
				if (importFile(file)) {
					++successfullyImported;
				}
			}
			ip.setProgress(++fileIdx);
		}
		return successfullyImported;
	}

	/**
	 * Создаёт файл с именем name в папке path.
	 * 
	 * @param path
	 *            Папка файла
	 * @param name
	 *            Имя файла
	 * @return File Файл в папке path
	 * @throws IOException
	 */
	public static File fileAttachCreate(String path, String name) throws IOException {
		File file = new File(path, name);
		// On return the path either does not exist or is a fresh empty file; the caller is
		// expected to write the content.
		if (file.exists()) {
			file.delete();
		} else {
			file.createNewFile();
		}
		return file;
	}

	/**
	 * Разбор конфигурационного файла и формирование из него настроечных
	 * параметров.
	 * 
	 * @param node
	 *            Корневой xml-узел.
	 * @throws Exception
	 */
	private void prepareDocTypeXMLCfg(Element node) throws Exception {
		String nName; // Хранит имя узла
		NodeList childnodes; // Дочерние узлы корневого узла
		NodeList nodes; // узлы, имеющие имя nName
		String coding, infoattachttype, infoAttachType, tmpPath, attachType, configImportFile;
		String mainDocType, pattern;
		childnodes = node.getChildNodes();
		pattern = null;
		mainDocType = node.getAttribute("mainDocType");
		attachType = node.getAttribute("attachtype");
		infoAttachType = node.getAttribute("infoattachtype");
		infoattachttype = node.getAttribute("infoattachcoding");
		tmpPath = node.getAttribute("tmpPath");
		coding = node.getAttribute("coding");
		for (int i = 0; i < childnodes.getLength(); i++) {
			Node nd = childnodes.item(i);
			nName = nd.getNodeName();
			// Only element nodes have an attribute map; text and comment children return null and
			// are skipped.
			if (nd.getAttributes() != null) {
				// getElementsByTagName searches all descendants of the root, not only its direct
				// children. A child name that appears twice is therefore processed twice.
				nodes = node.getElementsByTagName(nName);
				int nodelen = nodes.getLength();
				for (int j = 0; j < nodelen; j++) {
					Node item = nodes.item(j);
					NamedNodeMap attrs = item.getAttributes();
					// A new DocTypeXMLCfg is built for every matching element, and each one
					// replaces the last, so only the last element processed stays in effect. The
					// "filetype" attribute is read here unconditionally, so every such element
					// must carry it.
					this.xmlCfg = new DocTypeXMLCfg(coding, infoattachttype, tmpPath, attrs
							.getNamedItem("filetype").getNodeValue());
					this.xmlCfg.setRealDocType(nName);
					if (attrs.getNamedItem("filemask") != null) {
						pattern = attrs.getNamedItem("filemask").getNodeValue();
						this.xmlCfg.setPattern(pattern);
					}
					configImportFile = (attrs.getNamedItem("configImportFile") == null ? null : attrs
							.getNamedItem("configImportFile").getNodeValue());
					if (configImportFile == null || configImportFile.length() == 0) {
						throw new Exception("Файл конфигурации импорта для " + nName + " не задан!");
					}
					if (mainDocType == null || mainDocType.length() == 0) {
						this.xmlCfg.setDocType(nName);
					} else {
						this.xmlCfg.setDocType(mainDocType);
					}
					if (attrs.getNamedItem("filetype") != null) {
						this.xmlCfg.setDocTypeDescription(attrs.getNamedItem("filetype").getNodeValue());
					}
					this.xmlCfg.setFileAttacheType(attachType);
					this.xmlCfg.setInfoAttacheType(infoAttachType);
					if (attrs.getNamedItem("changeName") != null) {
						this.xmlCfg.setChangeName(Boolean.parseBoolean(attrs.getNamedItem("changeName")
								.getNodeValue()));
					}
					if (attrs.getNamedItem("parseDoc") != null) {
						this.xmlCfg.setParseDoc(Boolean.parseBoolean(attrs.getNamedItem("parseDoc")
								.getNodeValue()));
					}
					if (attrs.getNamedItem("typeReport5x") != null) {
						this.xmlCfg.setTypeReport5x(Boolean.parseBoolean(attrs
								.getNamedItem("typeReport5x").getNodeValue()));
					}
					// получаем корневой элемент настроечного файла импорта
					Element elemImport = this.getFileImport(configImportFile);
					this.xmlCfg.setInfillInfoMapParameters(elemImport);
					this.xmlCfg.setInfillMapParameters(elemImport);
					this.xmlCfg.setInfillTableMapParameters(elemImport);
					this.xmlCfg.setCheckMapParameters(elemImport);
				}
			}
		}
	}

	/**
	 * Загружает настроечный файл импорта и возвращает его корневой элемент.
	 * 
	 * @param configImportFile
	 *            Имя файла конфигурации.
	 * @return Корневой элемент настроечного файла
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	protected Element getFileImport(String configImportFile) throws IOException, SAXException,
			ParserConfigurationException {
		Document xdoc = DOMTools.createDocument(false, new File(configImportFile));
		return xdoc.getDocumentElement();
	}

	/**
	 * Запускает процедуру запонления полей таблицы документа.
	 * 
	 * @param docTypeName
	 *            Имя типа документа.
	 * @param doc
	 *            Импортируемый документ.
	 * @param infillParam
	 *            Параметры для запуска процедуры.
	 * @param mnsXMLParser
	 *            Парсер.
	 * @throws Exception
	 */
	public void infillDocTableFields(String docTypeName, Doc doc, InFillDocTableHolder infillParam,
			MNSXMLParser mnsXMLParser) throws Exception {
		Log.info("Запущена процедура заполнеия полей документа : " + infillParam.getName());
		// Unlike infillDocFields, exceptions here propagate, so createDoc deletes the document.
		InFillDocTableProcedureXML proc = (InFillDocTableProcedureXML) Class.forName(infillParam.getClassName())
				.newInstance();
		proc.init(doc, docTypeName, mnsXMLParser, infillParam.getElements(), infillParam.getTableName(), this.ip);
		proc.execute();
	}

	/**
	 * Запускает процедуру запонления полей документа.
	 * 
	 * @param doc
	 *            Импортируемый документ.
	 * @param infillParam
	 *            Параметры для запуска процедуры.
	 * @param mnsXMLParser
	 *            Парсер.
	 */
	public void infillDocFields(Doc doc, InFillDocHolder infillParam, MNSXMLParser mnsXMLParser) {
		Log.info("Запущена процедура заполнеия полей документа : " + infillParam.getName());
		try {
			InFillProcedureXML proc = (InFillProcedureXML) Class.forName(infillParam.getClassName()).newInstance();
			proc.init(doc, mnsXMLParser, infillParam.getElements(), this.ip);
			proc.execute();
		} catch (Exception e) {
			Log.error("Ошибка при выполнении процедуры заполнения полей документа: ", e);
			throw new RuntimeException("Ошибка при выполнении процедуры заполнения полей документа", e);
		}
	}

	/**
	 * Возвращает количество незаблокированных пользователей в базе данных.
	 * 
	 * @return Количество незаблокированных пользователей в базе данных.
	 * @throws EDBException   Возникает в случае ошибки работы с БД
	 */
	public int getUsersSize() throws EDBException {
		int count = 0;
		
		List<User> users = Session.getCoreManager().getUserManager().getUserList();
		for(User user : users) {
			if(!user.isLocked())
				count++;
		}
		return count;
	}
	
	/**
	 * Читает путь к каталогу , в который последний раз сохранялись файлы.
	 * 
	 */
	public void getImportPath() {
		File fileName = this.getDefaultPathFileName();
		ConfigProp conf = null;
		if (fileName.exists()){
			try {
				conf = new ConfigProp(fileName.getPath());
			} catch (IOException e) {
				Log.error("Ошибка при доступе к файлу конфигурации пути импорта.", e);
				return;
			}
            String path = conf.getProperty(PROP_PATH_KEY);
            // An empty stored path, or one pointing to a folder that no longer exists, keeps the
            // default "Import".
            if ( path == null || path.length() == 0) return;
            if ( new File(path).exists() == false) return ;
            this.importPath = path;
		}else{
			try {
				// On first use the per-user file is created holding the default path.
				this.setImportPath(this.importPath);
			} catch (IOException e) {
				Log.error("Ошибка создании файла конфигурации пути импорта.", e);
			}
		}
		return;
	}

	/**
	 * устанавливает каталог , в который последний раз сохранялись файлы
	 * в файле defualtPath.cfg
	 * 
	 */
	public void setImportPath(String parent) throws IOException{
		//устанавливаем параметры для файла defualtPath.cfg
		File fileName =  this.getDefaultPathFileName();
		// A fresh ConfigProp is saved, so the file is overwritten and holds only the Path key.
		ConfigProp conf = new ConfigProp();
        conf.setProperty(PROP_PATH_KEY, parent);
        conf.save(fileName.getPath(), "Файл с последним выбранным каталогом для документа НБО");
	}
	
	public File getDefaultPathFileName() {
		String profilePath = Session.getSession().getConfig().getProperty("ProfileDir");
		String userName = Session.getSession().getCurrentUser().getLoginName();		
		// The file lives in a per-login subfolder of ProfileDir, so each user keeps their own last
		// folder.
		File userProfilePath = new File(profilePath,userName);
		return new File(userProfilePath, "defualtPath.cfg"); 
	}
	
	/**
	 * Создаёт документ в БД.
	 * 
	 * @param description
	 *            Описатель для вложения с информацией о документе.
	 * @param fileAttach
	 *            Файл вложения.
	 * @param xmlParser
	 *            Парсер xml файла.
	 * @return Документ создан успешно.
	 * @throws Exception
	 */
	public boolean createDoc(File description, File fileAttach, MNSXMLParser xmlParser) throws Exception {

		DocType docType;

		/** Вложение в документ с файлом обмена */
		DocAttach docAttach;
		/** Вложение в документ с информацией об импорте */
		DocAttach docAttachInfo;
		/** Документ */
		Doc doc;

		try {
			docType = Session.getCoreManager().getDocTypeManager().getType(xmlCfg.getDocType());
		} catch (Exception e) {
			throw new Exception("Ошибка получения типа документа.", e);
		}

		LocalOrg org = Session.getSession().getCurrentOrg();
		// One packet ID is written to the exchange attachment, the description attachment and the
		// linked MNS_DOV attachment, which ties them to the same import. ID_FILE, by contrast,
		// gets a fresh ID.
		String packageId = MNSUUIDFactory.getID();

		docAttach = MNSUtils.getDocAttach(this.xmlCfg.getFileAttacheType(), true);
		docAttach.setDataFile(fileAttach);
		docAttach.setRemoveSource(false);
		docAttach.getData().setTextParam(AttachParams.FileName, fileAttach.getName());
		docAttach.getData().setTextParam("PACKET_ID", packageId);

		doc = DocumentFactory.getInstance().createDocument(docType);
		doc.setOrg(org);
        
		/** Выполняем процедуру автозаполнения */
		try {
			// The "New" fill group runs before the exchange attachment is added and the document
			// is first saved.
			FillGroupManager.getInstance().getFillGroup(docType, "New").processDoc(doc.getContent());
		} catch (FileNotFoundException e) {
			throw new Exception("Ошибка при выполнении процедур автозаполнения: ", e);
		}
		// присоединяем файл обмена
		doc.getContent().getAttaches().addAttach(docAttach);
		// сохраняем документ
		DocumentFactory.getInstance().saveDocument(doc);

		// проверка, надо ли заполнять поля документа
		if (!this.xmlCfg.getInfillDoc().isEmpty()) {
			try {
				for (InFillDocHolder infillParameters : this.xmlCfg.getInfillDoc()) {
					this.infillDocFields(doc, infillParameters, xmlParser);
				}
			} catch (Exception ex) {
				DocumentFactory.getInstance().deleteDocument(doc, false);
				throw ex;
			}
		}
		if (!this.xmlCfg.getInfillTable().isEmpty()) {
			try {
				for (InFillDocTableHolder infillParameters : this.xmlCfg.getInfillTable()) {
					// Table filling gets the element name (realDocType), while the document type
					// itself may come from mainDocType.
					this.infillDocTableFields(this.xmlCfg.getRealDocType(), doc, infillParameters, xmlParser);
				}
			} catch (Exception ex) {
				DocumentFactory.getInstance().deleteDocument(doc, false);
				throw ex;
			}
		}
		doc.setName(doc.getType().getName());
		// устанавливаем назначение документа, если оно есть
		List<DocDestination> dest = MNSUtils.getDestination(doc);
		// Explicit destinations from the document take priority. Without them, defaults are set
		// only for the main organisation; otherwise the document has no destination.
		if (dest != null && dest.size() > 0) {
			Session.getCoreManager().getDocDestinationManager().setDestinations(doc, dest);
		} else {
			if (ExchangeUtil.isMainOrg()) {
				Session.getCoreManager().getDocDestinationManager().setDefaultDestinations(doc);
			}
		}
		// присоединяем вложение с информацией о документе
		docAttachInfo = MNSUtils.getDocAttach(this.xmlCfg.getInfoAttacheType());
		docAttachInfo.setDataFile(description);
		// The description file is attached with removeSource true, unlike the exchange file at
		// 512, which the caller deletes itself.
		docAttachInfo.setRemoveSource(true);
		docAttachInfo.getData().setTextParam(AttachParams.FileName, description.getName());
		docAttachInfo.getData().setTextParam("PACKET_ID", packageId);
		docAttachInfo.getData().setTextParam("ID_FILE", MNSUUIDFactory.getID());

		doc.getContent().getAttaches().addAttach(docAttachInfo);
		// Falls back to the configured description when the type name is null or whitespace only.
		if (doc.getName() == null || doc.getName().matches("\\s*")) {
			doc.setName(this.xmlCfg.getDocTypeDescription());
		}
		DocumentFactory.getInstance().saveDocument(doc);
		// заполняем ExtendedDocAttributes
		try {
			// This runs after the save at 573 because it is keyed by doc.getDBID().
			this.setExtendedDocAttributes(doc, fileAttach.getName());
		} catch (Exception e) {
			DocumentFactory.getInstance().deleteDocument(doc, false);
			throw new Exception("Ошибка при установке ExtendedDocAttributes: ", e);
		}
		//проставляем связи по идентификаторам документов плательщиков
		int payerSize = xmlParser.getDocPayersSize();
		List<String> idDocs = new ArrayList<String>(1);
		// Payers without a document ID, or with one already linked, are skipped, so each distinct
		// ID is linked once. For example, IDs A, "", A, B give links A and B.
		for (int i = 0; i < payerSize; i++) {

			String docid = xmlParser.getIdDoc(xmlParser.getPayer(i));
			if (docid == null || docid.equals("")
					|| idDocs.contains(docid)) {
				continue;
			}
			IdDoc.setIDFile(doc.getDBID(), docid);
			idDocs.add(docid);
		}
		
		doc.setImported(true);
		LocalOrg localOrg = Session.getSession().getCurrentOrg();
		// Failures while building the MNS_DOV document are only logged. The main document stays
		// created and createDoc still returns true.
		try {
			if (MNSUtils.getISUP(localOrg.getSystemName())) {
				ApplicationHelper appHelper = new ApplicationHelper(fileAttach);
				ReportFileProperty reportFileProperty = appHelper.getReportFileProp();
				if (reportFileProperty != null) {
					// формируем файл доверенности
					CreateDover createrDover = new CreateDover(UITools.getComponentOwner(ip.getParentComponent()),
							reportFileProperty, fileAttach.getName(), fileAttach.getName());
					File doverFile = createrDover.execute();
					if (doverFile != null) {
						// созданный файл присоединить к вновь создаваемому документу - вложение
						Doc linkDoc = this.createLinkDoc("MNS_DOV", doverFile, createrDover.getDover(), packageId);
						MNSUtils.createLink(doc, linkDoc);
						// The main document is saved again so that the link to the MNS_DOV
						// document is stored.
						DocumentFactory.getInstance().saveDocument(doc);
						if (dest != null && dest.size() > 0) {
							Session.getCoreManager().getDocDestinationManager().setDestinations(linkDoc, dest);
						} else {
							if (ExchangeUtil.isMainOrg()) {
								Session.getCoreManager().getDocDestinationManager().setDefaultDestinations(linkDoc);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			CommonUtils.logMessage("Ошибка при поиске доверенности: ", e, true);
		}
		return true;
	}
	
	public Doc createLinkDoc(String docType, File file, Dover dover, String packageId) throws Exception{
		DocType docTypePril = Session.getCoreManager().getDocTypeManager().getType(docType);
		Doc newDoc = DocumentFactory.getInstance().createDocument(docTypePril);
		
		MNSDocumentProperty mnsDocumentProperty = MNSDocumentProperty.getInstanceByJEDocType(docTypePril
				.getSystemName());
		String attachType;
		// Document types without an MNSDocumentProperty use the type returned by getAttachType.
		if (mnsDocumentProperty == null) {
			attachType= getAttachType();			
		}else{
			attachType = mnsDocumentProperty.getAttachType();
		}
		newDoc.setName(newDoc.getType().getName());
		DocAttach docAttach = MNSUtils.getDocAttach(attachType, true);
		//исходный файл не удаляем
		docAttach.setRemoveSource(false);
		docAttach.setDataFile(file);
		docAttach.getData().setTextParam(AttachParams.FileName, file.getName());
		docAttach.getData().setTextParam("PACKET_ID", packageId);
		newDoc.getContent().getAttaches().addAttach(docAttach);
		// заполняем поля документа данными доверенности
		AddFileDoverMNS addFileDoverMNS = new AddFileDoverMNS();
		addFileDoverMNS.setDover(dover);
		addFileDoverMNS.infillDoc(newDoc);
		// сохраняем документ
		DocumentFactory.getInstance().saveDocument(newDoc);
		return newDoc;
	}
	
	public String getAttachType(){
		return MNSApplicationImport.attachTypeDefault;
	}
	
	/**
	 * Устанавливает значения для таблицы ExtendedDocAttributes.
	 * 
	 * @param doc
	 *            Импортируемый документ.
	 * @param filename
	 *            Имя вложения.
	 * @throws Exception
	 */
	public void setExtendedDocAttributes(Doc doc, String filename) throws Exception {
		// Выводим значения в поля таблицы extendeddocattributes

		Map<String,Object> params = new HashMap<String,Object>(1);
		params.put("FILENAME", filename);
		DocAttributesManager.getInstance().setParameters(doc.getDBID(), params);

	}

	/**
	 * Создаёт описатель файла вложения на основании информации о документе.
	 * 
	 * @param formFile
	 *            Файл вложения.
	 * @return Дескриптор вложения
	 */
	public File createDescription(File formFile) throws Exception {
		String kno = MNSUtils.getKNOFromFile(formFile.getName(), true);
		// A file name without a KNO aborts the description; importFile then skips the file and
		// returns false.
		if (kno.equals("")) {
			Log.error("Не возможно сформировать документ \"Декларация\"", null);
			throw new Exception("Не возможно сформировать документ \"Декларация\"");
		}
		ApplicationHelper appHelper = new ApplicationHelper(formFile);
		MNSApplicatoionDescription appDescr = new MNSApplicatoionDescription(
				MNSUtils.getKNOFromFile(formFile.getName(), true), 
				appHelper.getNumDocNP(), 		
				fileAttachCreate(CFile.getTmpDirectory().getPath(), "TR_ZVLRPOK.xml"));
		return appDescr.createAttach();
	}

	/**
	 * Запускает процедуру проверки файла на корректность.
	 * 
	 * @param checkParameters
	 *            Параметры для запуска процедуры.
	 * @param currentFileIn
	 *            Текущий файл.
	 */
	public boolean checkProcedure(CheckHolder checkParameters, File currentFileIn) {
		ip.setProcessedInfo(checkParameters.getName());
		Log.info("Запущена процедура проверки: " + checkParameters.getName());
		try {
			// The class named in the config must have a public no-argument constructor and extend
			// CheckProcedure.
			CheckProcedure proc = (CheckProcedure) Class.forName(checkParameters.getClassName()).newInstance();
			proc.initAttachName(currentFileIn.getName());
			proc.init(currentFileIn, checkParameters.getCheckElement(), this.ip, new MNSParser(currentFileIn
					.getAbsolutePath()));
			String error = proc.check();
			// A null result means the check passed. Otherwise the dialog's answer decides whether
			// the file is still imported: a message type of "YES" (case-insensitive) shows a
			// single-button dialog, and any other type lets the user choose.
			if (error == null)
				return true;
			else {
				if (checkParameters.getMessageType().equalsIgnoreCase("YES")) {
					return this.show_messag.showYes(error);
				} else {
					return this.show_messag.showYesNo(error);
				}
			}
		} catch (Exception ex) {
			// Any exception in a check, including a bad class name or a cast failure, counts as a
			// failed check and the file is skipped.
			CommonUtils.logMessage("Ошибка при выполнении процедуры проверки: ", ex, true);
		}
		return false;
	}
	
}
