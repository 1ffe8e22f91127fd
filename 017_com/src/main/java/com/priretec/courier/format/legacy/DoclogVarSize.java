/*
 * Converts between a text log of document state changes and a document with attaches. readDoc
 * splits the input into a message part, which ends at a line holding ARROW_CHAR, and then
 * "#EmbededInfo <type>" … "#EmbededEnd" sections; it stores each part as an attach and turns
 * DocStates and DocChanges lines into change facts saved in a results XML attach. writeDoc goes
 * the other way: with one attach it builds that layout from stored change facts, looking documents
 * up in the database through a static cache, and with more attaches it replays the saved parts.
 * State lines must come before change lines, because changes are attached only to documents
 * already seen in the states section.
 */
package com.priretec.courier.format.legacy;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.FieldDefaults;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.doc.results.AbstractChangeFact;
import com.priretec.courier.doc.results.DocChangesList;
import com.priretec.courier.doc.results.DocLogUtils;
import com.priretec.courier.doc.results.ExternalDocAttribute;
import com.priretec.courier.doc.results.PersistedDocChangeFact;
import com.priretec.courier.format.model.DocumentSource;
import com.priretec.util.DBMS;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.Msg;
import com.priretec.util.StreamPump;
import com.priretec.util.StringTools;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DoclogVarSize extends EmbededVarSizeFormat {

    /**
     * Holds the document parameters found by getDocParameters, keyed by "docID-orgDBID". It is
     * static, so every instance shares it, and processSingleAttach clears it at its start.
     */
    private static final Map<String, Map> resultByID = new HashMap<>();

    private static final String DOC_TYPE_KEY = "DocType";
    private static final String DOC_CREATE_DATE_KEY = "DocCreateDate";
    private static final String DOC_FOUND_KEY = "DocFound";
    private static final String DOCNUMBER_FIELD = "ND";
    private static final String DOCDATE_FIELD = "DD";
    private static final String DOCSUM_FIELD = "SM";

    private static final String STATES_SECTION = "DocStates";
    private static final String CHANGES_SECTION = "DocChanges";
    private static final String EMBEDED_START_STATES_SECTION = "#EmbededInfo " + STATES_SECTION;
    private static final String EMBEDED_START_CHANGES_SECTION = "#EmbededInfo " + CHANGES_SECTION;

    private static final char ZERO_CHARACTER = '0';
    /**
     * Character 26, the same value as STRING_DELIMITER. readDoc ends the message part at the first
     * line containing it, and writeDoc writes it as a line of its own.
     */
    private static final char ARROW_CHAR = 26;
    /**
     * formatStateLine writes this value in place of AbstractChangeFact.DEFAULT_EXTSTATE.
     */
    private static final int DEFAULT_EXTENDED_STATE_VALUE = 9999;
    private static final String STRING_DELIMITER = "\u001A";

    /**
     * Выделяет дату и время из имени файла
     */
    private String timeFromName(String name) {
        // The first four characters are a base-36 packed date and the next four a packed time. The
        // name therefore needs at least eight characters or substring throws, and a character
        // outside base 36 throws NumberFormatException.
        int date = Integer.parseInt(name.substring(0, 4), 36);
        int time = Integer.parseInt(name.substring(4, 8), 36);

        // Строим строку
        String hh = Integer.toString(time >> 11);
        // The hour sits from bit 11 up, the minute in bits 5–10, and half the seconds in bits 0–4,
        // hence the doubling. For example, "0jpm" parses to 25546, which gives hour 12, minute 30
        // and seconds 10 × 2 = 20.
        String mn = Integer.toString(time % 2048 >> 5);
        String ss = Integer.toString(time % 32 << 1);
        // The day sits in bits 0–4, the month in bits 5–8, and the year offset from 1980 from bit
        // 9 up.
        String dd = Integer.toString(date % 32);
        String ms = Integer.toString(date % 512 >> 5);
        String yy = Integer.toString((date >> 9) + 1980);
        // Each part is left-padded with '0' to a fixed width, then placed into the day.month.year
        // hour:minute:second shape of timeFromNamePattern.
        Object args[] = {
                StringTools.padLeft(dd, 2, ZERO_CHARACTER),
                StringTools.padLeft(ms, 2, ZERO_CHARACTER),
                StringTools.padLeft(yy, 4, ZERO_CHARACTER),
                StringTools.padLeft(hh, 2, ZERO_CHARACTER),
                StringTools.padLeft(mn, 2, ZERO_CHARACTER),
                StringTools.padLeft(ss, 2, ZERO_CHARACTER)
        };
        return timeFromNamePattern.format(args);
    }

    /**
     * Шаблоны для разбора формата входного файла.
     */
    private MessageFormat wrongFileFormatPattern = new MessageFormat("Неверный формат файла: \"{0}\"");
    /**
     * Matches an embedded section header. On parse, {0} receives the section type; on format, it
     * receives the attach's FileName.
     */
    private MessageFormat startPattern = new MessageFormat("#EmbededInfo {0}");
    private MessageFormat timeFromNamePattern = new MessageFormat("{0}.{1}.{2} {3}:{4}:{5}");
    /**
     * A state line holds the document ID, the date as yyyyMMdd, the legacy state code and the
     * extended state, separated by spaces. The same pattern object both parses the lines in
     * readDoc and formats them in writeDoc.
     */
    private MessageFormat statePattern = new MessageFormat("{0,number,0} {1,date,yyyyMMdd} {2,number,0} {3,number,0}");
    /**
     * A change line holds the document ID, a yyyyMMdd date, an attribute name and a value. When
     * parsing, the name ends at the next space, and {3} takes the rest of the line, so a value may
     * contain spaces.
     */
    private MessageFormat docChangePattern = new MessageFormat("{0,number,0} {1,date,yyyyMMdd} {2} {3}");

    /**
     * The message part must end with a line containing ARROW_CHAR; otherwise attachFiles stays
     * empty and the get(0) call below throws.
     */
    public void readDoc(DocumentSource source, Doc doc) throws Exception {
        DBMS db = DBMS.getSystemDBMS();
        // Every line before the first ARROW_CHAR line is copied into the message file.
        boolean msgSection = true;
        boolean embededSection = false;
        PushbackInputStream is = source.getStream();
        File attFile = File.createTempFile("att", ".txt");
        BufferedOutputStream attOut = new BufferedOutputStream(new FileOutputStream(attFile));
        List attachFiles = new ArrayList();
        List attachFileNames = new ArrayList();
        String embededType = null;
        // Maps an Integer document ID to the DocChangesList built from the states section.
        Map results = new HashMap();
        try {
            String s;
            while ((s = readLine(is)) != null) {
                if (msgSection) {
                    int index = s.indexOf(ARROW_CHAR);
                    // The line containing ARROW_CHAR closes the message file and is not itself
                    // copied into it.
                    if (index >= 0) {
                        attOut.close();
                        attOut = null;
                        attachFiles.add(attFile);
                        attachFileNames.add(source.getOriginalFileName());
                        msgSection = false;
                    } else {
                        writeLine(attOut, s);
                    }
                } else if (embededSection) {
                    // Only an exact "#EmbededEnd" line closes a section. The section file is then
                    // recorded under its type name, which processOriginalData later writes back as
                    // the section header.
                    if ("#EmbededEnd".equals(s)) {
                        attOut.close();
                        attOut = null;
                        attachFiles.add(attFile);
                        attachFileNames.add(embededType);
                        embededSection = false;
                    } else {
                        writeLine(attOut, s);
                        // Each line is written to the section file before it is parsed, so the
                        // attach keeps lines that handleStates skips.
                        if (STATES_SECTION.equals(embededType)) {
                            handleStates(db, s, results);
                        }
                        if (CHANGES_SECTION.equals(embededType)) {
                            handleChanges(s, results);
                        }
                    }
                } else if (s.startsWith("#EmbededInfo")) {
                    Object elem[];
                    try {
                        // A header that does not match startPattern stops reading with the
                        // wrong-format message.
                        elem = startPattern.parse(s);
                    } catch (ParseException ex) {
                        throw new Exception(wrongFileFormatPattern.format(new Object[]{s}));
                    }
                    embededType = (String) elem[0];

                    // Each section gets its own temporary file. If input ends before
                    // "#EmbededEnd", the finally block closes attOut, but that section is never
                    // attached.
                    attFile = File.createTempFile("att", ".txt");
                    attOut = new BufferedOutputStream(new FileOutputStream(attFile));
                    embededSection = true;
                } else {
                    // Any other line outside a section stops the loop at that point.
                    break;
                }
            }
        } finally {
            if (attOut != null) {
                attOut.close();
            }
        }

        // The bytes of baos are pushed back and then the carriage-return bytes. Because unread is
        // last-in-first-out, a later reader gets baos's content first and the line end after it.
        if (baos.size() != 0) {
            is.unread(getCarriageReturnBytes());
            is.unread(baos.toByteArray());
        }

        // Facts for all documents are merged into one list and stored as XML in the "Results"
        // attach, which is added before the text attaches.
        File xmlFile = File.createTempFile("res", ".xml");
        DocChangesList docChangesList = new DocChangesList();
        Iterator it = results.values().iterator();
        while (it.hasNext()) {
            DocChangesList changesList = (DocChangesList) it.next();
            docChangesList.addAll(changesList);
        }
        DocLogUtils.getInstance().saveDocChangeFactsToFile(docChangesList, xmlFile);
        addDocAttachToDoc(doc, "Results", xmlFile, "results.xml");

        // The message text is attached as BinaryFileЖурнал under the original name, and each
        // section as BinaryFileЖурнал0 under its type. processOriginalData reads index 1 as the
        // message and indices from 2 as sections.
        addDocAttachToDoc(doc, "BinaryFileЖурнал", (File) attachFiles.get(0),
                (String) attachFileNames.get(0));
        for (int i = 1; i < attachFiles.size(); i++) {
            addDocAttachToDoc(doc, "BinaryFileЖурнал0",
                    (File) attachFiles.get(i), (String) attachFileNames.get(i));
        }

        // This runs after all attaches are added and fills the number and date fields.
        setDocFields(doc.getContent(), source.getOriginalFileName());
    }

    /**
     * Adds one attribute change to a fact already stored for the document ID. If the states
     * section produced no fact for that ID, the line is dropped without an error.
     */
    private void handleChanges(String s, Map results) throws Exception {
        try {
            Object[] objects = docChangePattern.parse(s);
            int docId = ((Number) objects[0]).intValue();
            String fieldName = (String) objects[2];
            String fieldValue = (String) objects[3];

            Integer key = new Integer(docId);
            DocChangesList docChangesList = (DocChangesList) results.get(key);
            if (docChangesList != null) {
                Iterator iterator = docChangesList.getDocChangesList().iterator();
                // Only the first fact in the list receives the attribute, even when the document
                // has several state facts.
                AbstractChangeFact docChangeFact = (AbstractChangeFact) iterator.next();
                ExternalDocAttribute extDocAttribute = new ExternalDocAttribute();
                extDocAttribute.setName(fieldName);
                extDocAttribute.setValue(fieldValue);
                docChangeFact.addExternalDocAttribute(extDocAttribute);
            }
        } catch (ParseException e) {
            // A line that does not match docChangePattern stops reading with the wrong-format
            // message and keeps the parse error as the cause.
            throw new Exception(wrongFileFormatPattern.format(new Object[]{s}), e);
        }

    }

    /**
     * Appends the parsed fact to its document's list, creating the list the first time the ID
     * appears. EDBObjectNotFound is logged as a warning and skips only this line, so the rest of
     * the read continues.
     */
    private void handleStates(DBMS db, String s, Map results) throws Exception {
        try {
            AbstractChangeFact docChangeFact = parseStateLine(db, s);
            Integer key = new Integer(docChangeFact.getDocID());
            DocChangesList docChangesList = (DocChangesList) results.get(key);
            if (docChangesList == null) {
                docChangesList = new DocChangesList();
                results.put(key, docChangesList);
            }
            docChangesList.addDocChange(docChangeFact);
        } catch (EDBObjectNotFound ex) {
            Msg.message(Msg.WARNING, ex.toString());
            Msg.logStackTrace(ex);
        }
    }

    /**
     * Turns a state line such as "42 <yyyyMMdd> 3 9999" into a fact for document 42. Legacy code 3
     * is mapped to a DocState, whose DBID is stored, and the comment for extended state 9999 is
     * looked up in the database.
     */
    private AbstractChangeFact parseStateLine(DBMS db, String line) throws Exception {
        Object[] elem;
        try {
            elem = statePattern.parse(line);
        } catch (ParseException ex) {
            throw new Exception(wrongFileFormatPattern.format(new Object[]{line}), ex);
        }

        int docId = ((Number) elem[0]).intValue();
        DocState state = DocState.getDocStateByLegacyCode(((Number) elem[2]).intValue());
        int extState = ((Number) elem[3]).intValue();
        String comment = DocLogUtils.getInstance().getExtStateComment(db, extState);

        PersistedDocChangeFact docChangeFact = new PersistedDocChangeFact();
        docChangeFact.setDocId(docId);
        docChangeFact.setState(state.getDBID());
        docChangeFact.setExtState(extState);
        docChangeFact.setChangeComment(comment);
        // The date comes from a yyyyMMdd field, so it carries no time of day.
        docChangeFact.setChangeDate((Date) elem[1]);
        return docChangeFact;
    }

    /**
     * Attaches a data file under the given attach type and stores fileName in its FileName
     * parameter, which processOriginalData reads back as the section header.
     */
    private void addDocAttachToDoc(Doc doc, String typeSystemName, File dataFile, String fileName) throws Exception {
        DocAttach docAttach = DocAttach.createDocAttach(typeSystemName);
        docAttach.setParamFromText("FileName", fileName);
        docAttach.setDataFile(dataFile);
        docAttach.setRemoveSource(true);

        doc.getContent().addAttach(docAttach);
    }

    /**
     * Устанавливаем номер документа из счётчика и дату из имени файла.
     */
    private void setDocFields(DocContent content, String fileName) throws Exception {
        String fieldName = DOCNUMBER_FIELD;
        FieldDefaults def = new FieldDefaults(content.getType(), content.getOwnedDoc().getOrgOwned());
        // ND takes the counter value from a FieldDefaults built for the document type and its
        // owning organisation.
        content.getField(fieldName).setValue(def.getCounterValue(fieldName));

        fieldName = DOCDATE_FIELD;
        // The last four characters of the name, such as ".txt", are dropped and timeFromName reads
        // the first eight of the rest, so the name needs at least twelve characters.
        String date = timeFromName(fileName.substring(0, fileName.length() - 4));
        content.getField(fieldName).setValue(date);
    }

    /**
     * The database creation date, when known, takes the place of the fact's change date. For
     * example, document 42 with legacy code 3 and a default extended state gives "42 <yyyyMMdd> 3
     * 9999".
     */
    private String formatStateLine(AbstractChangeFact docChangeFact, Date createDate, int legacyState) throws Exception {
        int extState = docChangeFact.getExtState();
        if (extState == AbstractChangeFact.DEFAULT_EXTSTATE) {
            extState = DEFAULT_EXTENDED_STATE_VALUE;
        }
        Object elem[] = {
                new Integer(docChangeFact.getDocID()),
                createDate != null ? createDate : docChangeFact.getChangeDate(),
                new Integer(legacyState),
                new Integer(extState)
        };
        return statePattern.format(elem);
    }

    /**
     * Produces one change line per external attribute, joined by '\n' with no trailing break. A
     * fact with no attributes yields an empty string, which prepareParts skips.
     */
    private String formatDocChangeLine(AbstractChangeFact docChangeFact, Date createDate) throws Exception {
        Date date = createDate != null ? createDate : docChangeFact.getChangeDate();
        StringBuffer result = new StringBuffer(30);
        Iterator it = docChangeFact.getExternalDocAttributes().iterator();
        while (it.hasNext()) {
            ExternalDocAttribute externalDocAttribute = (ExternalDocAttribute) it.next();
            Object elem[] = {
                    new Integer(docChangeFact.getDocID()),
                    date,
                    externalDocAttribute.getName(),
                    externalDocAttribute.getValue()
            };
            result.append(docChangePattern.format(elem));
            if (it.hasNext()) {
                result.append('\n');
            }
        }
        return result.toString();
    }

    /**
     * The type is required, because toString is called on it directly. Number, date and sum are
     * added only when present and non-empty; for example, type X with ND 15 and SM 100 gives "X
     * N15 на сумму 100".
     */
    private String getDocName(Map docParams) {
        StringBuffer sb = new StringBuffer(docParams.get(DOC_TYPE_KEY).toString());
        Object nd = docParams.get(DOCNUMBER_FIELD);
        if (nd != null) {
            String s = nd.toString();
            if (s.length() != 0) {
                sb.append(" N").append(s);
            }
        }
        Object date = docParams.get(DOCDATE_FIELD);
        if (date != null) {
            String s = date.toString();
            if (s.length() != 0) {
                sb.append(" от ").append(s);
            }
        }
        Object sm = docParams.get(DOCSUM_FIELD);
        if (sm != null) {
            String s = sm.toString();
            if (s.length() != 0) {
                sb.append(" на сумму ").append(s);
            }
        }
        return sb.toString();
    }

    /**
     * The attach count decides the path: none is an error, one is treated as stored change facts
     * to render as a log, and more are treated as saved parts to replay.
     */
    public void writeDoc(OutputStream os, Doc doc) throws Exception {
        DocAttachContent attaches = doc.getContent().getAttaches();
        if (attaches.size() == 0) {
            throw new Exception("Для данного формата необходимо наличие вложений");
        }
        if (attaches.size() == 1) {
            processSingleAttach(attaches, doc, os);
        } else {
            processOriginalData(attaches, doc, os);
        }
    }

    /**
     * Attach 0, the results XML, is skipped. Attach 1 is written raw, followed by the delimiter
     * line, and each later attach is wrapped in a header built from its FileName and an
     * "#EmbededEnd" line.
     */
    private void processOriginalData(DocAttachContent attaches, Doc doc, OutputStream os) throws Exception {
        DocAttach attach = attaches.getAttach(1);
        InputStream is = attach.getDataStream(doc.getDBID());
        if (is == null) {
            throw new Exception("Ошибка чтения содержимого вложения");
        }
        try {
            StreamPump.pumpStreams(is, os);
        } finally {
            is.close();
        }
        writeLine(os, STRING_DELIMITER);
        for (int i = 2; i < attaches.size(); i++) {
            attach = attaches.getAttach(i);
            is = attach.getDataStream(doc.getDBID());
            if (is == null) {
                throw new Exception("Ошибка чтения содержимого вложения");
            }
            String fileName = attach.getTextFromParam("FileName");
            writeLine(os, startPattern.format(new Object[]{fileName}));
            try {
                StreamPump.pumpStreams(is, os);
            } finally {
                is.close();
            }
            writeLine(os, "#EmbededEnd");
        }
    }

    /**
     * Writes the text lines, the delimiter line, the DocStates section and then the DocChanges
     * section. readDoc's handleChanges needs states to come before changes.
     */
    private void processSingleAttach(DocAttachContent attaches, Doc docLog, OutputStream os) throws Exception {
        // Clearing the shared cache means each call queries document data again.
        resultByID.clear();
        DocAttach attach = attaches.getAttach(0);
        String orgSystemName = attach.getTextFromParam("OrgSystemName");
        // The stream is opened only to check that data is present and is closed at once; the facts
        // themselves come from unmarshallDocChangeFacts.
        InputStream is = attach.getDataStream(docLog.getDBID());
        if (is == null) {
            throw new Exception("Ошибка чтения содержимого вложения");
        }
        is.close();
        Org correspondent = Org.getOrgBySystemName(orgSystemName);


        DocChangesList docChangesList = DocLogUtils.getInstance().unmarshallDocChangeFacts(attach, docLog.getDBID());
        List textPart = new ArrayList();
        List statePart = new ArrayList();
        List changesPart = new ArrayList();
        // Facts are grouped by document ID so that each document's lines come out together.
        Map factsMap = docChangesList.getFactsGroupedByDoc();
        Iterator factsMapIterator = factsMap.entrySet().iterator();
        while (factsMapIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) factsMapIterator.next();
            Integer docID = (Integer) entry.getKey();
            List changeFactList = (List) entry.getValue();
            prepareParts(docID, changeFactList, correspondent, statePart, textPart, changesPart);
        }

        writePart(textPart, os);

        writeLine(os, STRING_DELIMITER);

        writeLine(os, EMBEDED_START_STATES_SECTION);
        writePart(statePart, os);
        writeLine(os, "#EmbededEnd");

        writeLine(os, EMBEDED_START_CHANGES_SECTION);
        writePart(changesPart, os);
        writeLine(os, "#EmbededEnd");
    }

    /**
     * For each fact, a positive legacy code adds a state line, and a non-negative one adds a
     * caption and description, or an alert when the document is not found. A negative code adds
     * neither, and change lines are added in every case.
     */
    private void prepareParts(int docID, List docChangesList, Org correspondent,
                              List statePart, List textPart, List changesPart) throws Exception {
        Iterator it = docChangesList.iterator();
        while (it.hasNext()) {
            AbstractChangeFact docChangeFact = (AbstractChangeFact) it.next();
            DocState docState = DocState.getDocStateByID(docChangeFact.getState());
            // This is called once per fact, but repeat calls for a found document are answered
            // from resultByID.
            Map docParams = getDocParameters(docID, correspondent);
            Date createDate = (Date) docParams.get(DOC_CREATE_DATE_KEY);

            if (docState.getLegacyCode() > 0) {
                statePart.add(formatStateLine(docChangeFact, createDate, docState.getLegacyCode()));
            }
            if (docState.getLegacyCode() >= 0) {
                StringBuffer sb = new StringBuffer(30);
                // DOC_FOUND_KEY is present only when the query returned a row.
                if (docParams.get(DOC_FOUND_KEY) != null) {
                    textPart.add(getDocName(docParams));
                    sb.append(docState.getDescription());
                    String comment = docChangeFact.getChangeComment();
                    // The reason is appended only for a non-empty comment, giving "<description>
                    // т.к. <comment>".
                    if (comment != null && comment.length() != 0) {
                        sb.append(" т.к. ").append(comment);
                    }
                    textPart.add(sb.toString());
                } else {
                    sb.append("Не найден документ: id=");
                    sb.append(docChangeFact.getDocID()).append(" org=").append(correspondent);
                    Msg.message(Msg.ALERT, sb.toString());
                }
            }

            String docChangeString = formatDocChangeLine(docChangeFact, createDate);
            if (docChangeString.length() != 0) {
                changesPart.add(docChangeString);
            }
        }
    }

    /**
     * The cache key for document 42 and organisation DBID 7 is "42-7". An entry without
     * DOC_FOUND_KEY is queried again, so only found documents are reused from the cache.
     */
    private Map getDocParameters(int docID, Org correspondent) throws SQLException {
        String key = new StringBuffer().append(docID).append("-").append(correspondent.getDBID()).toString();
        Map result = resultByID.get(key);
        if (result == null || result.get(DOC_FOUND_KEY) == null) {
            result = new HashMap();
            DBMS db = DBMS.getSystemDBMS();
            // The system connection is locked around the statement and released in finally, even
            // when the query throws.
            db.lockConnection();
            try{
                PreparedStatement stmt = db.getStatement("DoclogVarSize.getDocAttributes");
                stmt.setString(1, DOCNUMBER_FIELD);
                stmt.setString(2, DOCDATE_FIELD);
                stmt.setString(3, DOCSUM_FIELD);
                stmt.setInt(4, docID);
                stmt.setInt(5, correspondent.getDBID());
                try {
                    ResultSet rs = stmt.executeQuery();
                    try {
                        // Only the first row is used, and null columns leave their keys out so
                        // that getDocName skips them.
                        if (rs.next()) {
                            result.put(DOC_FOUND_KEY, DOC_FOUND_KEY);
                            Timestamp date = rs.getTimestamp(1);
                            if (date != null) {
                                result.put(DOC_CREATE_DATE_KEY, date);
                            }
                            String value = rs.getString(2);
                            if (value != null) {
                                result.put(DOC_TYPE_KEY, value);
                            }
                            value = rs.getString(3);
                            if (value != null) {
                                result.put(DOCNUMBER_FIELD, value);
                            }
                            value = rs.getString(4);
                            if (value != null) {
                                result.put(DOCDATE_FIELD, value);
                            }
                            value = rs.getString(5);
                            if (value != null) {
                                result.put(DOCSUM_FIELD, value);
                            }
                        }
                    }
                    finally {
                        rs.close();
                    }
                }
                finally {
                    stmt.close();
                }
            } finally {
                db.releaseConnection();
            }
            // Not-found results are stored too, but the check above ignores them, so they are
            // replaced on the next call.
            resultByID.put(key, result);
        }
        return result;
    }

    /**
     * Passes each entry to writeLine. An entry made of several change lines keeps its inner '\n'
     * separators.
     */
    private void writePart(List partContent, OutputStream os) throws Exception {
        Iterator it = partContent.iterator();
        while (it.hasNext()) {
            writeLine(os, (String) it.next());
        }
    }

}
