/*
 * Imports DSV application files from a configured folder, turning each matching file into a new
 * saved document with the file attached, then gives each group of those documents a shared package
 * number. init reads the folder, period field and organisation name from an XML element and loads
 * the type map, and must run before importDoc. importDoc parses every file with one parser, skips
 * other record types, saves each document, writes its extended attributes in a transaction and
 * collects it into a group. addNumberPack numbers those groups once the loop ends.
 */
package com.priretec.courier.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.DBMS;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;

import ru.priretec.pens.PensUtil;
import ru.priretec.pens.PfrDocType;
import ru.priretec.pens.parser.IPensFileParser;

/**
 * Формирование входящего пакета ДСВ.
 *
 */
public class ImportPensDSVXML extends ImportPensXML {

    /**
     * Only files whose parsed record type equals this text, ignoring case, are imported; it is
     * also the first key looked up in docTypes.
     */
    private static final String ZAYAVLINIE_DSV = "ЗАЯВЛЕНИЕ_О_ДОБРОВОЛЬНОМ_ВСТУПЛЕНИИ_В_ПРАВООТНОШЕНИЯ_В_ЦЕЛЯХ_УПЛАТЫ_ДСВ";
    /**
     * Comment text passed to PensUtil.setPFRAttachParams for every attached file.
     */
    private static final String ATTR_COMMENT_FOR_FILENAME = "Данные для Пенсионного фонда";

    @Override
    public void init(Element element) throws Exception {
        importPath = element.getAttribute("importPath");
        periodField = element.getAttribute("periodField");
        // An absent or empty periodField attribute falls back to PERIOD.
        if (periodField == null || periodField.length() == 0) {
            periodField = "PERIOD";
        }
        orgSystemName = element.getAttribute("orgSystemName");
        docTypes = setDocTypes();
    }

    /**
     * Returns the count of documents imported, or 0 when importPath is not a directory, when a
     * type entry lacks an attachment type, or when a save fails; the last two return before
     * addNumberPack, so documents saved earlier in that run get no package number.
     */
    @Override
    public int importDoc(IProgressIndicator pi) throws Exception {
        DBMS db = DBMS.getSystemDBMS();
        ip = pi;
        int retValue = 0;
        File dir = new File(importPath);
        if (!dir.isDirectory()) {
            return 0;
        }
        File[] listFiles = dir.listFiles();
        int countFiles = listFiles.length;
        ip.setProcessedInfo("Импорт данных");
        ip.setSize(countFiles);
        IPensFileParser pfp = getParser();
        Map<String, List<Doc>> docsMap = new HashMap<>();
        // The same parser serves every file; setFile and parse must come before any of its
        // getters.
        for (int i = 0; i < countFiles; i++) {
            List<String> attachList = new ArrayList<>();
            File file = listFiles[i];
            if (file.isDirectory()) {
                continue;
            }
            pfp.setFile(file);
            try {
                pfp.parse();
            } catch (IndexOutOfBoundsException ex) {
                throw new Exception("В файле " + file.getName() + " нарушена структура записей !");
            }
            // Пропускаем всё, кроме заявлений ДСВ
            if (!pfp.getTypeSved().equalsIgnoreCase(ZAYAVLINIE_DSV)) {
                ip.setProgress(i);
                continue;
            }
            String message = checkImportedDocSystemName(pfp.getRegNumber(), file.getName(), pfp.getFileNameTag());
            if (message != null) {
                JOptionPane.showMessageDialog(ip.getParentComponent(), message,
                        "Ошибка!",
                        JOptionPane.ERROR_MESSAGE);
                // Setting i to countFiles ends the loop after this continue, so the first failed
                // system-name check stops reading files while documents already collected are
                // still numbered.
                i = countFiles;
                continue;
            }
            // A type entry is an array: index 0 the document type system name, 1 the attachment
            // type, 2 an optional grouping key; with no entry the one under the empty key is used,
            // and with neither the file is skipped without advancing progress.
            Object docTypeObj[] = docTypes.get(pfp.getTypeSved());
            if (docTypeObj == null || docTypeObj.length == 0) {
                docTypeObj = docTypes.get("");
            }
            if (docTypeObj == null || docTypeObj.length == 0) {
                continue;
            }
            attachType = (String) docTypeObj[1];
            String docTypeStr = (String) docTypeObj[0];
            DocType docType = PfrDocType.fromSystemName(docTypeStr);
            Doc doc = new Doc(docType);
            // The New fill group, when defined for this type, fills the document content before
            // the attachment is added.
            if (FillGroupManager.getInstance().isFillGroupExist(docType, "New")) {
                FillGroupManager.getInstance().getFillGroup(docType, "New")
                        .processDoc(doc.getContent());
            }
            if (attachType == null) {
                JOptionPane.showMessageDialog(ip.getParentComponent(), "Файл " + file.getName() + " имеет некорректный формат !", "Комита Отчет JE. Внимание", JOptionPane.WARNING_MESSAGE);
                return 0;
            }
            DocAttach docAttach = PensUtil.createDocAttach(attachType);
            docAttach.setRemoveSource(false);
            docAttach.setDataFile(file);
            // Устанавливаем атрибуты файла
            PensUtil.setPFRAttachParams(docAttach, file.getName(), ATTR_COMMENT_FOR_FILENAME, null, (String) null);
            attachList.add(file.getName());
            // получаем прикрепленные приложения из документа
            List<DocAttach> list = doc.getContent().getAttachList();
            // A fresh document may have no attach list, so one is created and set back on the
            // content.
            if (list == null) {
                list = new ArrayList<>();
            }
            // добавляем вновь прикрепленные приложение
            list.add(docAttach);
            doc.getContent().setAttachList(list); // Присоединяем вновь созданотор приложение к документу
            if (docSave(doc, ip) == false) {
                return 0;
            }
            // Documents are grouped by index 2 when present, otherwise by the type name; for
            // example two files whose entries share index 2 land in one list and later share one
            // package number.
            if (docTypeObj[2] == null) {
                List<Doc> docList = docsMap.get((String) docTypeObj[0]);
                if (docList == null) {
                    docList = new ArrayList<>();
                }
                docList.add(doc);

                docsMap.put((String) docTypeObj[0], docList);
            } else {
                List<Doc> docList = docsMap.get((String) docTypeObj[2]);
                if (docList == null) {
                    docList = new ArrayList<>();
                }
                docList.add(doc);

                docsMap.put((String) docTypeObj[2], docList);
            }
            // attachList holds only this file's name; the transaction is closed even if
            // setExtendedDocAttributes throws.
            db.openTransaction();
            try {
                setExtendedDocAttributes(db, doc, attachList);
                db.commitTransaction();
            } finally {
                db.closeTransaction();
            }
            ip.setProgress(i);
            retValue++;
            ip.checkCancelled();
            // Answering yes breaks out of the loop, and addNumberPack still runs on what was
            // imported so far.
            if (ip.isCancelled()) {
                if (JOptionPane.showConfirmDialog(ip.getParentComponent(), "Остановить импорт ?", "Внимание",
                        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
                    break;
                }
            }
        }
        addNumberPack(docsMap);
        return retValue;
    }

    /**
     * Draws one number per group and writes it into NUMBERPACHAGE of each document in the group
     * that has that field, saving each document again. Each list is created together with its
     * first add, so get(0) always finds a document.
     */
    @Override
    protected void addNumberPack(Map<String, List<Doc>> docsMap) throws Exception {
        for (Map.Entry<String, List<Doc>> entry : docsMap.entrySet()) {
            List<Doc> docs = entry.getValue();

            Doc firstDoc = docs.get(0);

            // The number comes from the current calendar year and the first document's
            // organisation and type; three documents in one group all get this single value, while
            // another group draws its own.
            int number = PensUtil.getNextNumberWithYear(Calendar.getInstance().get(Calendar.YEAR),
                    firstDoc.getOrgOwned(), firstDoc.getType(), true);

            for (Doc doc : docs) {

                if (doc.getContent().getFields().have("NUMBERPACHAGE")) {
                    doc.getField("NUMBERPACHAGE").setValue(Integer.toString(number));
                    DocumentFactory.getInstance().saveDocument(doc);
                }
            }
        }
    }
}
