/*
 * Imports pension-fund XML files picked by the user as linked documents grouped under generated
 * main documents. importDoc drives the run: SelectFiles shows the picker on the Swing thread, then
 * each XML is parsed by an IPensFileParser and filtered by organisation and configured import
 * types. Completeness, period, year, head-count and CheckXML checks follow, after which createDoc
 * builds one Doc per file and addMainDocAndLinks builds the main document with an inventory
 * attachment. Saving runs in a batched transaction, destinations are copied from the main
 * document, and the source files are moved to a backup folder. init must run before importDoc, and
 * the progress indicator field ip, set at the start of importDoc, is used by most helpers as the
 * parent of their dialogs.
 */
package com.priretec.courier.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.format.legacy.exchange.EPFRDocumentPropertyUnknown;
import com.priretec.courier.format.legacy.exchange.PFRDocumentProperty;
import com.priretec.courier.format.legacy.exchange.UUIDString;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentOut;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.courier.stdproc.check.CheckXML;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.ConfigFactory;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.ExtensionFileFilter;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Window;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.w3c.dom.Element;

import ru.priretec.core.Log;
import ru.priretec.courier.deploy.pens.table.TableFormSelectFile;
import ru.priretec.courier.deploy.pens.table.TableFormSelectSomeFiles;
import ru.priretec.pens.CheckPFRXMLParam;
import ru.priretec.pens.PensUtil;
import ru.priretec.pens.PfrDocType;
import ru.priretec.pens.parser.IPensFileParser;
import ru.priretec.pens.parser.PensFileParser;
import ru.priretec.pfr.ui.CheckXmlResultsDlg;

/**
 * Run state (isImportAll, countImportDoc, ip, isCheckRSVOff) lives in instance fields that
 * importDoc and its helpers overwrite, so two imports must not share one instance at the same
 * time. Each docTypes row is an Object[] read by position: [0] is matched against the allowed
 * import types, [1] is the document type system name, [3] is the main document type, [4] is an
 * optional file-name pattern, and createDoc writes a period into [5].
 */
public class ImportPens implements IImport {

	/**
	 * Binds the saved document's database ID and its attachment file name; checkImportFile later
	 * searches this table by FileName to find files imported before.
	 */
	private static final String ATTR_QUERY_INSERT_EXTENDED_DOC_ATTRIBUTES =
		"INSERT INTO ExtendedDocAttributes (DocID,FileName) VALUES(?,?)";
	/**
	 * Passed as the attachment comment for every per-file document built by createDoc.
	 */
	private static final String ATTR_COMMENT_FOR_FILENAME = "Данные для Пенсионного фонда";
	private static final String ATTR_NAME_PROG = "Образец Клиент.";

	/**
	 * Set from the file-selection window in SelectFiles.run; when true, importDoc logs the change
	 * and skips the ImportRSV check.
	 */
	protected boolean isCheckRSVOff;

	/**
	 * Fallback import folder from config key Import.DefaultPath (default "Import"), used when
	 * PensUtil has no remembered folder for this import type.
	 */
	protected String importPath;
	/**
	 * Read from config in init; when true, checkDoublingDoc looks up earlier imports of a file
	 * with the same name.
	 */
	protected boolean checkFileDuplic;
	/**
	 * MessageFormat pattern for the backup folder, filled with {0} = current org system name and
	 * {1} = main document register date; an empty pattern turns off moving imported files.
	 */
	protected String dirNamePattern;
	/**
	 * Overwritten by every createDoc call; addAttach computes its own local value rather than
	 * reading this field.
	 */
	protected String attachType;
	protected String periodField;
	protected String docTypeField;
	/**
	 * When non-empty, docSave stores documents in the local org with this system name instead of
	 * the session's current org.
	 */
	protected String orgSystemName;
	/**
	 * Import kind such as "ADV-6-2+SZV-6-1+SZV-6-2"; it selects which completeness, year and count
	 * checks run and how addMainDocAndLinks labels the package.
	 */
	public String importTypeStr;
	/**
	 * Built from importTypeStr by PensUtil and matched case-insensitively against docTypeObj[0] in
	 * isImportedDoc.
	 */
	private String[] availiableImportTypes;
	/**
	 * When true, importDoc requires at least two accepted files, one of them of type PACHADV.
	 */
	private boolean checkADV10_SZV3;

	/**
	 * Shared progress indicator; its parent component is used as owner of nearly every dialog in
	 * this class.
	 */
	protected IProgressIndicator ip;

	/**
	 * Keyed by the parser's getTypeSved value; an unknown key falls back to the "ЗАПИСКА" entry.
	 */
	protected Map<String, Object[]> docTypes;
	private String docNameField;

	/**
	 * Button labels for the duplicate-file dialog; showOptionDialog returns the index, so 0
	 * continues, 1 (equal to JOptionPane.NO_OPTION) continues for all remaining files, and 2
	 * (equal to CANCEL_OPTION) cancels.
	 */
	public Object[] options = {"Продолжить", "Продолжить для всех", "Отменить"};

	private String formTypeField;
	/**
	 * Appended to the completeness-failure dialogs in importDoc.
	 */
	private String checkStructureMessage;

	/**
	 * Static, so it is shared by all instances and reset by every init; when true, setDestination
	 * returns at once and saveMainDoc sets no default destinations.
	 */
	private static boolean authorizedRepresentative = false;

    /**
     * Set in addMainDocAndLinks to the number of per-file documents before the main document is
     * added, and returned by importDoc on success.
     */
    private int countImportDoc = 0;

    /**
     * Used by checkImportFile; saveDocList fetches its own local DBMS handle.
     */
    static final DBMS db = DBMS.getSystemDBMS();
	/**
	 * Cleared at the start of importDoc and set when the user picks "continue for all", which
	 * suppresses the duplicate prompt for later files.
	 */
	private boolean isImportAll;
	private String orgSystemNameField;
	private String orgNameField;
	public String windowTitle;
	/**
	 * From the session config; when true, importDoc skips the 200-person limit on SZV-6-2 packs.
	 */
	private boolean noCheckCount;

	/**
	 * Reads the flag from the default config on every call, default false.
	 */
	public static boolean isAuthorizedRepresentative(){
		return ConfigFactory.getDefaultConfig().getProperty("RegionModel.AuthorizedRepresentative", false);
	}

	/**
	 * Each field-name attribute that is absent or empty falls back to a default name; DOM
	 * getAttribute returns an empty string for a missing attribute, so a missing checkADV10_SZV3
	 * yields false rather than a NullPointerException.
	 */
	public void init(Element conf) throws Exception {
		importPath = ConfigFactory.getDefaultConfig().getProperty("Import.DefaultPath", "Import");
		orgSystemNameField = conf.getAttribute("orgSystemNameField");
		if(orgSystemNameField==null || orgSystemNameField.length()==0) {
			orgSystemNameField = "orgSystemName";
		}
		orgNameField = conf.getAttribute("orgNameField");
		if(orgNameField==null || orgNameField.length()==0) {
			orgNameField = "OrgName";
		}
		
		periodField = conf.getAttribute("periodField");
		if(periodField==null || periodField.length()==0) {
			periodField = "PERIOD";
		}
		docTypeField = conf.getAttribute("docTypeField");
		if(docTypeField==null || docTypeField.length()==0) {
			docTypeField = "DOCTYPE";
		}
		docNameField = conf.getAttribute("docNameField");
		if(docNameField==null || docNameField.length()==0) {
			docNameField = "DOCNAME";
		}
		formTypeField = conf.getAttribute("formTypeField");
		if(formTypeField==null || formTypeField.length()==0) {
			formTypeField = "DOCFORM";
		}

		orgSystemName = conf.getAttribute("orgSystemName");
		importTypeStr = conf.getAttribute("importType");
		dirNamePattern = ConfigFactory.getDefaultConfig().getProperty("Import.BackupDir", "");
		checkADV10_SZV3 = conf.getAttribute("checkADV10_SZV3").equalsIgnoreCase("true");
		// Filled through the overridable setDocTypes hook before availiableImportTypes is derived
		// from importTypeStr.
		docTypes = setDocTypes();
		availiableImportTypes = PensUtil.getAvailiableImportTypes(importTypeStr);
		checkStructureMessage = conf.getAttribute("checkStructureMessage");
		checkFileDuplic = ConfigFactory.getDefaultConfig().getProperty("Import.\u0421heckFileDuplicDefault","false").equalsIgnoreCase("true");
		authorizedRepresentative = isAuthorizedRepresentative();
		windowTitle = conf.getAttribute("windowTitle");
		// Read from the session's config, not from the default config used for the other settings.
		noCheckCount = Session.getSession().getConfig().getProperty("pfr.import.szv6-2.noCheckCount", false);
	}

	/**
	 * Subclasses can override this to supply a different type map; the default returns PensUtil's
	 * full map.
	 */
	protected Map<String, Object[]> setDocTypes() throws Exception {
		return PensUtil.getAllMapTypeDoc();
	}

	/**
	 * Returns the number of imported documents, or 0 when selection is empty, any check fails, the
	 * user cancels or destination setting fails. Documents created before a failure are deleted in
	 * the cancel and destination paths.
	 */
	public int importDoc(IProgressIndicator pi) throws Exception {
		isImportAll = false;
		boolean isADV = false;
		// Must be assigned before getImportFiles, which writes progress text to ip.
		ip = pi;
		File[] listFiles = getImportFiles();
		if (listFiles.length == 0) {
			return 0;
		}
		int countFiles = listFiles.length;
		List<ImportFileProp> importedFileList = new ArrayList<ImportFileProp>(1);
		// Collects docTypeObj[3] of every accepted type; checkMainDocTypes requires them all equal
		// and addMainDocAndLinks builds the main document from the first.
		List<String> mainDocTypes = new ArrayList<String>(1);

		ip.setSize(countFiles);
		ip.setProcessedInfo("Проверка файлов");
		List<Doc> docList = null;
		Doc mainDoc = null;
		for (int i = 0; i < countFiles; i++) {
			// A new parser per file keeps parsed values from one file from leaking into the next.
			IPensFileParser pfp = getParser();
			File file = listFiles[i];
			if (!file.isDirectory()) {
				// A file is parsed when its upper-cased name contains ".XML"; directories and
				// other names are skipped silently.
				if (file.getName().toUpperCase().lastIndexOf(".XML") != -1){
					pfp.setFile(file);
					try {
						pfp.parse();
					}
					catch (IndexOutOfBoundsException ex) {
						throw new Exception("В файле " + file.getName() +
											" нарушена структура записей !");
					}
					// A non-null message means the file belongs to another organisation or has a
					// bad name; this stops the whole import, not just the file.
					String message = checkImportedDocSystemName(pfp.
						getRegNumber(), file.getName(), pfp.getFileNameTag());
					if (message != null){
						JOptionPane.showMessageDialog(ip.getParentComponent(),
							message, "Ошибка!",JOptionPane.ERROR_MESSAGE);
						return 0;
					}
					Object[] docTypeObj = docTypes.get(pfp.getTypeSved());
					// Types missing from the map are treated as the "ЗАПИСКА" entry; if that entry
					// is missing too, the file is skipped.
					if (docTypeObj == null || docTypeObj.length == 0){
						docTypeObj = docTypes.get("ЗАПИСКА");
					}
					if (docTypeObj == null || docTypeObj.length == 0){
						continue;
					}
					if (!isImportedDoc((String)docTypeObj[0])){
						continue;
					}
					// Added before the pattern check, so a file later skipped for its name still
					// counts toward the main-type comparison.
					mainDocTypes.add((String) docTypeObj[3]);
					// Column [4], when non-empty, is a file-name pattern tested by
					// CommonUtils.isPattern against the upper-cased name; files that do not match
					// are skipped.
					if (docTypeObj[4] != null && ( ( (String) docTypeObj[4]).length() > 0) &&
						 !CommonUtils.isPattern(file.getName().toUpperCase(),
						 (String) docTypeObj[4])) {
						continue;
					}
					// A false result (bad attach format or Cancel in the duplicate dialog) stops
					// the whole import.
					if (checkDoublingDoc(file, docTypeObj)) {
						importedFileList.add(new ImportFileProp(file, pfp, docTypeObj));
						if (docTypeObj[1].equals("PACHADV")) {
							isADV = true;
						}
						ip.setProgress(i);
						// Passing null means a confirmed cancel at this stage has no documents to
						// delete.
						if (checkCancelled(null, true))
							return 0;
						ip.setProgress(i);
					}else{
						return 0;
					}
				}
			}
		}
		// The same checkPachOpis call is repeated below for two more import types; each failure
		// shows one message and returns 0.
		if (importTypeStr.equalsIgnoreCase("ADV-6-2+SZV-6-1+SZV-6-2")){
			if (!checkPachOpis(importedFileList)){
				JOptionPane.showMessageDialog(ip.getParentComponent(),
						"Не прошла проверка на комплектность сведений!!\n" + checkStructureMessage,
						"Ошибка!",
						JOptionPane.ERROR_MESSAGE);
					return 0;
			}
		}

		// Since && binds tighter than ||, this fails when checkADV10_SZV3 is set and either fewer
		// than two files were accepted or none was PACHADV.
		if (checkADV10_SZV3 && importedFileList.size() < 2 || checkADV10_SZV3 && !isADV){
			JOptionPane.showMessageDialog(ip.getParentComponent(),
					"Не прошла проверка на комплектность сведений!!\n" + checkStructureMessage,
					"Ошибка!",
					JOptionPane.ERROR_MESSAGE);
				return 0;
		}
		if (importTypeStr.equalsIgnoreCase("ADV-1+ADV-2+ADV-3") || importTypeStr.equalsIgnoreCase("ADV-6-2+SZV-6-3")){
			if (!checkPachOpis(importedFileList)){
				JOptionPane.showMessageDialog(ip.getParentComponent(),
						"Не прошла проверка на комплектность сведений!!\n" + checkStructureMessage,
						"Ошибка!",
						JOptionPane.ERROR_MESSAGE);
					return 0;
			}
		}
		// Files whose types map to different main document types cannot share one main document.
		if (!checkMainDocTypes(mainDocTypes)){
			String s = "Попытка импорта разных наборов документов. Проверьте импортируемые файлы.";
			JOptionPane.showMessageDialog(ip.getParentComponent(),
					"Попытка импорта разных наборов документов. Проверьте импортируемые файлы.",
					"Образец Клиент. Ошибка",
					JOptionPane.ERROR_MESSAGE);
				return 0;
		}
		// Reached also when every file was skipped by type, pattern or extension.
		if (importedFileList.isEmpty() || docTypes.isEmpty()) {
			JOptionPane.showMessageDialog(ip.getParentComponent(),
				"В папке не обнаружено документов импортируемого типа, либо данные принадлежат другому страхователю",
				"Ошибка!",
				JOptionPane.ERROR_MESSAGE);
			   return 0;
		}
		// checkDocs shows its own dialogs and may drop entries from importedFileList for year
		// 2010.
		if (!checkDocs(importedFileList)) {
			return 0;
		}
		//СЗВ-6-2
		if (!noCheckCount && ("ADV-6-2+SZV-6-1+SZV-6-2".equalsIgnoreCase(importTypeStr) || "RSV+ADV-6-2+SZV-6-1+SZV-6-2".equalsIgnoreCase(importTypeStr))) {
			// Runs for both SZV import kinds unless noCheckCount is set; a PACHSVV pack with a
			// document count above 200 blocks the import.
			if (!checkSZV6_2_Count(importedFileList)) {
				JOptionPane.showMessageDialog(ip.getParentComponent(),
						"Импорт файла невозможен! В пачке по форме СЗВ-6-2 содержатся данные более чем на 200 человек",
						"Ошибка!",
						JOptionPane.ERROR_MESSAGE);
				return 0;
			}
		}
		// Runs CheckXML on every accepted file; on errors the results dialog is shown and nothing
		// is imported.
		if (!checkXMLFile(importedFileList)){
			return 0;
		}
		if (isCheckRSVOff){
			Log.info("Изменено значение поля \"Отключить проверки при импорте документов\" на \"true\"");
		}
		else{
			// Only this import kind gets the extra RSV check, and here the comparison is
			// case-sensitive.
			if (importTypeStr.equals("RSV+ADV-6-2+SZV-6-1+SZV-6-2")){
				if (!ImportRSV.getInstance().checkRSV(importedFileList, ip)){
					return 0;
				}
			}
		}
		ip.setProcessedInfo("Формирование документов");
		// Progress size stays at the selected file count, which can exceed the number of documents
		// created.
		ip.setSize(countFiles);
		docList = new ArrayList<Doc>(1);
		int i = 0;
		for (ImportFileProp importFileProp : importedFileList) {
			File file = importFileProp.getFile();
			Object[] docTypeObj = importFileProp.getDocTypeObj();
			// The filters are applied again because checkDocs may have changed the list since the
			// first pass.
			if (isImportedDoc((String)docTypeObj[0])){
				if (docTypeObj[4] != null && ( ( (String) docTypeObj[4]).length() > 0) &&
					 !CommonUtils.isPattern(file.getName().toUpperCase(),
				 (String) docTypeObj[4])) {
					continue;
				}
				// createDoc returns true in every path shown or throws; a false result would
				// delete the documents built so far.
				if (!createDoc(docList, file, importFileProp.getPeriod(), importFileProp.getPeriodRSV(),
						importFileProp.getPfp().getTypeSved(),
						importFileProp.getPfp().getTypeForm(),
						importFileProp.getPfp().getPeriodKvartal(),
						importFileProp.getPfp().getPeriodYear(),
						importFileProp.getPfp().getRegNumber(),
						importFileProp.getPfp().getName(),
						docTypeObj)) {
					deleteDocs(docList);
					return 0;
				}

				ip.setProgress(i);
				// Confirmed cancellation deletes the documents created so far.
				if (checkCancelled(docList, true)) {
					return 0;
				}
				i++;
			} //не импортируем доки такого типа
		}
		// Replaces docList contents with the linked documents plus the main document and sets
		// countImportDoc.
		mainDoc = addMainDocAndLinks(docList, mainDocTypes, ip);
		if (mainDoc == null) {
			return 0;
		}
		// Persists docList, which now also holds the main document, so the main document is saved
		// and no link is made to itself.
		saveDocList(docList, mainDoc);
		// If destinations cannot be set, every document of this run and the main document are
		// deleted, so nothing half-addressed remains.
		try {
			setDestination(mainDoc, docList);
		}
		catch (Exception ex) {
			ip.setProcessedInfo("Удаление документов из-за ошибки");
			deleteDocs(docList);
			DocumentFactory.getInstance().deleteDocument(mainDoc, true);
			MsgBox.showErrorMessage("Произошла ошибка при назначении адресатов",
									ex);
			return 0;
		}
		if (dirNamePattern.length() > 0) {
			// A null directory or a missing source file only gives a warning; the documents stay
			// imported.
			File destDir = getMoveCorrectDir(mainDoc);
			if (destDir == null) {
				showMessage();
			}
			else {
				try {
					// FileNotFoundException aborts the remaining moves; other IO errors are
					// collected and reported inside moveCorrectDocs.
					moveCorrectDocs(importedFileList, destDir);
				}
				catch (FileNotFoundException ex1) {
					showMessage();
				}
			}
		}

		// A cancel noticed at the end deletes the saved documents without asking.
		if (checkCancelled(docList, false))
			 return 0;

		return countImportDoc;
	}

	/**
	 * When cancelled and showPane is true, the user confirms; "No" returns false, and since ip
	 * stays cancelled the question is asked again at the next check. With showPane false the
	 * documents are deleted at once; a null list deletes nothing.
	 */
	private boolean checkCancelled(List<Doc> docList, Boolean showPane) throws Exception {
		if (ip.isCancelled()) {
			if (showPane) {
				if (JOptionPane.showConfirmDialog(ip.getParentComponent(),
						"Остановить импорт?",
						"Образец Клиент. Внимание",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
					deleteDocs(docList);
					return true;
				}
			} else {
				deleteDocs(docList);
				return true;
			}
		}
		return false;
	}

	/**
	 * Saves each document through docSave, records its first attachment's file name, and links it
	 * to mainDoc inside one transaction that is committed every 10 documents. With 23 documents
	 * commits happen after the 10th and 20th and once more after the links are saved. A failing
	 * docSave throws, closeTransaction still runs, and batches committed earlier stay in the
	 * database. Each document needs at least one attachment.
	 */
	protected void saveDocList(List<Doc> docList, Doc mainDoc) throws Exception {
		int count = 0;
		ip.setProcessedInfo("Сохранение документов");
		ip.setSize(docList.size());
		DBMS db = DBMS.getSystemDBMS();
		db.openTransaction();
		try {
			for (Doc doc : docList) {
				if (!docSave(doc, ip))
					throw new Exception("Ошибка при сохранении документа");
				List<DocAttach> docAttaches = doc.getContent().getAttachList();
				List<String> attachNames = new ArrayList<String>(1);
				// Only the first attachment's file name is recorded, which is what checkImportFile
				// matches on later.
				attachNames.add(docAttaches.get(0).getData().getTextParam(
						AttachParams.FileName));
				

				setExtendedDocAttributes(db, doc, attachNames);
				// The main document is in the list too, so it is skipped to avoid a self-link.
				if (!mainDoc.equals(doc))
					CommonUtils.createLink(mainDoc, doc);
				count++;
				ip.setProgress(count);
				// Commits in batches of 10 so a long import does not hold one large open
				// transaction.
				if (count % 10 == 0)
					db.commitTransaction();
			}
			// Links collected by createLink are saved once, after all documents are stored.
			mainDoc.getContent().getLinks().save();
			db.commitTransaction();
		}
		finally {
			db.closeTransaction();
		}
	}

	/**
	 * Counts parsed files by information type and form, then applies the completeness rule for
	 * importTypeStr; other import kinds pass. An RV-3 file increments both rsvCount and rvCount.
	 */
	private boolean checkPachOpis(List<ImportFileProp> docList) {
		int adv62Count = 0; //ПАЧКА ОПИСИ СВЕДЕНИЙ, ПЕРЕДАВАЕМЫХ СТРАХОВАТЕЛЕМ В ПФР (АДВ-6-2)
		int szv61Count = 0; //СВЕДЕНИЯ О СТРАХОВЫХ ВЗНОСАХ И СТРАХОВОМ СТАЖЕ ЗЛ(СЗВ-6-1)
		int szv62Count = 0; //РЕЕСТР СВЕДЕНИЙ О СТРАХОВЫХ ВЗНОСАХ И СТРАХОВОМ СТАЖЕ ЗЛ(СЗВ-6-2)
		int spv1Count = 0; 	//сведения о страховых взносах и страховом стаже для установления трудовой пенсии (СПВ-1)
		int rsvCount = 0; 	//РАСЧЕТ ПО СТРАХОВЫМ ВЗНОСАМ НА ОПС И ОМС ПЛАТЕЛЬЩИКАМИ, ПРОИЗВОДЯЩИМИ ВЫПЛАТЫ ФИЗИЧЕСКИМ ЛИЦАМ
		int rvCount = 0;	//Расчет по взносам по дополнительному тарифу (РВ-3)
		int adv1Count = 0; //АНКЕТА ЗАСТРАХОВАННОГО ЛИЦА (ф.АДВ-1)
		int adv2Count = 0; // ЗАЯВЛЕНИЕ ОБ ОБМЕНЕ СТРАХОВОГО СВИДЕТЕЛЬСТВА (ф.АДВ-2)
		int adv3Count = 0; //ЗАЯВЛЕНИЕ О ДУБЛИКАТЕ СТРАХОВОГО СВИДЕТЕЛЬСТВА(ф.АДВ-3)
		int szv63Count = 0; //СВЕДЕНИЯ О СУММЕ ВЫПЛАТ И ВОЗНАГРАЖДЕНИЙ (ф.СЗВ-6-3)
		IPensFileParser iPensFileParser;
		for (ImportFileProp importFileProp : docList) {
			iPensFileParser = importFileProp.getPfp();
			if (iPensFileParser.getTypeSved().equalsIgnoreCase("ОПИСЬ_СВЕДЕНИЙ_ПЕРЕДАВАЕМЫХ_СТРАХОВАТЕЛЕМ")) {
				adv62Count++;
			}
			if (iPensFileParser.getTypeSved().equalsIgnoreCase("СВЕДЕНИЯ_О_СТРАХОВЫХ_ВЗНОСАХ_И_СТРАХОВОМ_СТАЖЕ_ЗЛ")) {
				if (iPensFileParser.getTypeForm().equalsIgnoreCase("СЗВ-6-1")) {
					szv61Count++;
				}
				if (iPensFileParser.getTypeForm().equalsIgnoreCase("СЗВ-6-2")) {
					szv62Count++;
				}
				if (iPensFileParser.getTypeForm().equalsIgnoreCase("СПВ-1")) {
					spv1Count++;
				}
			}
			if (iPensFileParser.getTypeSved().equalsIgnoreCase("РАСЧЕТ_ПО_СТРАХОВЫМ_ВЗНОСАМ_НА_ОПС_И_ОМС_ПЛАТЕЛЬЩИКАМИ_ПРОИЗВОДЯЩИМИ_ВЫПЛАТЫ_ФЛ")) {
				rsvCount++;
			}
			if (iPensFileParser.getTypeSved().equalsIgnoreCase(
					"РАСЧЕТ_ПО_СТРАХОВЫМ_ВЗНОСАМ_НА_ОПС_И_ОМС_ПЛАТЕЛЬЩИКАМИ_НЕ_ПРОИЗВОДЯЩИМИ_ВЫПЛАТЫ_ФЛ")) {
				rsvCount++;
			}
			if (iPensFileParser.getTypeSved().equalsIgnoreCase(
					"РАСЧЕТ_ПО_ВЗНОСАМ_ПО_ДОПОЛНИТЕЛЬНОМУ_ТАРИФУ_ЛЭВС")) {
				rsvCount++;
				rvCount++;
			}
			if (iPensFileParser.getTypeSved().equalsIgnoreCase("АНКЕТА_ЗЛ")) {
				adv1Count++;
			}
			if (iPensFileParser.getTypeSved().
				equalsIgnoreCase("ЗАЯВЛЕНИЕ_ОБ_ОБМЕНЕ")) {
				adv2Count++;
			}
			if (iPensFileParser.getTypeSved().
				equalsIgnoreCase("ЗАЯВЛЕНИЕ_О_ДУБЛИКАТЕ")) {
				adv3Count++;
			}
			if (iPensFileParser.getTypeSved().equalsIgnoreCase("СВЕДЕНИЯ_О_СУММЕ_ВЫПЛАТ_И_ВОЗНАГРАЖДЕНИЙ")) {
				szv63Count++;
			}

		}

		// Passes with exactly one ADV-6-2 plus any SZV-6-1 or SZV-6-2, or plus SPV-1 when no SZV
		// is present, or with no ADV-6-2 and no SZV but at least one SPV-1. Example: one ADV-6-2
		// and two SZV-6-1 pass; ADV-6-2 alone fails; two ADV-6-2 fail.
		if (importTypeStr.equalsIgnoreCase("ADV-6-2+SZV-6-1+SZV-6-2")) {
			return (adv62Count == 1 && ((szv61Count >= 1 && szv62Count >= 1) || (
				  szv61Count >= 1 && szv62Count == 0) || (szv61Count == 0 &&
				  szv62Count >= 1) || (szv61Count == 0 && szv62Count == 0 &&
				  spv1Count >= 1))) || (adv62Count == 0 && szv61Count == 0 &&
				  szv62Count == 0 && spv1Count >= 1);
				  }
				  else if (importTypeStr.equalsIgnoreCase(
				  "RSV+ADV-6-2+SZV-6-1+SZV-6-2")) {
			// With exactly one RV-3 there must be no ADV-6-2 and no SZV. Otherwise exactly one
			// RSV, one ADV-6-2 and at least one SZV-6-1 or SZV-6-2 are needed, e.g. 1 RSV + 1
			// ADV-6-2 + 3 SZV-6-1 passes.
			if (rvCount == 1){
				return ((rvCount == 1)&&(adv62Count == 0 && szv61Count + szv62Count == 0));
			}else{
				return (rsvCount == 1 && adv62Count == 1 && (szv61Count + szv62Count > 0));
			}
		}
		else if (importTypeStr.equalsIgnoreCase("ADV-1+ADV-2+ADV-3")) {
			return ( (adv1Count + adv2Count + adv3Count) > 0);
		}
		else if (importTypeStr.equalsIgnoreCase("ADV-6-2+SZV-6-3")) {
			// At most one ADV-6-2 and at least one SZV-6-3.
			return ((adv62Count <= 1) && (szv63Count >= 1));
		}
		return true;
	}

	/**
	 * Copies the target orgs of the main document's destinations onto each document in docList,
	 * building fresh DocDestination objects per document so no list is shared. Skipped entirely
	 * for an authorised representative.
	 */
	public void setDestination(Doc mainDoc, List<Doc> docList) throws Exception {
		if (authorizedRepresentative)
			return;
		ip.setProcessedInfo("Установка адресатов");
		ip.setSize(docList.size());
		int count = 0;
		List<DocDestination> mainDocDestinations =
			Session.getCoreManager().getDocDestinationManager().
			getDestinations(mainDoc);
		for (Doc doc : docList) {
			List<DocDestination> linkDocDestinations =
				new ArrayList<DocDestination> (1);
			for (DocDestination mainDocDestination : mainDocDestinations)
				linkDocDestinations.add(new DocDestination(mainDocDestination.
												 getTargetOrg()));
			Session.getCoreManager().getDocDestinationManager().setDestinations(doc,
				linkDocDestinations);
			ip.setProgress(count++);
		}
	}

	/**
	 * Moves every imported source file into destDir under its own name. FileNotFoundException is
	 * rethrown and stops the loop; other IOExceptions are logged and their messages gathered for
	 * one warning.
	 */
	private void moveCorrectDocs(List<ImportFileProp> fileList, File destDir) throws
		Exception {
		StringBuffer errors = new StringBuffer();
		File file;
		ip.setProcessedInfo("Перенос файлов");
		int i = 0;
		ip.setSize(fileList.size());
		for (ImportFileProp importFileProp : fileList) {
			file = importFileProp.getFile();
			try {
				PensUtil.moveFile(file, destDir, importFileProp.getFile().getName());
			} catch (java.io.FileNotFoundException ex) {
				throw new java.io.FileNotFoundException(ex.toString());
			} catch (java.io.IOException e) {
				StringBuffer msg = new StringBuffer("\n").append(new Date(System.currentTimeMillis()))
					.append(" не удалось скопировать файл.\nОшибка:").append(e.getMessage());
				Log.error(msg.toString(), e);
				// Appending stops once the buffer reaches 1000 characters, so the last message
				// added can push it somewhat past that length.
				if(errors.length() < 1000) {
					errors.append(msg.toString());
				}
			}
			ip.setProgress(++i);
		}
		if (errors.length() != 0) {
			StringBuffer msg = errors;
			// Longer text is cut to its first 1000 characters and followed by a pointer to the
			// log.
			if(msg.length() > 1000) {
				msg = new StringBuffer(errors.substring(0, 1000)).append("...")
					.append("\n\nОстальные ошибки СМОТРЕТЬ В ЛОГ-ФАЙЛЕ!");
			}
			JOptionPane.showMessageDialog(null,
				msg,
				"В процессе копирования  произошли ошибки",
				JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Builds the backup folder under the relative "Import" directory, not importPath, by
	 * formatting dirNamePattern with the org system name and register date, e.g. pattern "{0}"
	 * gives Import/<system name>. A formatting exception gives null; a folder that already exists
	 * is returned as is.
	 */
	private File getMoveCorrectDir(Doc doc) throws Exception {
		Object[] args = {
			Session.getSession().getCurrentOrg().getSystemName(),
			doc.getRegisterDate()
		};
		try {
			File copyDir = new File("Import", MessageFormat.format(dirNamePattern, args));
			copyDir.mkdirs();
			return copyDir;
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Picks the folder remembered for this import type, falling back to importPath and creating it
	 * if needed, then shows the picker and returns the chosen files in order. When the first
	 * chosen file lies in a different folder, that folder is stored as the new default.
	 */
	protected File[] getImportFiles() throws Exception {

		final String prefix = "Import";
		String path = PensUtil.getConfigProp(importTypeStr, 0,
			"Import");
		if (path == null) {
			path = importPath;
		}
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		Window owner;

		// The picker's owner is the active window without an indicator, otherwise the window
		// holding the indicator's component.
		if (ip == null) {
			owner = UITools.getActiveWindow();
		}
		else {
			owner = UITools.getComponentOwner(ip.getParentComponent());
		}
		ip.setProcessedInfo("Отбор файлов...");
		SelectFiles sf = new SelectFiles(owner, dir);
		// invokeAndWait blocks until the picker closes so flist is filled before it is read;
		// called from the event dispatch thread itself it throws an Error.
		SwingUtilities.invokeAndWait(sf);
		List<File> listFiles = sf.flist;
		File[] result = new File[listFiles.size()];
		int i = 0;
		for (File listFile : listFiles) {
			result[i++] = listFile;
		}
		// An empty or null-started selection is returned without updating the remembered folder.
		if (result.length == 0 || result[0] == null){
			return result;
		}
		if (!path.equals(result[0].getParent())){
			PensUtil.setConfigProp(result[0].getParent(), importTypeStr, 0,
						   "Import");
		}
		return result;
	}

	/**
	 * Returns true to keep the file. It throws when docTypeObj[1] has no PFRDocumentProperty,
	 * returns false for a property without attach type, and, when duplicate checking is on and
	 * "continue for all" has not been chosen, lists earlier imports of the same file name and lets
	 * the user continue, continue for all, or cancel.
	 */
	private boolean checkDoublingDoc(File file, Object[] docTypeObj) throws Exception {

		PFRDocumentProperty prop = PFRDocumentProperty.
			getInstanceByJEDocType( (String) docTypeObj[1]);
		if (prop == null) {
			throw new EPFRDocumentPropertyUnknown( (String) docTypeObj[1]);
		}
		if (prop.getAttachType() == null) {
			JOptionPane.showMessageDialog(ip.getParentComponent(),
				"Файл " + file.getName() + " имеет некорректный формат !",
				"Образец Клиент. Внимание",
				JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (checkFileDuplic && !isImportAll) {
			Map<String,String> checkrez = checkImportFile(file);
			if (!checkrez.isEmpty()) {
				String checkfilemess = "Файл с именем " + file.getName() + " импортировался ранее:\n";
				Set<String> set = checkrez.keySet();
				for (String docId : set) {
					String docInfo = checkrez.get(docId);
					checkfilemess = checkfilemess + "ID( " + docId + " )" + " : " + docInfo + "\n";
				}
				JTextArea textArea = new JTextArea(checkfilemess);
				textArea.setLineWrap(true);
				textArea.setWrapStyleWord(true);
				textArea.setMargin(new Insets(5, 5, 5, 5));
				JScrollPane scrollPane = new JScrollPane();
				scrollPane.setPreferredSize(new Dimension(800, 600));
				scrollPane.getViewport().setView(textArea);
				// Option type -1 is DEFAULT_OPTION; with custom options the return value is the
				// chosen index, and closing the dialog returns -1 (CLOSED_OPTION), which falls
				// through to return true.
				int panelValue = JOptionPane.showOptionDialog(ip.getParentComponent(),
											scrollPane,
														"Образец Клиент. Внимание",
							-1, JOptionPane.WARNING_MESSAGE,
							null, options,
							options[0]);
				if (panelValue == JOptionPane.CANCEL_OPTION)
					return false;
				if (panelValue == JOptionPane.NO_OPTION) {
					// From here on the duplicate warning is skipped for all remaining files.
					isImportAll = true;
				}
			}
		} //checkFileDuplic
		return true;
	}

	/**
	 * Builds one unsaved Doc for a parsed file, fills its period, org and type fields, attaches
	 * the file without deleting the source, and appends it to docList. Fields are set only when
	 * the document type defines them.
	 */
	private boolean createDoc(List<Doc> docList, File file, String period, String periodRSV, String typeDoc, String typeForm,
			String periodKvartal, String periodYear, String regNumber, String orgName,
							  Object[] docTypeObj) throws Exception {
		Doc doc;
		PFRDocumentProperty prop = PFRDocumentProperty.
			getInstanceByJEDocType( (String) docTypeObj[1]);
		attachType = getAttachType(typeDoc, prop, typeForm);

		String docTypeStr = (String) docTypeObj[1];
		DocType docType;
		// For the RSV+IS import kind every type other than PACHRSV is stored as PACHADV (for
		// PACHOPIS) or PACHIS; the field logic below still branches on the unmapped docTypeStr.
		if (importTypeStr.equalsIgnoreCase("RSV+ADV-6-2+SZV-6-1+SZV-6-2") &&
			!docTypeStr.equalsIgnoreCase("PACHRSV")) {
			if (docTypeStr.
				equalsIgnoreCase("PACHOPIS")) {
				docType = Session.getCoreManager().getDocTypeManager().getType("PACHADV");
			} else {
				docType = Session.getCoreManager().getDocTypeManager().getType("PACHIS");
			}
		}
		else{
			docType = Session.getCoreManager().getDocTypeManager().getType(docTypeStr);
		}

		doc = new Doc(docType);
		// Runs the type's "New" fill group first so the imported values below overwrite its
		// defaults.
		if (FillGroupManager.getInstance().isFillGroupExist(docType, "New")) {
			FillGroup fill = FillGroupManager.getInstance().getFillGroup(docType,
					"New");
			fill.processDoc(doc.getContent());
		}
		if (docTypeStr.equals("PACHOPIS") || docTypeStr.equals("PACHSVV") ||
			docTypeStr.equals("PACHADV") || docTypeStr.equals("PACHIS")) {
			// Pack types store "quarter-year" when a quarter is parsed, e.g. periodKvartal "3" and
			// periodYear "2010" give "3-2010"; with an empty quarter the plain period is used.
			if (doc.getContent().getFields().have(periodField) &&
				!"".equals( (periodKvartal + periodYear + period))) {
				doc.getContent().getField(periodField).setValue("".equals(periodKvartal)
					 ? period : periodKvartal + "-" + periodYear);
			}
		} else if (period != null && !"".equals(period)) {
			if (doc.getContent().getFields().have(periodField)) {
				doc.getContent().getField(periodField).setValue(period);
			}
			docTypeObj[5] = period;
		}
		// PACHRSV gets the RSV period, replacing any period written above.
		if (docTypeStr.equals("PACHRSV")) {
			if (doc.getContent().getFields().have(periodField)) {
				doc.getContent().getField(periodField).setValue(periodRSV);
			}
		}
		if (doc.getContent().getFields().have(orgSystemNameField)) {
			doc.getContent().getField(orgSystemNameField).setValue(regNumber);
		}
		if (doc.getContent().getFields().have(orgNameField)) {
			doc.getContent().getField(orgNameField).setValue(orgName);
		}
		if ( (typeDoc != null && !"".equals(typeDoc)) &&
			doc.getContent().getFields().have(docTypeField)) {
			doc.getContent().getField(docTypeField).setValue(typeDoc);
		}
		if (docTypeStr.equals("PACHSVV")) {
			if (doc.getContent().getFields().have(formTypeField))
				doc.getContent().getField(formTypeField).
					setValue(typeForm);
		}
		// Descriptions (PACHOPIS) always get the fixed form name АДВ-6-2, while PACHSVV gets the
		// parsed form.
		if (docTypeStr.equals("PACHOPIS")) {
			if (doc.getContent().getFields().have(formTypeField))
				doc.getContent().getField(formTypeField).
					setValue("АДВ-6-2");
		}

		if (doc.getContent().getFields().have(docNameField)) {
			doc.getContent().getField(docNameField).setValue(doc.getType().
				getName());
		}
		addAttach(doc, file, false,
				  ATTR_COMMENT_FOR_FILENAME,
				  typeDoc, typeForm);
		docList.add(doc);
		return true;
	}

	/**
	 * True when the list is empty or every entry equals the first, e.g. [PACH, PACH] passes and
	 * [PACH, OTHER] fails.
	 */
	private boolean checkMainDocTypes(List mainDocTypes) {
		if (mainDocTypes.isEmpty())
			return true;
		String docType = (String) mainDocTypes.get(0);
		for (Object mainDocType : mainDocTypes) {
			if (! docType.equals(mainDocType))
				return false;
		}
		return true;
	}

	/**
	 * Looks up the property by the document's own type system name, which can differ from
	 * docTypeObj[1] after the RSV+IS remapping, and throws if none exists. The new attachment gets
	 * the file name, comment and a fresh UUID and is appended to the document's existing
	 * attachment list or to a new one.
	 */
	public void addAttach(Doc doc, File file, boolean removeSource,
		String comment, String typeDoc, String typeForm) throws Exception {
		PFRDocumentProperty prop = PFRDocumentProperty.
			getInstanceByJEDocType(doc.getType().getSystemName());
		if (prop == null) {
			throw new EPFRDocumentPropertyUnknown(doc.getType().getSystemName());
		}
		String attachType = getAttachType(typeDoc, prop, typeForm);
		DocAttach docAttach = PensUtil.createDocAttach(attachType);
		docAttach.setRemoveSource(removeSource);
		docAttach.setDataFile(file);
		PensUtil.setPFRAttachParams(docAttach, file.getName(), comment,
									UUIDString.getID(), (String)null);
		List<DocAttach> list = doc.getContent().getAttachList();
		if (list == null)
			list = new ArrayList<DocAttach>(1);
		list.add(docAttach);
		doc.getContent().setAttachList(list);
	}

	/**
	 * Maps the parsed information type, and for SZV also the form, to an attachment type system
	 * name; anything else, including the empty typeDoc that saveMainDoc passes, falls back to the
	 * property's attach type. typeDoc must not be null. isRV3, isZPF and getTypeSved compare
	 * against these same strings, so they must change together.
	 */
	private String getAttachType(String typeDoc, PFRDocumentProperty prop,
								 String typeForm) {
		String attachType_;
		if (typeDoc.equalsIgnoreCase("ЗАЯВЛЕНИЕ_О_ВЫБОРЕ_НПФ")){
			attachType_ = "PFRЗаявление о выборе НПФ";
		}else
		if (typeDoc.equalsIgnoreCase("ЗАЯВЛЕНИЕ_О_ПЕРЕХОДЕ_ИЗ_НПФ")){
			attachType_ = "PFRЗаявление о переходе из НПФ в ПФР";
		}else
		if (typeDoc.equalsIgnoreCase("ЗАЯВЛЕНИЕ_О_ПЕРЕХОДЕ_ИЗ_НПФ_УК")){
			   attachType_ = "PFRЗаявление о переходе из УК в ПФР";
			}else
		if (typeDoc.equalsIgnoreCase("ЗАЯВЛЕНИЕ_О_СМЕНЕ_НПФ")){
			attachType_ = "PFRЗаявление о смене НПФ";
		}else
		if (typeDoc.equalsIgnoreCase("РАСЧЕТ_ПО_СТРАХОВЫМ_ВЗНОСАМ_НА_ОПС_И_ОМС_ПЛАТЕЛЬЩИКАМИ_ПРОИЗВОДЯЩИМИ_ВЫПЛАТЫ_ФЛ")) {
			attachType_ = "PFRРасчет по страховым взносам на ОПС и ОМС плательщиками, производящими выплаты физическим лицам";
		}
		else if (typeDoc.equalsIgnoreCase(
			"РАСЧЕТ_ПО_СТРАХОВЫМ_ВЗНОСАМ_НА_ОПС_И_ОМС_ПЛАТЕЛЬЩИКАМИ_НЕ_ПРОИЗВОДЯЩИМИ_ВЫПЛАТЫ_ФЛ")) {
			attachType_ = "PFRРасчет по страховым взносам на ОПС и ОМС плательщиками, не производящими выплаты физическим лицам";
		}
		else if (typeDoc.equalsIgnoreCase(
			"ОПИСЬ_СВЕДЕНИЙ_ПЕРЕДАВАЕМЫХ_СТРАХОВАТЕЛЕМ")) {
			attachType_ = "PFRОпись сведений, передаваемых страхователем в ПФР (АДВ-6-2)";
		}
		else if (typeDoc.equalsIgnoreCase(
			"СВЕДЕНИЯ_О_СТРАХОВЫХ_ВЗНОСАХ_И_СТРАХОВОМ_СТАЖЕ_ЗЛ") && typeForm.equalsIgnoreCase("СЗВ-6-1")) {
			attachType_ = "PFRСведения о взносах и страховом стаже ЗЛ (СЗВ-6-1)";
		}
		else if (typeDoc.equalsIgnoreCase(
			"СВЕДЕНИЯ_О_СТРАХОВЫХ_ВЗНОСАХ_И_СТРАХОВОМ_СТАЖЕ_ЗЛ") && typeForm.equalsIgnoreCase("СЗВ-6-2")) {
			attachType_ = "PFRРеестр сведений о  страховых взносах и страховом стаже ЗЛ (СЗВ-6-2)";
		}else
			if (typeDoc.equalsIgnoreCase(
				"СВЕДЕНИЯ_О_СТРАХОВЫХ_ВЗНОСАХ_И_СТРАХОВОМ_СТАЖЕ_ЗЛ") && typeForm.equalsIgnoreCase("СПВ-1")) {
			attachType_ = "PFRСведения о  страховых взносах и страховом стаже ЗЛ для установления трудовой пенсии (СПВ-1)";
		}
		else if (typeDoc.equalsIgnoreCase("РАСЧЕТ_ПО_ВЗНОСАМ_ПО_ДОПОЛНИТЕЛЬНОМУ_ТАРИФУ_ЛЭВС")) {
			attachType_ = "PFRРасчет по страховым взносам, применяемый при осуществлении контроля за уплатой взносов по доп.тарифу для работодателей, использующих труд членов летных экипажей воздушных судов гражданской авиации";
		}
		else if (typeDoc.equalsIgnoreCase("АНКЕТА_ЗЛ")){
			attachType_ = "PFRАнкета застрахованного лица (ф.АДВ-1)";
		}else if (typeDoc.equalsIgnoreCase("ЗАЯВЛЕНИЕ_ОБ_ОБМЕНЕ")){
			attachType_ = "PFRЗаявление об обмене страхового свидетельства (ф.АДВ-2)";
		}else if (typeDoc.equalsIgnoreCase("ЗАЯВЛЕНИЕ_О_ДУБЛИКАТЕ")){
			attachType_ = "PFRЗаявление о дубликате страхового свидетельства(ф.АДВ-3)";
		}else if (typeDoc.equalsIgnoreCase("СВЕДЕНИЯ_О_СУММЕ_ВЫПЛАТ_И_ВОЗНАГРАЖДЕНИЙ")){
			attachType_ = "PFRСведения о сумме выплат и вознаграждений (ф.СЗВ-6-3)";
		} else if (typeDoc.equalsIgnoreCase("УВЕДОМЛЕНИЕ_НПФ")){
			attachType_ = "PFRУведомление НПФ";
		}
		else {
			attachType_ = prop.getAttachType();
		}
		return attachType_;
	}

	/**
	 * Case-insensitive membership test against the types allowed for this import kind; an empty
	 * array rejects everything.
	 */
	private boolean isImportedDoc(String docType){
		for (String availiableImportType : availiableImportTypes) {
			if (availiableImportType.equalsIgnoreCase(docType))
				return true;
		}
		return false;
	}

	/**
	 * Returns an error message or null. With Import.CheckSystemName on (default), the org system
	 * name taken from the file name or regNumber must equal the current org's; files starting with
	 * "pzapiska" pass after that. Other files also need "ORG-" plus the system name in both the
	 * upper-cased file name and the name tag, e.g. system name X requires "ORG-X" in each.
	 */
	protected String checkImportedDocSystemName(String regNumber,
		String fileName, String fileNameTag) throws SQLException {
		final String prefix = "pzapiska";
		ConfigProp cp = ConfigFactory.getDefaultConfig();
		String orgSystemName = getOrgSystemName(regNumber, fileName, prefix);
		if(cp.getProperty("Import.CheckSystemName", true)){
	        LocalOrg lo = Session.getSession().getCurrentOrg();
	        boolean temp = lo.getSystemName().equals(orgSystemName);
	        if (orgSystemName != null && !temp) {
	            return "Импортируемые документы в файле " + fileName +
	                "\nпринадлежат Страхователю с регистрационным номером "+orgSystemName;
	        }
			if (fileName.startsWith(prefix)) {
				return null;
			}
			// Non-short-circuit & evaluates both contains calls even when temp is already false.
			temp = temp & fileName.toUpperCase().contains(
						"ORG-"+orgSystemName) &
				fileNameTag.toUpperCase().contains("ORG-"+ orgSystemName);
	        if (orgSystemName != null && !temp) {
	            return "Нарушена структура импортируемого файла " + fileName +
	                "\nПожалуйста, создайте файлы для импорта заново";
	        }
	        return null;
		}
		else{
	         return null;
		}
	}

	/**
	 * Shows a wait frame, runs CheckXML over every file and collects the log file of each file
	 * reporting errors. Any errors open the results dialog and return false; any exception is
	 * shown, logged and also returns false. The frame is disposed in finally before the outer
	 * catch runs.
	 */
	protected boolean checkXMLFile(List<ImportFileProp> isCheckFiles) throws Exception {
		final Frame splash = new Frame();
		try {
			try {
				splash.pack();
				splash.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				splash.setSize(400, 150);
				Dimension paneSize = splash.getSize();
				Dimension screenSize = splash.getToolkit().getScreenSize();
				// Centres the 400x150 frame, e.g. on a 1920x1080 screen at (760, 465).
				splash.setLocation( (screenSize.width - paneSize.width) / 2,
								   (screenSize.height - paneSize.height) / 2);

				splash.add(new Label("Подождите! Идет проверка файлов программой CheckXML.",java.awt.Label.CENTER),BorderLayout.CENTER);
				splash.setVisible(true);

				CheckXML checkxml = new CheckXML();
				List<File> checkXmlFileList;
				checkXmlFileList = new ArrayList<File>(1);
				for (ImportFileProp importFileProp : isCheckFiles) {
					checkXmlFileList.add(importFileProp.getFile());
				}
				Map<File, CheckPFRXMLParam> checkpfrxmlparam = checkxml.checkFiles(
						checkXmlFileList);

				Collection<CheckPFRXMLParam> values = checkpfrxmlparam.values();
				List<File> fileList = new ArrayList<File> ();
				for (CheckPFRXMLParam param : values) {
					if (param.getErrors() != 0) {
						fileList.add(param.getLogFileName());
					}
				}
				if (fileList.isEmpty())
					return true;
				CheckXmlResultsDlg.showDialog(ip, fileList);
				return false;
			} finally {
				splash.dispose();
			}
		}
		catch (Exception ex) {
			String msg = "Ошибка проверки CheckXML";
			MsgBox.showErrorMessage("Ошибка проверки CheckXML", ex);
			Log.error("Ошибка проверки CheckXML", ex);
			return false;
		}
	}

	/**
	 * For names starting with the prefix, takes the text between the prefix and two characters
	 * before ".doc" and inserts separators. Example: "pzapiska1234567ab.doc" gives "1234567", then
	 * "01234567", "012-034567", and finally "012-034-567". A prefixed name without ".doc" makes
	 * substring throw StringIndexOutOfBoundsException; other names just return regNumber.
	 */
	private String getOrgSystemName(String regNumber, String fileName, String prefix) {
		String orgSystemName;
		if (fileName.startsWith(prefix)) {
			StringBuffer temp = new StringBuffer(fileName.substring(prefix.length(),
				fileName.indexOf(".doc")-2));
			temp.insert(0, "0");
			temp.insert(3, "-0");
			temp.insert(7, "-");
			orgSystemName = temp.toString();
		}
		else {
			orgSystemName = regNumber;
		}
		return orgSystemName;
	}

	/**
	 * Overridable factory so subclasses can supply another parser; importDoc asks for a fresh one
	 * per file.
	 */
	protected IPensFileParser getParser() {
		return new PensFileParser();
	}

	/**
	 * Only PACHSVV files are checked: their parsed document count must not exceed 200, so 200
	 * passes and 201 fails. A property lookup error shows a message and fails; a non-numeric count
	 * throws NumberFormatException.
	 */
	protected boolean checkSZV6_2_Count(List<ImportFileProp> checkFile) {
		for (ImportFileProp importFileProp : checkFile) {
			Object[] docTypeObj = importFileProp.getDocTypeObj();
			PFRDocumentProperty prop;
			try {
				prop = PFRDocumentProperty.getInstanceByJEDocType( (
					String) docTypeObj[1]);
			}
			catch (SQLException e) {
				JOptionPane.showMessageDialog(ip.getParentComponent(),
					"Ошибка получения настроек импорта для типа документа: " +
					docTypeObj[1]);
				return false;
			}
			String docType = prop.getJEDocType();
			if (!docType.equalsIgnoreCase("PACHSVV")) {
				continue;
			}
			String docCount = importFileProp.getPfp().getDocCount();
			if (Integer.parseInt(docCount) > 200) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Takes period and year from the first file, with a non-numeric year becoming 0, and for
	 * PACHRSV imports runs checkRSV on each RSV file. The final expression short-circuits:
	 * checkSameYear runs only for import kinds not listed, then the year rule, then
	 * checkAdvZapiska, which may remove entries from the list. The list must not be empty.
	 */
	protected boolean checkDocs(List<ImportFileProp> importedFileList) throws Exception {
		String period = importedFileList.get(0).getPeriod();
		String yearStr = importedFileList.get(0).getYear();
		int year =0;
		try {
			year = Integer.parseInt(yearStr);
		} catch (NumberFormatException e) {
			//Do nothing
		}
		if ("PACHRSV".equalsIgnoreCase(importTypeStr)){
			for (ImportFileProp importFileProp : importedFileList) {
				IPensFileParser iPensFileParser = importFileProp.getPfp();
				if (iPensFileParser.getTypeSved().equalsIgnoreCase("РАСЧЕТ_ПО_СТРАХОВЫМ_ВЗНОСАМ_НА_ОПС_И_ОМС_ПЛАТЕЛЬЩИКАМИ_ПРОИЗВОДЯЩИМИ_ВЫПЛАТЫ_ФЛ")
						|| iPensFileParser.getTypeSved().equalsIgnoreCase("РАСЧЕТ_ПО_СТРАХОВЫМ_ВЗНОСАМ_НА_ОПС_И_ОМС_ПЛАТЕЛЬЩИКАМИ_НЕ_ПРОИЗВОДЯЩИМИ_ВЫПЛАТЫ_ФЛ")) {
					if (checkRSV(importFileProp, iPensFileParser)){
						continue;
					}else{
						return false;
					}
				}
			}
		}
		return ("DSV".equalsIgnoreCase(importTypeStr) ||
				"REESTRDSV".equalsIgnoreCase(importTypeStr) ||
				"ZPF".equalsIgnoreCase(importTypeStr) ||
				"ZVUK".equalsIgnoreCase(importTypeStr) ||
				"PACHRSV".equalsIgnoreCase(importTypeStr) ||
				"ADV-6-2+SZV-6-1+SZV-6-2".equalsIgnoreCase(importTypeStr) ||
				"RSV+ADV-6-2+SZV-6-1+SZV-6-2".equalsIgnoreCase(importTypeStr) ||
				"ADV-6-2+SPV-1".equalsIgnoreCase(importTypeStr) ||
				"ADV-1+ADV-2+ADV-3".equalsIgnoreCase(importTypeStr) ||
				"ADV-6-2+SZV-6-3".equalsIgnoreCase(importTypeStr) ||
					checkSameYear(period, importedFileList)) && checkYearAndImportType(year) && checkAdvZapiska(importedFileList, year);
	}

	private boolean checkRSV_IS(ImportFileProp importFileProp, IPensFileParser iPensFileParser){
		StringBuffer mess = new StringBuffer("Импорт сведений невозможен!");
		mess.append("\n").append("\n").append("Расчет страховых взносов за отчетный период ").
		append(importFileProp.getPeriodRSV()).append(
		" должен передаваться без индивидуальных сведений!").
		append("\n").append("Выполните импорт РСВ без ИС.");
		if (iPensFileParser.isNullRaschetRSV()){
			JOptionPane.showMessageDialog(ip.getParentComponent(), "Импорт сведений невозможен!\n" +
					"Расчет страховых взносов не содержит начислений за отчетный период и должен передаваться отдельно от индивидуальных сведений!\n" +
					"Выполните импорт РСВ без ИС.");
			return false;
		}
		if (this.is1or3Kvartal2010(importFileProp)) {
			JOptionPane.showMessageDialog(ip.getParentComponent(), mess.toString());
			return false;
		}
		return true;
	}

	/**
	 * An RSV file passes when it carries no charges or its period is the 1st or 3rd quarter of
	 * 2010; otherwise a message demands RSV with individual data, e.g. "03-2010" passes and
	 * "6-2010" with charges fails.
	 */
	private boolean checkRSV(ImportFileProp importFileProp, IPensFileParser iPensFileParser){
		StringBuffer mess = new StringBuffer("Импорт сведений невозможен!");
		mess.append("\n").append("\n").append("Расчет страховых взносов за отчетный период ").
		append(importFileProp.getPeriodRSV()).append(
		" должен передаваться вместе с индивидуальными сведениями!").
		append("\n").append("Выполните импорт РСВ + ИС.");
		if (iPensFileParser.isNullRaschetRSV()){
			return true;
		}
		boolean isRSVKvartalPeriod2010 = is1or3Kvartal2010(importFileProp);
		if (isRSVKvartalPeriod2010) {
			return true;
		}
		JOptionPane.showMessageDialog(ip.getParentComponent(), mess.toString());
		return false;
	}

	private boolean is3Kvartal2011(ImportFileProp importFileProp){
		return importFileProp.getPeriodRSV().equals("9-2011") || importFileProp.getPeriodRSV().equals("09-2011");
	}

	/**
	 * Plain string comparison, so both "3-2010" and "03-2010" match but "3-2010 " does not.
	 */
	private boolean is1or3Kvartal2010(ImportFileProp importFileProp){
		return importFileProp.getPeriodRSV().equals("3-2010") || importFileProp.getPeriodRSV().equals("03-2010") ||
				importFileProp.getPeriodRSV().equals("9-2010") || importFileProp.getPeriodRSV().equals("09-2010");
	}

	/**
	 * Each file's period must equal mainPeriod by equals; the first mismatch shows one message and
	 * fails.
	 */
	public boolean checkSameYear(String mainPeriod, List<ImportFileProp> checkFiles){
		Log.info("Проверка, что в посылке у всех док-тов одинаковый отчетный период");
		for (ImportFileProp importFileProp : checkFiles) {
			String period = importFileProp.getPeriod();
			if (!mainPeriod.equals(period)){
				Log.info("поле отчетный период различно. Проверка не прошла");
				JOptionPane.showMessageDialog(ip.getParentComponent(),
					"У импортируемых документов различные отчетные периоды. \n" +
					"Проверьте, пожалуйста, содержимое папки импорта.");
					return false;
			}
		}
		return true;
	}

	/**
	 * Allows at most one PACHADV (not counted for ADV-1+ADV-2+ADV-3) and at most one ZAPISKA. For
	 * import kinds not listed below, a year after 2001 requires a PACHADV unless importTypeStr is
	 * empty. For year 2010 with several files including an ADV, a notice is shown and every
	 * non-PACHADV entry is removed from checkFile, so the caller continues with ADV packs alone.
	 */
	public boolean checkAdvZapiska(List<ImportFileProp> checkFile, int year) {
		boolean findADV = false;
		boolean findZapiska = false;
		for (ImportFileProp importFileProp : checkFile) {
			Object[] docTypeObj = importFileProp.getDocTypeObj();
			PFRDocumentProperty prop;
			try {
				prop = PFRDocumentProperty.getInstanceByJEDocType( (
					String) docTypeObj[1]);
			}
			catch (SQLException e) {
				JOptionPane.showMessageDialog(ip.getParentComponent(),
					"Ошибка получения настроек импорта для типа документа: " +
					docTypeObj[1]);
				return false;
			}
			String docType = prop.getJEDocType();
			if (docType.equalsIgnoreCase("PACHADV") && !"ADV-1+ADV-2+ADV-3".equalsIgnoreCase(importTypeStr)) {
				if (findADV) {
					JOptionPane.showMessageDialog(ip.getParentComponent(),
												  "Попытка импорта более одной пачки АДВ! " +
												  "Проверьте содержимое каталога импорта.");
					return false;
				}
				findADV = true;
			}
			if (docType.equalsIgnoreCase("ZAPISKA")) {
				if (findZapiska) {
					JOptionPane.showMessageDialog(ip.getParentComponent(),
				"Попытка импорта более одного файла с приложением к сведениям! " +
												  "Проверьте содержимое " +
												  "каталога импорта.");
					return false;
				}
				findZapiska = true;
			}
		}
		if (!"ADV-6-2+SZV-6-1+SZV-6-2".equalsIgnoreCase(importTypeStr) && !"RSV+ADV-6-2+SZV-6-1+SZV-6-2".equalsIgnoreCase(importTypeStr) && !"ADV-6-2+SZV-6-3".equalsIgnoreCase(importTypeStr) && !"ADV-6-2+SPV-1".equalsIgnoreCase(importTypeStr)){
			if (!findADV && year > 2001 && !importTypeStr.equals("")) {
				JOptionPane.showMessageDialog(ip.getParentComponent(),
											  "Не обнаружено файла с ведомостью. Импорт не произведен.");
				return false;
			}
		}
		// Example: 2010, one PACHADV and two other packs leave just the PACHADV entry in the list,
		// and the method still returns true.
		if (checkFile.size() > 1 && findADV && ( (year == 2010) && (!importTypeStr.
				equalsIgnoreCase("ADV-6-2+SZV-6-3")))) {
			JOptionPane.showMessageDialog(ip.getParentComponent(),
										  "За 2010 год возможна сдача только годовой формы «АДВ-11» (для " +
										  "заполнения страхователем погашения задолженности за предыдущий период)");
			// за 2010 год в списке остаются только пачки АДВ
			for (Iterator<ImportFileProp> it = checkFile.iterator(); it.hasNext();) {
				ImportFileProp importFileProp = it.next();
				Object[] docTypeObj = importFileProp.getDocTypeObj();
				PFRDocumentProperty prop;
				try {
					prop = PFRDocumentProperty.getInstanceByJEDocType( (
						String) docTypeObj[1]);
				}
				catch (SQLException e) {
					JOptionPane.showMessageDialog(ip.getParentComponent(),
						"Ошибка получения настроек импорта для типа документа: " +
						docTypeObj[1]);
					return false;
				}
				String docType = prop.getJEDocType();
				if (!docType.equalsIgnoreCase("PACHADV")) {
					it.remove();
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * Checks the reporting year against the import kind: ADV-1+ADV-2+ADV-3 always passes, unlisted
	 * kinds need a non-zero year, SZV1 needs 2000 or earlier, SZV3+ADV10 needs exactly 2001, and
	 * remaining unlisted kinds need 2002 or later. Example: SZV3+ADV10 with year 2002 fails.
	 */
	public boolean checkYearAndImportType(int year) {
		if ("ADV-1+ADV-2+ADV-3".equalsIgnoreCase(importTypeStr)){
			return true;
		}
		if (!"DSV".equalsIgnoreCase(importTypeStr) &&
			!"REESTRDSV".equalsIgnoreCase(importTypeStr) &&
			!"ZPF".equalsIgnoreCase(importTypeStr) &&
			!"ZVUK".equalsIgnoreCase(importTypeStr) &&
			!"PACHRSV".equalsIgnoreCase(importTypeStr) &&
			!"ADV-6-2+SZV-6-1+SZV-6-2".equalsIgnoreCase(importTypeStr)
			&& !"RSV+ADV-6-2+SZV-6-1+SZV-6-2".equalsIgnoreCase(importTypeStr)
			&& !"ADV-6-2+SPV-1".equalsIgnoreCase(importTypeStr)
			&& !"ADV-6-2+SZV-6-3".equalsIgnoreCase(importTypeStr) && year == 0) {
			JOptionPane.showMessageDialog(ip.getParentComponent(),
										  "Не заполнено поле \"Отчетный период\". Импорт не произведен.");
			return false;
		}
		if ("SZV1".equalsIgnoreCase(importTypeStr) && year > 2000) {
			JOptionPane.showMessageDialog(ip.getParentComponent(),
										  "Попытка импорта сведений по формам до 2000 года с данными " + year +
										  " года");
			return false;
		}
		if ("SZV3+ADV10".equalsIgnoreCase(importTypeStr) && year != 2001) {
			JOptionPane.showMessageDialog(ip.getParentComponent(),
										  "Попытка импорта сведений по формам 2001 года с данными " + year +
										  " года");
			return false;
		}
		if (!"DSV".equalsIgnoreCase(importTypeStr) &&
			!"ZPF".equalsIgnoreCase(importTypeStr) &&
			!"ZVUK".equalsIgnoreCase(importTypeStr) &&
			!"PACHRSV".equalsIgnoreCase(importTypeStr) &&
			!"REESTRDSV".equalsIgnoreCase(importTypeStr) &&
			!"SZV1".equalsIgnoreCase(importTypeStr) &&
			!"SZV3+ADV10".equalsIgnoreCase(importTypeStr) && !
			"RSV+ADV-6-2+SZV-6-1+SZV-6-2".equalsIgnoreCase(importTypeStr) &&
			!"ADV-6-2+SZV-6-1+SZV-6-2".equalsIgnoreCase(importTypeStr) &&
			!"ADV-6-2+SPV-1".equalsIgnoreCase(importTypeStr) &&
			!"ADV-6-2+SZV-6-3".equalsIgnoreCase(importTypeStr) && year < 2002) {

			JOptionPane.showMessageDialog(ip.getParentComponent(),
										  "Попытка импорта сведений по формам после 2002 года с данными " + year +
										  " года");
			return false;
		}
		return true;
	}

	/**
	 * For each group, reserves the next yearly number from the first document's period field,
	 * which must parse as an integer, and stores it in NUMBERPACHAGE of every document that has
	 * that field, saving each.
	 */
	protected void addNumberPack(Map<String,List<Doc>> docsMap) throws Exception {
		for (String key : docsMap.keySet()) {
			List<Doc> docs = docsMap.get(key);
			Doc firstDoc = docs.get(0);
			int number = PensUtil.getNextNumberWithYear(Integer.parseInt(firstDoc.getField(periodField).
				getValue()), firstDoc.getOrgOwned(),
			 PfrDocType.fromSystemName("VEDUPL"), true);
			for (Doc doc : docs) {
				if (doc.getContent().getFields().have("NUMBERPACHAGE")) {
					doc.getField("NUMBERPACHAGE").setValue(Integer.toString(
						number));
					DocumentFactory.getInstance().saveDocument(doc);
				}
			}
		}
	}


	/**
	 * A null list is ignored; each document is deleted through the factory with the flag true.
	 */
	protected void deleteDocs(List<Doc> docList) throws Exception {
		if (docList == null)
			return;
		for (Doc doc : docList) {
			DocumentFactory.getInstance().deleteDocument(doc, true);
		}
	}

	/**
	 * Counts files in dir that the parser marks as packs, reusing one parser; a parse
	 * IndexOutOfBoundsException is rethrown carrying the file name. dir must be a readable
	 * directory so listFiles is non-null.
	 */
	protected int checkDublVedUpl(File dir) throws Exception{
		int retValue = 0;
		File[] files = dir.listFiles();
		IPensFileParser pfp = getParser();
		int countFiles = files.length;
		for (int i = 0; i < countFiles; i++) {
			File file = files[i];
			if (!file.isDirectory()) {
				pfp.setFile(file);
				try {
					pfp.parse();
				}
				catch (IndexOutOfBoundsException ex) {
					throw new IndexOutOfBoundsException(file.getName());
				}
				if (pfp.isPack()) {
					retValue++;
				}
			}
		}
		return retValue;
	}

	/**
	 * Labels each document's package, sets its DOCFORM and adds it to a PFRPacketOut for the main
	 * document's inventory. REESTRDSV and PACHRSV (outside RSV+IS) each get their own main
	 * document, saved at once with its own destinations. Example: three PACHSVV docs give one
	 * "СВВ" packet and return 3 docs plus the main doc; two REESTRDSV docs give two saved main
	 * documents and an empty docList.
	 */
	protected Doc addMainDocAndLinks(List<Doc> docList, List<String> docTypes, IProgressIndicator ip) throws Exception {
		String docType = "";
		Doc newDoc = null;
		PFRPacketOut packet = new PFRPacketOut();
		Doc mainDoc = new Doc(PfrDocType.fromSystemName(docTypes.get(0)));
		// Counted before the main document is added, so the returned total excludes it.
		countImportDoc =  docList.size();
		List<Doc> newList = new ArrayList<Doc> (1);
		ip.setProcessedInfo("Связывание документов");
		ip.setSize(docList.size());
		int i=0;

		for (Doc aDocList : docList) {
            newDoc = aDocList;
            boolean createNewPacket = false;
            String docTypeSystemName = newDoc.getType().getSystemName();
            // An ADV pack does not overwrite an earlier SZV label, so mixed sets are labelled SZV.
            if (docTypeSystemName.equalsIgnoreCase("PACHADV") && !docType.equals("СЗВ")) {
                docType = "АДВ";
            }
            if (docTypeSystemName.equalsIgnoreCase("PACHIS")) {
                docType = "СЗВ";
            }
            if (docTypeSystemName.equalsIgnoreCase("PACHZPF")) {
                docType = isZPF(newDoc) ? "ЗПФ" : "НПФ";
                newDoc.getContent().getField("DOCFORM").setValue(docType);
            }
            if (docTypeSystemName.equalsIgnoreCase("PACHZVUK")) {
                docType = "ЗВУК";
                newDoc.getContent().getField("DOCFORM").setValue("пачкаЗВУК");
            }
            // Starts a fresh packet and main document per registry or RSV document; these are
            // closed inside the loop below.
            if ((docTypeSystemName.equalsIgnoreCase("REESTRDSV") || docTypeSystemName.equalsIgnoreCase("PACHRSV")) && !importTypeStr.equalsIgnoreCase("RSV+ADV-6-2+SZV-6-1+SZV-6-2")) {
                createNewPacket = true;
                packet = new PFRPacketOut();
                mainDoc = new Doc(PfrDocType.fromSystemName(docTypes.get(0)));
                docType = docTypeSystemName.equalsIgnoreCase("REESTRDSV") ? "ДСВ-3" : "РСВ";
            }
            if (docTypeSystemName.equalsIgnoreCase("PACHRSV") && isRV3(newDoc)) {
                docType = "РВ-3";
                newDoc.getContent().getField("DOCFORM").setValue(docType);
            }
            if (docTypeSystemName.equalsIgnoreCase("ZUPLDSV")) {
                docType = "ДСВ-1";
                newDoc.getContent().getField("DOCFORM").setValue(docType);
            }
            if (docTypeSystemName.equalsIgnoreCase("PACHOPIS") || docTypeSystemName.equalsIgnoreCase("PACHSVV")) {
                docType = "СВВ";
                newDoc.getContent().getField("DOCFORM").setValue(getTypeSved(newDoc));
            }
            // Import-kind labels are applied after the per-type ones and win over them.
            if (importTypeStr.equalsIgnoreCase("RSV+ADV-6-2+SZV-6-1+SZV-6-2")) {
                docType = "РСВ+ИС";
            }
            if (importTypeStr.equalsIgnoreCase("ADV-1+ADV-2+ADV-3")) {
                docType = "АДВ";
                newDoc.getContent().getField("DOCFORM").setValue(getTypeSved(newDoc));
            }
            if (importTypeStr.equalsIgnoreCase("ADV-6-2+SZV-6-3")) {
                docType = "СЗВ-6-3";
                newDoc.getContent().getField("DOCFORM").setValue(getTypeSved(newDoc));
            }

            if (mainDoc.equals(newDoc))
                continue;
            PFRDocumentOut pfrDoc = new PFRDocumentOut(newDoc);
            if (newDoc.getType().getSystemName().equalsIgnoreCase("ZAPISKA"))
                pfrDoc.setAttachment(true);
            // packet is null only after a per-document packet was closed; later documents are
            // collected but not added to any inventory.
            if (packet != null)
                packet.addDocument(pfrDoc);
            newList.add(newDoc);
            // A per-document packet is saved, linked and addressed here, and packet is cleared so
            // the final save below is skipped.
            if (createNewPacket) {
                saveMainDoc(mainDoc, packet, newDoc, docType);
                saveDocList(newList, mainDoc);
                setDestination(mainDoc, newList);
                newList = new ArrayList<Doc>(1);
                packet = null;
            }
            ip.setProgress(i);
            i++;
        }
        ip.setProcessedInfo("Формирование описания сведений");
        // The caller keeps using docList, so it is refilled in place with the documents still to
        // save, plus the main document when a packet remains.
        docList.clear();
		// The last document's fields fill the main document.
		if ( packet!=null ) {
			saveMainDoc(mainDoc, packet, newDoc, docType);
			newList.add(mainDoc);
		}
		docList.addAll(newList);
        return mainDoc;
	}

	/**
	 * Matches the attachment type name produced by getAttachType for RV-3 files.
	 */
	private boolean isRV3(Doc doc) {
		for (DocAttach docAttach : doc.getContent().getAttachList()) {
			if (docAttach.getAttachType().getSystemName().equals("PFRРасчет по страховым взносам, применяемый при осуществлении контроля за уплатой взносов по доп.тарифу для работодателей, использующих труд членов летных экипажей воздушных судов гражданской авиации")){
				return true;
			}
		}
		return false;
	}

	/**
	 * True when any attachment has the NPF-choice type from getAttachType, which
	 * addMainDocAndLinks labels ЗПФ; otherwise НПФ.
	 */
	private boolean isZPF(Doc doc) {
		for (DocAttach docAttach : doc.getContent().getAttachList()) {
			if (docAttach.getAttachType().getSystemName().equals("PFRЗаявление о выборе НПФ")){
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the short form name of the first attachment whose type matches one of the listed
	 * names, or "" when none does.
	 */
	private String getTypeSved(Doc doc) {
		for (DocAttach docAttach : doc.getContent().getAttachList()) {
			if (docAttach.getAttachType().getSystemName().equals("PFRАнкета застрахованного лица (ф.АДВ-1)")){
				return "АДВ-1";
			}
			if (docAttach.getAttachType().getSystemName().equals("PFRЗаявление об обмене страхового свидетельства (ф.АДВ-2)")){
				return "АДВ-2";
			}
			if (docAttach.getAttachType().getSystemName().equals("PFRЗаявление о дубликате страхового свидетельства(ф.АДВ-3)")){
				return "АДВ-3";
			}
			if (docAttach.getAttachType().getSystemName().equals("PFRСведения о сумме выплат и вознаграждений (ф.СЗВ-6-3)")){
				return "СЗВ-6-3";
			}
			if (docAttach.getAttachType().getSystemName().equals("PFRУведомление НПФ")){
				return "Уведомление НПФ";
			}
			if (docAttach.getAttachType().getSystemName().equals("PFRОпись сведений, передаваемых страхователем в ПФР (АДВ-6-2)")){
				return "АДВ-6-2";
			}
			if (docAttach.getAttachType().getSystemName().equals("PFRСведения о взносах и страховом стаже ЗЛ (СЗВ-6-1)")){
				return "СЗВ-6-1";
			}
			if (docAttach.getAttachType().getSystemName().equals("PFRРеестр сведений о  страховых взносах и страховом стаже ЗЛ (СЗВ-6-2)")){
				return "СЗВ-6-2";
			}
		}
		return "";
	}

	/**
	 * Copies period, package label and org fields from newDoc, saves the main document and sets
	 * default destinations unless acting as an authorised representative. Then it builds the
	 * inventory file from the packet and attaches it with removeSource true. The main document
	 * type must define PERIOD and DocPackage.
	 */
	private void saveMainDoc(Doc mainDoc, PFRPacketOut packet, Doc newDoc, String docType) throws Exception {
		if (newDoc != null && newDoc.getContent() != null) {
			mainDoc.getContent().getField("PERIOD").setValue(newDoc.getContent().getField("PERIOD").getValue());
			mainDoc.getContent().getField("DocPackage").setValue(docType);
			if (mainDoc.getContent().getFields().have(orgNameField) && newDoc.getContent().getFields().have(orgNameField)) {
				mainDoc.getContent().getField(orgNameField).setValue(newDoc.getContent().getField(orgNameField).getValue());
			}
			if (mainDoc.getContent().getFields().have(orgSystemNameField) && newDoc.getContent().getFields().have(orgSystemNameField)) {
				mainDoc.getContent().getField(orgSystemNameField).setValue(newDoc.getContent().getField(orgSystemNameField).getValue());
			}
			
		}
		DocumentFactory.getInstance().saveDocument(mainDoc);
		if (!authorizedRepresentative) {
			Session.getCoreManager().getDocDestinationManager().
				setDefaultDestinations(mainDoc);
		}

		File file = PensUtil.getOpisSved(mainDoc, packet);
		// Empty typeDoc and typeForm make getAttachType fall back to the main document type's own
		// attach type.
		addAttach(mainDoc, file, true,
				  "описаниеСведений", "", "");
		//сохранить опись
		mainDoc.getContent().getAttaches().save();

	}

	/**
	 * Inserts one ExtendedDocAttributes row per name through the caller's connection, so the rows
	 * commit with the caller's transaction; each statement is closed in finally.
	 */
	protected void setExtendedDocAttributes(DBMS db, Doc doc, List<String> attachs) throws SQLException {
		for (int i = 0; i < attachs.size(); i++) {
			String currentAttach = (String) attachs.get(i);
			Log.info(currentAttach);
			String query = ATTR_QUERY_INSERT_EXTENDED_DOC_ATTRIBUTES;
			Log.info("SQL(insert): " + query);
			PreparedStatement stmt = db.
				prepareStatement(query);
			try {
				stmt.setInt(1, doc.getDBID());
				stmt.setString(2, currentAttach);
				stmt.executeUpdate();
			}
			finally {
				stmt.close();
			}
		}
	}

	/**
	 * Chooses the target org (configured orgSystemName, or the current org when it is empty or pi
	 * is null), stores the document in that org's default folder, registers it in the cache and
	 * marks it imported. Any exception is logged, shown and turned into false, which makes
	 * saveDocList throw.
	 */
	protected boolean docSave(Doc doc, IProgressIndicator pi) {
		try {
			Org org;
			if (orgSystemName == null || orgSystemName.length() == 0 ||
				pi == null) {
				org = Session.getSession().getCurrentOrg();
			}
			else {
				org = Session.getCoreManager().getOrgManager().
					getLocalOrgBySystemName(orgSystemName);
			}
			Log.info("org:" + org);
			Folder folder = ( (LocalOrg) org).getDefaultFolder();
			doc.setOrg(org);
			doc.setFolder(folder);
			DocumentFactory.getInstance().saveDocument(doc);
			DocumentFactory docFactory = DocumentFactory.getInstance();
			docFactory.registerDocumentInCache(doc);
			doc.setImported(true);
			return true;
		}
		catch (Exception ex) {
			Log.error("Ошибка при сохранении документа:", ex);
			importMessage(ex.toString(), "Ошибка при сохранении документа:",
						  JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Shows the dialog only when the progress indicator has a parent component.
	 */
	protected void importMessage(String message, String title, int type) {
		// Callers without a parent component get no dialog; the error is still logged by docSave.
		if (ip.getParentComponent() != null) {
			JOptionPane.showMessageDialog(ip.getParentComponent(), message,
										  title, type);
		}
	}

	/**
	 * Matches earlier imports by bare file name, not path, and maps each document ID to "type,
	 * creation date dd.MM.yyyy, status, folder". A query error is printed and the map built so far
	 * is returned, so an empty map also means the check could not run.
	 */
	protected Map<String,String> checkImportFile(File file) {
		ResultSet rs = null;
		PreparedStatement stmt = null;
		String query = new StringBuilder()
				.append("SELECT ExtendedDocAttributes.DocId, ExtendedDocAttributes.FileName, Doc.State, DocType.DisplayName, State.Name, Doc.CreateDate, Folder.Name AS FolderName FROM ExtendedDocAttributes, Doc, DocType, State, Folder WHERE ExtendedDocAttributes.FileName=?")
				.append(" AND Doc.ID=ExtendedDocAttributes.DocID AND ")
				.append("DocType.ID=Doc.DocType AND ")
				.append("State.Id=Doc.State AND ")
				.append("Folder.Id=Doc.Folder").toString();
		Log.info("SQL(select): " + query);
		Map<String,String> checkrez = new HashMap<String,String>();
		try {
			try {
				stmt = db.prepareStatement(query);
				stmt.setString(1, file.getName());
				rs = stmt.executeQuery();
				while (rs.next()) {
					checkrez.put(rs.getString("DocID"),
								  rs.getString("DisplayName").trim() + ", " +
								  "Дата создания: "+ (rs.getDate("CreateDate") == null ? "" : new SimpleDateFormat("dd.MM.yyyy").format(rs.getDate("CreateDate"))) + ", " +
								  "Статус: "+ rs.getString("Name") + ", " +
								  "Папка: " + rs.getString("FolderName"));
				}
			} finally {
				if (stmt != null) {
					stmt.close();
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace(System.out);
		}
		return checkrez;
	}

	/**
	 * Shown when the backup folder cannot be built or a source file has vanished during moving.
	 */
	protected void showMessage() {
		JOptionPane.showMessageDialog(null,
			"Создание каталога для переноса успешно импортированных файлов невозможно.","В процессе копирования  произошли ошибки",JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Runnable that getImportFiles runs on the Swing thread; flist and the outer isCheckRSVOff
	 * field are set only when run finishes.
	 */
	class SelectFiles
		implements Runnable {
		private File dir;
		private Window owner;
		public List<File> flist;

		SelectFiles(Window _owner, File _dir) {
			owner = _owner;
			dir = _dir;
		}

		public void run() {
			TableFormSelectFile window = new TableFormSelectSomeFiles(owner,
				"Импорт файлов " + importTypeStr, dir, importTypeStr);
			// Lists dir through ExtensionFileFilter(".xml") and blocks until the window is closed,
			// after which the chosen files can be read.
			window.showWindow(dir.listFiles(new ExtensionFileFilter(".xml")));
			flist = window.getReturnListFiles();
			// The cast requires the window built above to stay a TableFormSelectSomeFiles.
			isCheckRSVOff = ( (TableFormSelectSomeFiles) window).isCheckRSVOff();
		}
	}
}
