/*
 * Imports tax-notice files into documents in two passes driven by importDoc. First, init turns the
 * XML configuration into a map from file-name regex masks to DocTypeXMLCfg settings. Then
 * importDoc lets the user pick files and binds each file name to its settings in
 * realImportFilesCfg. prepareTable runs the checks on each file and fills fileProperty, and
 * ResultImportTable shows the results so the user can choose which files to import. realImport
 * then calls importFile for each chosen file: it copies the file to a temp folder, builds a
 * description attachment, and calls createDoc to save, fill, name and address the document. The
 * progress indicator and message dialog are stored in fields by importDoc and used by later steps,
 * so those steps need importDoc to run first.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocAttributesManager;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.exchange.IImport;
import com.priretec.courier.exchange.check.parser.MNSParser;
import com.priretec.courier.exchange.parser.MNSXMLParser;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.FileUtil;
import com.priretec.courier.util.MNSUUIDFactory;
import com.priretec.courier.util.MNSUtils;
import com.priretec.mns.doc.MNSPayer;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.CFile;
import com.priretec.util.ConfigProp;
import com.priretec.util.EDBException;
import com.priretec.util.StringTools;
import com.priretec.util.xml.DOMTools;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JFrame;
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
import ru.priretec.courier.deploy.util.AttachCount;
import ru.priretec.courier.deploy.util.HashUtils;
import ru.priretec.courier.deploy.util.IdDoc;

/**
 * Описание импорта документа МНС<br/>
 */
public class MNSBNoticeImport implements IImport {
    
	/**
	 * Names of the XML element and attributes whose values createDescription reads;
	 * createDescription passes the same names as literals rather than through these constants.
	 */
	public static final String UVED_PROV_OSV_ELEM = "УведПравОсв";
	public static final String ROOT_ELEM = "Документ";
	public static final String NUM_UVED_ATTR = "НомУвед";
	public static final String NUM_GARANTEE_ATTR = "НомГар";
	public static final String CODE_NO_ATTR = "КодНО";
	public final static String DESCRIPTION_FILE_NAME = "TR_FVBG.xml";

	public long timeStart;
	/**
	 * Maps a KND code to a report name for files of the 5.x report kind; it is filled only by
	 * loadTypeReports and read by getNameByKnd.
	 */
	private final Map<String, String> typeReportsMap = new HashMap<String, String>(1);
	//карта всех файлов импорта с параметрами импорта
	private Map<String, DocTypeXMLCfg> DocTypeXMLCfgMap;
	//карта выбранных для импорта файлов с параметрами импорта
	private Map<String, DocTypeXMLCfg> realImportFilesCfg;
	/** Путь по умолчанию для выбора файлов для импорта. */
	public static String importPath = null;
	/** Путь к временной папке. */
	public String tmpPath = "IMPORT";

	/** Кодировка содержимого вкладываемых файлов. */
	public String coding = "Cp866";
	/** Кодировка информационных файлов. */
	public String coding_info;
	/** Количество проимпортированных файлов. */
	public int attachCount;
	/** Экземпляр класса, реализующий подсчет числа импортированных файлов. */
	public AttachCount count_;
	/** Текущий год. */
	public String year;
        
	/**
	 * Progress indicator saved by importDoc; realImport, prepareTable, checkProc and both infill
	 * methods report through it, so they need importDoc to have run first.
	 */
	public IProgressIndicator ip;
	/** Число добавленных документов. */
	public int docCounter = -1;
    /** Имя параметра пути для импортируемых файлов. */
    private static final String PROP_PATH_KEY = "Path";
    /** Тип архива */
    public static String exchDescrAttachType = "MNSОписание файла обмена";
    /** Диалоговое окно для вывода сообщений */
    public ShowMessage show_messag;
    /**
     * Returned by getAttachType.
     */
    private static final String attachTypeDefault = "MNSуведомление";
    /* Проверка ИНН */
    public String CHECK_INN_FLAG = "Проверка ИНН";
    /* Проверка кода НО */
    public String CHECK_KODENO_FLAG = "Проверка кода НО";
    /* Проверка наличия доверенности */
    public String CHECK_DOV_FLAG = "Проверка наличия доверенности";
    /* Проверка ФИО представителя */
    public String CHECK_FIO_FLAG = "ФИО ФЛ уполномоченного представителя";
    /**
     * Per-file parsed properties keyed by file name, rebuilt on each importDoc call, filled by
     * prepareTable and handed to ResultImportTable.
     */
    private HashMap<String, ReportFileProperty> fileProperty;

	static {
		// Default selection folder is the Import folder under the working directory; getImportPath
		// replaces it with the saved per-user path when that path exists. Being static, it is
		// shared by all instances.
		importPath = new StringBuffer(System.getProperty("user.dir")).append(
				"\\Import").toString();
	}

	/**
	 * Must run before importDoc, because preparefileImportMap matches selected files against the
	 * masks this builds.
	 */
	public void init(Element xnode) throws Exception {
		prepareDocTypeXMLCfg(xnode);
	}

	/**
	 * Процедура импорта. Создает документы и возвращает число созданных
	 * документов.
	 * 
	 */
	public int importDoc(IProgressIndicator pi) throws Exception {

		// Reset so that properties from an earlier run do not show in this run's result table.
		fileProperty = new HashMap<String, ReportFileProperty>();

		show_messag = new ShowMessage(pi);
		// Counts unlocked users and compares the count with the licence; on failure, nothing is
		// imported and the limit shown is the licence count minus one.
		if (!HashUtils.getInstance().checkHash(getUsersSize())) {
			show_messag.showYes("Превышено число пользователей, больше "
					+ Integer.toString(HashUtils.getInstance().getLicensCount()
							- 1));
			return 0;
		}

		// сохраняем индикатор прогресса
		ip = pi;

		// Updates the static importPath from the user's profile before the file chooser opens
		// there.
		getImportPath();

		RepSelectFiles repSelectFiles = new RepSelectFiles(ip.getParentComponent());
		repSelectFiles.init(importPath,DocTypeXMLCfgMap);
		// Runs the selection dialog on the Swing event thread and waits for it to return, so flist
		// can be read right after.
		SwingUtilities.invokeAndWait(repSelectFiles);

		// A null array means the user cancelled; an empty array means nothing was chosen, and the
		// method returns 0 without an exception.
		File[] flist = repSelectFiles.flist;
		//для нажатой кнопки Отмена бросаем исключение
		if (flist == null) {
			throw new EUserCancelled();
		}
		
		// Initial progress size; prepareTable and realImport reset it later to their own counts.
		ip.setSize(4 * flist.length);

		if (flist.length == 0) {
			return 0;
		}

		// Saves the first file's folder as the next default folder, so all files are assumed to
		// come from one directory.
		setImportPath(flist[0].getParent());

		// Must come before prepareTable, which looks up each file's settings in realImportFilesCfg
		// by file name.
		preparefileImportMap(flist);
		
		try {
			// Read-only files get no entry in this map, so it can hold fewer files than were
			// selected.
			Map<String, FileAttributeHolder> preparedFilesMap = prepareTable(flist);

			// Drops settings for files that prepareTable skipped, so the result table only sees
			// files that have both settings and check results.
			for(Iterator<String> i = realImportFilesCfg.keySet().iterator(); i.hasNext();){
				if(preparedFilesMap.containsKey(i.next()) == true) continue;
				else i.remove();
			}
			
			if(preparedFilesMap.isEmpty() == true) return 0;
			// The result window is owned by whichever frame or dialog owns the progress component.
			Window parent = UITools.getComponentOwner(ip.getParentComponent());
			ResultImportTable showtable;
			if (parent instanceof JFrame)
				showtable = new ResultImportTable((JFrame) parent, realImportFilesCfg, 
						preparedFilesMap, ip, fileProperty);
			else
				showtable = new ResultImportTable((JDialog) parent, realImportFilesCfg, 
						preparedFilesMap, ip, fileProperty);
			// Window size and position are restored from the session state under the key
			// ResultImportTable and saved back under the same key once setVisible returns.
			Properties state = Session.getSession().getStateHolder();
			showtable.restoreState(state, "ResultImportTable");
			
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			Dimension screenSize = toolkit.getScreenSize();

			// Centres the window on screen: for a 1920x1080 screen and an 800x600 window, x =
			// (1920-800)/2 = 560 and y = (1080-600)/2 = 240.
			int dx = showtable.getWidth();
			int dy = showtable.getHeight();
			showtable.setSize(dx, dy);
			int x = (screenSize.width - dx) / 2;
			int y = (screenSize.height - dy) / 2;
			showtable.setLocation(x, y);
			showtable.setVisible(true);
			
			showtable.saveState(state, "ResultImportTable");
			
			// Only files the user confirmed in the result table go on to realImport; if there are
			// none, the result is 0.
			List<File> filesForImport = showtable.getImportedFilesList();
			if (filesForImport != null && filesForImport.size() > 0)
				docCounter = realImport(filesForImport);
			else
				docCounter = 0;
		} catch (IOException ioe) {
			// A failure to open the result window is logged and counts as zero imported documents
			// rather than propagating.
			CommonUtils.logMessage(	"Ошибка запуска результирующего окна отображаения", ioe, true);
			docCounter = 0;
		}

		return docCounter;
	}

	/**
	 * Получить значение пути.
	 * 
	 */
	public void getImportPath() {
		// The saved path is used only if it is non-empty and still exists; in every other case,
		// including an unreadable config file, importPath keeps its current value.
		File fileName = getDefaultPathFileName();
		try {
			ConfigProp conf = new ConfigProp(fileName.getPath());
			String path = conf.getProperty(PROP_PATH_KEY);
			if (path == null || path.length() == 0) {
				return;
			}
			File file = new File(path);
			if (!file.exists()) {
				return;
			}
			importPath = path;
		} catch (IOException ex) {
		}
	}

	/**
	 * Импорт одного файла.
	 * 
	 * @param file
	 *            - файл для импорта.
	 * @throws Exception
	 *             Ошибка импорта
	 */
	private boolean importFile(File file) throws Exception {
		File currentFileIn;
		try
		{
			// Works on the file returned by FileUtil rather than the selected one; if that call
			// fails, a dialog is shown and this file is skipped without stopping the run.
			currentFileIn = FileUtil.unSetReadOnlyFile(file);
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(null,"Ошибка переноса файла " + file + "в папку Tmp/Import", "Ошибка импорта", JOptionPane.OK_OPTION);
			return false;
		}	    
		// подготовка парсеров
		MNSXMLParser mns_xmlparser = MNSUtils.getMNSXMLParser(currentFileIn);
		MNSParser mns_txt_parser = MNSUtils.getMNSTXTParser(currentFileIn);
		
		if (!FileUtil.checkAccessRights(currentFileIn))
		{
			show_messag.showYes("Ошибка открытия файла: \" " + currentFileIn.getName() + "\" (Файл имеет атрибут только для чтения)");
			return false;
		}

		String fileAttachName_ = currentFileIn.getName();
		// Settings are looked up by the working file's name, which must match a key that
		// preparefileImportMap added.
		DocTypeXMLCfg xmlcfg = realImportFilesCfg.get(fileAttachName_);
		AttachCount count_ = null;
		String fileAttachName;
		// With changeName set, the attachment is renamed with a counter kept per document type,
		// organisation and the year read from the file. The local count_ and attachCount shadow
		// the fields of the same names, which stay unchanged.
		if(xmlcfg.isChangeName() == true) {
			String year = getYear(currentFileIn, xmlcfg.getCoding());
			count_ = new AttachCount(xmlcfg.getDocType(), Session.getSession().getCurrentOrg().getSystemName(), year);
			count_.setCount();
			int attachCount = Integer.parseInt(count_.getCount());
			
			int countNumber = 3;
			int cutCount = 3;
			boolean newFormat = false;
			// A name whose last three characters parse as a number is old format; anything else,
			// such as a name ending in an extension, is new format.
			try {
				String buff = fileAttachName_.substring(fileAttachName_.length() - 3);
				Integer.parseInt(buff);
			}
			catch(NumberFormatException ex) {
				newFormat = true;
			}
			
			if(newFormat == true) {
				countNumber = 6;
				cutCount = 10;
			}
			
			// Old format: "ABC123" with count 7 cuts 3 characters and pads to 3, giving "ABC007".
			// New format cuts 10 characters, pads to 6 and re-appends the last 3: a 20-character
			// name with count 42 keeps its first 10 characters, adds "000042", then a dot and its
			// old last three characters.
			String endFileName = StringTools.padLeft(Integer.toString(attachCount), countNumber, '0');
			fileAttachName = new StringBuilder(fileAttachName_.substring(0, fileAttachName_.length() - cutCount)).append(endFileName).toString();
			if(newFormat == true) {
				fileAttachName = new StringBuilder(fileAttachName).append(".").append(fileAttachName_.substring(fileAttachName_.length() - 3)).toString();
			}
		}
		else
		{
			fileAttachName = fileAttachName_;
		}
		Log.warn(new StringBuilder("Текущий файл: ").append(currentFileIn).toString());

		String courPath = System.getProperty("user.dir");
		// The renamed copy is placed in the configured temp folder under the working directory.
		File fileAttach = fileAttachCreate(new StringBuilder(courPath).append("\\").append(xmlcfg.getTmpPath()).toString(), 
				fileAttachName);
		try
		{
			// A copy failure throws rather than returning false, so it stops realImport and leaves
			// the remaining files unprocessed.
			FileUtil.transferFile(currentFileIn, fileAttach);
		}
		catch (IOException ioe)
		{
			Log.error("Операция прервана.", ioe);
			throw new Exception("Операция прервана");
		}
		// создание _инф_ файла
		File description;
		try
		{
			// The description is built from the working input file, not from the renamed copy.
			description = createDescription(currentFileIn);
		}
		catch (Exception e)
		{
			CommonUtils.logMessage("Ошибка создания дескриптора для " + fileAttach.getAbsolutePath() + " )", e, true);
			return false;
		}
		try
		{
			if (!createDoc(description, fileAttach, xmlcfg, count_, mns_txt_parser, mns_xmlparser, 
					currentFileIn.getName()))
			{
				// On failure both temp files are removed so that a retry starts clean.
				fileAttach.delete();
				description.delete();
				Log.error("Ошибка при формировании документа для вложения " + fileAttach.getAbsolutePath());
				CommonUtils.logMessage("Ошибка при формировании документа для вложения " + currentFileIn.getAbsolutePath(), null, true);
				return false;
			}
		}
		catch (Exception e)
		{
			CommonUtils.logMessage("Ошибка создания документа: (файл " + fileAttach.getAbsolutePath() + " )", e, true);
			return false;
		}

		// After success, both the working input and the temp copy are deleted. The main attachment
		// was set not to remove its source, so this line is what removes the copy.
		currentFileIn.delete();
		fileAttach.delete();
		return true;
	}

	/**
	 * Процедура импорта. Создает документы и возвращает число созданных
	 * документов.
	 * 
	 */
	public int realImport(List<File> flist) throws Exception {
		// Progress is measured in files: each file advances it by one whether or not its import
		// succeeded.
		ip.setProcessedInfo("Импорт файлов");
		ip.setSize(flist.size());
		int successfullyImported = 0;//количество успешно проимпортированных файлов
		int fileIdx = 0;
		for (File file: flist) {
			if(importFile(file)) successfullyImported++;
			ip.setProgress(++fileIdx);
		}
		
		return successfullyImported;
	}

	/**
	 * Соединение с файлом для записи.
	 * 
	 * @param path
	 *            String Абсолютный путь вкладываемого файла
	 * @param name
	 *            String Имя вкладываемого файла
	 * @throws IOException
	 */
	public static File fileAttachCreate(String path, String name) throws IOException
	{
		// An existing file is deleted and a missing one is created empty. In both cases the caller
		// then writes the content to this path itself.
		File file = new File(path, name);
		if (file.exists())
		{
			file.delete();
		}
		else
		{
			file.createNewFile();
		}
		return file;
	}

	/**
	 * Получение года
	 * @param fileRead
	 * @param coding
	 * @return
	 * @throws Exception
	 */
	public String getYear(File fileRead, String coding) throws Exception {
		String s;
		String year = "";
		int beginindex;
		// The file is read in the configured encoding. Every line starting with ИдДок: (ignoring
		// case) sets the year, so the last such line wins, and the result is empty if there is
		// none.
		BufferedReader print_read = new BufferedReader(new InputStreamReader(new FileInputStream(fileRead), coding));
		try {
			while ((s = print_read.readLine()) != null) {
				// Для извлечения номер года необходимо определить
				// индекс первого символа,точнее позиция начала цифры от
				// начала строки.
				if (s.length() > 6 && s.substring(0, 6).equalsIgnoreCase("ИдДок:")) {
					// The year is the two characters starting 24 positions after the first colon:
					// with the colon at index 5, beginindex is 29 and the year is characters
					// 29–30. A line shorter than 31 characters throws.
					beginindex = s.indexOf(":") + 24;
					if (s.length() >= beginindex + 2)
						year = s.substring(beginindex, (beginindex + 2));
					else
						throw new Exception("Идентификатор документа в файле заполнен неверно !");
				}
			}
		} finally {
			print_read.close();
		}
		return year;
	}

	/**
	 * Процедура заполнения полей табличной части.
	 * 
	 * @param infillParam
	 *            параметры процедуры заполнения полей табличной части.
	 * 
	 */
	public void infillDocTableFields(String docTypeName, Doc doc, InFillDocTableHolder infillParam, MNSParser mnsParser, 
			MNSXMLParser mnsXMLParser)
			throws Exception {
		Log.info(new StringBuilder("Запущена процедура заполнеия полей документа : ").
				append(infillParam.getName()).toString());
		
		// The procedure class is named in the configuration and is created reflectively, so it
		// needs a public no-argument constructor and must be an InFillDocTableProcedureXML. Its
		// exceptions propagate to createDoc, which deletes the document.
		InFillDocTableProcedureXML proc = (InFillDocTableProcedureXML) Class.forName(infillParam.getClassName())
				.newInstance();
		proc.init(doc, docTypeName, mnsXMLParser, 
				infillParam.getElements(), infillParam.getTableName(), ip);
		proc.execute();
	}

	/**
	 * Процедура заполнения полей документа.
	 * 
	 * @param infillParam
	 *            параметры процедуры заполнения полей документа.
	 * 
	 */
	public void infillDocFields(String docTypeName, Doc doc, InFillDocHolder infillParam, MNSParser mnsParser, 
			MNSXMLParser mnsXMLParser) {
		Log.info(new StringBuilder("Запущена процедура заполнеия полей документа : ").append(infillParam.getName())
				.toString());
		try {
			// Same reflective creation as for table procedures, but any failure is logged and
			// rethrown as a RuntimeException, which createDoc still catches and answers by
			// deleting the document.
			InFillProcedureXML proc = (InFillProcedureXML) Class.forName(infillParam.getClassName()).newInstance();
			proc.init(doc, 
					  mnsXMLParser, 
					  infillParam.getElements(), 
					  ip);
			proc.execute();
		}
		catch (Exception e) {
			CommonUtils.logMessage("Ошибка при выполнении процедуры заполнения полей документа: ", e, true);
			throw new RuntimeException("Ошибка при выполнении процедуры заполнения полей документа", e);
		}
	}
	/**
	 * Получение числа пользователей
	 */
	public int getUsersSize() throws EDBException {
		List<User> users;
		int count = 0;

		// Only unlocked users count towards the licence check in importDoc.
		users = Session.getCoreManager().getUserManager().getUserList();

		for (User user : users) {
			if (user.isLocked() == false) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Процедура создания документа.
	 * 
	 * @param description
	 *            _инф_ файл
	 * @param fileAttach
	 *            _вл_ файл
	 * @return true - если документ был создан
	 * @throws Exception
	 *             Ошибка создания документа
	 */
	public boolean createDoc(File description, File fileAttach, DocTypeXMLCfg xmlcfg, AttachCount count_, 
			MNSParser parser, MNSXMLParser xmlParser, String originalFileName)
			throws Exception {
		DocType docType;
		try {
			// The document type is the configured one, which is the root mainDocType when that is
			// set; the message on failure includes count_, which is null when no renaming
			// happened.
			docType = Session.getCoreManager().getDocTypeManager().getType(xmlcfg.getDocType());
		} catch (Exception e) {
			throw new Exception("Ошибка получения типа документа (" + count_ + ")", e);
		}

		LocalOrg org = Session.getSession().getCurrentOrg();
		// One package id is shared by the main attachment and the description attachment, linking
		// the two.
		String packageId = MNSUUIDFactory.getID();
		
		// создаем основное вложение
		DocAttach newDoc_docAttach = MNSUtils.getDocAttach(xmlcfg.getFileAttacheType(), true);
		// устанавливаем файл для архивирования
		newDoc_docAttach.setDataFile(fileAttach);
		// исходный файл не удаляется
		newDoc_docAttach.setRemoveSource(false);
		// устанавливаем имя файла
		newDoc_docAttach.getData().setTextParam(AttachParams.FileName, fileAttach.getName());
		// устанавливаем id пакета к которому принадлежит файл (уникальный идентификатор)
		newDoc_docAttach.getData().setTextParam("PACKET_ID", packageId);

		Doc doc = DocumentFactory.getInstance().createDocument(docType);
		doc.setOrg(org);
		// запускаем процедуры автозаполнения нового документа
		try
		{
			// The "New" auto-fill group runs before the attachment is added and before the first
			// save.
			FillGroupManager.getInstance().getFillGroup(docType, "New").processDoc(doc.getContent());
		}
		catch (FileNotFoundException e)
		{
			throw new Exception("Ошибка при выполнении процедур автозаполнения: ", e);
		}
		
		// добавляем вложение в документ
		doc.getContent().getAttaches().addAttach(newDoc_docAttach);
		// сохраняем документ
		DocumentFactory.getInstance().saveDocument(doc);

		if (!xmlcfg.getInfillDoc().isEmpty()) {
			try {
				for (InFillDocHolder infillParameters : xmlcfg.getInfillDoc()) {
					infillDocFields(xmlcfg.getRealDocType(), doc, infillParameters, parser, xmlParser);
				}
			} catch (Exception ex) {
				DocumentFactory.getInstance().deleteDocument(doc, false);
				throw ex;
			}
		}

		if (!xmlcfg.getInfillTable().isEmpty()) {
			try {
				for (InFillDocTableHolder infillParameters : xmlcfg.getInfillTable()) {
					infillDocTableFields(xmlcfg.getRealDocType(), doc, infillParameters, parser, xmlParser);
				}
			} catch (Exception ex) {
				DocumentFactory.getInstance().deleteDocument(doc, false);
				throw ex;
			}
		}

		// For the 5.x report kind, the name comes from the KND parameter of the file via
		// typeReportsMap; if the map has no entry, the current name is kept.
		if(xmlcfg.isTypeReport5x() == true) { //Вид отчета 5.x
			String knd = MNSUtils.getParameter(fileAttach, "КНД", null);
			String nameByKnd = getNameByKnd(knd);
			if(nameByKnd != null) 
				doc.setName(nameByKnd);
		} else {
			String docType_attr = doc.getField("AttachmentType").getValue();
			// For MNS_BO, the name joins TDL_DECL_NAME from each row of Table_MNSDocs with line
			// breaks and is cut to its first 255 characters, so a 300-character join keeps
			// characters 0–254.
			if (docType_attr.equalsIgnoreCase("MNS_BO")) { //Генерация имени бухгалтерской отчетности
				StringBuffer sb = new StringBuffer();
				IDocTable docTable = doc.getContent().getTable("Table_MNSDocs");
				for (int i = 0; i < docTable.getRowCount(); i++) {
					ITableRow tableRow = docTable.getRow(i);
					String value = (String)tableRow.getValue("TDL_DECL_NAME");
					if (sb.length() > 0) sb.append("\n");
					sb.append(value);
				}
				if (sb.length() > 255)
					doc.setName(sb.substring(0, 255)); 
				else
					doc.setName(sb.toString());	
			} else {
				doc.setName(doc.getType().getName());
			}
		}
    
		// Destinations come from the document itself; default destinations are set only when there
		// are none and the current organisation is the main one.
		List<DocDestination> dest = MNSUtils.getDestination(doc);
		if (dest != null && dest.size() > 0)
			Session.getCoreManager().getDocDestinationManager().setDestinations(doc, dest);
		else {
			if(ExchangeUtil.isMainOrg() == true) {
				Session.getCoreManager().getDocDestinationManager().setDefaultDestinations(doc);
			}
		}

		// создание _инф_ вложения
		DocAttach newDoc_docAttachInfo = MNSUtils.getDocAttach(xmlcfg.getInfoAttacheType());
		// устанавливаем файл для архивирования
		newDoc_docAttachInfo.setDataFile(description);
		// исходный файл описания удаляется
		newDoc_docAttachInfo.setRemoveSource(true);
		// устанавливаем имя файла
		newDoc_docAttachInfo.getData().setTextParam(AttachParams.FileName, description.getName());
		// устанавливаем id пакета к которому принадлежит файл (уникальный идентификатор)
		newDoc_docAttachInfo.getData().setTextParam("PACKET_ID", packageId);
		// устанавливаем id файла
		newDoc_docAttachInfo.getData().setTextParam("ID_FILE", MNSUUIDFactory.getID());

		// добавляем вложение в документ
		doc.getContent().getAttaches().addAttach(newDoc_docAttachInfo);
		
		// A null, empty or whitespace-only name falls back to the configured file type
		// description.
		if (doc.getName() == null || doc.getName().matches("\\s*"))
			doc.setName(xmlcfg.getDocTypeDescription());
		DocumentFactory.getInstance().saveDocument(doc);
		
		try {
			// The stored FILENAME is the temp attachment name, which may be the renamed one rather
			// than the original file name.
			setExtendedDocAttributes(doc, fileAttach.getName());
		} catch (Exception e) {
			DocumentFactory.getInstance().deleteDocument(doc, false);
			throw new Exception("Ошибка при установке ExtendedDocAttributes: ", e);
		}

		List<String> idDocs = new ArrayList<String>(1);
		// Each distinct non-empty document id from the payers is linked to the saved document
		// once; the list stops the same id from being recorded twice.
		int paerSize = xmlParser.getDocPayersSize();
		for(int i = 0; i < paerSize; i++) {
			String docid = xmlParser.getIdDoc(xmlParser.getPayer(i));
			if(docid != null && docid.equals("") == false && idDocs.contains(docid) == false) {
				IdDoc.setIDFile(doc.getDBID(), docid);
				idDocs.add(docid);
			}
		}

		doc.setImported(true);
		return true;
	}//end of createDoc

	public void loadTypeReports() throws IOException {
		if(typeReportsMap.isEmpty() == false) typeReportsMap.clear();
		
		// Lines have the form key=value in Windows-1251. The tokenizer splits on every '=', so
		// "a=b=c" maps a to b, and lines with fewer than two tokens are skipped. A repeated key
		// keeps its last value.
		File file = new File("Nalog/knd_names.txt");
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "Windows-1251"));
		String buff;
	    while ((buff = br.readLine()) != null) {
	    	StringTokenizer st = new StringTokenizer(buff, "=");
	    	if(st.countTokens() <= 1) continue; //строка без пары ключ=значение
	    	typeReportsMap.put(st.nextToken(), st.nextToken());
	    }
	    br.close();
	}
	
	public String getNameByKnd(String knd) {
		return typeReportsMap.get(knd);
	}
	/**
	 * Создание _инф_ вложения.
	 * 
	 * @param formFile
	 * @return файл, построенный по формату _инф_Ш.
	 * @throws Exception
	 */
	public File createDescription(File formFile) throws Exception {
		// Each value is read in its own pass over the file, so the XML is opened three times. The
		// description is written to the temp directory under a fixed name, which fileAttachCreate
		// clears first.
		MNSBankNoticeTransportDescription bankNotice = new MNSBankNoticeTransportDescription(
				getValueByStax("Документ", "КодНО", formFile), 
				getValueByStax("УведПравОсв", "НомУвед", formFile),
				getValueByStax("УведПравОсв", "НомГар", formFile),
				fileAttachCreate(CFile.getTmpDirectory().getPath(), DESCRIPTION_FILE_NAME));
		return bankNotice.createAttach();
	}
        
        /**
         * Сохранение имени файла в расширенных атрибутах документа.
         * 
         * @param doc
         * @param filename
         * @throws Exception
         */
    public void setExtendedDocAttributes(Doc doc, String filename) throws Exception {
		Map<String,Object> params = new HashMap<String,Object> (1);
		params.put("FILENAME", filename);
		
		// Saves FILENAME into the document's extended attributes by database id, so the document
		// must already be saved.
		DocAttributesManager.getInstance().setParameters(doc.getDBID(), params);
	}

	/**
	 * Процедура проверки и подготовки файлов к импорту.
	 * 
	 * @throws Exception
	 *             the exception
	 */
	public Map<String, FileAttributeHolder> prepareTable(File[] flist) throws Exception {
		ip.setProcessedInfo("Подготовка списка файлов для отображаения");
		ip.setSize(flist.length);
		Map<String, FileAttributeHolder> fileAttr = new HashMap<String, FileAttributeHolder>(1);

		LocalOrg localOrg = Session.getSession().getCurrentOrg();
		
		String localOrgINN = MNSUtils.getInnBySystemName(localOrg.getSystemName());
		for (int i = 0; i < flist.length; i++) {
			File currentFileIn = flist[i];
			// Size is shown in bytes with no decimal part, for example "1536 (байт).", and the
			// date is the last-modified time as dd.MM.yyyy HH:mm:ss; both come from the selected
			// file before its read-only flag is cleared.
			String fileSize = new BigDecimal(currentFileIn.length())
					.setScale(0, BigDecimal.ROUND_HALF_UP).toString() + " (байт).";
			SimpleDateFormat formatter1 = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			String fileDate = formatter1.format(new Date(currentFileIn.lastModified()));
			currentFileIn = FileUtil.unSetReadOnlyFile(flist[i]);
			// A file that still fails the access check gets a message and no entry in the returned
			// map, which importDoc later uses to drop its settings.
			if (!FileUtil.checkAccessRights(currentFileIn))
			{
				show_messag.showYes("Ошибка открытия файла: \" " + currentFileIn.getName() + "\" (Файл имеет атрибут только для чтения)");
			}
			else
			{
				DocTypeXMLCfg xmlcfg = realImportFilesCfg.get(currentFileIn.getName());
				MNSXMLParser xmlParser = MNSUtils.getMNSXMLParser(currentFileIn);
				MNSParser txtParser = MNSUtils.getMNSTXTParser(currentFileIn);
				
				ReportFileProperty reportFileProperty = getReportFileProperty(currentFileIn, xmlParser, txtParser);
				
				Map<String, String> fileCheckErrors;
				// Configured check procedures run only when the file's settings list any;
				// otherwise the error map starts empty.
				if (!xmlcfg.getChecks().isEmpty()){
					fileCheckErrors = checkProc(xmlcfg.getChecks(), currentFileIn,
							xmlParser, txtParser); // проверка файла
				} else 
					fileCheckErrors = new HashMap<String, String>(1);
				fileProperty.put(currentFileIn.getName(), reportFileProperty);
				// The INN and tax office code checks add to the same error map before the holder
				// is built. Their errors therefore also make the second argument false, the flag
				// set only when the map is empty.
				boolean isINNCheck = checkInn(currentFileIn, fileCheckErrors, localOrgINN); //если true - ошибка не найдена
				boolean isCodeNOCheck = checkCodeNO(currentFileIn, fileCheckErrors); //если true - ошибка не найдена
				
				fileAttr.put(currentFileIn.getName(), new FileAttributeHolder(flist[i], 
														(fileCheckErrors == null || fileCheckErrors.isEmpty() == true), 
														fileDate, 
														fileSize, 
														checkOriginalFileName(currentFileIn.getName(), fileCheckErrors), 
														isINNCheck,
														isCodeNOCheck));

				// Lets the user cancel between files; progress is set to the file's index, so it
				// reaches length minus one.
				ip.checkCancelled();
				ip.setProgress(i);
			}
		}//end for
		return fileAttr;
	}

	public boolean checkCodeNO(File currentFileIn, Map<String, String> fileCheckErrors) {
		// The code is taken from the file name; an empty code or one not equal to the system name
		// of any cached external organisation is recorded under CHECK_KODENO_FLAG.
		String fileCodeNo = MNSUtils.getNOCodeFromFileName(currentFileIn.getName());
		if(fileCodeNo.length() == 0) {
			fileCheckErrors.put(CHECK_KODENO_FLAG, "Не найден Код Налогового органа в имени файла");
			return false;
		}
		boolean isCodeNO = false;
		try {
			for (Object item : ExchangeUtil.getCacheExternalOrg()) {
				ExternalOrg org = (ExternalOrg) item;
				if (org.getSystemName().equals(fileCodeNo)) {
					isCodeNO = true;
					break;
				}
			}
		}
		catch (EDBException ex) {
			// A database error while reading the cache is logged, and the code is then treated as
			// not found.
			Log.error("Ошибка проверки кода НО", ex);
		}
		if(isCodeNO == false)
			fileCheckErrors.put(CHECK_KODENO_FLAG, "В имени файла указан не зарегистрированный в программе код налогового органа: " + 
					fileCodeNo + "!");
		return isCodeNO;
	}

	public boolean checkInn(File currentFileIn, Map<String, String> fileCheckErrors, String localOrgInn) {
		// The INN from the file name must be non-empty and equal to the organisation's INN; either
		// failure is recorded under CHECK_INN_FLAG and returns false.
		String innFromFileName = MNSUtils.getInnFromFileName(currentFileIn.getName());
		if(innFromFileName.length() == 0) {
			fileCheckErrors.put(CHECK_INN_FLAG, "Не найден ИНН в имени файла");
			return false;
		}
		
		if(!innFromFileName.equals(localOrgInn)) {
			fileCheckErrors.put(CHECK_INN_FLAG, "ИНН в имени файла: " + innFromFileName + 
					" не соответствует ИНН организации");
			return false;
		}
		
		return true;
	}

	private boolean checkOriginalFileName(String fileName, Map<String, String> fileCheckErrors) {
		boolean isOrignal = true;
		Set<String> keySet = fileCheckErrors.keySet();
		for(String keyValue : keySet) {
			// The result is false only when some error message contains "импортировался ранее" and
			// the upper-cased name has no ".TXT": "a.xml" with such an error gives false, "a.txt"
			// gives true.
			if(fileCheckErrors.get(keyValue).lastIndexOf("импортировался ранее") != -1) {
				if(fileName.toUpperCase().lastIndexOf(".TXT") == -1)
					isOrignal = false;
			}
		}
		return isOrignal;
	}

	/**
	 * Процедура проверки
	 */
	public Map<String, String> checkProc(List<CheckHolder> checkList, File currentFileIn, 
			MNSXMLParser xmlParser, MNSParser txtParser) {
		Map<String, String> errorsMap = new HashMap<String, String>(1);
		
		try {
			// Structure check first: a non-XML file needs a text parser, and an XML file needs an
			// XML parser with payers. If that is not met, a single structure error is returned and
			// no configured check runs.
			if(MNSUtils.isXMLFile(currentFileIn) == false) {
				if(txtParser == null) {
					errorsMap.put("Проверка структуры файла:", "Структура файла" + currentFileIn + "нарушена");
					return errorsMap;
				}
			} else {
				if(xmlParser == null) {
					errorsMap.put("Проверка структуры файла:", "Структура файла" + currentFileIn + "нарушена");
					return errorsMap;
				} else {
					if(xmlParser.getPayers() == null) {
						errorsMap.put("Проверка структуры файла:", "Структура файла" + currentFileIn + "нарушена");
						return errorsMap;
					}
				}
			}
		} catch (Exception ex) {
			// An exception during the structure check is only logged, and the configured checks
			// still run.
			CommonUtils.logMessage("Ошибка при выполнении процедуры проверки: ", ex, true);
		}
		
		for (CheckHolder checkParameters : checkList) {
			ip.setProcessedInfo(checkParameters.getName());
			String checkName = checkParameters.getName();
			Log.info("Запущена процедура проверки: " + checkName);
			try {
				// Each check class is created reflectively and receives the file name through
				// initAttachName before init. A null result from check() means the check passed;
				// any other result is stored under the check's name.
				CheckProcedure proc = (CheckProcedure) Class.forName(checkParameters.getClassName()).newInstance();
				proc.initAttachName(currentFileIn.getName());
				proc.init(currentFileIn, checkParameters.getCheckElement(), ip, txtParser);
				String error = "";
				try {
					error = proc.check();
				} catch (Exception ex) {
					// An exception thrown by check() itself is logged, and the loop goes on to the
					// next check.
					CommonUtils.logMessage("Возникла ошибка при проверке файла " + currentFileIn + "\nИмпорт будет продолжен", ex, true);
				}
				if (error != null) {
					errorsMap.put(checkName, error);
				}
			} catch (Exception ex) {
				// A failure to create or initialise a check stores its message and returns at
				// once, so later checks do not run for this file.
				CommonUtils.logMessage("Ошибка при выполнении процедуры проверки: ", ex, true);
				StringBuffer msg = new StringBuffer(
						"Ошибка при выполнении процедуры проверки: ").append(ex.getMessage());
				errorsMap.put(checkName, msg.toString());
				return errorsMap;
			}
		}
		return errorsMap;
	}

	/**
	 * Подготовка списка соответствия вложений и процедур импорта.
	 * 
	 * @param files
	 *            список вложений для импорта.
	 */
	private void preparefileImportMap(File[] files) {
		ip.setProcessedInfo("Подготовка к импорту");
		// With no configured masks, realImportFilesCfg is left as it was.
		if (DocTypeXMLCfgMap.isEmpty()) {
			return;
		}

		realImportFilesCfg = new HashMap<String, DocTypeXMLCfg>(1);

		int fSize = files.length;
		for (int i = 0; i < fSize; i++) {
			String fName = files[i].getName();
			// Each name is tested against every mask with a full-string regex match. If several
			// masks match, the one seen last in the map's iteration order wins.
			for (String pattern : DocTypeXMLCfgMap.keySet()) {
				if (fName.matches(pattern)) {
					realImportFilesCfg.put(fName, DocTypeXMLCfgMap.get(pattern));
				}
			}
			ip.setProgress(i);
		}
	}

	/**
	 * Чтение cfg-файла с настройками импорта.
	 * 
	 * @param configImportFile
	 *            имя cfg-файла с настройками импорта.
	 * @return the file import
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	protected Element getFileImport(String configImportFile) throws IOException, SAXException, ParserConfigurationException {
		Document xdoc = DOMTools.createDocument(false, new File(configImportFile));
		return xdoc.getDocumentElement();
	}

	/**
	 * Подготовка списка соответствия масок файлов и параметров импорта.
	 * 
	 * @param node
	 *            элемент конфигурации импорта.
	 * @throws Exception
	 */
	private void prepareDocTypeXMLCfg(Element node) throws Exception {
		DocTypeXMLCfgMap = new HashMap<String, DocTypeXMLCfg>(1);

		NodeList nodez = node.getChildNodes();
		// Attributes on the root element are shared by every document type read below.
		String mainDocType = node.getAttribute("mainDocType");
		String attachType = node.getAttribute("attachtype");
		String infoAttachType = node.getAttribute("infoattachtype");

		String infoattachcoding = node.getAttribute("infoattachcoding");
		String tmpPath = node.getAttribute("tmpPath");
		String coding = node.getAttribute("coding");

		for (int i = 0; i < nodez.getLength(); i++) {
			Node nd = nodez.item(i);
			String nName = nd.getNodeName();
			// Only element nodes have attribute maps, so text and comment children are skipped.
			if (nd.getAttributes() != null) {
				// Searching the root by the child's name finds every element with that name at any
				// depth, so a name that occurs twice is processed once per occurrence. Entries
				// with the same mask replace the earlier ones.
				NodeList nodes = node.getElementsByTagName(nName);
				int nodelen = nodes.getLength();
				// When an element has no filemask, pattern keeps the mask of the previous element
				// in this inner loop, or null for the first element.
				String pattern = null;
				for (int j = 0; j < nodelen; j++) {
					Node el = nodes.item(j);
					
					NamedNodeMap attrs = el.getAttributes();
					DocTypeXMLCfg xmlcfg = new DocTypeXMLCfg(
							coding, infoattachcoding, tmpPath, 
							attrs.getNamedItem("filetype").getNodeValue());
					xmlcfg.setRealDocType(nName);
					if (attrs.getNamedItem("filemask") != null) {
						pattern = attrs.getNamedItem("filemask").getNodeValue();
						xmlcfg.setPattern(pattern);
					}

					String configImportFile = attrs.getNamedItem("configImportFile") == null ? null : 
						attrs.getNamedItem("configImportFile").getNodeValue();
					if (configImportFile == null || configImportFile.length() == 0) {
						throw new Exception(new StringBuilder("Файл конфигурации импорта для ").
								append(nName).append(" не задан!").toString());
					}
					
					// The stored document type is mainDocType when the root sets it, otherwise the
					// element name; realDocType is set from the element name in both cases.
					if (mainDocType == null || mainDocType.length() == 0) {
						xmlcfg.setDocType(nName);
					} else {
						xmlcfg.setDocType(mainDocType);
					}
					if (attrs.getNamedItem("filetype") != null) {
						xmlcfg.setDocTypeDescription(attrs.getNamedItem("filetype").getNodeValue());
					}
					
					xmlcfg.setFileAttacheType(attachType);
					xmlcfg.setInfoAttacheType(infoAttachType);
					
					if (attrs.getNamedItem("changeName") != null) {
						xmlcfg.setChangeName(Boolean.parseBoolean(attrs.getNamedItem("changeName").getNodeValue()));
					}
					if (attrs.getNamedItem("parseDoc") != null) {
						xmlcfg.setParseDoc(Boolean.parseBoolean(attrs.getNamedItem("parseDoc").getNodeValue()));
					}
					if (attrs.getNamedItem("typeReport5x") != null) {
						xmlcfg.setTypeReport5x(Boolean.parseBoolean(attrs.getNamedItem("typeReport5x").getNodeValue()));
					}

					// The per-type import configuration file supplies the description fields,
					// document fields, table fields and check procedures.
					Element elemImport = getFileImport(configImportFile);
					// Создаем список инфополей для формирования _инф_Ш
					xmlcfg.setInfillInfoMapParameters(elemImport);
					// Создаем список инфополей для документа
					xmlcfg.setInfillMapParameters(elemImport);
					// Создаем список инфополей для табличной части документа
					xmlcfg.setInfillTableMapParameters(elemImport);
					// Создаем список процедур проверки 
					xmlcfg.setCheckMapParameters(elemImport);
					
					DocTypeXMLCfgMap.put(pattern, xmlcfg);
				}
			}
		}
	}

	/**
	 * Сохранить имя файла с последним выбранным каталогом для архивирования.
	 * 
	 * @param parent
	 *            String - имя каталога
	 * @throws IOException
	 */
	public void setImportPath(String parent) throws IOException {
		File fileName = getDefaultPathFileName();
		// A fresh property set is saved, so the profile file keeps only the Path key after each
		// import.
		ConfigProp conf = new ConfigProp();
		conf.setProperty(PROP_PATH_KEY, parent);
		conf.save(fileName.getPath(), "Файл с последним выбранным каталогом для документа НБО");
	}

	/**
	 * Создать путь к файлу с выбранными настройками.
	 * 
	 */
	public File getDefaultPathFileName() {
		// The path file is defaultBNPath.cfg in a folder named after the user's login under
		// ProfileDir.
		String profilePath = Session.getSession().getConfig().getProperty("ProfileDir");
		String userName = Session.getSession().getCurrentUser().getLoginName();
		File userProfilePath = new File(profilePath, userName);
		return new File(userProfilePath, "defaultBNPath.cfg");
	}

	public String getAttachType() {
		return attachTypeDefault;
	}
    
	/**
	 * Получение кода налагового органа(код Н02) из файла.
	 * 
	 * @param file
	 *            файл из которого извлекается НО.
	 */
	public String getKno2FromNBOFile(File file) throws IOException {
		// Group 1 is the code: "NO_ABC_1234_5678_x.xml" gives "5678", and
		// "O0123456789_123456789_12345678_x.txt" gives the last four of the eight digits, "5678".
		// A name that does not match gives an empty string.
		String patternVer45 = "^NO_[A-Za-z0-9]*_\\d{4}_(\\d{4})_.*[.][Xx][Mm][Ll]$";
		String patternVer23 = "^O\\d{10}_\\d{9}_\\d{4}(\\d{4})_.*[.][Tt][Xx][Tt]$";
		String result = "";
		String pattern;
		if (MNSUtils.isXMLFile(file)) {
			pattern = patternVer45;
		}
		else {
			pattern = patternVer23;
		}
		Pattern pat = Pattern.compile(pattern);
		Matcher matcher = pat.matcher(file.getName());
		if (matcher.matches()) {
			result = matcher.group(1);
		}
		return result;
	}
	
	private ReportFileProperty getReportFileProperty(File file, MNSXMLParser xmlParser, MNSParser txtParser) {
		String inn = null;
		String kpp = null;
		String firstName = null;
		String lastName = null;
		String patronymic = null;
		// -1 is kept when the matching parser is null or the read fails before the count is set.
		int docPayersSize = -1;
		try { 
			if (MNSUtils.isXMLFile(file) == false) {
				if (txtParser != null) {
					docPayersSize = txtParser.getDocPayersSize();
					// For text files, each payer overwrites inn and kpp, so the last payer's
					// values are returned. The FIO is split on commas into last, first and
					// patronymic, for example "A,B,C", only when it has at least three parts.
					for (int payer_id = 0; payer_id < docPayersSize; payer_id++) {
						MNSPayer current_payer = txtParser.getMNSDocument().getPayers().get(payer_id);
						inn = current_payer.getINN();
						kpp = current_payer.getKPP();
						String fio = txtParser.getMNSDocument().getUPFIO();
						if (fio != null) {
							String[] parts = fio.split(",");
							if (parts.length >= 3) {
								lastName = parts[0];
								firstName = parts[1];
								patronymic = parts[2];
							}
						}
					}
				}
			} else {
				if (xmlParser != null) {
					inn = xmlParser.getINN();
					kpp = xmlParser.getKPP();
					firstName = xmlParser.getFirstNameUP();
					lastName = xmlParser.getLastNameUP();
					patronymic = xmlParser.getOtchestvoUP();
					docPayersSize = xmlParser.getDocPayersSize();
				}
			}
		} catch (Exception ex) {
			// A parse error is logged, and whatever values were read before it are still returned.
			Log.error("Ошибка разбора файла отчетности", ex);
		}

		// The second tax office code comes from the file name, not from the file content.
		return new ReportFileProperty(inn, kpp, firstName, lastName, patronymic, 
				MNSUtils.getNO2CodeFromFileName(file.getName()), docPayersSize);
	}
	
	/**
	 * Значение атрибута первого найденного элемента с заданным именем.
	 * 
	 * @param elem имя элемента
	 * @param attribute имя атрибута
	 * @param file XML-файл
	 * @return значение атрибута
	 * @throws XMLStreamException
	 * @throws FileNotFoundException
	 */
	public String getValueByStax(String elem, String attribute, File file) throws XMLStreamException,
	    FileNotFoundException {
	    String result = null;
	    XMLInputFactory factory = XMLInputFactory.newInstance();
	    // External entities are switched off before any reader is created from this factory.
	    factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
	    FileInputStream in = new FileInputStream(file);
	    try {
	    	XMLStreamReader xmlStreamReader = factory.createXMLStreamReader(in);
	    	XMLEventReader r = factory.createXMLEventReader(xmlStreamReader);
	    	try {
	    		while (r.hasNext()) {
	    			XMLEvent event = r.nextEvent();
	    			if (event.isStartElement()) {
	    				StartElement start = event.asStartElement();
	    				// Element and attribute names are compared by local name, ignoring case.
	    				// Only the first matching element is examined, so the result is null if
	    				// that element lacks the attribute or no such element exists.
	    				if (elem.equalsIgnoreCase(start.getName().getLocalPart())) {
	    					Iterator attrs = start.getAttributes();
	    					while (attrs.hasNext()) {
	    						Attribute attr = (Attribute) attrs.next();
	    						if (attribute.equalsIgnoreCase(attr.getName().getLocalPart())) {
	    							result = attr.getValue().trim();
	    							break;
	    						}
	    					}
	    					// поиск ведется только в первом найденном элементе
	    					break;
	    				}
	    			}
	    		}
	    	} finally {
	    		// The event reader, the stream reader and the input stream are closed, with the
	    		// stream closed even if parsing throws.
	    		r.close();
	    	}
	    	xmlStreamReader.close();
	    } finally {
	    	try {
	    		in.close();
	    	} catch (IOException ex) {
	    	}
	    }
	    return result;
	}
}
