/*
 * Imports statistical report XML files that the user picks in a file chooser, turning each one
 * into a new document that carries the file as an attachment. init must run first: it reads the
 * document type, file-name pattern, import directory and the OKPO check flag. importDoc then sets
 * the progress indicator and error buffer used by the rest of the class and runs Worker to get the
 * files. It passes the files to realImport, which filters each one through checkFile, FileProperty
 * parsing and checkCodeForm, then builds, fills and saves a document per file. Validation problems
 * collect in errors and are shown in one dialog at the end, while other failures raise a dialog
 * per file.
 */
package com.priretec.courier.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.legacy.exchange.EStatDocumentPropertyUnknown;
import com.priretec.courier.format.legacy.exchange.StatDocumentProperty;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.courier.statform.FormAttrib;
import com.priretec.courier.util.StatUtils;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.ExtensionFileFilter;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.ConfigFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import org.w3c.dom.Element;

import ru.priretec.core.GUID;
import ru.priretec.core.Log;

public class ImportStatReportCommon implements IImport {

	protected String importPath;

	protected String importDocType;

	public IProgressIndicator ip;

	private String filePattern;

	public FormAttrib formAttrib;

	public StringBuffer errors;

	/**
	 * Shows the file chooser and returns the selected report files; the last
	 * used directory is remembered per organization in the user preferences.
	 */
	public class Worker extends SwingWorker<File[], Void> {

		private String fileNamePattern;

		private String infoMessage;

		public Worker(String fileNamePattern, String infoMessage) {
			this.fileNamePattern = fileNamePattern;
			this.infoMessage = infoMessage;
		}

		@Override
		protected File[] doInBackground() throws Exception {

			// The key ends with the current organization's system name, so each organization
			// remembers its own last directory.
			String keyPref = "ImportStatReport.getPatc." + Session.getSession().getCurrentOrg().getSystemName();
			Preferences pref = Preferences.userRoot();
			String save_path = pref.get(keyPref, null);
			// A remembered directory replaces importPath only while it still exists; otherwise the
			// configured path opens the chooser. The replacement stays in the field, so a later
			// importDoc call checks that directory.
			if (save_path != null && new File(save_path).exists()) {
				importPath = save_path;
			}
			File[] files = (File[]) null;
			AdvancedFileChooser chooser = new AdvancedFileChooserStat(importPath, fileNamePattern);
			chooser.setDialogTitle(infoMessage);
			chooser.setFileFilter(new ExtensionFileFilter(new String[] { "xml" }, "файл отчетности"));
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setMultiSelectionEnabled(true);
			// files stays null when the dialog is cancelled or closed, and importDoc treats that
			// as nothing to import.
			if (chooser.showOpenDialog(UITools.getComponentOwner(ip.getParentComponent())) == JFileChooser.APPROVE_OPTION)
				files = chooser.getSelectedFiles();
			chooser.cancelSelection();

			if (files != null) {
				// Only the directory of the first selected file is stored for the next run.
				pref.put(keyPref, files[0].getParent());
			}

			return files;
		}

		private class AdvancedFileChooserStat extends AdvancedFileChooser {
			private static final long serialVersionUID = 7048782280602316404L;
			private Pattern fileNamePattern;

			/**
			 * With no arguments the chooser starts in the working directory and accepts any file
			 * name.
			 */
			public AdvancedFileChooserStat() {
				this(new File(System.getProperty("user.dir")), ".*");
			}

			public AdvancedFileChooserStat(File currentDirectory, String fileNamePattern) {
				super(currentDirectory);
				this.fileNamePattern = Pattern.compile(fileNamePattern);
			}

			public AdvancedFileChooserStat(String currentDirectoryPath, String fileNamePattern) {
				this(new File(currentDirectoryPath), fileNamePattern);
			}

			/**
			 * Directories always pass so the user can navigate. A file is listed only if the base
			 * chooser accepts it and its name matches the configured pattern. When the OKPO check
			 * is on, isChecked must also confirm the organization, so every listed file is parsed.
			 * Any exception hides the file.
			 */
			public boolean accept(File file) {
				try {
					if (!file.isDirectory() && (!super.accept(file)
							|| !CommonUtils.isPattern(file.getName(), fileNamePattern.pattern())
							|| (isCheckOKPOForCurrentOrg && !isChecked(file)))) {
						return false;
					}
				} catch (Exception e) {
					return false;
				}
				return true;
			}

		}
	}

	/**
	 * Returned by getInfoMessage, which importDoc passes to Worker as the chooser title.
	 */
	private String infoMessage = "Выбор файлов статистической отчетности";

	private List<Integer> listRegExpGroupsOKPOforFilePattern = new ArrayList<Integer>();

	/**
	 * Set by init from configuration. When true, the chooser hides files whose OKPO does not match
	 * the current organization.
	 */
	protected boolean isCheckOKPOForCurrentOrg = false;

	/**
	 * Инициализация параметров конфигурации
	 * 
	 * @param element
	 * @throws Exception
	 */
	public void init(Element element) throws Exception {

		// Missing DOM attributes come back as empty strings, so an absent importPath falls back to
		// the relative directory "Import".
		importDocType = element.getAttribute("docType");
		filePattern = element.getAttribute("filePattern");
		importPath = element.getAttribute("importPath");
		if ((importPath == null) || (importPath.length() == 0)) {
			importPath = "Import";
		}
		String regExpGroups = element.getAttribute("filePatternRegExpGroupsOKPO");
		// A blank value leaves the list unchanged. Separators must be single characters between
		// numbers: "1,3" gives [1, 3], while "1, 3" leaves an empty token and Integer.valueOf
		// throws.
		if (regExpGroups != null && !regExpGroups.matches("\\s*")) {
			listRegExpGroupsOKPOforFilePattern.clear();
			for (String splitElement : regExpGroups.split("[ ,:;]"))
				listRegExpGroupsOKPOforFilePattern.add(Integer.valueOf(splitElement));
		}

		// получить настройку включения проверки загружаемых файлов на
		// принадлежность текущему пользователю.
		isCheckOKPOForCurrentOrg = ConfigFactory.getDefaultConfig()
				.getProperty("Stat.Import.isCheckOKPOForCurrentOrg", "false").equalsIgnoreCase("true");
	}

	/**
	 * Импорт документов
	 * 
	 * @return счетчик импортированных документов
	 */
	@Override
	public int importDoc(IProgressIndicator pi) throws Exception {
		// ip and errors are replaced on every call; realImport, checkFile and addErrors depend on
		// them being set here.
		ip = pi;
		errors = new StringBuffer();

		formAttrib = new FormAttrib();

		File dir = new File(importPath);
		// If the import directory does not exist, nothing is shown and zero documents are
		// reported.
		if (!dir.isDirectory()) {
			return 0;
		}

		// -- read list of files (this blocks until the user has
		// finished the user interaction) --
		Worker worker = new Worker(filePattern, getInfoMessage());
		// Posting the worker with invokeLater runs doInBackground on the Swing event thread, where
		// the dialog belongs. get waits on this thread until the user has finished choosing.
		SwingUtilities.invokeLater(worker);
		File[] listFiles = worker.get(); // blocks

		if (listFiles == null)
			return 0;

		int impDoc = realImport(listFiles);

		// All messages collected by addErrors are shown together after the loop.
		if (errors.toString().length() != 0) {
			JOptionPane.showMessageDialog(pi.getParentComponent(), errors.toString(), "Предупреждение",
					JOptionPane.ERROR_MESSAGE);
		}

		return impDoc;
	}

	public String getInfoMessage() {
		return infoMessage;
	}

	public int realImport(File[] listFiles) throws Exception {
		FileProperty fileProp;
		File file;
		String filename;
		Doc doc = null;
		StatDocumentProperty prop;

		int impDoc = 0;
		int countFiles = listFiles.length;

		// The progress range is the number of chosen files. Later, the zero-based loop index is
		// reported after each document is built.
		ip.setProcessedInfo("Импорт данных");
		ip.setSize(countFiles);

		for (int countImportFile = 0; countImportFile < countFiles; countImportFile++) {
			file = listFiles[countImportFile];

			if (file.isDirectory()) {
				continue;
			}

			filename = file.getName();

			// checkFile may ask the user whether to re-import a file; declining skips it.
			if (!checkFile(file)) {
				continue;
			}

			// --get params from filename --
			try {
				// FileProperty parses the file name; a name it cannot parse is reported in a
				// dialog and skipped.
				fileProp = new FileProperty(filename);
			} catch (Exception ex) {
				MsgBox.showErrorMessage(ip.getParentComponent(), "Ошибка разбора файла: " + filename, ex);
				continue;
			}

			// --check code of form --
			if (!checkCodeForm(fileProp, filename)) {
				continue;
			}

			// An unknown document type throws out of realImport, ending the whole import;
			// documents saved earlier remain.
			prop = StatDocumentProperty.getInstanceByJEDocType(importDocType);
			if (prop == null)
				throw new EStatDocumentPropertyUnknown(importDocType);

			String attachType = prop.getAttachType();
			if (attachType == null) {
				JOptionPane.showMessageDialog(ip.getParentComponent(),
						"Файл " + file.getName() + " имеет некорректный формат !\n"
								+ " Ошибка получения типа вложения." + "",
						"Комита Отчет JE. Внимание", JOptionPane.WARNING_MESSAGE);
				continue;
			}

			// The document gets an attachment type from prop, but its DocType comes from
			// importDocType.
			doc = createNewDoc(prop);

			// The attachment is stored under a unique name, e.g. "report.xml" becomes
			// "report_<guid>.xml". The original name is passed separately, and checkFile looks up
			// earlier imports by that original name.
			int index = filename.lastIndexOf(".");
			String filename_uuid = filename.substring(0, index) + "_" + GUID.createNew().plainLocase()
					+ filename.substring(index);
			// ---add attach--
			StatUtils.addAttach(doc, file, false, formAttrib.getFormName(fileProp.getCodeForm()), filename_uuid,
					attachType, null, filename);
			// --Заполняет поля--
			addFields(doc, filename, fileProp);
			// For names starting with "16013", NAME_FORM set by addFields is overwritten:
			// "1601371…" and "1601369…" use those codes, and every other such name uses "0016013".
			if (filename.startsWith("16013")) {
				if (filename.startsWith("1601371")) {
					fillFormName(doc, "1601371");
				} else if (filename.startsWith("1601369")) {
					fillFormName(doc, "1601369");
				} else {
					fillFormName(doc, "0016013");
				}
			}

			ip.setProgress(countImportFile);

			// On a cancel request the user is asked. Yes deletes the current unsaved document and
			// stops, returning the count so far; No goes on to save it.
			try {
				ip.checkCancelled();
			} catch (EUserCancelled e) {
				if (JOptionPane.showConfirmDialog(ip.getParentComponent(), "Остановить импорт ?", " Внимание",
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
					if (doc != null) {
						DocumentFactory.getInstance().deleteDocument(doc, true);
					}
					break;
				}
			}

			// Only documents whose save succeeds are counted.
			if (docSave(doc)) {
				impDoc++;
			}
		}

		return impDoc;
	}

	/**
	 * A failure is only logged, so the field keeps the value set by addFields.
	 */
	private void fillFormName(Doc doc, String code) {
		try {
			doc.getContent().getField("NAME_FORM").setValue(new FormAttrib().getFormName(code));
		} catch (Exception e) {
			Log.error("Ошибка установки поля NAME_FORM ", e);
		}
	}

	/**
	 * Создание нового документа из метаданных JE
	 * 
	 * @param prop
	 * @return
	 * @throws Exception
	 */
	public Doc createNewDoc(StatDocumentProperty prop) throws Exception {

		DocType docType = Session.getCoreManager().getDocTypeManager().getType(importDocType);

		Doc doc = new Doc(docType);
		// The "New" fill group, when the type defines one, sets the initial content before the
		// import fields are written.
		if (FillGroupManager.getInstance().isFillGroupExist(docType, "New")) {
			FillGroup fill = FillGroupManager.getInstance().getFillGroup(docType, "New");
			fill.processDoc(doc.getContent());
		}
		return doc;
	}

	public boolean checkFile(File file) throws SQLException {
		String filename = file.getName();

		// размер файла не должен равняться нулю
		if (file.length() == 0) {
			addErrors(filename, "Размер импортируемого файла равен нулю.");
			return false;
		}

		// такой файл уже был импортирован ?
		String[] options = { "Продолжить", "Отменить" };
		// -1 means no earlier document has this original file name. Otherwise option 0,
		// "Продолжить", equals OK_OPTION and imports again, while "Отменить" or closing the dialog
		// skips the file.
		return (StatUtils.getDocIdFromAttachParamsByOriginalFileName(filename, true) == -1) ? true
				: JOptionPane.showOptionDialog(ip.getParentComponent(),
						"Файл с именем " + filename + " импортировался ранее\n", "Внимание",
						JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options,
						options[0]) == JOptionPane.OK_OPTION;
	}

	/**
	 * Установка свойств документа
	 * 
	 * @param doc
	 * @param filename
	 * @param fileProp
	 */
	public void addFields(Doc doc, String filename, FileProperty fileProp) {

		String codeForm = fileProp.getCodeForm();

		// заполняет поле, дата импорта
		doc.getContent().getField("DD").setValue(new SimpleDateFormat("dd.MM.yyyy").format(new Date()));
		// реквизиты документа
		// организация
		doc.getContent().getField("ORGNAME").setValue(Session.getSession().getCurrentOrg().getName());
		doc.getContent().getField("ORGOKPO").setValue(fileProp.getOkpo());
		// отчетность
		doc.getContent().getField("FILENAME").setValue(filename);
		doc.getContent().getField("CODE_FORM").setValue(codeForm);
		doc.getContent().getField("NAME_FORM").setValue(formAttrib.getFormName(codeForm));
		doc.getContent().getField("YEAR").setValue(fileProp.getYear());
		// дополнительно тип отчетности
		doc.getContent().getField("REPORT_TYPE").setValue(formAttrib.getFormType(codeForm));

		// The period-type code parsed from the file name is mapped through FormAttrib before being
		// stored.
		doc.getContent().getField("PERIOD_TYPE").setValue(formAttrib.getPeriodType(fileProp.getPeriodType()));
		doc.getContent().getField("PERIOD_NUMBER").setValue(fileProp.getPeriod());
	}

	/**
	 * Проверка кода формы из метаданных
	 * 
	 * @param fileProp
	 * @param filename
	 * @return
	 * @throws Exception
	 */
	public boolean checkCodeForm(FileProperty fileProp, String filename) throws Exception {
		String code = fileProp.getCodeForm();
		// A missing or whitespace-only form code goes to errors and the file is skipped.
		if ((code == null) || (code.trim().length() == 0)) {
			addErrors(filename, "Не найден код формы отчетности в файле.");
			return false;
		}
		return true;
	}

	/**
	 * Проверка импортруемого документа на соответствие организации текущего
	 * пользователя
	 * 
	 * @param file
	 * @return
	 * @throws Exception
	 */
	protected boolean isChecked(File file) throws Exception {
		// Scans the whole file with StAX; external entities are not loaded.
		XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		// внешние сущности не загружаются
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		InputStream isToParse = new FileInputStream(file);
		XMLStreamReader reader;

		String okpoFromFileTag = "";
		try {
			reader = inputFactory.createXMLStreamReader(isToParse);
			while (reader.hasNext()) {
				int event = reader.next();
				switch (event) {
				case XMLStreamConstants.START_ELEMENT:
					// если теги is okpo, okpo2, reg или okato - читаем окпо
					if (reader.getLocalName().equals("item")
							&& (reader.getAttributeValue(null, "name").equals("okpo")
									|| reader.getAttributeValue(null, "name").equals("okpo2")
									|| reader.getAttributeValue(null, "name").equals("reg")
									|| reader.getAttributeValue(null, "name").equals("okato"))) {
						// окато читаем, только если код ещё не найден
						if (!reader.getAttributeValue(null, "name").equals("okato") || okpoFromFileTag.length() <= 0) {
							okpoFromFileTag = reader.getAttributeValue(null, "value");
							// окпо обрезаем до 8 знаков для сравнения
							if (okpoFromFileTag.length() > 8)
								okpoFromFileTag = okpoFromFileTag.substring(0, 8);
						}
					}
					break;
				}
			}
		} catch (Exception ex) {
			return false;
		} finally {
			isToParse.close();
		}

		// код текущей организации
		Pattern p = Pattern.compile("(.+)[.](\\d{8})\\d*");
		Matcher m = p.matcher(Session.getSession().getCurrentOrg().getSystemName());
		String currentKodeResp;
		if (m.matches()) {
			currentKodeResp = m.group(2);
		} else {
			currentKodeResp = "00000000";
		}
		// A file with no usable code is rejected; otherwise the code must equal the organization's
		// exactly.
		if (okpoFromFileTag.matches("\\s*"))
			return false;

		if (!okpoFromFileTag.equals(currentKodeResp)) {
			return false;
		}

		return true;
	}

	/**
	 * Сохранение документа
	 * 
	 * @param doc
	 * @return
	 */
	protected boolean docSave(Doc doc) {
		try {
			Org org = Session.getSession().getCurrentOrg();
			// The cast requires the current organization to be a LocalOrg; a failure lands in the
			// catch and the document is not counted.
			Folder folder = ((LocalOrg) org).getDefaultFolder();

			doc.setOrg(org);
			doc.setFolder(folder);

			doc.setImported(true);

			DocumentFactory docFactory = DocumentFactory.getInstance();
			docFactory.saveDocument(doc);

			doc.setImported(true);
			// добавляем получателей документа
			if (Session.getCoreManager().getDocDestinationManager().getDestinations(doc).isEmpty()) {
				Session.getCoreManager().getDocDestinationManager().setDefaultDestinations(doc);
			}

			return true;
		} catch (Exception ex) {
			// Failures show a warning and return false, so realImport goes on with the next file.
			importMessage(ex.toString(), "Ошибка при сохранении документа:", JOptionPane.WARNING_MESSAGE);
			return false;
		}
	}

	/**
	 * Сообщение в окне при импорте
	 * 
	 * @param message_
	 * @param title_
	 * @param type_
	 */
	protected void importMessage(String message_, String title_, int type_) {
		// Without a parent component the message is silently dropped.
		if (ip.getParentComponent() != null) {
			JOptionPane.showMessageDialog(ip.getParentComponent(), message_, title_, type_);
		}
	}

	public void addErrors(String filename, String err) {
		// Each entry is a dashed separator line, the file name and the message, each on its own
		// line.
		errors.append("--------------------------------------------").append('\n').append("Файл: ").append(filename)
				.append('\n').append(err).append('\n');
	}
}
