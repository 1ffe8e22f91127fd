/*
 * Turns the report files found in one import directory into stored documents and gathers them
 * under one newly built main document. `init` must run first, because it reads the settings from
 * an XML element and fills the type map and the allowed categories. `importDoc` then parses the
 * files one by one, keeping the main file first. For each file it checks the organisation, picks a
 * document type and whether the file is allowed, then creates, fills, attaches, saves and records
 * the file. After the loop it checks that all files share one main type, builds the main document
 * with links and a description packet, and runs the year and content checks. The `ip` field is set
 * by `importDoc` and later read by the checks for their dialog parent, and most failures delete
 * every document saved so far and return 0.
 */
package com.priretec.courier.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.legacy.exchange.EPFRDocumentPropertyUnknown;
import com.priretec.courier.format.legacy.exchange.PFRDocumentProperty;
import com.priretec.courier.format.legacy.exchange.UUIDString;
import com.priretec.courier.format.legacy.fomat190r.PFRCorrespondent;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentOut;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;
import com.priretec.courier.format.legacy.fomat190r.PFRSender;
import com.priretec.courier.format.legacy.xml.pfr.PFRDescriptionSAXDriver;
import com.priretec.courier.proc.check.CheckGroup;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.courier.process.ProcessResult;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;
import com.priretec.util.xml.SAXTools;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.w3c.dom.Element;

import ru.priretec.clf.Log;
import ru.priretec.pens.PensUtil;
import ru.priretec.pens.parser.IPensFileParser;
import ru.priretec.pens.parser.PensFileParser;

/**
 * Implements `IImport` and keeps the whole run's state in instance fields, so one instance handles
 * one import at a time.
 */
public class ImportPens implements IImport {
    /**
     * Each saved document gets one row here per source file name; `checkImportFile` reads these
     * rows back by file name to find earlier imports.
     */
    private static final String ATTR_QUERY_INSERT_EXTENDED_DOC_ATTRIBUTES =
      "INSERT INTO ExtendedDocAttributes (DocID,FileName) VALUES(?,?)";

	/**
	 * Comment placed on every source-file attachment that `importDoc` adds.
	 */
	private static final String ATTR_COMMENT_FOR_FILENAME = "Данные для Пенсионного фонда";
	private static final String ATTR_NAME_PROG = "Акмесофт Отчет JE.";	
    /**
     * Import type codes are compared with the `importType` attribute ignoring case; any other
     * value, empty included, selects the default category set in `getAvailiableImportTypes`.
     */
    public final static String IMPORT_TYPE_SZV1 = "SZV1";
    public final static String IMPORT_TYPE_SZV3_ADV10 = "SZV3+ADV10";
    public final static String IMPORT_TYPE_DSV = "DSV";
    public final static String IMPORT_TYPE_REESTR_DSV = "REESTRDSV";
    
    /**
     * Directory scanned by `importDoc`; if it is not a directory, nothing is imported.
     */
    protected String importPath;
    protected String attachType;
    /**
     * Name of the document field that holds the reporting period; it defaults to PERIOD when the
     * attribute is empty.
     */
    protected String periodField;
    /**
     * When set, `docSave` stores documents under this local organisation instead of the current
     * one.
     */
    protected String orgSystemName;
    private String importTypeStr;
    private String[] availiableImportTypes;
    /**
     * Passed to each source attachment's remove-source flag.
     */
    protected boolean removeSourceFile;
    /**
     * Turns on the earlier-import lookup and the continue-or-cancel dialog in `importDoc`.
     */
    private boolean checkFileDuplic;
    /**
     * Set at the start of `importDoc`; the check methods read its parent component for their
     * dialogs, so they need `importDoc` to have run.
     */
    protected IProgressIndicator ip;
    /**
     * Maps a parser type code to an `Object[]` row. As used here, [0] is the category tested
     * against the allowed list, [1] the document type system name, [2] the imported type, [3] the
     * main document type, [4] an optional file-name pattern, and [5] receives the period.
     */
    protected Map docTypes;
    private static Log logger = Log.getLogger(ImportPens.class.getName());
    
    /**
     * Button labels for the duplicate-file dialog; only the first, at index 0, lets the import
     * continue.
     */
    public Object[] options = {"Продолжить", "Отменить"};

    /**
     * Shared connection used by `setExtendedDocAttributes` and `checkImportFile`.
     */
    static final DBMS db = DBMS.getSystemDBMS();

    /**
     * A DOM `getAttribute` returns an empty string for a missing attribute, so the two boolean
     * settings are false unless they say "true" in any case.
     */
    public void init(Element element) throws Exception {
        importPath = element.getAttribute("importPath");

        periodField = element.getAttribute("periodField");
        if (periodField == null || periodField.length() == 0) {
            periodField = "PERIOD";
        }

        orgSystemName = element.getAttribute("orgSystemName");
        importTypeStr = element.getAttribute("importType");
        removeSourceFile = element.getAttribute("removeSourceFile").equalsIgnoreCase("true");
        checkFileDuplic = element.getAttribute("checkFileDuplic").equalsIgnoreCase("true");
        docTypes = setDocTypes();
        availiableImportTypes =  getAvailiableImportTypes(importTypeStr);
    }

    /**
     * Returns the category names (row index 0 of `docTypes`) that the configured import type may
     * bring in; an unknown or empty type gets the last, default set.
     */
    private String[] getAvailiableImportTypes(String importTypeStr) {       
        if (IMPORT_TYPE_SZV1.equalsIgnoreCase(importTypeStr)){
            return new String[]{"СТАРЫЕ_ИС_СЗВ-1", "ЗАПИСКА"};        
        } else if (IMPORT_TYPE_SZV3_ADV10.equalsIgnoreCase(importTypeStr)){
            return new String[]{"СВОДНАЯ_ВЕДОМОСТЬ", "СТАРЫЕ_ИС_СЗВ-3", "ЗАПИСКА"};
        } else if (IMPORT_TYPE_DSV.equalsIgnoreCase(importTypeStr)){
            return new String[]{"ЗАЯВЛЕНИЕ_О_ДОБРОВОЛЬНОМ_ВСТУПЛЕНИИ_В_ПРАВООТНОШЕНИЯ_В_ЦЕЛЯХ_УПЛАТЫ_ДСВ"};
        } else if (IMPORT_TYPE_REESTR_DSV.equalsIgnoreCase(importTypeStr)) {
            return  new String[]{"РЕЕСТР_ДСВ_РАБОТОДАТЕЛЬ"};
        } else {
            return new String[]{"ВЕДОМОСТЬ_УПЛАТЫ", "ИС_СЗВ-4-1", "ИС_СЗВ-4-2", "ЗАПИСКА"};
        }
    }

    /**
     * Overridable source for the type map; the default loads every mapping from `PensUtil`.
     */
    protected Map setDocTypes() throws Exception {
        return PensUtil.getAllMapTypeDoc();
    }

    /**
     * Основной метод, импортирует ведомости
     *
     * @param ip
     * @return количество документов
     * @throws Exception
     */
    public int importDoc(IProgressIndicator ip) throws Exception {
        // Stored before any other step, because the helper checks later show their dialogs over
        // this indicator's parent component.
        this.ip = ip;

        File dir = new File(importPath);
        // A missing or non-directory path ends the import quietly with a count of 0.
        if (!dir.isDirectory()) {
            return 0;
        }
        Doc doc = null;
        // `sortFiles` moves the first file with a known type code to index 0, so the main file is
        // processed first.
        File[] listFiles = sortFiles(dir.listFiles());
        int countFiles = listFiles.length;
        ip.setProcessedInfo("Импорт данных");
        ip.setSize(countFiles);

        // One parser is reused for every file; `setFile` must come before each `parse`.
        IPensFileParser pfp = getParser();
        // Documents saved so far, which every rollback passes to `deleteDocs`.
        List docList = new ArrayList();
        // Main document type of each accepted file; all of them must be equal for the import to go
        // on.
        List mainDocTypes = new ArrayList();
        List importedDocTypes = new ArrayList();

        for (int i = 0; i < countFiles; i++) {
            // Holds just this file's name, so `setExtendedDocAttributes` writes one row per file.
            List attachList = new ArrayList();
            File file = listFiles[i];

            // Subdirectories are skipped without touching progress.
            if (!file.isDirectory()) {
                pfp.setFile(file);
                try {
                    pfp.parse();
                } catch (IndexOutOfBoundsException ex) {
                    // A parser index error means the records are malformed; it is reported with
                    // the file name, undoes every document saved so far and stops the whole import.
                    deleteDocs(docList);
                    throw new Exception("В файле " + file.getName() + " нарушена структура записей !");
                }

                // A non-null message means the organisation is unknown or the file name does not
                // match it; the user sees the message and the whole run is undone.
                String message = checkImportedDocSystemName(pfp.getRegNumber(), file.getName(), pfp.getFileNameTag());
                if (message != null) {
					JOptionPane.showMessageDialog(ip.getParentComponent(), message, "Ошибка!", JOptionPane.ERROR_MESSAGE);
                    deleteDocs(docList);
                    return 0;
                }

                String period = pfp.getPeriod();
                Object[] docTypeObj = null;

                // Looks up the row by the parsed type code and falls back to the ЗАПИСКА row; if
                // neither exists the file is skipped.
                docTypeObj = (Object[]) docTypes.get(pfp.getTypeSved());
                if (docTypeObj == null || docTypeObj.length == 0) {
                    docTypeObj = (Object[]) docTypes.get("ЗАПИСКА");
                }
                if (docTypeObj == null || docTypeObj.length == 0) {
                    continue;
                }                
                // Files whose category is not allowed for this import type are skipped before
                // anything about them is recorded.
                if (!isImportedDoc((String)docTypeObj[0])){
                    continue;
                }
                // Both lists are filled before the name-pattern test, so a file skipped by its
                // pattern still adds its main type to the later same-type check.
                mainDocTypes.add(docTypeObj[3]);
                importedDocTypes.add(docTypeObj[2]);
                if (docTypeObj[4] != null && ((String) docTypeObj[4]).length() > 0) {
                    // The upper-cased file name is matched against the row's pattern, and only
                    // when the pattern is non-empty.
                    if (!PensUtil.isPattern(file.getName().toUpperCase(), (String) docTypeObj[4])) {
                        continue;
                    }
                }

                
                // An unknown document type throws out of `importDoc` and goes to the caller.
                PFRDocumentProperty prop = PFRDocumentProperty.getInstanceByJEDocType((String) docTypeObj[1]);
                if (prop == null) {
                    throw new EPFRDocumentPropertyUnknown((String) docTypeObj[1]);
                }
                // Stored in the field and checked at the null test below, after the document
                // exists but before it is saved, so a null aborts without storing it.
                attachType = prop.getAttachType();

                String docTypeStr = (String) docTypeObj[1];
                DocType docType = DocType.getType(docTypeStr);
                doc = new Doc(docType);
                // The "New" fill group runs before the period is copied, so the file's period
                // takes the place of any filled default.
                if (FillGroup.isFillGroupExist(docType, "New")){
                    FillGroup fill = FillGroup.getFillGroup(docType, "New");
                    fill.processDoc(doc.getContent());                    
                }                
                // The period is written only when the file has one and the document has the period
                // field; the shared map row also keeps it in slot 5.
                if (period != null && !"".equals(period)) {
                    if (doc.getContent().getFields().have(periodField)) {
                        doc.getContent().getField(periodField).setValue(period);
                    }
                    docTypeObj[5] = period;
                }
                if (attachType == null) {
                    JOptionPane.showMessageDialog(
                      ip.getParentComponent(),
                      "Файл " + file.getName() + " имеет некорректный формат !",
                      "Акмесофт Отчет JE. Внимание",
                      JOptionPane.WARNING_MESSAGE);
                    deleteDocs(docList);
                    return 0;
                }
                // Earlier imports are found by file name only. Every earlier document is listed in
                // the dialog, and any answer other than the first button (closing the dialog gives
                // -1) undoes the run.
                if (checkFileDuplic) {
                    Map checkrez = checkImportFile(file);
                    if (!checkrez.isEmpty()) {
                        String checkfilemess = "Файл с именем " + file.getName() + " импортировался ранее:\n";
                        Set set = checkrez.keySet();
                        Iterator iterator = set.iterator();
                        while (iterator.hasNext()) {
                            String docId = (String) iterator.next();
                            String docInfo = (String) checkrez.get(docId);
                            checkfilemess = checkfilemess + "ID( " + docId + " )" + " : " + docInfo + "\n";
                        }
                        int panelValue =
                          JOptionPane.showOptionDialog(ip.getParentComponent(), checkfilemess,
                            "Акмесофт Отчет JE. Внимание", JOptionPane.DEFAULT_OPTION,
                                JOptionPane.WARNING_MESSAGE, null, options, options[0]);

                        if (panelValue != 0) {
                            deleteDocs(docList);
                            return 0;
                        }
                    }
                }
                // Attaches the file with the fixed comment before the first save, so the
                // attachment is stored together with the document.
                addAttach(doc, file, removeSourceFile, ATTR_COMMENT_FOR_FILENAME);

                // `docSave` has already shown its own error message; here only the rollback is
                // done.
                if (!docSave(doc, ip)) {
                    deleteDocs(docList);
                    return 0;
                }
                // A document is added only after a successful save, so `deleteDocs` only ever
                // deletes stored documents.
                docList.add(doc);

                attachList.add(file.getName());
                //Добавление записи ExtendedDocAttributes
                setExtendedDocAttributes(doc, attachList);
                ip.setProgress(i);
                try {
                    // On cancel the user is asked; answering No goes on with the next file, while
                    // Yes undoes the run.
                    ip.checkCancelled();
                } catch (EUserCancelled e) {
                    int answer =
                      JOptionPane.showConfirmDialog(
                        ip.getParentComponent(),
                        "Остановить импорт ?",
                        "Акмесофт Отчет JE. Внимание",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);

                    if (answer == JOptionPane.YES_OPTION) {
                        deleteDocs(docList);
                        return 0;
                    }
                }
            }
        }
        // Files from different main-type sets cannot share one main document; for example, main
        // types [A, A, B] fail here.
        if (!checkMainDocTypes(mainDocTypes)) {
            deleteDocs(docList);
            String message = "Попытка импорта разных наборов документов. Проверьте импортируемые файлы.";
            JOptionPane.showMessageDialog(
					ip.getParentComponent(),
					"Попытка импорта разных наборов документов. Проверьте импортируемые файлы.",
					"Акмесофт Отчет JE. Ошибка",
					JOptionPane.ERROR_MESSAGE);
            return 0;
        }
        // Builds and saves the main document; null means nothing was accepted and the user has
        // already been told.
        Doc mainDoc = addMainDocAndLinks(docList, mainDocTypes);
        if (mainDoc == null) {
            return 0;
        }

        // When a check fails, the main document is added to the list so the rollback deletes it
        // together with the imported ones.
        if (!checkDocs(docList, mainDoc, ip.getParentComponent(), importedDocTypes)) {
            docList.add(mainDoc);
            deleteDocs(docList);
            return 0;
        }
        // The count leaves out the generated main document.
        return docList.size();
    }

    /**
     * An empty list passes; otherwise each entry is compared with the first by `equals`, so a null
     * first entry would throw.
     */
    private boolean checkMainDocTypes(List mainDocTypes){
        if (mainDocTypes.size() == 0) {
            return true;
        }
        String docType = (String) mainDocTypes.get(0);
        for (Iterator it = mainDocTypes.iterator(); it.hasNext();) {
            if (!docType.equals(it.next())) {
                return false;
            }
        }
        return true;
    }

    /**
     * The attachment type comes from the document's own type, so this also works for the main
     * document's description file. The file gets a fresh UUID-based id through
     * `PensUtil.setPFRAttachParams`.
     */
    public void addAttach(Doc doc, File file, boolean removeSource, String comment) throws Exception {
        PFRDocumentProperty prop = PFRDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
        if (prop == null) {
            throw new EPFRDocumentPropertyUnknown(doc.getType().getSystemName());
        }
        String attachType = prop.getAttachType();

        List attachList = doc.getContent().getAttachList();
        DocAttach docAttach = DocAttach.createDocAttach(attachType);
        docAttach.setRemoveSource(removeSource);
        docAttach.setDataFile(file);
        PensUtil.setPFRAttachParams(docAttach, file.getName(), comment, UUIDString.getID(), (String) null);
        attachList.add(file.getName());
        List list = doc.getContent().getAttachList();
        if (list == null) {
            list = new ArrayList();
        }
        list.add(docAttach);
        doc.getContent().setAttachList(list);
    }

    /**
     * Case-insensitive linear search of the allowed categories set up in `init`.
     */
    private boolean isImportedDoc(String docType){
        for (int i = 0; i < availiableImportTypes.length; i++) {
            if (availiableImportTypes[i].equalsIgnoreCase(docType)){
                return true;
            }
        }
        return false;
    }
    /**
     * Возвращает отсортированный по типу массив
     * где первым стоит основной документ
     *
     * @param files - исходный массив
     * @return отсортированный массив
     * @throws Exception
     */
    protected File[] sortFiles(File[] files) throws Exception {
        // A single file needs no parsing or reordering.
        if (files != null && files.length == 1) { // один файл
            return files;
        }
        File[] newFiles = new File[files.length];
        File mainFile = null;
        int numMainFile = -1; // номер в массиве основного файла
        IPensFileParser pfp = getParser();

        // Every file is parsed up to the first one whose type code has any row in the full map;
        // that file counts as the main file.
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            pfp.setFile(file);
            pfp.parse();
            if (PensUtil.getAllMapTypeDoc().get(pfp.getTypeSved()) != null) { // если это основной файл
                mainFile = file;
                numMainFile = i;
                break;
            }
        }

        // When no file has a known type code, the listing order is kept as it is.
        if (mainFile == null) { // не найден основной файл, возвращаем исходный массив
            return files;
        }

        newFiles[0] = mainFile;
        // `count` starts at 1 because slot 0 is already taken by the main file.
        for (int i = 0, count = 1; i < files.length; i++) {
            if (numMainFile != i) {
                newFiles[count++] = files[i];
            }
        }
        return newFiles;
    }

    /**
	 * Метод проверяет по таблице Org - есть ли организация в базе.
	 */
	protected String checkImportedDocSystemName(String regNumber, String fileName, String fileNameTag) throws SQLException {
        // Files named with this prefix carry the registration number in the name itself instead of
        // the parsed field.
        String prefix = "pzapiska";
		ConfigProp cp = ConfigProp.getDefaultConfig();
        String orgSystemName =  getOrgSystemName(regNumber, fileName, prefix);
		// The whole check can be turned off by configuration; it is on when the property is
		// missing.
		if (cp.getProperty("Import.CheckSystemName", true)) {
			DBMS db = DBMS.getSystemDBMS();
			PreparedStatement ps = db.prepareStatement(
                    "SELECT * FROM Org WHERE SystemName = ?");
			boolean temp;
			try {
				ps.setString(1, orgSystemName);
				ResultSet rs = ps.executeQuery();
				temp = rs.next();
				rs.close();
			} finally {
				ps.close();
			}
			// No Org row with this system name means the files belong to another policyholder.
			if (!temp) {
				return "Импортируемые документы в файле " + fileName + "\n" +
                    "принадлежат Страхователю с регистрационным номером " +
                    orgSystemName;
			}
            // Prefixed files pass once the organisation exists; the name-tag check below applies
            // only to the other files.
            if (fileName.startsWith(prefix)){
                return null;
            }
            // The non-short-circuit `&` evaluates both tests. Both the upper-cased file name and
            // the upper-cased name tag must contain "ORG-" followed by the system name.
            temp &= (fileName.toUpperCase().indexOf("ORG-" + orgSystemName) != -1)&
                    (fileNameTag.toUpperCase().indexOf("ORG-" + orgSystemName) != -1);
            if (!temp){
                return "Нарушена структура импортируемого файла " + fileName +
                        "\nПожалуйста, создайте файлы для импорта заново";
            }

		}
		return null;
	}
    /**
     * For prefixed names, the part between the prefix and the two characters before ".doc" is
     * reformatted. For example, "pzapiska1234567891ab.doc" gives "1234567891", and then
     * "012-034-567891" after the three inserts. A prefixed name without ".doc" makes `substring`
     * throw.
     */
    private String getOrgSystemName(String regNumber, String fileName, String prefix){
        String orgSystemName;
        if (fileName.startsWith(prefix)) {
			StringBuffer temp =
                new StringBuffer(fileName.substring(prefix.length(),
                        fileName.indexOf(".doc")-2));
            temp.insert(0, "0");
            temp.insert(3, "-0");
            temp.insert(7, "-");
            orgSystemName = temp.toString();

        } else {
			orgSystemName = regNumber;
        }
        return orgSystemName;
    }

    /**
     * Factory hook; every call makes a new parser, so `sortFiles`, `importDoc` and
     * `checkDublVedUpl` each parse with their own instance.
     */
    protected IPensFileParser getParser() {
        return new PensFileParser();
    }

    /**
     * Checks run in this order and the first failure stops the rest: same period (not for DSV
     * types), year against import type, ADV and note counts, then the type's check group on the
     * main document. Each failure has already shown a dialog.
     */
    protected boolean checkDocs(List docList, Doc mainDoc, Component parentComponent, List importedPFRTypes) throws Exception {
        // The main document's period was copied from the last imported document, so it is that
        // document's year.
        String period = mainDoc.getContent().getField(periodField).getValue();
        int year = 0;
        try {
            // A missing or non-numeric period leaves the year at 0, which the year check rejects
            // for all types except the DSV ones.
            year = Integer.parseInt(period);
        } catch (NumberFormatException ex) {

        }
        if (!IMPORT_TYPE_DSV.equalsIgnoreCase(importTypeStr) &&
                !IMPORT_TYPE_REESTR_DSV.equalsIgnoreCase(importTypeStr)){
            if (!checkSameYear(year, docList)) {
                return false;
            }
        }
        if (!checkYearAndImportType(year)){
            return false;
        }
        if (!checkAdvZapiska(docList, year)) {
            return false;
        }
        try {
            CheckGroup checkGroup = CheckGroup.getCheckGroup(mainDoc.getType());
            ProcessResult result =
                checkGroup.checkDoc(mainDoc.getContent());
            if (result.hasError()) {
                JTextArea txt = new JTextArea();
                txt.setEditable(false);
                txt.setText(result.getResume() + "\n\nИМПОРТ ДАННЫХ НЕ ПРОИЗВЕДЕН !!!");
                JScrollPane sp = new JScrollPane(txt);
                sp.setPreferredSize(new Dimension(500, 400));
                JOptionPane.showMessageDialog(
                  parentComponent,
                  sp,
                  "Соощение об ошибках",
                  JOptionPane.WARNING_MESSAGE);
                 return false;
            }
            return true;
        } catch (ECheckFailed ex) {
            JOptionPane.showMessageDialog(
              parentComponent,
              ex.getMessage() + "\n\nИМПОРТ ДАННЫХ НЕ ПРОИЗВЕДЕН !!!",
              "Соощение об ошибках",
              JOptionPane.WARNING_MESSAGE);
        }
        return false;
    }

    /**
     * Compares the text of the parsed year with each document's period field, so a period such as
     * "2003 " fails because the stored value is not exactly "2003".
     */
    private boolean checkSameYear(int year, List docList){
        String stringYear = String.valueOf(year);
        Msg.logMessage("\nПроверка, что в посылке у всех док-тов одинаковый отчетный период");
        for (Iterator it = docList.iterator(); it.hasNext();) {
            Doc doc = (Doc) it.next();
            // A null entry is logged and skipped rather than failing the check.
            if (doc == null) {
                Msg.logMessage("\nНе удалось получить документ. Поле не проверено!");
                continue;
            }
            if (!stringYear.equals(doc.getContent().getField(periodField).getValue())) {
                Msg.logMessage("поле отчетный период различно. Проверка не прошла");
                JOptionPane.showMessageDialog(ip.getParentComponent(), "У импортируемых документов различные отчетные периоды. \n" +
                    "Проверьте, пожалуйста, содержимое папки импорта.");
                return false;
            }
        }
        return true;
    }

    /**
     * Allows at most one PACHADV and one ZAPISKA document. For years after 2001 a PACHADV is also
     * required; for example, year 2001 with no ADV passes, while 2002 does not.
     */
    private boolean checkAdvZapiska(List docList, int year){
        boolean findADV = false;
        boolean findZapiska = false;
        for (Iterator it = docList.iterator(); it.hasNext();) {
            Doc doc = (Doc) it.next();
            String docType = doc.getType().getSystemName();
            if (docType.equalsIgnoreCase("PACHADV")) {
                if (findADV) {
                    JOptionPane.showMessageDialog(ip.getParentComponent(),
                        "Попытка импорта более одной пачки АДВ! " + "Проверьте содержимое каталога импорта.");
                    return false;
                }
                findADV = true;
            }
            if (docType.equalsIgnoreCase("ZAPISKA")) {
                if (findZapiska) {
                    JOptionPane.showMessageDialog(ip.getParentComponent(),
                        "Попытка импорта более одного файла с приложением к сведениям! " + "Проверьте содержимое каталога импорта.");
                    return false;
                }
                findZapiska = true;
            }
        }
        if (!findADV && (year > 2001)){
            JOptionPane.showMessageDialog(ip.getParentComponent(),
                  "Необнаружено файла с ведомостью. Импорт не произведен.");
            return false;
        }
        return true;
    }
    /**
     * Year rules by import type: SZV1 needs a year up to 2000, SZV3+ADV10 exactly 2001, and the
     * default types 2002 or later. The DSV types take any year, even 0; for example, the default
     * type with year 2001 is rejected.
     */
    private boolean checkYearAndImportType(int year){
        if (!IMPORT_TYPE_DSV.equalsIgnoreCase(importTypeStr)
                && !IMPORT_TYPE_REESTR_DSV.equalsIgnoreCase(importTypeStr)) {
            if (year == 0) {
                JOptionPane.showMessageDialog(ip.getParentComponent(),
                        "Незаполнено поле \"Отчетный период\". Импорт не произведен.");
                return false;
            }
        }
        if (IMPORT_TYPE_SZV1.equalsIgnoreCase(importTypeStr) && (year > 2000)){
            JOptionPane.showMessageDialog(ip.getParentComponent(), "Попытка импорта сведений по формам " +
                    "до 2000 года с данными " + year + " года");
            return false;
        }else if (IMPORT_TYPE_SZV3_ADV10.equalsIgnoreCase(importTypeStr) && (year != 2001)){
            JOptionPane.showMessageDialog(ip.getParentComponent(), "Попытка импорта сведений по формам " +
                    "2001 года с данными " + year + " года");
            return false;
        }else if (!(IMPORT_TYPE_DSV.equalsIgnoreCase(importTypeStr)
                    || IMPORT_TYPE_REESTR_DSV.equalsIgnoreCase(importTypeStr)
                        || IMPORT_TYPE_SZV1.equalsIgnoreCase(importTypeStr)
                        || IMPORT_TYPE_SZV3_ADV10.equalsIgnoreCase(importTypeStr))
                                    && (year < 2002)){
            JOptionPane.showMessageDialog(ip.getParentComponent(), "Попытка импорта сведений по формам " +
                    "после 2002 года с данными " + year + " года");
            return false;
        }
        return true;
    }
    /**
     * Each map value must be a non-empty list of documents. The number comes from the first
     * document's period year and organisation under the VEDUPL type, and every document with
     * NUMBERPACHAGE gets it and is saved again.
     */
    protected void addNumberPack(Map docsMap) throws Exception {
        for (Iterator it = docsMap.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            List docs = (List) docsMap.get(key);
            Doc firstDoc = (Doc)docs.get(0);
            int number = PensUtil.getNextNumberWithYear(
                    Integer.parseInt(firstDoc.getField(periodField).getValue()),
                    firstDoc.getOrgOwned(), DocType.getType("VEDUPL"), true);
            for (Iterator docIt = docs.iterator(); docIt.hasNext(); ) {
                Doc doc = (Doc) docIt.next();
                if (doc.getContent().getFields().have("NUMBERPACHAGE")) {
                    doc.getField("NUMBERPACHAGE").setValue(Integer.toString(number));
                    doc.save();
                }
            }
        }
    }

    /**
     * Deletes in list order; an exception from one delete stops the rest and goes to the caller.
     */
    protected void deleteDocs(List docList) throws Exception {
        for (Iterator docIt = docList.iterator(); docIt.hasNext(); ) {
            Doc doc = (Doc) docIt.next();
            doc.delete();
        }
    }

    /**
     * Метод проверяет количество пачек документов ВедУпл.
     * в каталоге
     *
     * @param dir
     * @return количество найденных пачек ВедУпл.
     * @throws Exception
     */
    protected int checkDublVedUpl(File dir) throws Exception {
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
                } catch (IndexOutOfBoundsException ex) {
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
     * The main document's type comes from the first entry of the main types. Each imported
     * document is linked, saved, marked imported and given default destinations before being
     * wrapped into the description packet.
     */
    protected Doc addMainDocAndLinks(List docList, List docTypes) throws Exception {
        String docType = "";
        if (docList.size() == 0 || docTypes.size() == 0) {
            JOptionPane.showMessageDialog(ip.getParentComponent(),
                    "В папке не обнаружено документов импортируемого типа, либо данные принадлежат другому страхователю");
            return null;
        }
        Doc mainDoc = new Doc(DocType.getDocTypeBySystemName((String) docTypes.get(0)));
        Doc newDoc = null;
        PFRPacketOut packet = new PFRPacketOut();
        for (Iterator it = docList.iterator(); it.hasNext();) {
            newDoc = (Doc) it.next();
            String docTypeSystemName = newDoc.getType().getSystemName();
            // Later matches overwrite the package label, but ADV never replaces СЗВ; for example,
            // [PACHIS, PACHADV] gives СЗВ, while [PACHADV, REESTRDSV] gives ДСВ-3.
            if (docTypeSystemName.equalsIgnoreCase("PACHADV") && !docType.equals("СЗВ")) {
                docType = "АДВ";
            }
            if (docTypeSystemName.equalsIgnoreCase("PACHIS")) {
                docType = "СЗВ";
            }
            if (docTypeSystemName.equalsIgnoreCase("REESTRDSV")) {
                docType = "ДСВ-3";
            }
            if (docTypeSystemName.equalsIgnoreCase("ZUplDSV")) {
                docType = "ДСВ-1";
            }
            if (mainDoc.equals(newDoc)) {
                continue;
            }
            PensUtil.createLink(mainDoc, newDoc);
            newDoc.save();
            newDoc.setImported(true);
            newDoc.setDefaultDestinations();
            PFRDocumentOut pfrDoc = new PFRDocumentOut(newDoc, "xml");
            
            // Note documents enter the packet flagged as attachments, not as main content.
            if (newDoc.getType().getSystemName().equalsIgnoreCase("ZAPISKA")) {
                pfrDoc.setAttachment(true);
            }
			packet.addDocument(pfrDoc);
        }
        
        // The period and package label are copied from the last document in the loop.
        if (newDoc != null && newDoc.getContent() != null) {
            mainDoc.getContent().getField(periodField).setValue(newDoc.getContent().getField(periodField).getValue());
            mainDoc.getContent().getField("DocPackage").setValue(docType);
        }
        // Saved before destinations and organisation are read below, which the sender and
        // correspondent need.
        mainDoc.save();
        mainDoc.setDefaultDestinations();

        PFRDocumentProperty prop = PFRDocumentProperty.getInstanceByJEDocType(mainDoc.getType().getSystemName());
        	
		PFRSender pfrSender = new PFRSender(
				mainDoc.getOrg().getSystemName(),
				"Acmesoft",
				prop.getOrgType(),
				"Провайдер");
		
        // Requires at least one destination; the correspondent is the first destination's target
        // organisation.
        PFRCorrespondent pfrCorrespondent = new PFRCorrespondent(
		  ((DocDestination)mainDoc.getDestinations().get(0)).getTargetOrg().getSystemName(),
		  prop.getCorrespondentType());

        packet.setCorrespondent(pfrCorrespondent);
        packet.setSender(pfrSender);
		PFRDescriptionSAXDriver pfrDesc = new PFRDescriptionSAXDriver(packet);
		// The packet description is written to a relative TMP directory in Windows-1251, then
		// attached with remove-source set.
		File file = new File("TMP", "opissved.xml");
		SAXTools.save(pfrDesc, file, "Windows-1251");
        
        addAttach(mainDoc, file, true, "описаниеСведений");
        // A second save stores the description attachment added after the first save.
        mainDoc.save();
        return mainDoc;
    }

    /**
     * Each name gets its own insert and statement. A failure is printed to standard output and the
     * loop goes on, so one bad row does not stop the others or the import.
     */
    protected void setExtendedDocAttributes(Doc doc, List attachs) {
        for (int i = 0; i < attachs.size(); i++)
        {
                 logger.fine((String)attachs.get(i));
                 String currentAttach = (String)attachs.get(i);
                 PreparedStatement stmt = null;
                 String query = ATTR_QUERY_INSERT_EXTENDED_DOC_ATTRIBUTES;
                 logger.info("SQL(insert): " + query);

                 try
                 {
                     try
                     {
                     stmt = db.prepareStatement(ATTR_QUERY_INSERT_EXTENDED_DOC_ATTRIBUTES);
                     stmt.setInt(1, doc.getDBID());
                     stmt.setString(2, currentAttach);
                     stmt.executeUpdate();
                     }
                     finally
                     {
                            if (stmt != null)
                                stmt.close();
                     }
                 }
                 catch (Exception ex)
                 {
                        ex.printStackTrace((System.out));
                 }
        }
    }
    /**
     * Returns earlier document id → description text for every document whose stored file name
     * equals this file's name. The creation date is shown as dd.MM.yyyy, or empty when null; on
     * any error the map collected so far is returned after printing the trace.
     */
    protected Map checkImportFile(File file) {
        Map checkrez = new HashMap();
        ResultSet rs = null;
        String query =
          "SELECT " +
          "ExtendedDocAttributes.DocId, " +
          "ExtendedDocAttributes.FileName, " +
          "Doc.State, " +
          "DocType.DisplayName, " +
          "State.Name, " +
          "Doc.CreateDate, " +
          "Folder.Name AS FolderName " +
          "FROM ExtendedDocAttributes, Doc, DocType, State, Folder " +
          "WHERE ExtendedDocAttributes.FileName=? AND " +
          "Doc.ID=ExtendedDocAttributes.DocID AND " +
          "DocType.ID=Doc.DocType AND " +
          "State.Id=Doc.State AND " +
          "Folder.Id=Doc.Folder";
        logger.info("SQL(select): " + query);

        try {
            PreparedStatement ps = null;
            try {
                ps = db.prepareStatement(query);
                ps.setString(1, file.getName());
                rs = ps.executeQuery();
                while (rs.next()) {
                    checkrez.put(rs.getString("DocID"),
                      rs.getString("DisplayName").trim() + ", Дата создания: " +
                      (rs.getDate("CreateDate") == null ? "" : new SimpleDateFormat("dd.MM.yyyy").format(rs.getDate("CreateDate"))) +
                      ", Статус: " + rs.getString("Name") + ", Папка: " +
                      rs.getString("FolderName"));
                }
            } finally {
                if (ps != null) {
                    ps.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace((System.out));
        }
        return checkrez;
    }
    protected boolean docSave(Doc doc, IProgressIndicator pi) {
		Org org = null;
		try {
            // The configured organisation is used only when it is named and a progress indicator
            // is present; otherwise the current local organisation is used.
            if (orgSystemName != null && orgSystemName.length() != 0 &&
                    pi != null){
				org = LocalOrg.getLocalOrgBySystemName(orgSystemName);
			} else {
				org = LocalOrg.getCurrentOrg();
            }
			logger.fine("org:" + org);

			// The organisation is cast to `LocalOrg` to get its default folder, which becomes the
			// document's folder.
			Folder folder = ((LocalOrg) org).getDefaultFolder();

			doc.setOrg(org);
			doc.setFolder(folder);
			doc.save();
			DocumentFactory docFactory = DocumentFactory.getInstance();
			// The document is registered in the factory cache only after its first save.
			docFactory.registerDocumentInCache(doc);
			doc.setImported(true);
			// Existing destinations are kept; defaults are set only when there are none.
			if (doc.getDestinations().size() == 0) {
				doc.setDefaultDestinations();
			}
        } catch (Exception ex) {
			importMessage(
					ex.toString(),
					"Ошибка при сохранении документа:",
					JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    protected void importMessage(
			String message,
			String title,
			int type) {
        // Without a parent component the message is not shown at all.
        if (ip.getParentComponent() != null) {
			JOptionPane.showMessageDialog(
					ip.getParentComponent(),
					message,
					title,
					type);
        }
    }
}
