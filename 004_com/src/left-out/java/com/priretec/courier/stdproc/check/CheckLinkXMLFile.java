/*
 * Runs a pre-database check over the documents linked to a document content and records the
 * outcome in its CheckUResult field. checkDoc may skip DSV/REESTRDSV or PACHOPIS/PACHSVV types,
 * depending on two config flags. Otherwise it checks the first attachment of each eligible linked
 * document on a temp copy through checkAttach, and maps each check log file to an error or warning
 * status. With errors, createErrorProtocol sets the linked and main documents to state 4, archives
 * them and builds protocol documents. With warnings only, the main document gets state 5 and its
 * warning logs are copied into a directory built by getImportDir, which fills the static
 * pathObject array.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.UUIDString;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.ui.UITools;
import com.priretec.util.CFile;
import com.priretec.util.ConfigFactory;
import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.priretec.core.Files;
import ru.priretec.pens.CheckPFRXMLParam;
import ru.priretec.pens.PensUtil;
import ru.priretec.pens.PfrDocType;
import ru.priretec.pens.parser.IPensFileParser;
import ru.priretec.pens.parser.PensFileParser;
import ru.priretec.pens.parser.PensFileParserXML;

public class CheckLinkXMLFile extends CheckXMLFile {

	/**
	 * Attach type name passed to PensUtil.createDocAttach for every protocol attachment built in
	 * createProtocolAdd.
	 */
	private static final String ATTR_DOC_ATTACH_TYPE = "PFRПротокол обработки в ПФР";
	/**
	 * Static, so all instances share it; getImportDir overwrites all five slots (org, owning org,
	 * register date, current time, DB id) before each format call.
	 */
	protected static final Object[] pathObject = new Object[5];
	/**
	 * Read once when the class loads; getImportDir reads the same property again on every call.
	 */
	protected static final String IMPORT_PATH = ConfigProp.getDefaultConfig().getProperty("PFR.ImportAnswerPath");
	protected static final MessageFormat pathFormat = new MessageFormat(IMPORT_PATH);
	/**
	 * These two values are the only ones stored in chkResultsMap, one per check log file.
	 */
	public static final String ERR_STATUS = "С ошибками";
	public static final String WARN_STATUS = "С предупреждениями";
	private static final String CHECK_XML_WARNING_STRING = "Предупреждения предбазовой проверки";
	private static final String CHECK_XML_OK_STRING = "Успех предбазовой проверки";
	private static final String CHECK_XML_ERROR_STRING = "Ошибка предбазовой проверки";
	/**
	 * Both default to true; when one is false, documents of the matching types are marked as not
	 * checked and skipped.
	 */
	private boolean checkDsv = ConfigFactory.getDefaultConfig().getProperty("CheckPFRCheckDSV", true);
	private boolean checkOpis = ConfigFactory.getDefaultConfig().getProperty("CheckPFRCheckOpis", true);

	public CheckLinkXMLFile() {
		super("Проверка связанных документов с помощью CPSNXML.dll");
	}

	@Override
	@SuppressWarnings("unchecked")
	public void checkDoc(DocContent dc) throws ECheckFailed {
		// Gives the inherited fieldName and errorDesc non-null values before any fail call can use
		// them.
		if (fieldName == null) {
			fieldName = "";
		}
		if (errorDesc == null) {
			errorDesc = "Проверка\u00a0Check_XML: документ не прошел проверки";
		}
		if (!checkDsv && ("DSV".equalsIgnoreCase(PensUtil.getTypeSved(dc.getOwnedDoc())) || "REESTRDSV"
		        .equalsIgnoreCase(PensUtil.getTypeSved(dc.getOwnedDoc()))
		)
		) {
			setCheckXMLResult("Проверка не проводилась", dc);
			return;
		}
		if (!checkOpis && ("PACHOPIS".equalsIgnoreCase(PensUtil.getTypeSved(dc.getOwnedDoc())) || "PACHSVV"
		        .equalsIgnoreCase(PensUtil.getTypeSved(dc.getOwnedDoc()))
		)
		) {
			setCheckXMLResult("Проверка не проводилась", dc);
			return;
		}
		// Keys are the log files from getLogFileName, values ERR_STATUS or WARN_STATUS; a document
		// with no errors or warnings adds no entry.
		Map chkResultsMap = new HashMap();
		// Set per document, so both flags can be true at once when one document has only warnings
		// and another has errors.
		boolean haveWarningsOnly = false;
		boolean haveErrors = false;

		List<Doc> docs = new ArrayList<Doc>();
		// Собираем связанные документы, подлежащие проверке
		for (Link link : dc.getLinkList()) {
			if (link == null) {
				continue;
			}
			Doc linkDoc = null;
			// Any exception while reading a link's document or type skips that link, so unreadable
			// links are simply not checked.
			try {
				linkDoc = link.getLinkDoc();
				if (linkDoc.getType().getSystemName().equalsIgnoreCase("ZAPISKA")) {
					continue;
				}
				if (!linkDoc.getType().canBeReceived()) {
					continue;
				}
			}
			catch (Exception e) {
				continue;
			}
			docs.add(linkDoc);
		}
		// A document with errors is recorded only as ERR_STATUS, even if it also has warnings,
		// because of the continue.
		for (Doc linkDoc : docs) {
			CheckPFRXMLParam checkParam = null;
			try {
				checkParam = checkAttach(linkDoc.getContent());
			}
			catch (Exception ex) {
				Msg.logStackTrace(ex);
				fail(dc, fieldName, ex.getMessage());
			}
			if (checkParam.getErrors() > 0) {
				chkResultsMap.put(checkParam.getLogFileName(), ERR_STATUS);
				haveErrors = true;
				continue;
			}
			if (checkParam.getWarnings() > 0 && checkParam.getErrors() == 0) {
				haveWarningsOnly = true;
				try {
					chkResultsMap.put(checkParam.getLogFileName(), WARN_STATUS);
				}
				catch (Exception ex) {
					Msg.logStackTrace(ex);
					fail(dc, fieldName, ex.getMessage());
				}
			}
		}
		try {
			// Errors take precedence. Example: one linked document with 2 errors and another with
			// 1 warning set both flags, so the warning string is saved and then immediately
			// overwritten by the error string, and the document is rejected.
			if (haveErrors) {
				if (ConfigProp.getDefaultConfig().getProperty("PFR.WindowCheckXML", "false")
				        .equalsIgnoreCase("true")) {
					showResultWindow(chkResultsMap, "Протоколы проверки с ошибками");
					Thread.sleep(100);
				}
				if (haveWarningsOnly) {
					setCheckXMLResult(CHECK_XML_WARNING_STRING, dc);
				}
				setCheckXMLResult(CHECK_XML_ERROR_STRING, dc);
				createErrorProtocol(chkResultsMap, dc);
				fail(dc, fieldName);

			} else if (haveWarningsOnly && !haveErrors) {
				if (ConfigProp.getDefaultConfig().getProperty("PFR.WindowCheckXML", "false")
				        .equalsIgnoreCase("true")) {
					showResultWindow(chkResultsMap, "Протоколы проверки с предупреждениями");
					Thread.sleep(100);
				}
				setCheckXMLResult(CHECK_XML_WARNING_STRING, dc);
				prepareForFurtherProccessing(dc, chkResultsMap);

			} else if (!haveWarningsOnly && !haveErrors) {
				setCheckXMLResult(CHECK_XML_OK_STRING, dc);
			}

		}
		catch (Exception e) {
			fail(dc, fieldName, e.getMessage());
			Msg.logStackTrace(e);
		}
	}

	@SuppressWarnings("unchecked")
	protected void createErrorProtocol(Map chkResultMap, DocContent dc) throws Exception {
		Set<File> chkResultKeys = chkResultMap.keySet();
		List protocolLinkDocs = new ArrayList();

		// Перемещаем связанные документы в архив
		for (Link link : dc.getLinkList()) {
			if (link == null) {
				continue;
			}
			Doc linkDoc = link.getLinkDoc();
			if (linkDoc == null || !linkDoc.getType().canBeReceived()) {
				continue;
			}
			protocolLinkDocs.add(linkDoc);
			// State ID 4 is the same state later given to the main document; each linked document
			// is then archived under the current org.
			linkDoc.setState(Session.getCoreManager().getStateManager().getDocStateByID(4));
			PensUtil.move2Archive(linkDoc, Session.getSession().getCurrentOrg());

			// Re-registers the document in the cache after its state and folder have changed.
			DocumentFactory.getInstance().registerDocumentInCache(linkDoc);
		}
		Doc doc = dc.getOwnedDoc();
		// Формируем документы протоколов
		for (File file : chkResultKeys) {
			// Протоколы с предупреждениями не передаются; протоколы с ошибками - только если включено PFR.ResultCheckXML
			if (chkResultMap.get(file).toString().equals(WARN_STATUS)
			        || !ConfigProp.getDefaultConfig().getProperty("PFR.ResultCheckXML", "false")
			        .equalsIgnoreCase("true")) {
				continue;
			}
			// The main document's org is cast to ExternalOrg, so it must be one or the cast
			// throws.
			protocolLinkDocs.add(createProtocolAdd(doc, file, new DocDestination((ExternalOrg) doc.getOrg())));
		}

		// protocolLinkDocs holds both the archived linked documents and the newly created protocol
		// documents.
		PensUtil.createProtocol(doc, protocolLinkDocs, doc.getRegisterDate(), doc.getOrg().getSystemName(),
		        (ExternalOrg) doc.getOrg(), false
		);

		Msg.logMessage("\nОшибочному документу выставляется статус отвергнут. " + doc.getType().getName() + " от " + doc
		        .getOrg().getName());
		doc.setState(Session.getCoreManager().getStateManager().getDocStateByID(4));
		doc.setChecked(false);

		// The state is registered before the archive move and the cache registration.
		PensUtil.registerState(doc.getOrg(), doc, doc.getState());
		PensUtil.move2Archive(doc, Session.getSession().getCurrentOrg());

		DocumentFactory.getInstance().registerDocumentInCache(doc);
		// Only WARN_STATUS entries are copied, so on this path only the warning logs of other
		// linked documents reach the import-answer directory.
		exportCheckProtocols(chkResultMap, doc);
	}

	/**
	 * Creates a protocol document with the given file attached.
	 *
	 * @return new document
	 */
	private Doc createProtocolAdd(Doc mainDoc, File fileData, DocDestination destinations) throws Exception {
		DocType docType = PfrDocType.fromSystemName("VEDUPLPROTOCOL");
		Doc newDoc = DocumentFactory.getInstance().createDocument(docType);
		DocAttach docAttach = PensUtil.createDocAttach(ATTR_DOC_ATTACH_TYPE);
		// Keeps the source log file, which is still needed by exportCheckProtocols and the result
		// window.
		docAttach.setRemoveSource(false);
		docAttach.setDataFile(fileData);
		// The attach parameters are the file name, the attach type name, a fresh UUID and the main
		// document.
		PensUtil
		        .setPFRAttachParams(docAttach, fileData.getName(), docAttach.getAttachType().getName(), UUIDString
		                .getID(), mainDoc
		        );

		newDoc.getContent().getAttaches().addAttach(docAttach);
		Thread.sleep(100);

		// The document is saved before the destination is appended; the new destination list is
		// only set on the object here.
		newDoc.save();
		List temp = newDoc.getDestinations();
		temp.add(destinations);
		newDoc.setDestinations(temp);
		return newDoc;
	}

	protected void prepareForFurtherProccessing(DocContent dc, Map chkResultsMap) throws Exception {
		Doc doc = dc.getOwnedDoc();
		Msg.logMessage("Выставляем статус \"Принят\" для проверенного документа. " + doc.getType()
		                                                                               .getName() + " от " + doc.getOrg()
		                                                                                                        .getName()
		);
		// State ID 5 with checked set to true; unlike the error path, the document is not archived
		// or re-registered here.
		doc.setState(Session.getCoreManager().getStateManager().getDocStateByID(5));
		doc.setChecked(true);
		exportCheckProtocols(chkResultsMap, doc);
	}

	protected void exportCheckProtocols(Map chkResultsMap, Doc doc) throws Exception {
		Set<File> chkResultKeys = chkResultsMap.keySet();
		// The directory is created even when no entry has warning status.
		File importAnswerDir = getImportDir(doc);
		for (File file : chkResultKeys) {
			if (chkResultsMap.get(file).toString().equalsIgnoreCase(WARN_STATUS)) {
				checkProtocolCopy(file, importAnswerDir);
			}
		}
	}

	/**
	 * Builds and creates the directory for the document's check protocols.
	 */
	private File getImportDir(Doc doc) throws Exception {
		ConfigProp cp = ConfigProp.getDefaultConfig();

		String path = cp.getProperty("PFR.ImportAnswerPath");

		// Отбрасываем часть пути, начинающуюся с шаблона
		if (path.indexOf('{') != -1) {
			// Cuts the path at the first brace and drops the character before it. Example:
			// "out/{0}" has '{' at index 4, so the result is "out". A brace at index 0 gives an
			// end index of -1, which throws.
			path = path.substring(0, path.indexOf('{') - 1);
		}

		File toDir = new File(path);

		pathObject[0] = doc.getOrg().getSystemName();
		pathObject[1] = doc.getOrgOwned().getSystemName();
		pathObject[2] = doc.getRegisterDate();
		pathObject[3] = new Date(System.currentTimeMillis());
		pathObject[4] = doc.getDBID();
		File result;
		File importDir;
		String key = "Export.ProtocolPath";
		// Placeholder {0} is the org system name and {2} is the register date; slots 1, 3 and 4
		// are only used by a configured pattern.
		String defaultValue = "{0} {2,date,yyyy-MM-dd HH-mm-ss}";

		String pattern = cp.getProperty(key, defaultValue);
		importDir = new File(toDir, MessageFormat.format(pattern, pathObject));
		// The mkdirs result is ignored, so an existing directory is simply reused.
		importDir.mkdirs();

		result = importDir;
		return result;
	}

	// Определяет по стеку вызовов, выполняется ли проверка из IncomeDocProcess
	protected boolean isMoveToArhive() {
		try {
			// The exception is thrown only to get the current call stack; any frame whose class
			// name contains IncomeDocProcess counts.
			throw new Exception();
		}
		catch (Exception ex) {
			for (StackTraceElement stack : ex.getStackTrace()) {
				if (stack.getClassName().indexOf("IncomeDocProcess") >= 0) {
					return true;
				}
			}
		}
		return false;
	}

	protected void move2Arhive(DocContent dc) throws ECheckFailed {
		Folder foldeIn = null;
		try {
			// A SQLException leaves foldeIn null, and the equals check below is then false, so
			// nothing is moved.
			foldeIn = Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(Session.getCoreManager()
			                                                                                   .getFolderManager()
			                                                                                   .getFolderTypeBySystemName(
					                                                                                   "Income"));
		}
		catch (SQLException e) {
			foldeIn = null;
		}

		// Because of &&, the stack walk in isMoveToArhive only runs when the document sits in the
		// Income folder.
		if (dc.getOwnedDoc().getFolder().equals(foldeIn) && isMoveToArhive()) {
			try {
				PensUtil.move2Archive(dc.getOwnedDoc(), Session.getSession().getCurrentOrg());
			}
			catch (Exception ex) {
				Msg.logMessage("\nОшибка при переносе документа в Архив !\nОшибка:" + ex.getMessage());
				fail(dc, "Ошибка при переносе документа в Архив !\nОшибка:" + ex.getMessage());
			}
		}
	}

	@SuppressWarnings("unchecked")
	protected CheckPFRXMLParam checkAttach(DocContent dc) throws ECheckFailed {
		// Only the first attachment is checked; any others are ignored.
		DocAttach da = dc.getAttaches().getAttach(0);
		File fileName = null;
		try {
			fileName = CommonUtils.getAttachDataFile(da);
		}
		catch (Exception e) {
			throw new ECheckFailed(e);
		}
		// The temp file is named after the attachment's FileName parameter, so the check runs on a
		// copy and leaves the stored data untouched.
		File to = Files.createTempFile(da.getData().getTextParam(AttachParams.FileName));
		try {
			CFile.copyFile(fileName, to);
		}
		catch (IOException ex) {
			Msg.logMessage("Исключение при копировании файла");
			Msg.logStackTrace(ex);
			// On copy failure, the partial temp file is removed before fail is called.
			to.delete();
			fail(dc, fieldName, ex.getMessage());
		}
		CheckPFRXMLParam checkParam = null;
		try {
			checkParam = checkFile(to);
		}
		catch (Exception ex) {
			Msg.logMessage("Исключение при проверке файла вложения");
			Msg.logStackTrace(ex);
			fail(dc, fieldName, ex.getMessage());
		}
		finally {
			// The temp copy is deleted whether checkFile succeeds or throws.
			to.delete();
		}

		return checkParam;
	}

	@SuppressWarnings("unchecked")
	protected void showResultWindow(Map ChkResultsMap, String windowCaption) throws Exception {
		// An empty map opens no window.
		if (ChkResultsMap.isEmpty()) {
			return;
		}
		// The dialog is given temp copies, which are deleted after showWindow returns, so the
		// original logs stay available for export.
		List newChkresultsList = copyReport2Tmp(ChkResultsMap.keySet());// диалог открывает по списку

		Msg.logMessage("Показываем окно, в котом находятся следующие файлы:");

		ShowChkProtocols window = new ShowChkProtocols(UITools.getActiveWindow(), windowCaption);
		window.showWindow(newChkresultsList);

		deleteRepFromTmp(newChkresultsList);
	}

	protected IPensFileParser getParser(File file) throws IOException {
		// PensUtil.isXML decides between the XML parser and the plain PensFileParser.
		if (PensUtil.isXML(file)) {
			return new PensFileParserXML(file);
		} else {
			return new PensFileParser(file);
		}
	}

	protected void checkProtocolCopy(File srcFile, File targetDir) throws IOException {
		// The copy keeps the source file's name inside the target directory.
		File target = new File(targetDir.getAbsolutePath(), srcFile.getName());
		CFile.copyFile(srcFile.getAbsoluteFile(), target);
	}

	@SuppressWarnings("unchecked")
	private List copyReport2Tmp(Set<File> repSet) throws Exception {
		List<File> newRepList = new ArrayList<File>();
		for (File file : repSet) {
			File to = Files.createTempFile(file.getName());
			Files.copy(file, to);
			newRepList.add(to);
		}
		return newRepList;
	}

	private void deleteRepFromTmp(List<File> repList) throws Exception {
		for (File file : repList) {
			file.delete();
		}
	}

	private void setCheckXMLResult(String result, DocContent dc) {
		// A failed save is printed and fails the check.
		dc.getField("CheckUResult").setValue(result);
		try {
			dc.save(true);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
	}


}
