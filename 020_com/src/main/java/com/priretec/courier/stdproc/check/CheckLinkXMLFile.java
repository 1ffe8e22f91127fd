/*
 * Runs a pre-database check on the first attachment of every receivable linked document and
 * records the outcome on the owning document. checkDoc chooses the linked documents and hands each
 * to checkAttach, which copies the attachment into TMP and passes it to the inherited checkFile.
 * The returned log files go into a map keyed by file, each valued with an error or warning status.
 * With errors, createErrorProtocol gives the linked and main documents state 4, archives them and
 * builds a protocol; with warnings only, prepareForFurtherProccessing gives the main document
 * state 5. Both paths end in exportCheckProtocols, which copies the warning logs into a folder
 * made by getImportDir, and setCheckXMLResult writes the outcome text to the CheckUResult field
 * and saves it.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.UUIDString;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.ui.UITools;
import com.priretec.util.CFile;
import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.priretec.pens.CheckPFRXMLParam;
import ru.priretec.pens.PensUtil;
import ru.priretec.pens.parser.IPensFileParser;
import ru.priretec.pens.parser.PensFileParser;
import ru.priretec.pens.parser.PensFileParserXML;

/**
 * Extends CheckXMLFile for checkFile, fail and fieldName, which the methods here call without
 * declaring.
 */
public class CheckLinkXMLFile extends CheckXMLFile {
    /**
     * Attachment type given to each protocol attachment made in createProtocolAdd.
     */
    private static final String ATTR_DOC_ATTACH_TYPE        = "PFRПротокол обработки в ПФР";
    public static final String DOC_SYSTEM_NAME  = "ZAPISKA";
    /**
     * Linked documents whose type system name equals this, ignoring case, are left out of
     * checkDoc; createErrorProtocol does not apply this filter.
     */
    public static final String NOTE_SYSTEM_NAME = "ZAPISKA";

    /**
     * Static, so shared by every instance: getImportDir overwrites all five slots on each call
     * before formatting, in the order listed below.
     */
    protected static final Object[] pathObject = new Object[5];
    //{0} - ImportOrgSystemName
    //{1} - ExportOrgSystemName
    //{2} - RegisterDate
    //{3} - CurrentTime
    //{4} - Operation ID (DBID документа)

    protected static final String IMPORT_PATH =
            ConfigProp.getDefaultConfig().getProperty("PFR.ImportAnswerPath");

    /**
     * Built once at class load from the PFR.ImportAnswerPath value read above; getImportDir reads
     * that property again on its own.
     */
    protected static final MessageFormat pathFormat = new MessageFormat(IMPORT_PATH);

    /**
     * Values stored in the check result map; later code compares them as text to tell error logs
     * from warning logs.
     */
    public static final String ERR_STATUS   = "С ошибками";
    public static final String WARN_STATUS  = "С предупреждениями";

    /**
     * Texts written to the CheckUResult field by setCheckXMLResult for the three outcomes of
     * checkDoc.
     */
    private static final String CHECK_XML_WARNING_STRING = "Предупреждения предбазовой проверки";
    private static final String CHECK_XML_OK_STRING = "Успех предбазовой проверки";
    private static final String CHECK_XML_ERROR_STRING = "Ошибка предбазовой проверки";

    public CheckLinkXMLFile() {
        super("Проверка связанных документов с помощью CPSNXML.dll");
    }

    /**
     * Works in two passes, first choosing linked documents and then checking them, and ends in one
     * of three outcomes: errors, warnings only, or clean.
     */
    public void checkDoc(DocContent dc) throws ECheckFailed {
        Map chkResultsMap = new HashMap();
        boolean haveWarningsOnly = false;
        boolean haveErrors = false;

        List links = dc.getLinkList();
        java.util.List docs = new ArrayList();
        // A null link, a ZAPISKA type, a type that cannot be received, or any exception while
        // reading the linked document drops that link silently.
        for (Iterator it = links.iterator(); it.hasNext(); ) {
            Link link = (Link)it.next();
            if (link == null) {
                continue;
            }
            Doc linkDoc = null;
            try {
                linkDoc = link.getLinkDoc();
                if (linkDoc.getType().getSystemName().equalsIgnoreCase(NOTE_SYSTEM_NAME)
                        || !linkDoc.getType().canBeReceived()) {
                    continue;
                }
            } catch (Exception e) {
                continue;
            }
            docs.add(linkDoc);
        }

        for (Iterator it = docs.iterator(); it.hasNext(); ) {
            CheckPFRXMLParam checkParam = null;
            try {
                Doc linkDoc = (Doc)it.next();
                // checkAttach looks only at the first attachment of the linked document.
                checkParam = checkAttach(linkDoc.getContent());
            } catch (Exception ex) {
                Msg.logStackTrace(ex);
                fail(dc, fieldName, ex.getMessage());
            }
            // A log with errors gets ERR_STATUS even if it also has warnings; a log with neither
            // is not put in the map, so a clean document leaves no entry.
            if (checkParam.getErrors() > 0) {
                // Keyed by log file, so two checks returning the same log file keep only the
                // status written last.
                chkResultsMap.put(checkParam.getLogFileName(), ERR_STATUS);
                haveErrors = true;
            } else if (checkParam.getWarnings() > 0 && checkParam.getErrors() == 0) {
                haveWarningsOnly = true;
                try {
                    chkResultsMap.put(checkParam.getLogFileName(), WARN_STATUS);
                } catch (Exception ex) {
                    Msg.logStackTrace(ex);
                    fail(dc, fieldName, ex.getMessage());
                }
            }
        }
        try {
            if (haveErrors) {
                // The window appears only when PFR.WindowCheckXML is "true" in any letter case;
                // any other value or a missing key means no window.
                if (ConfigProp.getDefaultConfig().getProperty("PFR.WindowCheckXML",
                                                              "false").equalsIgnoreCase("true")) {
                    showResultWindow(chkResultsMap,
                                     "Протоколы проверки с ошибками");
                    Thread.sleep(100);
                }
                // The warning text is written and saved first, then overwritten by the error text,
                // so the field ends with the error text.
                if (haveWarningsOnly) {
                    setCheckXMLResult(CHECK_XML_WARNING_STRING, dc);
                }
                setCheckXMLResult(CHECK_XML_ERROR_STRING, dc);

                // Rejects and archives the documents before fail marks the check as failed.
                createErrorProtocol(chkResultsMap, dc);
                fail(dc, fieldName);
            } else if (haveWarningsOnly && !haveErrors) {
                if (ConfigProp.getDefaultConfig().getProperty("PFR.WindowCheckXML",
                                                              "false").equalsIgnoreCase("true")) {
                    showResultWindow(chkResultsMap,
                                     "Протоколы проверки с предупреждениями");
                    Thread.sleep(100);
                }

                setCheckXMLResult(CHECK_XML_WARNING_STRING, dc);

                // The only branch where the main document is accepted.
                prepareForFurtherProccessing(dc, chkResultsMap);
            } else if (!haveWarningsOnly && !haveErrors) {
                setCheckXMLResult(CHECK_XML_OK_STRING, dc);
            }
        } catch (Exception e) {
            fail(dc, fieldName, e.getMessage());
            Msg.logStackTrace(e);
        }
    }

    /**
     * формирует протокол обработки для документа с ошибками
     *
     * @param dc
     * @param chkResultMap
     * @throws Exception
     */
    protected void createErrorProtocol(Map chkResultMap, DocContent dc) throws Exception {
        // Keys are cast to File below, so checkDoc must store File log names as keys.
        Set ChkResultKeys = chkResultMap.keySet();
        List protocolLinkDocs = new ArrayList();
        //пометим все ответные документы протоколами неуспешной проверки (есть ошибки)
        for (Iterator it = dc.getLinkList().iterator(); it.hasNext(); ) {
            Link link = (Link)it.next();
            if (link == null) {
                continue;
            }
            Doc linkDoc = link.getLinkDoc();
            if (linkDoc == null || !linkDoc.getType().canBeReceived()) {
                continue;
            }
            protocolLinkDocs.add(linkDoc);
            // State 4 is the one the log message below calls rejected; the change is fired, then
            // the document is archived and registered in the document cache.
            linkDoc.setState(DocState.getDocStateByID(4));
            linkDoc.fireDocStateChanged();

            PensUtil.move2Archive(linkDoc, LocalOrg.getCurrentOrg());
            DocumentFactory.getInstance().registerDocumentInCache(linkDoc);
        }

        Doc doc = dc.getOwnedDoc();
        //формируем документ со всеми протоколами неуспешной проверки
        for (Iterator it = ChkResultKeys.iterator();
                                                   it.hasNext(); ) {
            File file = (File)it.next();
            // Only error logs become protocol documents; warning logs are skipped here and handled
            // by exportCheckProtocols at the end.
            if (chkResultMap.get(file).toString().equals(WARN_STATUS)) {
                continue;
            }

            // Unless PFR.ResultCheckXML is "true", no protocol document is made per log and the
            // protocol lists only the linked documents.
            if (ConfigProp.getDefaultConfig().getProperty("PFR.ResultCheckXML",
                                                          "false").
                equalsIgnoreCase("true")) {
                // The cast requires the main document's org to be an ExternalOrg; createProtocol
                // below makes the same cast.
                protocolLinkDocs.add(createProtocolAdd(doc, file, new DocDestination((ExternalOrg)doc.getOrg())));
            }
        }

        // Builds the overall protocol from the linked documents plus any per-log protocol
        // documents, dated with the main document's register date.
        PensUtil.createProtocol(doc, protocolLinkDocs, doc.getRegisterDate(),
                                doc.getOrg().getSystemName(), (ExternalOrg)doc.getOrg(), false);
        Msg.logMessage(new StringBuffer().append("\nОшибочному документу выставляется статус отвергнут. ").append(doc.
                getType().getName()).append(" от ").append(doc.getOrg().getName()).
                       toString());

        // The main document gets the same state 4, is marked unchecked, has its state registered
        // for its org, and is then archived and cached.
        doc.setState(DocState.getDocStateByID(4));
        doc.fireDocStateChanged();
        doc.setChecked(false);

        PensUtil.registerState(doc.getOrg(), doc, doc.getState());
        PensUtil.move2Archive(doc, LocalOrg.getCurrentOrg());
        DocumentFactory.getInstance().registerDocumentInCache(doc);
        // Given the full map, so warning logs from this run are still exported although the
        // document was rejected.
        exportCheckProtocols(chkResultMap, doc);
    }

    /**
     * Создание документа протокол обработки
     * @param mainDoc Документ, на который пришел протокол
     * @param fileData Приложение
     * @param destinations Получатель протокола
     * @return doc Созданный протокол обработки
     * @throws Exception
     */
    private Doc createProtocolAdd(Doc mainDoc, File fileData,
                                  DocDestination destinations) throws Exception {
        // Creates a VEDUPLPROTOCOL document holding one attachment, the log file, with PFR
        // attachment parameters taken from the main document and a fresh UUID string.
        DocType docType = DocType.getDocTypeBySystemName("VEDUPLPROTOCOL");
        Doc newDoc = DocumentFactory.getInstance().createDocument(docType);
        // добавляем приложение
        DocAttach docAttach = DocAttach.createDocAttach(ATTR_DOC_ATTACH_TYPE);
        // Source removal is switched off for the attached log file.
        docAttach.setRemoveSource(false);
        docAttach.setDataFile(fileData);
        PensUtil.setPFRAttachParams(docAttach, fileData.getName(), docAttach.getAttachType().getName(),
                                    UUIDString.getID(), mainDoc);
        newDoc.getContent().getAttaches().addAttach(docAttach);

        Thread.sleep(100);
        newDoc.save();

        // The destination is added after save by fetching the list, appending to it and setting it
        // back, so the returned document holds it in memory.
        java.util.List temp = newDoc.getDestinations();
        temp.add(destinations);
        newDoc.setDestinations(temp);

        return newDoc;
    }

    /**
     * устанавливает статусы документу и экспортирует протоколы в папку
     * @param dc
     * @param chkResultsMap
     * @throws Exception
     */
    protected void prepareForFurtherProccessing(DocContent dc, Map
                                                chkResultsMap) throws Exception {
        // Accepts the checked document with state 5, which the log calls accepted, sets the
        // checked flag, then exports the warning logs.
        Doc doc = dc.getOwnedDoc();

        Msg.logMessage(new StringBuffer().append(
                "Выставляем статус \"Принят\" для проверенного документа. ").
                       append(doc.getType().getName()).append(" от ").append(doc.getOrg().
                getName()).toString());
        doc.setState(DocState.getDocStateByID(5));
        doc.fireDocStateChanged();
        doc.setChecked(true);

        exportCheckProtocols(chkResultsMap, doc);
    }

    /**
     * Запись результатов проверки в папку
     * @param chkResultsMap
     * @param doc
     * @throws Exception
     */
    protected void exportCheckProtocols(Map chkResultsMap, Doc doc) throws Exception {
        // Only entries whose value equals WARN_STATUS, ignoring case, are copied; error logs are
        // not.
        Set ChkResultKeys = chkResultsMap.keySet();
        // Resolved before the loop, so the target folder is created even when there are no warning
        // logs.
        File importAnswerDir = getImportDir(doc);
        for (Iterator it = ChkResultKeys.iterator();
                                                it.hasNext(); ) {
            File file = (File)it.next();
            if (chkResultsMap.get(file).toString().equalsIgnoreCase(WARN_STATUS)) {
                checkProtocolCopy(file, importAnswerDir);
            }
        }

    }

    /**
     * Builds and creates the folder for warning logs: the part of PFR.ImportAnswerPath before any
     * pattern, plus a subfolder named by Export.ProtocolPath.
     */
    private File getImportDir(Doc doc) throws Exception{
        ConfigProp cp = ConfigProp.getDefaultConfig();
        String path = cp.getProperty("PFR.ImportAnswerPath");
        // Cuts the path before the first '{' and also drops the character just before it, e.g.
        // "answers/{0}" becomes "answers"; a '{' at position 0 makes substring throw.
        if (path.indexOf('{') != -1) {
            path = path.substring(0, path.indexOf('{') - 1);
        }
        File toDir = new File(path);
        //{0} - ImportOrgSystemName
        //{1} - ExportOrgSystemName
        //{2} - RegisterDate
        //{3} - CurrentTime
        //{4} - Operation ID (DBID документа)

        pathObject[0] = doc.getOrg().getSystemName();
        pathObject[1] = doc.getOrgOwned().getSystemName();
        pathObject[2] = doc.getRegisterDate();
        pathObject[3] = new Date(System.currentTimeMillis());
        pathObject[4] = new Integer(doc.getDBID());

        // With the default pattern the subfolder is the document org's system name, a space, then
        // the register date as yyyy-MM-dd HH-mm-ss.
        String key = "Export.ProtocolPath";
        String defaultValue = "{0} {2,date,yyyy-MM-dd HH-mm-ss}";
        String pattern = cp.getProperty(key, defaultValue);
        File exportDir = new File(toDir, MessageFormat.format(pattern, pathObject));
        // The mkdirs result is not checked; a folder that already exists is reused.
        exportDir.mkdirs();
        return exportDir;
    }

    /**
     * Метод определяет, вызвана ли проверка при обработке входящих документов (IncomeDocProcess)
     * @return
     */
    protected boolean isMoveToArhive() {
        // The exception is thrown only to capture the current call stack and always lands in the
        // catch block.
        try {
            throw new Exception();
        } catch (Exception ex) {
            StackTraceElement[] stackTraceElements = ex.getStackTrace();
            int count = stackTraceElements.length;
            for (int i = 0; i < count; i++) {
                StackTraceElement stack = stackTraceElements[i];

                // Matches by substring at any stack depth, so any caller class whose name contains
                // IncomeDocProcess counts.
                if (stack.getClassName().indexOf("IncomeDocProcess") >= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * пытается переместить документ в Архив если исходная папка = Вхожящие
     * контролируем ошибки
     * @param dc
     */
    protected void move2Arhive(DocContent dc) throws ECheckFailed {
        // The current org's Income folder; an SQLException leaves it null, which under the equals
        // contract matches no folder, so no move happens.
        Folder foldeIn;
        try {
            foldeIn = LocalOrg.getCurrentOrg().getRootFolder().
                      getSubFolder(FolderType.
                                   getFolderTypeBySystemName("Income"));
        } catch (SQLException e) {
            foldeIn = null;
        }

        // Both must hold: the document sits in Income and the call stack passes through
        // IncomeDocProcess.
        if (dc.getOwnedDoc().getFolder().equals(foldeIn) && isMoveToArhive()) {
            try {
                PensUtil.move2Archive(dc.getOwnedDoc(), LocalOrg.getCurrentOrg());
            } catch (Exception ex) {
                Msg.logMessage(new StringBuffer().append(
                        "\nОшибка при переносе документа в Архив !\nОшибка:").
                               append(ex.getMessage())
                               .toString());
                fail(dc, new StringBuffer().append("Ошибка при переносе документа в Архив !\nОшибка:").
                     append(ex.getMessage()).toString());
            }
        }
    }

    /**
     * Производит запуск проверки на приложении ДО и возврат указателя
     * на запись в протокле свойств данных, собранных во время проверки
     *
     * @param dc DocContent - документ
     * @return CheckPFRXMLParam
     * @throws ECheckFailed
     */
    protected CheckPFRXMLParam checkAttach(DocContent dc) throws ECheckFailed {
        // The TMP copy takes its name from the FileName attachment parameter, not from the data
        // file's own name.
        DocAttach da = dc.getAttaches().getAttach(0);
        File fileName = da.getDataFile();

        File tmpDir = new File("TMP");
        String attachName = (String)da.getParams()
                           .get(AttachParam.getParam("FileName"));
        File to = new File(tmpDir, attachName);
        try {
            // Rejects names that resolve outside TMP, such as "../x.xml", before anything is
            // copied.
            if (!isInsideDir(tmpDir, to)) {
                throw new IOException("Недопустимое имя файла вложения: " + attachName);
            }
            CFile.copyFile(fileName, to);
        } catch (IOException ex) {
            Msg.logMessage("Исключение при копировании файла");
            Msg.logStackTrace(ex);
            fail(dc, fieldName, ex.getMessage());
        }

        CheckPFRXMLParam checkParam = null;
        try {
            checkParam = checkFile(to);
        } catch (Exception ex) {
            Msg.logMessage("Исключение при проверке файла вложения");
            Msg.logStackTrace(ex);
            fail(dc, fieldName, ex.getMessage());
        } finally {
            // The TMP copy is deleted whether checkFile succeeds or throws.
            to.delete();
        }

        return checkParam;
    }

    /**
     * Compares canonical paths, so ".." parts and links are resolved first; the added separator
     * keeps the directory itself and siblings such as TMPX from counting as inside.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base + File.separator);
    }

    protected void showResultWindow(Map ChkResultsMap, String windowCaption) throws
            Exception {
        // An empty map shows no window.
        if (ChkResultsMap.isEmpty()) {
            return;
        }
        List newChkresultsList = copyReport2Tmp(ChkResultsMap.keySet());
        Msg.logMessage("Показываем окно, в котом находятся следующие файлы:");
        Window owner = UITools.getActiveWindow();
        // The active window is used as a Frame owner if it is one, otherwise it is cast to Dialog.
        ShowChkProtocols window =
                (owner instanceof Frame) ?
                new ShowChkProtocols(
                        (Frame)owner,
                        windowCaption) :
                new ShowChkProtocols(
                        (Dialog)owner,
                        windowCaption);
        window.showWindow(newChkresultsList);
        // The Tmp copies are deleted after showWindow returns.
        deleteRepFromTmp(newChkresultsList);
    }

    /**
     * Picks the XML parser when PensUtil.isXML reports the file as XML, otherwise the plain pens
     * parser.
     */
    protected IPensFileParser getParser(File file) throws IOException {
        if (PensUtil.isXML(file)) {
            return new PensFileParserXML(file);
        } else {
            return new PensFileParser(file);
        }
    }

    protected void checkProtocolCopy(File srcFile, File targetDir) throws
            IOException {
        // The copy keeps the source file's simple name inside the target folder.
        File target = new File(targetDir.getAbsolutePath(), srcFile.getName());
        CFile.copyFile(srcFile.getAbsoluteFile(), target);
    }

    private List copyReport2Tmp(Set repSet) throws Exception {

        List newRepList = new ArrayList();

        for (Iterator ite = repSet.iterator();
                                             ite.hasNext(); ) {

            File file = (File)ite.next();
            String fileName = file.getName();
            // Copies go to Tmp under their simple names, so two logs with equal names in different
            // folders share one copy and the later one overwrites the earlier.
            File to = new File("Tmp", fileName);
            CFile.copyFile(file, to);
            newRepList.add(to);
        }
        return newRepList;
    }

    private void deleteRepFromTmp(List repList) throws Exception {
        for (Iterator ite = repList.iterator();
                                             ite.hasNext(); ) {
            File file = (File)ite.next();
            // The delete result is ignored; a file that cannot be removed stays behind.
            file.delete();
        }
    }

    private void setCheckXMLResult(String result, DocContent dc)  {
        // Assumes the content has a CheckUResult field.
        dc.getField("CheckUResult").setValue(result);

        try {
            // A failed save is printed and fails the check.
            dc.save(false, false, true);
        } catch (Exception e) {
            e.printStackTrace();
            // Wrapped unchecked with its cause kept, so callers need not declare it; in checkDoc
            // the surrounding catch turns it into a check failure.
            throw new RuntimeException(e.getMessage(), e);
        }
    }


}
