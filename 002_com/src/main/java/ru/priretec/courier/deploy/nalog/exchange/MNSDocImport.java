/*
 * Imports tax-reporting files that the user picks, creating one stored document with attachments
 * for each file. init reads an XML configuration node into a map from file-name regular
 * expressions to per-type settings: checks, fill procedures and attachment types. importDoc then
 * shows a file chooser, binds each chosen file to its settings in the shared RealImportFilesCfg
 * map, runs the checks in prepareTable and shows the results table. The files the user keeps are
 * passed to realImport, where importFile copies each one, builds a descriptor file and calls
 * createDoc to create, fill, name and route the document. fileProperty is filled during the checks
 * and read during document creation, and isAttach switches off the power-of-attorney and BuhOtch
 * steps.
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
import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.courier.process.AddFileDoverMNS;
import com.priretec.courier.util.DoverProperty;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.FileUtil;
import com.priretec.courier.util.MNSUUIDFactory;
import com.priretec.courier.util.MNSUtils;
import com.priretec.mns.db.MNSTaxDeclaration;
import com.priretec.mns.doc.MNSPayer;
import com.priretec.mns.doc.MNSXMLPayer;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.CFile;
import com.priretec.util.ConfigProp;
import com.priretec.util.EDBException;
import com.priretec.util.StringTools;
import com.priretec.util.xml.DOMTools;
import com.priretec.util.xml.XMLPersistence;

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
import java.sql.SQLException;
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
import ru.priretec.courier.deploy.nalog.exchange.infill.InFillProcedure;
import ru.priretec.courier.deploy.nalog.exchange.infill.InFillProcedureXML;
import ru.priretec.courier.deploy.nalog.exchange.infilltable.InFillDocTableProcedure;
import ru.priretec.courier.deploy.nalog.exchange.infilltable.InFillDocTableProcedureXML;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover.Dover;
import ru.priretec.courier.deploy.util.AttachCount;
import ru.priretec.courier.deploy.util.BuhOtchImportUtil;
import ru.priretec.courier.deploy.util.BuhOtchXMLUtil;
import ru.priretec.courier.deploy.util.CreateDover;
import ru.priretec.courier.deploy.util.HashUtils;
import ru.priretec.courier.deploy.util.IdDoc;
import ru.priretec.courier.deploy.util.IdFile;

/**
 * Per-run state lives in public fields that importDoc resets at its start (fileProperty,
 * show_messag, ip), so a second run replaces the first run's state; init must have run before
 * importDoc.
 */
public class MNSDocImport implements IImport {

	public long timeStart;
	/**
	 * Maps a KND code to a display name; loadTypeReports fills it and getNameByKnd reads it, so
	 * lookups return null until loadTypeReports has run.
	 */
	private final Map<String, String> typeReportsMap = new HashMap<String, String>(1);
	/**
	 * Static, so every instance shares the chosen folder; it starts as the Import folder under the
	 * working directory and getImportPath replaces it only with a saved path that exists.
	 */
	public static String importPath = System.getProperty("user.dir") + "\\Import";
	
	/**
	 * Treats each key of the DocTypeXMLCfgMap singleton as a regular expression and returns the
	 * config of the first key that matches the whole file name, in the map's iteration order. It
	 * returns null when the singleton is missing or nothing matches. Example: key "NO_.*" matches
	 * "NO_A.xml" but not "XNO_A.xml", because matches() needs the entire name. It reads the
	 * singleton, not the per-instance docTypeXMLCfgMap built by init.
	 */
	public DocTypeXMLCfg getCfgByKey(String fileName) {
		if (DocTypeXMLCfgMap.getInstance() == null)
			return null;
		for (Iterator i = DocTypeXMLCfgMap.getInstance().keySet().iterator(); i
				.hasNext();) {
			String key = (String) i.next();
			if (Pattern.compile(key).matcher(fileName).matches()) {
				return DocTypeXMLCfgMap.getInstance().get(key);
			}
		}
		return null;
	}

	public String tmpPath = "IMPORT";
	public String coding = "Cp866";
	public String coding_info;
	public int attachCount;
	public AttachCount count_;
	public String year;
	public IProgressIndicator ip;
	/**
	 * Starts at -1; once the results table has been shown, importDoc stores the realImport count
	 * here, or 0 when nothing was selected or the table failed.
	 */
	public int docCounter = -1;
	private static final String PROP_PATH_KEY = "Path";
	public static String exchDescrAttachType = "MNSОписание файла обмена";
	/**
	 * Document types handled as text files; isXMLTypes treats every other type name as XML.
	 */
	private String[] TextTypes = { "MNS_AO", "MNS_BO", "MNS_QUERY" };
	/**
	 * Created at the start of each importDoc run; importFile and prepareTable report file problems
	 * through it, so they depend on importDoc having run.
	 */
	public ShowMessage show_messag;
	/**
	 * Attachment type that createLinkDoc uses when MNSDocumentProperty has no entry for the linked
	 * document type.
	 */
	private static final String attachTypeDefault = "MNSприложениеПисьма";
	/**
	 * Keys under which checkInn, checkCodeNO and checkDoverToUP store their messages in a file's
	 * error map; there is one key per check, so a second message from the same check replaces the
	 * first.
	 */
	public String CHECK_INN_FLAG = "Проверка ИНН";
	public String CHECK_KODENO_FLAG = "Проверка кода НО";
	public String CHECK_DOV_FLAG = "Проверка наличия доверенности";
	public String CHECK_FIO_FLAG = "ФИО ФЛ уполномоченного представителя";
	/**
	 * File name mapped to the properties read from that report. prepareTable fills it and
	 * createDoc looks it up by the original file name to find the Dover file, so both must use the
	 * same unrenamed name.
	 */
	public HashMap<String, ReportFileProperty> fileProperty;
	/**
	 * Element and attribute that getYearReportForSRCHIS looks for; createDeclFile takes the year
	 * this way only for names starting with NO_SRCHIS.
	 */
	public static final String SRCHIS_DATA_REP_ELEM = "СодПерСвед";
	public static final String SRCHIS_DATA_REP_ATTR = "ДатаСредСпЧисл";
	public static final String NO_SCHRIS_FILE_NAME_PREFIX = "NO_SRCHIS";
	public static final String NO_DOHOBMED_FILE_NAME_PREFIX = "NO_DOHOBMED";
    /**
     * In createDoc, attachment names with this prefix (compared upper-cased) go to
     * BuhOtchImportUtil when the version and period tests pass.
     */
    public final String FILE_PREFIX_NO_BUHOTCH = "NO_BUHOTCH";
	/**
	 * Main document type from the configuration root; is2NDFLDetected compares it with TWO_NDFL,
	 * and importDoc uses the result to choose the chooser's file filter.
	 */
	private String mDocType = "";
	private String TWO_NDFL = "MNS_2NDFL";
	/**
	 * When true, checkDoverToUP passes at once and createDoc skips the Dover and BuhOtch steps.
	 * importFile sets it back to false once createDoc returns or throws, so a caller has to set it
	 * again for each file.
	 */
	public boolean isAttach = false;

    /**
     * Per-instance map from file-name regex to config; init builds it, and preparefileImportMap
     * matches file names against its keys.
     */
    DocTypeXMLCfgMap docTypeXMLCfgMap;

    public DocTypeXMLCfgMap getDocTypeXMLCfgMap() {
        return docTypeXMLCfgMap;
    }

    /**
     * The map is replaced before parsing, so prepareDocTypeXMLCfg always has a non-null target; a
     * second call to init drops configs from an earlier call.
     */
    public void init(Element xnode) throws Exception {
        docTypeXMLCfgMap = new DocTypeXMLCfgMap();
        prepareDocTypeXMLCfg(xnode);
    }


	/**
	 * Runs one whole import session: licence check, file choice, checks, results table, then
	 * realImport on the files the user kept. It returns the number of documents created, 0 when
	 * nothing is imported, or throws EUserCancelled when the chooser is closed without a choice.
	 */
	public int importDoc(IProgressIndicator pi) throws Exception {
		fileProperty = new HashMap<String, ReportFileProperty>();
		show_messag = new ShowMessage(pi);		
		// проверка права на импорт
		if (!HashUtils.getInstance().checkHash(getUsersSize())) {
			show_messag.showYes(
					"Превышено число пользователей, больше "
							+ Integer.toString(HashUtils.getInstance()
									.getLicensCount() - 1));
			return (0);
		}
		// Stored before the helpers run, because prepareTable, checkProc, preparefileImportMap and
		// realImport all report progress through ip.
		ip = pi;

		// Loads the last used folder into the static importPath before the chooser is initialised
		// with it.
		getImportPath();

		RepSelectFiles repSelectFiles = new RepSelectFiles(ip.getParentComponent());
		// The reports filter is enabled unless the configured main type is the 2NDFL type.
		repSelectFiles.addReportsFilter(!is2NDFLDetected());
		
		repSelectFiles.init(importPath, docTypeXMLCfgMap);
		// invokeAndWait runs the chooser on the event dispatch thread and blocks until it
		// finishes, so flist is ready on return; null means cancel, and an empty array returns 0.
		SwingUtilities.invokeAndWait(repSelectFiles);
		File[] flist = repSelectFiles.flist;
		if (flist == null) {
			throw new EUserCancelled();
		}
		ip.setSize(flist.length * 4);
		if (flist.length == 0)
			return 0;

		// Saves the first file's folder as the next default; an IOException while saving
		// propagates out of importDoc.
		setImportPath(flist[0].getParent());
		// Binds each file name to its config in RealImportFilesCfg; prepareTable and importFile
		// look configs up there by name, so this call must come before them.
		preparefileImportMap(flist);
		try {
			Map<String, FileAttributeHolder> preparedFilesMap = prepareTable(flist);

			// RealImportFilesCfg is a singleton and can hold names from earlier runs or from files
			// that prepareTable skipped; only names that got a row in the prepared map are kept.
			for (Iterator i = RealImportFilesCfg.getInstance().keySet().iterator(); i.hasNext();) {
				String fileName = (String) i.next();
				if (!preparedFilesMap.containsKey(fileName)) {
					// Файл отсутствует в Списке Файлов
					i.remove();
				}
			}

			if (preparedFilesMap.isEmpty()) {
				return 0;
			}
			// The results table needs an owner of the matching window type; an owner that is not a
			// JFrame is cast to JDialog.
			Window parent = UITools.getComponentOwner(ip.getParentComponent());
			
			ResultImportTable showtable;
			
			if (parent instanceof JFrame)
				showtable = new ResultImportTable((JFrame) parent, RealImportFilesCfg
						.getInstance(), preparedFilesMap, ip, fileProperty);
			else
				showtable = new ResultImportTable((JDialog) parent, RealImportFilesCfg
						.getInstance(), preparedFilesMap, ip, fileProperty);

			// The table's size is restored from and saved back to the session state under
			// "ResultImportTable", and the window is centred. Example: a 1920-pixel-wide screen
			// with an 800-pixel table gives x = (1920 - 800) / 2 = 560. saveState runs after
			// setVisible(true) returns.
			final Properties state = Session.getSession().getStateHolder();
			showtable.restoreState(state, "ResultImportTable");
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			Dimension screenSize = toolkit.getScreenSize();
			int dx = showtable.getWidth();
			int dy = showtable.getHeight();
			showtable.setSize(dx, dy);
			int x = (screenSize.width - dx) / 2;
			int y = (screenSize.height - dy) / 2;
			showtable.setLocation(x, y);
			showtable.setVisible(true);
			showtable.saveState(state,"ResultImportTable");
			
			// Only the files left selected in the table are imported; a null or empty list counts
			// as zero.
			List<File> filesForImport = showtable.getImportedFilesList();
			if (filesForImport != null && filesForImport.size() > 0)
				docCounter = realImport(filesForImport);
			else
				docCounter = 0;
		} catch (IOException ioe) {
			// An IOException while building or showing the table is logged and treated as zero
			// imports instead of being passed on.
			CommonUtils.logMessage(
					"Ошибка запуска результирующего окна отображаения", ioe, true);
			docCounter = 0;
		}
		return docCounter;
	}

	/**
	 * Reads the "Path" key from the per-user config file and uses it only when it is non-empty and
	 * names an existing path; otherwise importPath keeps its current value. IOException is ignored
	 * on purpose.
	 */
	public void getImportPath() {
		File fileName = getDefaultPathFileName();
		try {
			ConfigProp conf = new ConfigProp(fileName.getPath());
			String path = conf.getProperty(PROP_PATH_KEY);

			if (path == null || path.length() == 0)
				return;

			File file = new File(path);
			if (!file.exists())
				return;
			importPath = path;
		} catch (IOException e) {
			// ошибки системного порядка обрабатывать не станем
		}
	}

	/**
	 * Импорт отдельного файла
	 * 
	 * @param file
	 *            File
	 * @return boolean
	 * @throws Exception
	 */
	private boolean importFile(File file) throws Exception {
		File currentFileIn;
		try {
			// The rest of the method works on the File returned here; any exception shows a dialog
			// and ends this file with false.
			currentFileIn = FileUtil.unSetReadOnlyFile(file);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null,
					"Ошибка переноса файла " + file
							+ "в папку Tmp/Import",
					"Ошибка импорта", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Both parsers are created up front; the helpers below choose between them with
		// MNSUtils.isXMLFile and check the chosen one for null themselves.
		MNSXMLParser mns_xmlparser = MNSUtils.getMNSXMLParser(currentFileIn);
		MNSParser mns_txt_parser = MNSUtils.getMNSTXTParser(currentFileIn);
		if (!FileUtil.checkAccessRights(currentFileIn)) {
			show_messag.showYes("Ошибка открытия файла: \" "
					+ currentFileIn.getName()
					+ "\" (Файл имеет атрибут только для чтения)");
			return false;
		}
		File fileDescr;
		String sourceFileName = currentFileIn.getName();
		// preparefileImportMap must have registered a config under this exact file name.
		DocTypeXMLCfg xmlcfg = RealImportFilesCfg.getInstance().get(sourceFileName);
		AttachCount attachCounter = null;
		String fileAttachName;
		// With changeName set, the attachment gets a counter-based name. The counter is keyed by
		// document type, organisation system name and the year from getYear, and setCount is
		// called before getCount.
		if (xmlcfg.isChangeName()) {

			String year = getYear(currentFileIn, xmlcfg.getCoding());
			attachCounter = new AttachCount(xmlcfg.getDocType(), Session
					.getSession().getCurrentOrg().getSystemName(), year);
			attachCounter.setCount();
			int attachCount = Integer.parseInt(attachCounter.getCount());
			int countNumber = 3;
			int cutCount = 3;
			boolean newFormat = false;
			// If the last three characters parse as an integer, the name has the old form and only
			// those three characters are replaced. Otherwise it has the new form: the last ten
			// characters are cut and a six-digit counter plus the original three-character
			// extension are appended.
			try {
				String buff = sourceFileName.substring(sourceFileName.length() - 3);
				Integer.parseInt(buff);
			} catch (NumberFormatException ex) {
				newFormat = true;
			}
			if (newFormat) {
				countNumber = 6;
				cutCount = 10;
			}
			// Worked example with counter 7. Old form "ABC.001" becomes "ABC." + "007" =
			// "ABC.007". New form "REP_000042.xml" loses "000042.xml", then gets "000007" and
			// ".xml", giving "REP_000007.xml".
			String endFileName = StringTools.padLeft(Integer.toString(attachCount), countNumber,
					'0');
			fileAttachName = sourceFileName.substring(0, sourceFileName.length()
					- cutCount)
					+ endFileName;
			if (newFormat)
				fileAttachName += "." + sourceFileName.substring(sourceFileName.length() - 3);

		} else {
			fileAttachName = sourceFileName;
		}

		Log.warn("Текущий файл: " + currentFileIn);
		// The copy is placed at <working dir>\<config tmpPath>\<attachment name>, and
		// fileAttachCreate deletes any file already there first.
		String courPath = System.getProperty("user.dir");
		File fileAttach = fileAttachCreate(courPath + "\\" + xmlcfg.getTmpPath(),
				fileAttachName);
		try {
			// A copy failure is rethrown, so it passes through realImport and stops the whole run,
			// not just this file.
			FileUtil.transferFile(currentFileIn, fileAttach);
		} catch (IOException ioe) {
			Log.error("Операция прервана.", ioe);
			throw new Exception("Операция прервана");
		}
		try {

			// Names starting with ДОХОД or NO_NDFL2 (checked upper-cased) get the 2NDFL
			// descriptor; every other name gets the general declaration descriptor built from
			// xmlcfg.
			if (currentFileIn.getName().toUpperCase().startsWith("ДОХОД")
					|| currentFileIn.getName().toUpperCase()
							.startsWith("NO_NDFL2")) {
				fileDescr = createDeclFileFor2NDFL(currentFileIn, mns_xmlparser,
						mns_txt_parser);
			} else {
				fileDescr = createDeclFile(currentFileIn, mns_xmlparser,
						mns_txt_parser, xmlcfg);
			}
		} catch (Exception e) {
			CommonUtils.logMessage(
					"Ошибка создания дескриптора для "
							+ fileAttach.getAbsolutePath() + " )", e, true);
			return false;
		}
		try {
			// createDoc receives the original name so it can find this file's entry in
			// fileProperty; when it returns false, both the copy and the descriptor are deleted.
			if (!createDoc(fileDescr, fileAttach, xmlcfg, attachCounter,
					mns_txt_parser, mns_xmlparser, currentFileIn.getName())) {
				fileAttach.delete();
				fileDescr.delete();
				Log.error(
						"Ошибка при формировании документа для вложения "
								+ fileAttach.getAbsolutePath());
				CommonUtils.logMessage(
						"Ошибка при формировании документа для вложения "
								+ currentFileIn.getAbsolutePath(), null, true);
				isAttach = false;
				return false;
			}
		} catch (Exception e) {
			CommonUtils.logMessage("Ошибка создания документа: (файл "
					+ fileAttach.getAbsolutePath() + " )", e, true);
			isAttach = false;
			return false;
		}
		// On success the source file and the temporary copy are deleted. The descriptor is not
		// deleted here because its attachment was set to remove its source.
		currentFileIn.delete();
		fileAttach.delete();
		isAttach = false;
		return true;
	}

	/**
	 * импорт файлов баланс отчетных, помещение в базу
	 * 
	 * @param flist
	 *            Coll
	 * @throws Exception
	 */
	public int realImport(List<File> flist) throws Exception {
		// flist - содержит список файлов, которые будут выбраны для импорта
		// текущие индикаторы отображают хода выполнения импорта

		ip.setProcessedInfo("Импорт файлов");
		// Progress is reset to one step per file. An exception from importFile ends the loop and
		// propagates, so later files are not imported and the count so far is not returned.
		ip.setSize(flist.size());

		int successfullyImported = 0;
		int fileIdx = 0;
		for (File file : flist) {
			if (importFile(file)) {
				successfullyImported++;
			}
			ip.setProgress(++fileIdx);
		}
		return successfullyImported;
	}

	/**
	 * Формирование вложения
	 * 
	 * @param path
	 * @param name
	 * @return File
	 * @throws IOException
	 */
	public static File fileAttachCreate(String path, String name)
			throws IOException {
		// Afterwards the path either does not exist (a leftover file was deleted) or holds a new
		// empty file; in both cases the caller writes the contents later.
		File file = new File(path, name);
		if (file.exists()) {
			file.delete();
		} else {
			file.createNewFile();
		}
		return file;
	}

	/**
	 * Получение года отчетного периода
	 * 
	 * @param fileRead
	 * @param coding
	 * @return String
	 * @throws Exception
	 */
	public String getYear(File fileRead, String coding) throws Exception {
		// Reads the file line by line in the given encoding and takes the year from each line that
		// is longer than six characters and starts with "ИдДок:" (case-insensitive); the last such
		// line wins. Two characters are taken starting 24 positions after the colon. Example: a
		// colon at index 5 gives characters 29 and 30. A matching line that is too short throws,
		// and a file with no such line returns "".
		String s;
		String year = "";
		BufferedReader print_read = new BufferedReader(new InputStreamReader(
				new FileInputStream(fileRead), coding));

		try {
			// вытаскиваем из файла год
			while ((s = print_read.readLine()) != null) {
				if ((s.length() > 6)
						&& (s.substring(0, 6).equalsIgnoreCase("ИдДок:"))) {
					int beginindex = s.indexOf(":") + 24;
					if (s.length() >= (beginindex + 2))
						year = s.substring(beginindex, (beginindex + 2));
					else
						throw new Exception(
								"Идентификатор документа в файле заполнен неверно !");
				}
			}
		} finally {
			// Closed in finally, so the reader is released even when a short identifier line
			// throws.
			print_read.close();
		}

		return year;
	}

	/**
	 * Формирование данных в таблице документов по параметрам конфигурации
	 * 
	 * @param doc
	 * @param infillParam
	 * @param mnsParser
	 */
	public void infillDocTableFields(String docTypeName, Doc doc, InFillDocTableHolder infillParam,
			MNSParser mnsParser, MNSXMLParser mnsXMLParser) throws Exception {
		// The class named in the config is loaded by reflection and needs a public no-argument
		// constructor. It must implement the text or XML table interface chosen by
		// isXMLTypes(docTypeName), or the cast throws. Exceptions propagate, and createDoc then
		// deletes the document.
		Log.info("Запущена процедура заполнеия полей документа : "
				+ infillParam.getName());

		if (!isXMLTypes(docTypeName)) {
			InFillDocTableProcedure proc;
			proc = (InFillDocTableProcedure) Class.forName(infillParam.getClassName()).newInstance();
			proc.init(doc, mnsParser, infillParam.getElements(), infillParam.getTableName(), ip);
			proc.execute();
		} else {
			InFillDocTableProcedureXML proc;
			proc = (InFillDocTableProcedureXML) Class.forName(infillParam.getClassName())
					.newInstance();
			proc.init(doc, docTypeName, mnsXMLParser, infillParam.getElements(), infillParam
					.getTableName(), ip);
			proc.execute();
		}
	}

	/**
	 * Формирование данных в карточки документа по параметрам конфигурации
	 * 
	 * @param doc
	 * @param infillParam
	 * @param mnsParser
	 */
	public void infillDocFields(String docTypeName, Doc doc,
			InFillDocHolder infillParam, MNSParser mnsParser,
			MNSXMLParser mnsXMLParser) {

		// Same reflective dispatch as infillDocTableFields, but any failure is logged and rethrown
		// as a RuntimeException, so callers see an unchecked exception.
		Log.info("Запущена процедура заполнеия полей документа : "
				+ infillParam.getName());

		if (!isXMLTypes(docTypeName)) {
			try {
				InFillProcedure proc = (InFillProcedure) Class.forName(infillParam.getClassName()).newInstance();
				proc.init(doc, mnsParser, infillParam.getElements(), ip);
				proc.execute();
			} catch (Exception e) {
				CommonUtils
						.logMessage(
								"Ошибка при выполнении процедуры заполнения полей документа: ",
								e, true);
				throw new RuntimeException(e);
			}
		} else {
			try {
				InFillProcedureXML proc = (InFillProcedureXML) Class.forName(infillParam.getClassName()).newInstance();
				proc.init(doc, mnsXMLParser, infillParam.getElements(), ip);
				proc.execute();
			} catch (Exception e) {
				CommonUtils
						.logMessage(
								"Ошибка при выполнении процедуры заполнения полей документа: ",
								e, true);
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Проверка типа файла
	 * 
	 * @return
	 */
	public boolean isXMLTypes(String typeName) {
		// Returns false only when typeName equals one of TextTypes ignoring case. Examples:
		// "mns_bo" gives false, while "MNS_2NDFL" or null gives true.
		boolean res = true;

		for (String textType : TextTypes) {
			if (textType.equalsIgnoreCase(typeName))
				res = false;
		}
		return res;
	}

	/**
	 * Counts only users that are not locked; importDoc checks this number against the licence.
	 */
	public int getUsersSize() throws EDBException {
		int count = 0;
		List<User> users = Session.getCoreManager().getUserManager().getUserList();
		for (User user : users) {
			if (!user.isLocked())
				count++;
		}
		return count;
	}

	/**
	 * Создание документа
	 * 
	 * @param fileDescr
	 *            описание документа
	 * @param fileAttach
	 *            сам документ
	 * @param xmlcfg
	 *            конфигурация типа документа
	 * @param attachCounter
	 *            счетчик обработанных вложений
	 * @param parser
	 *            парсер документа
	 * @return документ сформирован или нет
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public boolean createDoc(File fileDescr, File fileAttach,
			DocTypeXMLCfg xmlcfg, AttachCount attachCounter, MNSParser parser,
			MNSXMLParser xmlParser, String originalFileName) throws Exception {
		// Creates and fills the stored document for one imported file. Errors are reported by
		// throwing; if the end is reached the result is always true. A failure in type lookup is
		// wrapped together with the counter so the message names it.
		DocType docType;
		try {
			docType = Session.getCoreManager()
					.getDocTypeManager().getType(
							xmlcfg.getDocType());
		} catch (Exception e1) {
			throw new Exception("Ошибка получения типа документа ("
					+ attachCounter + ")", e1);
		}
		LocalOrg org = Session.getSession().getCurrentOrg();
		// One package id is shared by the main attachment, the descriptor attachment and any
		// linked Dover document, so all of them carry the same PACKET_ID.
		final String packageId = MNSUUIDFactory.getID();

		// The main attachment keeps its source file, because importFile deletes the temporary copy
		// itself after success.
		DocAttach docAttach = MNSUtils.getDocAttach(xmlcfg
				.getFileAttacheType(), true);
		docAttach.setDataFile(fileAttach);
		docAttach.setRemoveSource(false);
		docAttach.getData().setTextParam(AttachParams.FileName,
				fileAttach.getName());
		docAttach.getData().setTextParam("PACKET_ID", packageId);
		Doc doc = DocumentFactory.getInstance().createDocument(docType);
		doc.setOrg(org);
		try {
			// The "New" fill group for the type runs on the content before the attachment is added
			// and before the first save.
			FillGroupManager.getInstance().getFillGroup(docType, "New").processDoc(doc.getContent());
		} catch (FileNotFoundException e) {
			throw new Exception("Ошибка при выполнении процедур автозаполнения: ",
					e);
		}
		doc.getContent().getAttaches().addAttach(docAttach);
		// The first save happens before the fill procedures, so they work on a stored document;
		// when any of them fails the document is deleted before the exception is rethrown.
		DocumentFactory.getInstance().saveDocument(doc);
		

		// Формирование данных в карточки документа из параметров конфигурации
		if (!xmlcfg.getInfillDoc().isEmpty()) {
			try {
				for (InFillDocHolder infillParameters : xmlcfg.getInfillDoc()) {
					infillDocFields(xmlcfg.getRealDocType(), doc,
							infillParameters, parser, xmlParser);
				}
			} catch (Exception ex) {
				DocumentFactory.getInstance().deleteDocument(doc, false);
				throw ex;
			}
		}

		// Формирование данных в таблице документа из параметров конфигурации
		if (!xmlcfg.getInfillTable().isEmpty()) {
			try {
				for (InFillDocTableHolder infillParameters : xmlcfg
						.getInfillTable()) {
					infillDocTableFields(xmlcfg.getRealDocType(), doc,
							infillParameters, parser, xmlParser);
				}
			} catch (Exception ex) {
				DocumentFactory.getInstance().deleteDocument(doc, false);
				throw ex;
			}
		}

		// Choosing the name. typeReport5x types use the name registered for the file's КНД value,
		// which needs loadTypeReports to have run, or they keep their current name. MNS_BO
		// documents join their table rows. All other documents take the config description, or the
		// type name when there is no description.
		if (xmlcfg.isTypeReport5x()) {
			String knd = MNSUtils.getParameter(fileAttach, "КНД", null);
			String nameByKnd = getNameByKnd(knd);
			if (nameByKnd != null)
				doc.setName(nameByKnd);
		} else
		if (doc.getField("AttachmentType").getValue().equalsIgnoreCase("MNS_BO")) {
			// Joins the TDL_DECL_NAME values of Table_MNSDocs with newlines. Example: rows "A" and
			// "B" give "A\nB". The result is cut to its first 255 characters.
			StringBuffer sb = new StringBuffer();
			IDocTable docTable = doc.getContent().getTable("Table_MNSDocs");
			for (int i = 0; i < docTable.getRowCount(); i++) {
				ITableRow tableRow = docTable.getRow(i);
				String value = (String) tableRow.getValue("TDL_DECL_NAME");
				if (sb.length() > 0)
					sb.append("\n");
				sb.append(value);
			}
			if (sb.length() > 255) {
				doc.setName(sb.substring(0, 255));
			} else
				doc.setName(sb.toString());
		} else {
			// установка наименования документа
			doc.setName(doc.getType().getName());
			if (xmlcfg.getDocTypeDescription() != null
					&& !xmlcfg.getDocTypeDescription().isEmpty())
				doc.setName(xmlcfg.getDocTypeDescription());
		}
		
		// Destinations found by MNSUtils are used when there are any; otherwise the defaults are
		// applied, and only when this is the main organisation.
		List<DocDestination> dest = MNSUtils.getDestination(doc);
		if (dest != null && dest.size() > 0) {
			Session.getCoreManager().getDocDestinationManager().setDestinations(doc, dest);
		} else {
		if (ExchangeUtil.isMainOrg()) {
			Session.getCoreManager().getDocDestinationManager().setDefaultDestinations(doc);
		}
		}
		
		// The descriptor attachment shares the package id, gets its own new ID_FILE, and has
		// removeSource set, so its temporary file is not kept.
		DocAttach infoDocAttach = MNSUtils.getDocAttach(xmlcfg
				.getInfoAttacheType());
		infoDocAttach.setDataFile(fileDescr);
		infoDocAttach.setRemoveSource(true);
		infoDocAttach.getData().setTextParam(AttachParams.FileName,
				fileDescr.getName());
		infoDocAttach.getData().setTextParam("PACKET_ID", packageId);
		infoDocAttach.getData().setTextParam("ID_FILE", MNSUUIDFactory.getID());
		doc.getContent().getAttaches().addAttach(infoDocAttach);

		// An empty or whitespace-only name (matched by \s*) falls back to the config description.
		if (doc.getName() == null || doc.getName().matches("\\s*")) {
			doc.setName(xmlcfg.getDocTypeDescription());
		}
		// The second save stores the name, the destinations and the descriptor attachment;
		// setExtendedDocAttributes needs the stored DB id.
		DocumentFactory.getInstance().saveDocument(doc);
		try {
			// If the FILENAME attribute cannot be written, the document is deleted and the failure
			// is wrapped.
			setExtendedDocAttributes(doc, fileAttach.getName());
		} catch (Exception e) {
			DocumentFactory.getInstance().deleteDocument(doc, false);
			throw new Exception("Ошибка при установке ExtendedDocAttributes: ",
					e);
		}
		// Records identifiers against the DB id. Text files register their file id, then each
		// distinct payer document id once. XML files register each distinct non-empty document id.
		if (!isXMLTypes(xmlcfg.getRealDocType())) {
			String idFile = parser.getMNSDocument().getIdFile();
			IdFile.setIDFile(doc.getDBID(), idFile);

			List<String> idDocs = new ArrayList<String>(1);
			List<MNSPayer> payers = parser.getMNSDocument().getPayers();
			for (MNSPayer payer : payers)
				if (!idDocs.contains(payer.getDocId())) {
					IdDoc.setIDFile(doc.getDBID(), payer.getDocId());
					idDocs.add(payer.getDocId());
				}
		} else {
			List<String> idDocs = new ArrayList<String>(1);
			int paerSize = xmlParser.getDocPayersSize();
			for (int i = 0; i < paerSize; i++) {
				String docid = xmlParser.getIdDoc(xmlParser.getPayer(i));
				if (docid != null && !docid.equals("")
						&& !idDocs.contains(docid)) {
					IdDoc.setIDFile(doc.getDBID(), docid);
					idDocs.add(docid);
				}
			}
		}
		doc.setImported(true);
		LocalOrg localOrg = Session.getSession().getCurrentOrg();
		// When isAttach is false, the power-of-attorney (Dover) step and the BuhOtch step run.
		if (!isAttach) {
			try {
				// A Dover document is sought only when MNSUtils.getISUP is true for the
				// organisation and the type is not MNS_BANK_NOTICE. Any failure here is only
				// logged, so the main document stays.
				if (MNSUtils.getISUP(localOrg.getSystemName())
						&& !doc
								.getType()
								.getSystemName()
								.equalsIgnoreCase("MNS_BANK_NOTICE")) {
					ReportFileProperty reportFileProperty = fileProperty.get(originalFileName);
					// getDoverFile opens a CreateDover window for the user; a null result means no
					// Dover document is created.
					File doverFile = getDoverFile(reportFileProperty, originalFileName, fileAttach);
					if (doverFile != null) {
						Doc linkDoc = linkAndCreateDover(doc, doverFile, packageId);
						// The linked Dover document gets the same destinations as the main
						// document, or the defaults when this is the main organisation.
						if (dest != null && dest.size() > 0) {
							Session.getCoreManager().getDocDestinationManager().setDestinations(linkDoc, dest);
						} else
						if (ExchangeUtil.isMainOrg()) {
							Session.getCoreManager().getDocDestinationManager().setDefaultDestinations(linkDoc);
						}
					}
				}
			} catch (Exception e) {
				CommonUtils
				.logMessage(
						"Ошибка при поиске доверенности: ",
						e, true);
			}
			// Only attachments whose names start with NO_BUHOTCH, that pass isVersion502 or
			// isVersion503, and that pass the year or quarter period test are passed to
			// BuhOtchImportUtil with importPath.
			if (fileAttach.getName().toUpperCase().startsWith(FILE_PREFIX_NO_BUHOTCH)) {
				BuhOtchXMLUtil boXml = new BuhOtchXMLUtil(fileAttach);
				if ((boXml.isVersion502() || boXml.isVersion503())
						&& (boXml.isYearPeriodOtch() || boXml
								.isQuarterPeriodOtch())) {
					BuhOtchImportUtil boImport = new BuhOtchImportUtil(importPath, fileAttach, doc);
					boImport.execute();
				}
			}
		}
		return true;
	}

	
	public Doc createLinkDoc(String docType, final File file, final String packageId)
			throws Exception {

		// Builds and saves a document of the given type holding the file as an attachment that
		// keeps its source. The attachment type comes from MNSDocumentProperty or falls back to
		// getAttachType.
		DocType docTypePril;
		docTypePril = Session.getCoreManager()
				.getDocTypeManager().getType(docType);
		Doc newDoc = DocumentFactory.getInstance().createDocument(docTypePril);
		MNSDocumentProperty mnsDocumentProperty = MNSDocumentProperty
				.getInstanceByJEDocType(docTypePril.getSystemName());
		String attachType;
		if (mnsDocumentProperty == null) {
			attachType = getAttachType();
		} else {
			attachType = mnsDocumentProperty.getAttachType();
		}

		newDoc.setName(newDoc.getType().getName());
		DocAttach docAttach = MNSUtils.getDocAttach(attachType, true);
		docAttach.setRemoveSource(false);
		docAttach.setDataFile(file);
		docAttach.getData().setTextParam(AttachParams.FileName, file.getName());
		docAttach.getData().setTextParam("PACKET_ID", packageId);
		newDoc.getContent().getAttaches().addAttach(docAttach);
		
		final AddFileDoverMNS addFileDoverMNS = new AddFileDoverMNS();

		// The file is loaded as a JAXB Dover object and AddFileDoverMNS fills the new document's
		// fields from it before the save.
		Dover dover = XMLPersistence.load(Dover.class,file.getAbsolutePath());
		addFileDoverMNS.setDover(dover);
		addFileDoverMNS.infillDoc(newDoc);

		DocumentFactory.getInstance().saveDocument(newDoc);
		return newDoc;
	}

	public void loadTypeReports() throws IOException {

		// Reloads from scratch, so removed lines do not survive a reload.
		if (!typeReportsMap.isEmpty()) {
			typeReportsMap.clear();
		}
		// The path is relative to the working directory and the file is read as Windows-1251.
		File file = new File("Nalog/knd_names.txt");
		BufferedReader br = new BufferedReader(new InputStreamReader(
				new FileInputStream(file), "Windows-1251"));
		String buff;
		while ((buff = br.readLine()) != null) {
			// Each line is split on '=' and only the first two tokens are used; lines with fewer
			// than two tokens are skipped and a repeated key replaces the earlier one. Example:
			// "K=Name=X" stores K -> "Name".
			StringTokenizer st = new StringTokenizer(buff, "=");
			if (st.countTokens() > 1) {
				typeReportsMap.put(st.nextToken(), st.nextToken());
			}
		}
		br.close();
	}

	public String getNameByKnd(String knd) {
		// Returns null for an unknown code or when loadTypeReports has not run; createDoc then
		// keeps the current name.
		return typeReportsMap.get(knd);
	}

	/**
	 * Формирование файла описания
	 * 
	 * @param formFile
	 *            Файл
	 * @return Файл - описание
	 * @throws Exception
	 */
	public File createDeclFile(File formFile, MNSXMLParser mns_xmlparser,
			MNSParser mns_txt_parser, DocTypeXMLCfg xmlcfg) throws Exception {
		// A null map, which getFormMap returns when the file has no payers, is shown to the user,
		// logged and thrown.
		Map<String, String> payersform = getFormMap(formFile, mns_xmlparser,
				mns_txt_parser);
		if (payersform == null) {
			JOptionPane.showMessageDialog(ip.getParentComponent(),
					"Ошибка разбора файла " + formFile.getName(),
					"Ошибка разбора файла", JOptionPane.INFORMATION_MESSAGE);
			Log
					.error("Ошибка разбора файла "
							+ formFile.getName()
							+ " Метод getFormMap(formFile) вернул null");
			throw new Exception("Ошибка разбора файла " + formFile.getName());
		}

		// Any missing form field becomes "", so MNSDeclaration always receives non-null strings
		// here.
		String nameForm = ((payersform.get("TDL_DECL_NAME") == null) ? ""
				: payersform.get("TDL_DECL_NAME"));
		String KNDForm = ((payersform.get("TDL_DECL_CODE") == null) ? ""
				: payersform.get("TDL_DECL_CODE"));
		String year = ((payersform.get("TDL_PERIOD_YEAR") == null) ? ""
				: payersform.get("TDL_PERIOD_YEAR"));
		String code = ((payersform.get("TDL_PERIOD_CODE") == null) ? ""
				: payersform.get("TDL_PERIOD_CODE"));
		// For NO_SRCHIS files the year comes from the report date in the XML instead of the form
		// map. A missing or unreadable file gives "", and the period code is set to null.
		if (formFile.getName().toUpperCase().startsWith(
				NO_SCHRIS_FILE_NAME_PREFIX)) {
			try {
				year = getYearReportForSRCHIS(formFile);
			} catch (FileNotFoundException e) {
				Log.error(
						"Не найден файл сведений о среднесписочной численности работниковдля разбора",
						e);
				year = "";
			} catch (XMLStreamException e) {
				Log
						.error(
								"Ошибка при разборе файла сведений о среднесписочной численности работниковдля разбора",
								e);
				year = "";
			}
			code = null;
		}
		// NO_DOHOBMED files also carry no period code.
		if (formFile.getName().toUpperCase().startsWith(
				NO_DOHOBMED_FILE_NAME_PREFIX)) {
			code = null;
		}
		String kno = ((payersform.get("kno") == null) ? "" : payersform
				.get("kno"));
		// When the map has no kno, it is taken from the file name, read as XML or text according
		// to the file's type. If it is still empty, an error is logged and thrown, since a
		// declaration needs it.
		if (kno.equals("")) {
			if (MNSUtils.isXMLFile(formFile)) {
				kno = MNSUtils.getKNOFromFile(formFile.getName(), true);
				if (kno.equals("")) {
					CommonUtils.logMessage("Не возможно сформировать документ \"Декларация\"", null, true);
					throw new Exception(
							"Не возможно сформировать документ \"Декларация\"");
				}
			} else {
				kno = MNSUtils.getKNOFromFile(formFile.getName(), false);
				if (kno.equals("")) {
					CommonUtils.logMessage("Не возможно сформировать документ \"Декларация\"", null, true);
					throw new Exception(
							"Не возможно сформировать документ \"Декларация\"");
				}
			}
		}

		// Unlike kno, an empty kno2 taken from the file name is accepted.
		String kno2 = ((payersform.get("TDL_PROG_NAME") == null) ? "" : payersform.get("TDL_PROG_NAME"));
		if (kno2.equals("")) {
			if (MNSUtils.isXMLFile(formFile)) {
				kno2 = MNSUtils.getKNO2FromFile(formFile.getName(), true);
			} else {
				kno2 = MNSUtils.getKNO2FromFile(formFile.getName(), false);
			}
		}
		
		if (nameForm.equals("")) {
			nameForm = xmlcfg.getDocTypeDescription();
		}

		// The descriptor is always written to TR_DEKL.xml in the temp directory; fileAttachCreate
		// first clears any file left from the previous import.
		MNSDeclaration decl = new MNSDeclaration(nameForm, KNDForm, "1", year,
				code, kno, kno2, fileAttachCreate(CFile.getTmpDirectory()
						.getPath(), "TR_DEKL.xml"));

		return decl.createAttach();
	}

	/**
	 * Формирование файла описания для 2НДФЛ
	 * 
	 * @param formFile
	 *            Файл
	 * @return Файл - описание
	 * @throws Exception
	 */
	public File createDeclFileFor2NDFL(File formFile,
			MNSXMLParser xmlParser, MNSParser txt_parser) throws Exception {
		// Same steps as createDeclFile for 2NDFL files, with a fixed form name and a fixed default
		// KND code when the map has none.
		Map<String, String> payersform = getFormMap2NDFL(formFile, xmlParser,
				txt_parser);
		if (payersform == null) {
			throw new Exception("Ошибка разбора файла " + formFile.getName());
		}

		String nameForm = "2-НДФЛ";

		String kndForm = payersform.get("TDL_DECL_CODE");
		if (kndForm == null)
			kndForm = "1151078";
		String periodYear = payersform.get("TDL_PERIOD_YEAR");
		if (periodYear == null)
			periodYear = "";
		String kno = payersform.get("kno");
		if (kno == null)
			kno = "";

		// Finding kno when the map has none: first the КодНО parameter, then ИФНСНА, then the file
		// name. These sources need the XML parser, so an empty kno with no XML parser throws even
		// for text files.
		if (kno.isEmpty()) {
			if (xmlParser == null)  {
				CommonUtils.logMessage("Не возможно сформировать документ \"Декларация\"", null, true);
				throw new Exception("Не возможно сформировать документ \"Декларация\"");
			}
			if (xmlParser.getParam("КодНО") != null) {
				kno = xmlParser.getParam("КодНО");
			}
			if (kno.equals("")) {
				kno = xmlParser.getParam("ИФНСНА") != null ? xmlParser
						.getParam("ИФНСНА") : MNSUtils.getKNOFromFile(
						formFile.getName(), true);
			}
		}
		// The descriptor goes to TR_NDFL2.xml in the temp directory, cleared first by
		// fileAttachCreate.
		MNSDeclarationFor2NDFL decl = new MNSDeclarationFor2NDFL(nameForm,
				kndForm, periodYear, kno, fileAttachCreate(CFile
						.getTmpDirectory().getPath(), "TR_NDFL2.xml"));
		return decl.createAttach();
	}

	public void setExtendedDocAttributes(Doc doc, String filename)
			throws Exception {
		// Stored under the document's DB id, so the document must already be saved; createDoc
		// calls this after its second save.
		Map<String, Object> params = new HashMap<String, Object>(1);
		params.put("FILENAME", filename);
		DocAttributesManager.getInstance().setParameters(doc.getDBID(), params);
	}

	public Map<String, String> getFormMap(File fileForm,
			MNSXMLParser xmlParser, MNSParser txtParser)
			throws Exception {
		// Returns the form info of the last payer (XML) or of the last form of the last payer
		// (text), because each pass overwrites result. It returns null when there are no payers,
		// or no forms in the text case.
		Map<String, String> result = null;
		if (MNSUtils.isXMLFile(fileForm)) {
			if (xmlParser == null)
				throw new Exception("Ошибка разбора файла отчетности: "
						+ fileForm.getName());

			for (int i = 0; i < xmlParser.getDocPayersSize(); i++) {
				MNSXMLPayer mnsXMLPayer = xmlParser.getPayers().get(i);
				mnsXMLPayer.setKNO2(xmlParser.getKNO2());
				DocTypeXMLCfg xmlcfg = RealImportFilesCfg.getInstance().get(
						fileForm.getName());
				String docType = xmlcfg.getDocType();
				// Config type NO_NALOG is forced to version 5.01; any other type takes the
				// ВерсФорм parameter. The config is looked up by file name, so
				// preparefileImportMap must have run.
				if (docType.equals("NO_NALOG"))
					mnsXMLPayer.setVersion("5.01");
				else
					mnsXMLPayer.setVersion(xmlParser
							.getParam("ВерсФорм"));
				mnsXMLPayer.setDocType(xmlcfg.getRealDocType());
				MNSTaxDeclaration mnsTaxDecl = new MNSTaxDeclaration();
				result = mnsXMLPayer
						.getFormInfo(mnsTaxDecl, xmlParser.getPayer(i));
			}
		} else {
			if (txtParser == null) {
				throw new Exception("Ошибка разбора файла отчетности: "
						+ fileForm.getName());
			}

			// парсинг файла формы
			for (int payer_id = 0; payer_id < txtParser.getDocPayersSize(); payer_id++) {
				MNSPayer current_payer = txtParser.getMNSDocument()
						.getPayers().get(payer_id);
				String formatVersion = txtParser.getMNSDocument()
						.getFormatVersion();
				String typeInfo = txtParser.getMNSDocument().getTypeInfo();
				// заполняем параметры
				MNSPayer.setVers(formatVersion);
				MNSPayer.setKND(typeInfo);
				int form_count = current_payer.getFormHeaders().size();
				for (int form_id = 0; form_id < form_count; form_id++) {
					MNSTaxDeclaration mnsTaxDecl = new MNSTaxDeclaration();
					result = current_payer.getFormInfo(mnsTaxDecl,
							form_id + 1);
				}
			}
		}
		return result;
	}

	/**
	 * Получение карты параметров декларации для 2-НДФ
	 * 
	 * @param fileForm
	 *            Файл для расбора
	 * @param xmlParser
	 *            объект для разбора формата XML
	 * @param txt_parser
	 *            объект для разбора формата TXT
	 * @return
	 * @throws Exception
	 */
	private Map<String, String> getFormMap2NDFL(File fileForm,
			MNSXMLParser xmlParser, MNSParser txt_parser) throws Exception {
		// Unlike getFormMap, this returns the first form of the first payer that has forms, and
		// null when there is none.
		if (!MNSUtils.isXMLFile(fileForm)) {
			if (txt_parser == null) {
				throw new Exception("Ошибка разбора файла отчетности: "
						+ fileForm.getName());
			}
			// парсинг файла формы для 2НДФЛ
			for (int payer_id = 0; payer_id < txt_parser.getDocPayersSize(); payer_id++) {
				MNSPayer current_payer = txt_parser.getMNSDocument()
						.getPayers().get(payer_id);
				String formatVersion = txt_parser.getMNSDocument()
						.getFormatVersion();
				String typeInfo = txt_parser.getMNSDocument().getTypeInfo();
				// заполняем параметры
				MNSPayer.setVers(formatVersion);
				MNSPayer.setKND(typeInfo);
				int form_count = current_payer.getFormHeaders().size();
				for (int form_id = 0; form_id < form_count; form_id++) {
					MNSTaxDeclaration mnsTaxDecl = new MNSTaxDeclaration();
					return current_payer.getFormInfo(mnsTaxDecl, form_id + 1);
				}
			}
		} else {
			if (xmlParser == null)
				throw new Exception("Ошибка разбора файла отчетности: "
						+ fileForm.getName());

			for (int i = 0; i < xmlParser.getDocPayersSize(); i++) {
				MNSXMLPayer mnsXMLPayer = xmlParser.getPayers().get(i);
				mnsXMLPayer.setKNO2(xmlParser.getKNO2());
				DocTypeXMLCfg xmlcfg = RealImportFilesCfg
						.getInstance().get(fileForm.getName());
				String docType = xmlcfg.getDocType();
				if (docType.equals("NO_NALOG"))
					mnsXMLPayer.setVersion("5.01");
				else
					mnsXMLPayer.setVersion(xmlParser
							.getParam("ВерсФорм"));
				mnsXMLPayer.setDocType(xmlcfg.getRealDocType());
				MNSTaxDeclaration mnsTaxDecl = new MNSTaxDeclaration();
				return mnsXMLPayer
						.getFormInfo(mnsTaxDecl, xmlParser.getPayer(i));
			}
		}
		return null;
	}

	/**
	 * Формируем список происходимых файлов для таблицы выбора импортируемых файлов
	 * 
	 * @param flist
	 * @throws Exception
	 * @return Collection
	 */
	public Map<String, FileAttributeHolder> prepareTable(File[] flist) throws Exception {
		// Builds one table row per readable file, keyed by file name, and fills fileProperty. A
		// file failing the access check is reported and left out, which later removes its name
		// from RealImportFilesCfg.
		ip.setProcessedInfo("Подготовка списка файлов для отображаения");
		ip.setSize(flist.length);

		Map<String, FileAttributeHolder> fileAttr = new HashMap<String, FileAttributeHolder>(1);

		LocalOrg localOrg = Session.getSession().getCurrentOrg();
		
		String localOrgINN = MNSUtils.getInnBySystemName(localOrg.getSystemName());

		for (int i = 0; i < flist.length; i++) {
			File currentFileIn = flist[i];
			// Size in whole bytes. Example: 2048 bytes gives "2048 (байт).".
			String fileSize = (new BigDecimal(currentFileIn.length())
					.setScale(0, BigDecimal.ROUND_HALF_UP)).toString() + " (байт).";
			SimpleDateFormat formatter1 = new SimpleDateFormat(
					"dd.MM.yyyy HH:mm:ss");
			String fileDate = formatter1.format(new Date(currentFileIn.lastModified()));
			// The size and date above are read from the original file, before unSetReadOnlyFile.
			currentFileIn = FileUtil.unSetReadOnlyFile(flist[i]);
			if (!FileUtil.checkAccessRights(currentFileIn)) {
				show_messag
						.showYes("Ошибка открытия файла: \" "
								+ currentFileIn.getName()
								+ "\" (Файл имеет атрибут только для чтения)");
			} else {
				DocTypeXMLCfg xmlcfg = RealImportFilesCfg.getInstance().get(currentFileIn.getName());
				MNSXMLParser xmlParser = MNSUtils.getMNSXMLParser(currentFileIn);
				MNSParser txtParser = MNSUtils.getMNSTXTParser(currentFileIn);

				ReportFileProperty reportFileProperty = getReportFileProperty(currentFileIn,
						xmlParser, txtParser);
				
				// Starts empty so the built-in checks below always have a map to write into, even
				// when the config lists no checks.
				Map<String, String> fileCheckErrors = new HashMap<String, String>(1);
				
				if (!xmlcfg.getChecks().isEmpty()) {
					fileCheckErrors = checkProc(xmlcfg.getChecks(),currentFileIn, xmlParser, txtParser);
				}
				// Stored under the file name so createDoc can find this file's properties by the
				// original name.
				fileProperty.put(currentFileIn.getName(), reportFileProperty);
				boolean isINNCheck = checkInn(currentFileIn, fileCheckErrors, localOrgINN);
				boolean isCodeNOCheck = checkCodeNO(currentFileIn, fileCheckErrors);
				checkDoverToUP(fileCheckErrors, localOrg, reportFileProperty);
				// The row is valid only when no check added a message; the INN and tax-office
				// results are also passed as separate flags.
				fileAttr.put(currentFileIn.getName(), new FileAttributeHolder(flist[i], 
						(fileCheckErrors == null || fileCheckErrors.isEmpty()),
						fileDate, fileSize, 
						checkOriginalFileName(currentFileIn.getName(), fileCheckErrors),isINNCheck, isCodeNOCheck));
				// checkCancelled is called once per file, so a cancel takes effect between files.
				ip.checkCancelled();
				ip.setProgress(i);
			}
		}
		return fileAttr;
	}

	public boolean checkCodeNO(File currentFileIn, Map<String, String> fileCheckErrors) {

		// Fails when the file name holds no tax-office code. Otherwise it passes only if the code
		// equals the system name of a cached external organisation.
		String fileCodeNo = MNSUtils.getNOCodeFromFileName(currentFileIn
				.getName());
		if (fileCodeNo.length() == 0) {
			fileCheckErrors.put(CHECK_KODENO_FLAG,
					"Не найден Код Налогового органа в имени файла");
			return false;
		}
		try {
			for (Iterator i = ExchangeUtil.getCacheExternalOrg().iterator(); i.hasNext();) {
				ExternalOrg org = (ExternalOrg) i.next();
				if (org.getSystemName().equals(fileCodeNo))
					return true;
			}
		} catch (EDBException ex) {
			// A database error while reading the cache is logged and then treated the same as an
			// unregistered code.
			Log.error("Ошибка проверки кода НО", ex);
		}
		fileCheckErrors
				.put(
						CHECK_KODENO_FLAG,
						"В имени файла указан не зарегистрированный в программе код налогового органа: "
								+ fileCodeNo + "!");
		return false;
	}

	public boolean checkInn(File currentFileIn,
			Map<String, String> fileCheckErrors, String localOrgInn) {
		// Passes only when the INN taken from the file name is non-empty and equal to the
		// organisation's INN; each failure writes its reason under CHECK_INN_FLAG.
		String innFromFileName = MNSUtils.getInnFromFileName(currentFileIn
				.getName());
		if (innFromFileName.length() == 0) {
			fileCheckErrors.put(CHECK_INN_FLAG,
					"Не найден ИНН в имени файла");
			return false;
		} else if (!innFromFileName.equals(localOrgInn)) {
			fileCheckErrors.put(CHECK_INN_FLAG,
					"ИНН в имени файла: " + innFromFileName
							+ " не соответствует ИНН организации");
			return false;
		} else
			return true;
	}

	/**
	 * проверяем доверенность для УП
	 * 
	 * @param fileCheckErrors
	 * @param localOrg
	 * @param reportFileProperty
	 */
	@SuppressWarnings("unchecked")
	public boolean checkDoverToUP(Map<String, String> fileCheckErrors,
			LocalOrg localOrg, ReportFileProperty reportFileProperty) {
		// Returns true and adds nothing when isAttach is set or the organisation is not an UP; an
		// SQLException while checking is logged and treated as not UP. prepareTable ignores the
		// return value and reads only the error map.
		boolean localIsUp = false;
		if (isAttach)
			return true;
		try {
			localIsUp = MNSUtils.getISUP(localOrg.getSystemName());
		} catch (SQLException ex) {
			Log.error("Ошибка работы со справочником", ex);
		}
		if (!localIsUp)
			return true;

		String kpp = reportFileProperty.getKpp();
		String inn = reportFileProperty.getInn();
		// Both KPP and INN from the report are required before a Dover search; a missing one
		// records its reason and stops.
		if (kpp == null || kpp.length() == 0) {
			fileCheckErrors
					.put(CHECK_DOV_FLAG,
							"Не найден КПП в файле. Поиск доверенности невозможен!");
			return false;
		}

		if (inn == null || inn.length() == 0) {
			fileCheckErrors
					.put(CHECK_DOV_FLAG,
							"Не найден ИНН в файле. Поиск доверенности не возможен!");
			return false;
		}
		try {

			List<DoverProperty> dover = MNSUtils.getDover(reportFileProperty);
			if (!dover.isEmpty())
				return true;
			// доверенность не найдена
			StringBuffer sb = new StringBuffer("Не найдено доверенностей для ");
			// The message names KPP and/or INN according to the search settings in MNSUtils,
			// followed by the representative's full name.
			if (MNSUtils.isFindToKPP())
				sb.append(" КПП ").append(kpp);
			if (MNSUtils.isFindToINN())
				sb.append(" ИНН ").append(inn);
			sb.append("\nФИО ФЛ УП: ").append(reportFileProperty.getFullFIO());
			fileCheckErrors.put(CHECK_DOV_FLAG, sb.toString());
			return false;
		} catch (Exception e) {
			// An exception during the search is logged and stored as a failed check, with its
			// message appended.
			CommonUtils.logMessage(
					"Ошибка при выполнении проверки наличия доверенности", e,
					true);
			StringBuffer msg = new StringBuffer(
					"Ошибка при выполнении проверки наличия доверенности");
			msg.append(e.getMessage());
			fileCheckErrors.put(CHECK_DOV_FLAG, msg.toString());
			return false;
		}
	}

	public boolean checkOriginalFileName(String fileName,
			Map<String, String> fileCheckErrors) {
		// Returns false when any error message contains "импортировался ранее" and the name has no
		// ".TXT" (upper-cased), so text files stay original even with that message. Example:
		// "a.xml" with that message gives false, "a.txt" gives true.
		boolean isOrignal = true;
		Set<String> keySet = fileCheckErrors.keySet();
		for (String keyValue : keySet) {
			if (fileCheckErrors
					.get(keyValue)
					.lastIndexOf(
							"импортировался ранее") != -1) {
				if (fileName.toUpperCase().lastIndexOf(".TXT") == -1) {
					isOrignal = false;
				}
			}
		}
		return isOrignal;
	}

	public Map<String, String> checkProc(List<CheckHolder> checkList,
			File currentFileIn, MNSXMLParser xmlParser,
			MNSParser txtParser) {

		// First checks that the parser matching the file's format exists, and for XML that the
		// payer list exists; on failure the result holds only a structure error. An exception in
		// this step is logged and the checks still run.
		Map<String, String> errorsMap = new HashMap<String, String>(1);
		// Предварительные процедуры проверки
		try {
			if (!MNSUtils.isXMLFile(currentFileIn)) {
				if (txtParser == null) {
					errorsMap.put("Проверка структуры файла:", "Структура файла"+currentFileIn+"нарушена");
					return errorsMap;
				}
			} else {
				if (xmlParser == null)  {
					errorsMap.put("Проверка структуры файла:","Структура файла"+currentFileIn+"нарушена");
					return errorsMap;
				}
				if (xmlParser.getPayers() == null) {
					errorsMap.put("Проверка структуры файла:","Структура файла"+currentFileIn+"нарушена");
					return errorsMap;
				}
			}
		} catch (Exception ex) {
			CommonUtils
					.logMessage(
							"Ошибка при выполнении процедуры проверки: ",
							ex, true);
		}
		// Each configured check is created by reflection, given the file name, its element, the
		// progress indicator and the text parser, and then run. A null result means it passed; any
		// other result, even "", is stored under the check's name.
		for (CheckHolder checkParameters : checkList) {
			ip.setProcessedInfo(checkParameters.getName());
			String checkName = checkParameters.getName();
			Log.info("Запущена процедура проверки: " + checkName);
			try {
				CheckProcedure proc = (CheckProcedure) Class.forName(
						checkParameters.getClassName()).newInstance();
				proc.initAttachName(currentFileIn.getName());
				proc.init(currentFileIn, checkParameters
						.getCheckElement(), this.ip, txtParser);
				String error = "";
				try {
					error = proc.check();
				} catch (Exception ex) {
					CommonUtils
							.logMessage(
									"Возникла ошибка при проверке файла "
											+ currentFileIn
											+ "\nИмпорт будет продолжен", ex,
									true);
				}
				if (error != null) {
					errorsMap.put(checkName, error);
				}
			} catch (Exception ex) {
				CommonUtils.logMessage(
						"Ошибка при выполнении процедуры проверки: ", ex, true);
				StringBuffer msg = new StringBuffer("Ошибка при выполнении процедуры проверки: ");
				msg.append(ex.getMessage());
				errorsMap.put(checkName, msg.toString());
				return errorsMap;
			}
		}
		return errorsMap;
	}

	public void preparefileImportMap(File[] files) {
		ip.setProcessedInfo("Подготовка к импорту");
		// With no configuration nothing is registered, and later lookups by file name find no
		// config.
		if (this.docTypeXMLCfgMap == null || this.docTypeXMLCfgMap.isEmpty()) {
			return;
		}
		int fSize = files.length;
		for (int i = 0; i < fSize; i++) {
			String fName = files[i].getName();
			for (Iterator j = docTypeXMLCfgMap.keySet().iterator(); j.hasNext();) {
				String pattern = (String) j.next();
				// Each pattern must match the whole name; when several patterns match, the last
				// one in the map's iteration order wins.
				if (fName.matches(pattern)) {
					RealImportFilesCfg.getInstance().put(fName,
							docTypeXMLCfgMap.get(pattern));
				}
			}
			ip.setProgress(i);
		}
	}

	// Загрузка корневого элемента файла конфигурации импорта
	protected Element getFileImport(String configImportFile)
			throws IOException, SAXException, ParserConfigurationException {

		// Parses the per-type import configuration file, whose path is read relative to the
		// working directory, and returns its root element.
		Document xdoc = DOMTools.createDocument(false, new File(
				configImportFile));
		return xdoc.getDocumentElement();
	}

	public boolean is2NDFLDetected() {
		return this.mDocType.equalsIgnoreCase(TWO_NDFL);
	}
	
	// формирование класса импорта для каждого файла с прицепленными классами
	// заполнения полей документа(infill,
	// и infoll table)
	public void prepareDocTypeXMLCfg(Element node) throws Exception {

		
		// Builds configs from the root attributes and each child element. Each config is stored in
		// docTypeXMLCfgMap and in a second map that CachedImportCfg holds under the node's name
		// attribute.
		DocTypeXMLCfgMap cachedDocTypeXMLCfgMap = new DocTypeXMLCfgMap();
		
		NodeList nodez = node.getChildNodes();
		DocTypeXMLCfg xmlcfg;

		String name = node.getAttribute("name");
		String mainDocType = node.getAttribute("mainDocType");
		// Stored so is2NDFLDetected can choose the chooser's filter later.
		mDocType = mainDocType;
		String attachType = node.getAttribute("attachtype");
		String infoAttachType = node.getAttribute("infoattachtype");
		String infoattachcoding = node.getAttribute("infoattachcoding");
		String tmpPath = node.getAttribute("tmpPath");
		String coding = node.getAttribute("coding");
		for (int i = 0; i < nodez.getLength(); i++) {

			Node nd = nodez.item(i);
			String nName = nd.getNodeName();
			
			// Only element children have attributes, so text and comment nodes are skipped.
			if (nd.getAttributes() != null) {
				// Collects every element with this tag name under the node. A tag used by several
				// children is therefore processed once per such child, and each pass stores its
				// configs again under the same filemask keys.
				NodeList nodes = node.getElementsByTagName(nName);
				int nodelen = nodes.getLength();
				String pattern = null;
				for (int j = 0; j < nodelen; j++) {

					Node el = nodes.item(j);
					NamedNodeMap attrs = el.getAttributes();
					
					xmlcfg = new DocTypeXMLCfg(coding, infoattachcoding,
							tmpPath, attrs.getNamedItem("filetype").getNodeValue());
					xmlcfg.setRealDocType(nName);
					if (attrs.getNamedItem("filemask") != null) {
						pattern = attrs.getNamedItem("filemask").getNodeValue();
						xmlcfg.setPattern(pattern);
					}
 					// Every element must name a configImportFile; a missing one stops the whole
 					// configuration with an exception.
 					String configImportFile = (attrs.getNamedItem("configImportFile")==null)?null: attrs.getNamedItem("configImportFile").getNodeValue();
					if (configImportFile == null || configImportFile.length() == 0) {
						throw new Exception("Файл конфигурации импорта для "+nName+" не задан!");
					}

					// A non-empty mainDocType overrides the per-element tag as the stored document
					// type, while the tag stays as the real type used for the text/XML choice.
					if (mainDocType != null && mainDocType.length() != 0) {
						xmlcfg.setDocType(mainDocType);
					} else {
						xmlcfg.setDocType(nName);
					}
					
					if (attrs.getNamedItem("filetype") != null) {
						xmlcfg.setDocTypeDescription(attrs
								.getNamedItem("filetype").getNodeValue());
					}
					xmlcfg.setFileAttacheType(attachType);
					xmlcfg.setInfoAttacheType(infoAttachType);

					if (attrs.getNamedItem("changeName") != null) {
						xmlcfg.setChangeName(Boolean.parseBoolean(attrs
								.getNamedItem("changeName").getNodeValue()));
					}

					if (attrs.getNamedItem("parseDoc") != null) {
						xmlcfg.setParseDoc(Boolean.parseBoolean(attrs
								.getNamedItem("parseDoc").getNodeValue()));
					}
					
					if (attrs.getNamedItem("typeReport5x") != null) {
						xmlcfg.setTypeReport5x(Boolean.parseBoolean(attrs
								.getNamedItem("typeReport5x").getNodeValue()));
					}
					
					// The import configuration file supplies the info, field, table and check
					// settings for this type.
					Element elemImport=getFileImport(configImportFile);
					
					xmlcfg.setInfillInfoMapParameters(elemImport);
					xmlcfg.setInfillMapParameters(elemImport);
					xmlcfg.setInfillTableMapParameters(elemImport);
					xmlcfg.setCheckMapParameters(elemImport);
					docTypeXMLCfgMap.put(pattern, xmlcfg);
					
					cachedDocTypeXMLCfgMap.put(pattern, xmlcfg);
				}
			}
		}
		
		// Stored under the root's name attribute, so another configuration with the same name
		// replaces it.
		CachedImportCfg.getInstance().put(name, cachedDocTypeXMLCfgMap);
		
	}

	public void setImportPath(final String parent) throws IOException {
		File fileName = getDefaultPathFileName();
		// A fresh ConfigProp is written, so the saved file holds only the Path key.
		ConfigProp conf = new ConfigProp();
		conf.setProperty(PROP_PATH_KEY, parent);
		conf.save(fileName.getPath(), "Файл с последним выбранным каталогом для документа НБО");
	}

	/**
	 * Определение пути и имени файла конфигурации по умолчанию для хранения
	 * настроечной информации последней активности с выбором файлов импорта
	 * 
	 * @return File
	 */
	public File getDefaultPathFileName() {

		// определие имени и пути на профиль пользователя
		String profilePath = Session.getSession().getConfig().getProperty(
				"ProfileDir");
		// The file is <ProfileDir>/<login name>/defualtPath.cfg, so each user keeps their own last
		// folder.
		String userName = Session.getSession().getCurrentUser().getLoginName();
		File userProfilePath = new File(profilePath, userName);
		return new File(userProfilePath, "defualtPath.cfg");
	}

	/**
	 * Вид вложения по умолчанию для связанных документов
	 * 
	 * @return
	 */
	public String getAttachType() {
		// Used by createLinkDoc when MNSDocumentProperty has no entry for the document type.
		return attachTypeDefault;
	}

	/**
	 * Получение КНО2 из имени файла отчетности
	 * 
	 * @param file
	 *            файл, из которого пытаемся достать КНО
	 * @return строка с КНО из имени файла либо пустая строка
	 * @throws IOException
	 */
	
	@SuppressWarnings("unchecked")
	public String getKno2FromNBOFile(File file) throws IOException {
		// XML names: group 1 is the second four-digit block, e.g. "NO_X_1111_2222_a.xml" gives
		// "2222". Text names: group 1 is the last four of the eight digits after the second
		// underscore, e.g. "O0123456789_012345678_11112222_a.txt" gives "2222". A name that does
		// not match gives "".
		String patternVer45 = "^NO_[A-Za-z0-9]*_\\d{4}_(\\d{4})_.*[.][Xx][Mm][Ll]$";
		String patternVer23 = "^O\\d{10}_\\d{9}_\\d{4}(\\d{4})_.*[.][Tt][Xx][Tt]$";
		String result = "";
		String pattern = "";

		if (MNSUtils.isXMLFile(file))
			pattern = patternVer45;
		else
			pattern = patternVer23;
		Pattern pat;
		pat = Pattern.compile(pattern);
		Matcher matcher = pat.matcher(file.getName());
		if (matcher.matches()) {
			result = matcher.group(1);
		}
		return result;
	}

	public ReportFileProperty getReportFileProperty(File file,
			MNSXMLParser xmlParser, MNSParser txtParser) {
		String inn = null;
		String kpp = null;
		String firstName = null;
		String lastName = null;
		String patronymic = null;
		// Stays -1 when the matching parser is missing, which marks that no payer data was read.
		int docPayersSize = -1;
		try {
			if (!MNSUtils.isXMLFile(file)) {
				if (txtParser != null) {
					docPayersSize = txtParser.getDocPayersSize();
					// For text files the last payer's INN and KPP are kept. The representative's
					// name is split on commas as last name, first name and patronymic; it needs at
					// least three parts, e.g. "A,B,C".
					for (int payer_id = 0; payer_id < docPayersSize; payer_id++) {
						MNSPayer current_payer = txtParser
								.getMNSDocument().getPayers().get(payer_id);
						inn = current_payer.getINN();
						kpp = current_payer.getKPP();
						String fio = txtParser.getMNSDocument().getUPFIO();
						if (fio != null) {
							String str[] = fio.split(",");
							if (str.length >= 3) {
								lastName = str[0];
								firstName = str[1];
								patronymic = str[2];
							}
						}
					}
				}
			} else {
				// For XML files the values come straight from the parser's getters.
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
			Log.error("Ошибка разбора файла отчетности", ex);
		}
		return new ReportFileProperty(inn, kpp, firstName, lastName,
				patronymic, MNSUtils.getNO2CodeFromFileName(file.getName()),
				docPayersSize);
	}
	
	/**
	 * Получение файла досеренности
	 * @param reportFileProperty
	 * @param originalFileName
	 * @param fileAttach
	 * @return
	 * @throws Exception
	 */
	public File getDoverFile(ReportFileProperty reportFileProperty, 
			String originalFileName, File fileAttach) throws Exception {
		// CreateDover is opened with the window that owns the progress indicator; its result is
		// the Dover file, or null when there is none.
		CreateDover createrDover = new CreateDover(UITools.getComponentOwner(ip.getParentComponent()), reportFileProperty, originalFileName, fileAttach.getName());

		return createrDover.execute();
	}

	/**
	 * Создание связи документа с документом доверенности
	 * @param doc - документ
	 * @param doverFile - файл доверенности
	 * @param packageId - идентификатор пакета
	 * @return
	 * @throws Exception
	 */
	public Doc linkAndCreateDover(Doc doc, File doverFile, String packageId) throws Exception {
		// After linking, the main document is saved again so the link is stored; the linked
		// document was already saved by createLinkDoc.
		Doc linkDoc = createLinkDoc("MNS_DOV", doverFile, packageId);
		CommonUtils.createLink(doc, linkDoc);
		DocumentFactory.getInstance().saveDocument(doc);
		return linkDoc;
	}
	
	public void setAttach(boolean attach) {
		// The flag is reset by importFile once createDoc returns or throws, so it must be set
		// before each file.
		isAttach = attach;
	}
	
	public String getYearReportForSRCHIS(File file) throws XMLStreamException, FileNotFoundException {
		String result = "";
		XMLInputFactory factory = XMLInputFactory.newInstance();
		// External entities are turned off for this parser.
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		FileInputStream fileStream = new FileInputStream(file);
		try {
		XMLStreamReader xmlStreamReader = factory.createXMLStreamReader(fileStream);
		XMLEventReader eventReader = factory.createXMLEventReader(xmlStreamReader);
		try {
			while (eventReader.hasNext()) {
				XMLEvent event = eventReader.nextEvent();
				if (event.isStartElement()) {
					StartElement start = event.asStartElement();
					// Stops at the first СодПерСвед element, whether or not it has the date
					// attribute; the inner break stops at the first matching attribute.
					if (SRCHIS_DATA_REP_ELEM.equalsIgnoreCase(start.getName().getLocalPart())) {
						for (@SuppressWarnings("rawtypes") Iterator attributes = start.getAttributes(); attributes.hasNext();) {
							Attribute attr = (Attribute) attributes.next();
							if (SRCHIS_DATA_REP_ATTR.equalsIgnoreCase(attr.getName().getLocalPart())) {
								result = attr.getValue().trim();
								break;
							}
						}
						break;
					}
				}
			}
		} finally {
			eventReader.close();
		}
		xmlStreamReader.close();
		} finally {
			try {
				fileStream.close();
			} catch (IOException e) {
				Log.error("Ошибка закрытия файла", e);
			}
		}
		// The date is expected as day.month.year and the year before it is returned. Example:
		// "01.01.2020" gives "2019". Any other shape gives "", and a non-numeric year throws
		// NumberFormatException, which createDeclFile does not catch.
		String [] date = result.split("\\.");
		int year = 0;
		if (date.length == 3) {
			year = Integer.parseInt(date[2]) - 1;
			return Integer.toString(year);
		} else 
			return "";
	}

}
