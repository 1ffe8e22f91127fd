/*
 * Static helpers for exchanging documents with the PFR. They cover a doc-type table read from an
 * XML resource, yearly counters kept in database tables, document state, link and folder
 * operations, certificate and key registration, and building export packages. Export starts in
 * exportPackage: it copies the first attachment and the attachments of selected linked documents
 * into a temporary folder named after the package number, writes each file's signatures beside it
 * through exportFileSign and exportSigns, then zips the folder and deletes it. The doc-type list
 * and map are static and are filled once by the static initializer. emptyLinkLog is also static
 * and is cleared and refilled by each export. Counter readers such as getNextPack call their
 * matching writer themselves when asked to advance the counter.
 */
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.contents.DocSignContent;
import com.priretec.courier.doc.contents.LinkContent;
import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentInfo;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocIdSelectCondition;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.grouping.DocSelectCriteria;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.courier.process.MoveDoc;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.util.ConfigFactory;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.LittleEndian;
import com.priretec.util.StringTools;
import com.priretec.util.db.IResultSetIterator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyStoreException;
import java.security.Security;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.priretec.core.Files;
import ru.priretec.core.Log;
import ru.priretec.core.xml.Dom;
import ru.priretec.core.xml.Sax;
import ru.priretec.pens.PensUtil;
import ru.priretec.pens.PfrDocType;
import ru.priretec.pens.parser.IPensFileParser;
import ru.priretec.pens.parser.PensFileParser;
import ru.priretec.pens.parser.PensFileParserXML;

/**
 * Holds only static state and methods; the public constructor just repeats the doc-type loading,
 * which returns at once when the list is already filled.
 */
@SuppressWarnings("unchecked")
public class ExportUtils {

    /* Типы документов связанные с сведениями и реестром сведений */
    public static final String DOC_TYPE_SVED_DSV = "ZUplDSV";
    /**
     * Compared case-insensitively against linked document types in getTypeSved.
     */
    public static final String DOC_TYPE_SVED_REESTR_DSV = "REESTRDSV";
    public static final String DOC_TYPE_PACHIS = "PACHIS";
    /* Типы сведений */
    public static final String SVED_ADV = "ADV";
    /**
     * getTypeSved returns one of SVED_ADV, SVED_DSV or SVED_REESTR_DSV, or an empty string when no
     * linked document matches.
     */
    public static final String SVED_DSV = "DSV";
    public static final String SVED_REESTR_DSV = "REESTRDSV";
    public static final String MAIN_DOC_TYPE_OPISSVED = "OPISSVED";

    /**
     * Property names in the per-doc-type path file; IMPORT_PATH_KEY and EXPORT_PATH_KEY index this
     * array, and getConfigProp and setConfigProp reject any other index.
     */
    private static final String[] PROP_PATH_KEYS = {"ImportPath", "ExportPath"};
    public static final int IMPORT_PATH_KEY = 0;
    public static final int EXPORT_PATH_KEY = 1;

    public static final String ATTR_SVED_PROTOCOL = "VEDUPLPROTOCOL";

    /**
     * Attach type given to the protocol file that createProtocol attaches.
     */
    protected static final String ATTR_PROTOCOL_ATTACH_TYPE = "PFRПротокол обработки в ПФР";
    /**
     * Name passed to Files.createTempFile for that protocol file.
     */
    public static final String ATTR_PROTOCOL_FILE_NAME = "protocol.xml";

    /**
     * Classpath resource read by readDocTypeFileConfig through the context class loader.
     */
    private static final String ATTR_DOCTYPE_FILENAME = "ru/priretec/courier/pens/docTypePfr.xml";

    /**
     * Every courierTypeDoc attribute met in the resource, main and sub types alike, in file order;
     * isExistTypeDoc and registerState test membership here, and setTypeDoc treats a non-empty
     * list as already loaded.
     */
    private static final List<String> listTypeDoc = new ArrayList<String>(1);
    /**
     * Keyed by pfrTypeDoc; each value is a five-slot array: courier type, attach type, the main
     * courier type for sub types or null for main types, file-name pattern or null, and a last
     * slot left null.
     */
    private static final Map<String, Object[]> docTypesPFR = new HashMap<String, Object[]>(1);

    /**
     * Field holding the package number that exportPackage pads to three digits.
     */
    public static final String ATTR_FIELD_NAME_PACK = "NUMBERPACHAGE";
    public static final String ATTR_FIELD_ORG = "ORG";

    /**
     * Counter per organisation and year used by getNextPack and nextPack; the read binds IdOrg
     * then Year, the writes bind the new value first, then IdOrg and Year.
     */
    private static final String SQL_GET_PFR_PACK_QUERY = "SELECT PackCounter FROM PFRPackCounter WHERE IdOrg = ? AND Year=?";
    private static final String SQL_SET_PFR_PACK_QUERY = "UPDATE PFRPackCounter SET PackCounter = ? WHERE IdOrg = ? AND Year=?";
    private static final String SQL_INSERT_PFR_PACK_QUERY = "INSERT INTO PFRPackCounter (PackCounter, IdOrg, Year) VALUES (?,?,?)";

    /**
     * Same counter scheme in a separate table for archives, used by getNextPackForArch and
     * nextPackForArch.
     */
    private static final String SQL_GET_PFR_PACK_FOR_ARCH_QUERY = "SELECT PackCounter FROM PFRPackArchCounter WHERE IdOrg = ? AND Year=?";
    private static final String SQL_SET_PFR_PACK_FOR_ARCH_QUERY = "UPDATE PFRPackArchCounter SET PackCounter = ? WHERE IdOrg = ? AND Year=?";
    private static final String SQL_INSERT_PFR_PACK_FOR_ARCH_QUERY = "INSERT INTO PFRPackArchCounter (PackCounter, IdOrg, Year) VALUES (?,?,?)";


    /**
     * Counter per doc type, organisation and year used by getNextNumberWithYear and
     * nextNumberWithYear; insert and update both bind Pack first, then DocType, OrgId and YYYY.
     */
    private static final String SQL_GET_PFR_PACK_WITH_YEAR_QUERY = "SELECT Pack FROM PFRPackWithYear WHERE DocType=? AND OrgId=? AND YYYY=?";
    private static final String SQL_INSERT_PFR_PACK_WITH_YEAR_QUERY = "INSERT INTO PFRPackWithYear (Pack, DocType, OrgId, YYYY) VALUES (?,?,?,?)";
    private static final String SQL_UPDATE_PFR_PACK_WITH_YEAR_QUERY = "UPDATE PFRPackWithYear SET Pack=? WHERE DocType=? AND OrgId=? AND YYYY=?";

    /**
     * Finds documents that own an attachment with a parameter of the given name and value;
     * getDocIdByPFRId binds ID_FILE as the name.
     */
    private static final String SQL_GET_DOC_ID_BY_PFR_ID =
            "SELECT Doc FROM DocAttach WHERE ID IN (SELECT Attach FROM AttachParams WHERE Name=? AND ValueData=?)";

    static {
        // Registers the provider that exportSigns refers to as "BC"; the CMS calls there look it
        // up by that name.
        Security.addProvider(new BouncyCastleProvider());
        // Loading here means the type table is ready before any static method runs.
        setTypeDoc();
    }


    public ExportUtils() {
        setTypeDoc();
    }

    private static void setTypeDoc() {

        // The list is the guard: once any type was read, later calls return at once.
        if (listTypeDoc.size() > 0) return;
        try {
            // Any failure, such as an unreadable resource, is swallowed and leaves both
            // collections as far as they were filled, so isExistTypeDoc may then answer false for
            // every type.
            readDocTypeFileConfig("docType", docTypesPFR, listTypeDoc);
        } catch (Exception ex) {
        }
    }

    private static void readDocTypeFileConfig(String rootElement, Map<String, Object[]> docTypesPFR, List<String> listTypeDoc) throws Exception {


        // Falls back to the system loader when the thread has no context loader.
        ClassLoader resourceLoader = Thread.currentThread().getContextClassLoader();
        if (resourceLoader == null) {
            resourceLoader = ClassLoader.getSystemClassLoader();
        }
        // Second guard: a filled map means the resource was already read.
        if (!docTypesPFR.isEmpty()) return;
        final InputStream is = resourceLoader.getResourceAsStream(ATTR_DOCTYPE_FILENAME);
        // The finally block closes the stream whether parsing succeeds or throws.
        try {
        Document xdoc = Dom.read(is);

        Element xroot = xdoc.getDocumentElement();
        // getElementsByTagName returns docType elements at any depth below the root, in document
        // order.
        NodeList nodeList = xroot.getElementsByTagName(rootElement);

        if (nodeList.getLength() == 0) return;

        for (int i = 0; i < nodeList.getLength(); i++) {

            Element xTypeDoc = (Element) nodeList.item(i);
            String mainPfrTypeDoc = xTypeDoc.getAttribute("pfrTypeDoc");
            String mainCourierTypeDoc = xTypeDoc.getAttribute("courierTypeDoc");
            String mainCourierAttachTypeDoc = xTypeDoc.getAttribute("attachType");
            // Added before the pfrTypeDoc check, so main types without a PFR name still count for
            // isExistTypeDoc.
            listTypeDoc.add(mainCourierTypeDoc);
            // DOM getAttribute returns an empty string for an absent attribute, so the length test
            // is what skips such entries.
            if (mainPfrTypeDoc == null || mainPfrTypeDoc.length() <= 0) continue;
            //     pfrTypeDoc    courierTypeDoc    attachType    subDocType    fileNamePattern
            Object docTypesInfo[] = {mainCourierTypeDoc,// courierTypeDoc
                    mainCourierAttachTypeDoc,// attachType
                    null,            // subDocType
                    null,            // fileNamePattern
                    null
            };
            // A repeated pfrTypeDoc replaces the earlier entry.
            docTypesPFR.put(mainPfrTypeDoc, docTypesInfo);

            // Sub types get the main courier type in slot 2, which is how isExistSubTypeDoc tells
            // them from main types.
            NodeList xSubTypeDocNode = xTypeDoc.getElementsByTagName("subDocType");
            if (xSubTypeDocNode.getLength() > 0) {
                for (int ii = 0; ii < xSubTypeDocNode.getLength(); ii++) {
                    Element xSubTypeDoc = (Element) xSubTypeDocNode.item(ii);
                    String subPfrTypeDoc = xSubTypeDoc.getAttribute("pfrTypeDoc");
                    String subCourierTypeDoc = xSubTypeDoc.getAttribute("courierTypeDoc");
                    String subCourierAttachTypeDoc = xSubTypeDoc.getAttribute("attachType");
                    String subFileNamePattern = xSubTypeDoc.getAttribute("fileNamePattern");

                    docTypesInfo = new Object[]{
                            subCourierTypeDoc,  // courierTypeDoc
                            subCourierAttachTypeDoc,  // attachType
                            mainCourierTypeDoc,    // subDocType
                            subFileNamePattern,       // fileNamePattern
                            null
                    };
                    // Sub entries are stored even when their pfrTypeDoc is empty, under the key
                    // "", which isExistSubTypeDoc skips unless withNonPFRFile is set.
                    docTypesPFR.put(subPfrTypeDoc, docTypesInfo);
                    listTypeDoc.add(subCourierTypeDoc);
                }
            }
        }
        } finally {
            is.close();
        }
    }

    /**
     * Returns the static list itself, so any change a caller makes affects every later lookup.
     */
    public static List getListTypeDoc() {
        return listTypeDoc;
    }

    /**
     * Returns the static map itself, keyed by pfrTypeDoc as filled by readDocTypeFileConfig.
     */
    public static Map getAllMapTypeDoc() throws Exception {
        return docTypesPFR;
    }

    public static boolean isExistTypeDoc(String typeDoc) {
        return listTypeDoc.contains(typeDoc);
    }

    //Существует ли соответствующий основной тип документа для типа документа из файла ПФР.
    public static boolean isExistSubTypeDoc(Map<String, Object[]> docTypesPFR, String typeDoc,
                                            boolean withNonPFRFile) {

        // Scans for the first entry whose courier type equals typeDoc: true if that entry carries
        // a main type in slot 2, false if it is a main type itself, and false with no match. When
        // typeDoc sits under several keys, HashMap iteration order decides which one is met first.
        String key;
        Object docTypesInfo[];
        boolean ok = false;

        for (final Iterator I = docTypesPFR.keySet().iterator(); I.hasNext(); ) {

            key = (String) I.next();

            // Entries under the empty key come from sub types without a PFR name.
            if (!withNonPFRFile && key.length() == 0) continue;

            docTypesInfo = docTypesPFR.get(key);

            // Slot 0 comes from getAttribute, so it is never null and equals can be called on it.
            if (!docTypesInfo[0].equals(typeDoc)) continue;

            ok = true;
            if (docTypesInfo[2] == null) {
                return false;
            }

            break;
        }
        return ok;
    }

    //Существует ли соответствующий основной тип документа для типа документа из файла ПФР.
    public static boolean isExistSubTypeDoc(String typeDoc, boolean withNonPFRFile) {
        // Uses the table loaded from the resource.
        return isExistSubTypeDoc(docTypesPFR, typeDoc, withNonPFRFile);
    }

    //Существует ли соответствующий основной тип документа для типа документа из
    //файла ПФР.
    public static boolean isExistSubTypeDoc(String typeDoc) {

        // Leaves out entries stored under the empty key.
        return isExistSubTypeDoc(typeDoc, false);
    }

    /**
     * Reads the counter for idOrg and year and, when _next is set, advances it. With no row, 1 is
     * inserted and "1" returned; a stored "5" is rewritten as 6 and "6" returned. Without _next
     * the stored text is returned unchanged, or "1" when there is no row. The read and the write
     * are separate database calls.
     */
    public static String getNextPack(int idOrg, int year, boolean _next) throws SQLException {

        String retValue = "";

        DBMS db = DBMS.getSystemDBMS();
        NextPackResultSetIterator resultSetIterator = new NextPackResultSetIterator(idOrg, year);
        try {
            // The iterator binds IdOrg and Year and keeps the first row's PackCounter; any failure
            // is rethrown as SQLException.
            db.executeQuery(SQL_GET_PFR_PACK_QUERY, resultSetIterator);
        } catch (Exception e) {
            throw new SQLException(e);
        }
        retValue = resultSetIterator.getResult();
        //счетчика для организации еще нет
        if (retValue == null) {
            retValue = "";
        }

        if (_next) {
            if (retValue.length() == 0) {
                // With insert=true nextPack stores 1 and ignores the number argument.
                retValue = Integer.toString(nextPack(idOrg, 0, year, true));
            } else {
                // Integer.parseInt throws NumberFormatException if the stored text is not a
                // number.
                retValue = Integer.toString(nextPack(idOrg,
                        Integer.parseInt(retValue), year, false));
            }
        }
        if (retValue.length() == 0){
            retValue = "1";
        }
        return retValue;
    }

    /**
     * Writes one counter row in a transaction and returns the value written: insert stores 1,
     * otherwise number+1 goes into the existing row, so number 5 gives 6. closeTransaction runs
     * even when the update throws, and in that case the commit is never reached.
     */
    public static int nextPack(int idOrg, int number, int year, boolean insert) throws SQLException {

        int retValue = 1;
        DBMS db = DBMS.getSystemDBMS();
        db.openTransaction();
        try {
            PreparedStatement stmt = db.prepareStatement(insert ?
                    SQL_INSERT_PFR_PACK_QUERY : SQL_SET_PFR_PACK_QUERY);
            try {
                if (insert) {
                    stmt.setInt(1, 1);
                } else {
                    retValue = number + 1;
                    stmt.setInt(1, retValue);
                }
                stmt.setInt(2, idOrg);
                stmt.setInt(3, year);
                stmt.executeUpdate();
            } finally {
                stmt.close();
            }
            db.commitTransaction();
        } finally {
            db.closeTransaction();
        }
        return retValue;
    }

    //Для архивов
    public static String getNextPackForArch(int idOrg, int year, boolean _next) throws SQLException {

        String retValue = "";

        DBMS db = DBMS.getSystemDBMS();
        db.lockConnection();
        try {
            PreparedStatement stmt = db.prepareStatement(SQL_GET_PFR_PACK_FOR_ARCH_QUERY);
            try {
                stmt.setInt(1, idOrg);
                stmt.setInt(2, year);
                ResultSet rs = stmt.executeQuery();
                try {
                    if (rs.next()) {
                        retValue = rs.getString("PackCounter");
                    }
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }

        } finally {
            // The lock is released before nextPackForArch opens its own transaction.
            db.releaseConnection();
        }
        if (_next) {
            if (retValue.length() == 0) {
                // No row yet: the archive counter row is inserted with 1, so "1" is returned.
                retValue = Integer.toString(nextPackForArch(idOrg, 0, year, true));
            } else {
                retValue = Integer.toString(nextPackForArch(idOrg,
                        Integer.parseInt(retValue), year, false));
            }
        }
        if (retValue.length() == 0){
            retValue = "1";
        }
        return retValue;
    }

    /**
     * Same as nextPack for the archive table: insert stores 1, otherwise number+1 is written and
     * returned.
     */
    public static int nextPackForArch(int idOrg, int number, int year, boolean insert) throws SQLException {

        int retValue = 1;
        DBMS db = DBMS.getSystemDBMS();
        db.openTransaction();
        try {
            PreparedStatement stmt = db.prepareStatement(insert ?
                    SQL_INSERT_PFR_PACK_FOR_ARCH_QUERY : SQL_SET_PFR_PACK_FOR_ARCH_QUERY);
            try {
                if (insert) {
                    stmt.setInt(1, 1);
                } else {
                    retValue = number + 1;
                    stmt.setInt(1, retValue);
                }
                stmt.setInt(2, idOrg);
                stmt.setInt(3, year);
                stmt.executeUpdate();
            } finally {
                stmt.close();
            }

            db.commitTransaction();
        } finally {
            db.closeTransaction();
        }

        return retValue;
    }

    /** Возвращает документ по ид */
    public static Doc getDoc(int id) {
        // Returns the first document found by a selection on this database id, or null when the
        // iterator cannot be built, yields nothing or fails on next.
        Doc doc = null;

        DocSelectCriteria criteria = new DefaultSelectCriteria();
        criteria.addSelectCondition(new DocIdSelectCondition(id));

        DocIterator docIterator;

        try {
            docIterator = criteria.getDocIterator();
        } catch (Exception ex) {
            docIterator = null;
        }

        if (docIterator == null) return null;

        if (docIterator.hasNext())
            try {
                doc = docIterator.next();
            } catch (Exception ex) {
                doc = null;
            }

        if (doc == null) return null;

        return doc;
    }

    /**
     * Sets docState on doc and then on each linked document whose type system name is in the
     * loaded list; links with no document or with other types are skipped. Each change goes
     * through Doc.setDocumentState with the document's creator id and an empty string. When
     * createLink is true, a new-state log entry is also registered for every changed document.
     */
    public static void registerState(Org org, Doc doc, DocState docState, boolean createLink)
            throws Exception {

        Doc.setDocumentState(org, doc.getDBCreatorID(), docState, "");

        if (createLink) {
            Session.getCommonManager().getDocLogManager().registerNewState(doc, "");
        }

        for (Link link : Session.getCoreManager().getLinkManager().getLinks(doc)) {

            Doc linkDoc = link.getLinkDoc();
            if (linkDoc == null || !ExportUtils.isExistTypeDoc(linkDoc.getType().getSystemName()))
                continue;

            Doc.setDocumentState(org, linkDoc.getDBCreatorID(),
                    docState, "");

            if (createLink) {
                Session.getCommonManager().getDocLogManager().registerNewState(linkDoc, "");
            }
        }
    }

    /**
     * Always registers log entries for the new states.
     */
    public static void registerState(Org org, Doc doc, DocState docState) throws Exception {
        registerState(org, doc, docState, true);
    }

    /**
     * Compiles the pattern on each call and requires the whole value to match: "a1" matches "a\d"
     * but "xa1" does not. An invalid pattern throws PatternSyntaxException.
     */
    public static boolean isPattern(String value, String pattern) {

        Pattern patt = Pattern.compile(pattern);
        Matcher mat = patt.matcher(value);
        return mat.matches();
    }

    /**
     * Adds a link from doc to linkDoc, named with doc's own type system name and name, unless one
     * of doc's links already contains linkDoc. Only with save=true is doc stored; otherwise the
     * caller must save it.
     */
    public static void linkDocs(Doc doc, Doc linkDoc, boolean save) throws Exception {

        LinkContent linkContent = doc.getContent().getLinks();
        boolean linkExist = false;
        for (Link link : doc.getContent().getLinkList()) {
            // An existing link that contains linkDoc counts, and then nothing is added.
            if (link.contain(linkDoc)) {
                linkExist = true;
                break;
            }
        }
        if (linkExist) return;

        Link link = new Link(doc, linkDoc, doc.getType().getSystemName(),
                doc.getType().getName());
        linkContent.addLink(link);

        if (save) {
            DocumentFactory.getInstance().saveDocument(doc);
        }
    }

    /**
     * Leaves saving to the caller.
     */
    public static void linkDocs(Doc doc, Doc linkDoc) throws Exception {
        linkDocs(doc, linkDoc, false);
    }

    /**
     * Moves curDoc into the Archive-type subfolder of the organisation's root folder; a null
     * document or organisation makes the call do nothing.
     */
    public static void move2Archive(Doc curDoc, LocalOrg toLocalOrg) throws Exception {

        if (null == curDoc || null == toLocalOrg) return;

        FolderType archiveFolderType =
                Session.getCoreManager().getFolderManager().
                        getFolderTypeBySystemName("Archive");

        Folder folder = toLocalOrg.getRootFolder().getSubFolder(archiveFolderType);
        MoveDoc mover = new MoveDoc(folder, false);
        mover.execute(curDoc);
    }

    /**
     * Finds the Income-type folder under the organisation's root, then its subfolder named by
     * ATTR_FOLDER, and moves curDoc there through move2Folder. Null arguments return without
     * moving.
     */
    public static void move2ProcessFolder(Doc curDoc, LocalOrg toLocalOrg) throws Exception {

        if (null == curDoc || null == toLocalOrg) return;
        final String ATTR_FOLDER = "В обработку";
        FolderType archiveFolderType =
                Session.getCoreManager().getFolderManager().
                        getFolderTypeBySystemName("Income");

        Folder folder = toLocalOrg.getRootFolder().getSubFolder(archiveFolderType);
        Folder folderProcess = folder.getSubFolder(ATTR_FOLDER);
        move2Folder(curDoc, folderProcess);
    }

    /**
     * Builds a new MoveDoc for the target folder and runs it on one document.
     */
    public static void move2Folder(Doc curDoc, Folder folder) throws Exception {
        MoveDoc mover = new MoveDoc(folder, false);
        mover.execute(curDoc);
    }

    /**
     * Unlike linkDocs, adds the link with no duplicate check and never saves; createProtocol saves
     * after each call.
     */
    public static void createLink(Doc mainDoc, Doc linkDoc) throws Exception {

        LinkContent linkContent = mainDoc.getContent().getLinks();
        Link link = new Link(mainDoc, linkDoc, mainDoc.getType().getSystemName(),
                mainDoc.getType().getName());
        linkContent.addLink(link);
    }

    /**
     * Replaces the sign list of result with new Sign objects built from the data, key and format
     * of each sign in doc, so signs already on result are dropped. An item that is not a Sign
     * raises ClassCastException at the cast.
     */
    public static void copySigns(Doc doc, Doc result) throws SQLException {

        List<Sign> resultSign = new ArrayList<Sign>(1);

        for (final Iterator I = doc.getContent().getSigns().iterator(); I.hasNext(); ) {

            Sign sign = (Sign) (ISignInfo) I.next();
            Sign copySign = new Sign(sign.getData(), sign.getSignKey(), sign.getSignFormat());
            resultSign.add(copySign);
        }
        result.getContent().getSigns().setSigns(resultSign);
    }

    /**
     * Reads Pack for the doc type, organisation and year through a locked connection and returns
     * the next number: a stored 5 gives 6, no row gives 1. With _next the returned number is
     * written back, inserting a row when none existed, so the stored value then equals what the
     * caller received.
     */
    public static int getNextNumberWithYear(int year, LocalOrg org, DocType docType,
                                            boolean _next) throws SQLException {

        int retValue = -1;

        DBMS db = DBMS.getSystemDBMS();

        boolean newRow = false;

        db.lockConnection();
        try {
            PreparedStatement stmt = db.prepareStatement(SQL_GET_PFR_PACK_WITH_YEAR_QUERY);
            try {

                stmt.setInt(1, docType.getDBID());
                stmt.setInt(2, org.getDBID());
                stmt.setInt(3, year);

                ResultSet rs = stmt.executeQuery();
                try {
                    if (rs.next()) {
                        // getInt returns 0 for a NULL column, which yields 1.
                        retValue = rs.getInt(1) + 1;
                    } else {
                        newRow = true;
                    }
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }

        } finally {
            db.releaseConnection();
        }

        // -1 only survives when no row was found.
        if (retValue == -1) {
            retValue = 1;
        }

        if (_next) {

            nextNumberWithYear(year, org, docType, retValue, newRow);
        }

        return retValue;
    }

    /**
     * Inserts or updates the row in one transaction, storing pack as is. newRow must match whether
     * the row exists, as getNextNumberWithYear reports it.
     */
    public static void nextNumberWithYear(int year, LocalOrg org, DocType docType, int pack,
                                          boolean newRow) throws SQLException {
        DBMS db = DBMS.getSystemDBMS();
        db.openTransaction();
        try {
            PreparedStatement stmt = db.prepareStatement(newRow ?
                    SQL_INSERT_PFR_PACK_WITH_YEAR_QUERY : SQL_UPDATE_PFR_PACK_WITH_YEAR_QUERY);
            try {
                stmt.setInt(1, pack);
                stmt.setInt(2, docType.getDBID());
                stmt.setInt(3, org.getDBID());
                stmt.setInt(4, year);
                stmt.executeUpdate();
            } finally {
                stmt.close();
            }

            db.commitTransaction();
        } finally {
            db.closeTransaction();
        }
    }

    /**
     * Creates a PROTOCOLODDS document carrying fileResult as a new attachment, saves it, and then
     * moves it to the organisation's Archive folder. When a "New" fill group is defined for the
     * type, it fills the content first. The attachment is created with setRemoveSource(true) and
     * has its file name and a comment set as text parameters.
     */
    public static Doc createProtocolODDS(File fileResult, LocalOrg localOrg) throws Exception {

        final String attachType = "PFRПротокол расхождения взносов";
        DocType docType = PfrDocType.fromSystemName("PROTOCOLODDS");
        Doc doc = new Doc(docType);

        if (FillGroupManager.getInstance().isFillGroupExist(docType, "New")) {
            FillGroup fill = FillGroupManager.getInstance().getFillGroup(docType, "New");
            fill.processDoc(doc.getContent());
        }

        DocAttach attData = PensUtil.createDocAttach(attachType);
        attData.setRemoveSource(true);
        attData.setDataFile(fileResult);
        attData.getData().setTextParam(AttachParams.FileName, fileResult.getName());
        attData.getData().setTextParam(AttachParams.Comment, "Протолол расхождений взносов для Инспектора");

        List<DocAttach> list = doc.getContent().getAttachList();
        // A null attach list is replaced by a new one so the add below has a target; setAttachList
        // stores the list back in either case.
        if (list == null) {
            list = new ArrayList<DocAttach>(1);
        }

        list.add(attData);
        doc.getContent().setAttachList(list);

        DocumentFactory.getInstance().saveDocument(doc);

        FolderType archiveFolderType =
                Session.getCoreManager().getFolderManager().
                        getFolderTypeBySystemName("Archive");
        Folder folder = localOrg.getRootFolder().getSubFolder(archiveFolderType);
        PensUtil.move2Folder(doc, folder);

        return doc;
    }

    /**
     * Returns the first linked document whose type system name equals docType ignoring case, or
     * null. retDoc is reset after each mismatch so that a miss on the last link does not leak out.
     */
    public static Doc getLinkDocByDocType(Doc doc, String docType) throws Exception {
        Doc retDoc = null;
        for (Link linkDoc : doc.getContent().getLinkList()) {
            retDoc = linkDoc.getLinkDoc();
            if (retDoc == null) continue;

            if (retDoc.getType().getSystemName().equalsIgnoreCase(docType)) {
                break;
            }

            retDoc = null;
        }
        return retDoc;
    }

    /**
     * Copies every certificate from fileStore into the store at the path named by the security
     * property MSCAPI.CertKeyStore.Name, optionally registering a sign key and a crypto key for
     * each one first. Changes reach the target only through the commit after the loop; an
     * exception in the loop skips that commit. Both stores are closed in finally blocks.
     */
    public static void copyCertificatesStoreToDefaultStore(File fileStore,
                                                           boolean addSignKey, boolean addCryptoKey)
            throws SQLException, KeyStoreException {

        String storeName = Security.getProperty("MSCAPI.CertKeyStore.Name");
        MSCertificateStore courierStore = MSCertificateStore.openFileStore(null,
                new File(storeName), false, false);

        try {
            MSCertificateStore store = MSCertificateStore.openFileStore(null, fileStore, false, true);
            try {
                for (final MSCertificate cert : store.getCertificateList()) {
                    if (addSignKey) {
                        addNewSignKey(cert);
                    }
                    if (addCryptoKey) {
                        addNewCryptoKey(cert);
                    }
                    courierStore.addOrReplaceCertificate(cert);
                }
            } finally {
                store.close();
            }
            courierStore.commit();
        } finally {
            courierStore.close();
        }

    }

    /**
     * Uses the sign algorithm that the sign manager returns for id 18.
     */
    public static SignKey addNewSignKey(MSCertificate certificate)
            throws KeyStoreException, SQLException {

        SignAlgorithm signAlg = Session.getCoreManager().getSignManager().getSignAlgorithm(18);
        return addNewSignKey(certificate, signAlg);

    }

    /**
     * Returns the existing key whose public key reference is the certificate ID for this
     * algorithm's name and provider, treating EDBObjectNotFound as no match. Otherwise saves and
     * returns a new key named after the certificate subject, with that ID as public reference and
     * an empty private reference.
     */
    public static SignKey addNewSignKey(MSCertificate certificate, SignAlgorithm signAlg)
            throws KeyStoreException, SQLException {

        String idKey = certificate.getID();
        SignKey searchKey;

        try {
            searchKey = Session.getCoreManager().getSignManager()
                    .getSignKeyByPublicKey(idKey, signAlg.getAlgName(), signAlg.getProvider());
        } catch (EDBObjectNotFound ex) {
            searchKey = null;
        }
        if (searchKey != null) {
            return searchKey;
        }

        SignKey key = new SignKey();
        key.setName(certificate.getSubjectName());
        key.setPublicKeyRef(idKey);
        key.setPrivateKeyRef("");
        key.setAlgorithm(signAlg);

        Session.getCoreManager().save(key);

        return key;
    }

    /**
     * Uses the crypto algorithm that the crypto manager returns for id 18.
     */
    public static CryptoKey addNewCryptoKey(MSCertificate certificate)
            throws KeyStoreException, SQLException {

        CryptoAlgorithm cryptoAlgorithm = Session.getCoreManager().getCryptoManager().
                getCryptoAlgorithm(18);

        return addNewCryptoKey(certificate, cryptoAlgorithm);
    }

    /**
     * Like addNewSignKey, but the lookup uses the certificate ID alone, so an existing key is
     * returned whatever its algorithm.
     */
    public static CryptoKey addNewCryptoKey(MSCertificate certificate, CryptoAlgorithm cryptoAlgorithm)
            throws KeyStoreException, SQLException {

        String idKey = certificate.getID();
        CryptoKey searchKey;

        try {
            searchKey = Session.getCoreManager().getCryptoManager().getCryptoKeyByPublicKey(idKey);
        } catch (EDBObjectNotFound ex) {
            searchKey = null;
        }
        if (searchKey != null) {
            return searchKey;

        }

        CryptoKey key = new CryptoKey();
        key.setName(certificate.getSubjectName());
        key.setPublicKeyRef(idKey);
        key.setPrivateKeyRef("");
        key.setAlgorithm(cryptoAlgorithm);

        Session.getCoreManager().save(key);

        return key;
    }

    /**
     * Opens the file store with the third argument true, unlike the opens in
     * copyCertificatesStoreToDefaultStore; the caller must close the returned store.
     */
    public static MSCertificateStore createNewCertificatesStore(File fileStore) {

        MSCertificateStore store = MSCertificateStore.openFileStore(null, fileStore, true, false);

        return store;
    }

    /**
     * Runs one SQL statement on the system database and returns its result, or false on
     * SQLException; other exceptions propagate.
     */
    public static boolean executeQuery(String query) {

        boolean retValue = true;

        try {
            retValue = DBMS.getSystemDBMS().executeQuery(query);
        } catch (SQLException ex) {
            retValue = false;
        }
        return retValue;
    }

    /**
     * Pattern for XML date-time text with no zone and no fractions of a second.
     */
    public static final SimpleDateFormat ATTR_DATE_TIME_XML = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss");

    /**
     * Relative path, resolved against the process working directory.
     */
    public static final File EXPORT_PACKAGE_ERROR_FILE = new File("TMP/export-errors.txt");

    /**
     * Treats the file as XML if one of its first 101 lines, once trimmed, starts with "<?xml".
     * Blank lines count toward that limit, and the reader uses the platform default charset.
     */
    public static boolean isXML(File file) throws IOException {

        final String ATTR_PROTOCOL_START_NAME = "<?xml";

        boolean retValue = false;
        int index = 0;

        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

        String buff;
        // index counts lines checked, 0 through 100; the line is read before the bound is tested.
        while ((buff = reader.readLine()) != null && index <= 100) {
            buff = buff.trim();
            if (buff.length() > 0 && buff.startsWith(ATTR_PROTOCOL_START_NAME)) {
                retValue = true;
                break;
            }
            ++index;
        }

        reader.close();

        return retValue;
    }

    /**
     * Chooses the XML parser when isXML finds the declaration and the other parser otherwise.
     */
    public static IPensFileParser getParser(File file) throws IOException {

        if (isXML(file))
            return new PensFileParserXML(file);

        return new PensFileParser(file);
    }

    /**
     * Chunk size in bytes for copying and zipping.
     */
    private static final int EXPORT_BUFFER = 2048;

    /**
     * Shared across calls: exportPackage clears it at the start, logEmptyLink appends to it, and
     * exportPackage returns its text. The initial date text is only present before the first
     * export.
     */
    private static StringBuffer emptyLinkLog = new StringBuffer(new Date(System.currentTimeMillis()).
            toString());

    /**
     * File name that marks a PFRANSWERDOC as an answer to a protocol, and that saveAttachAndSign
     * leaves out of packages.
     */
    protected static String ATTR_DOCLOG_FILE_RESULT = "results.xml";

    /**
     * Builds one zip package from doc and its links and returns the messages about links without a
     * document. With correctPackageOnly every failure throws, doc must have the accepted state,
     * and each linked document must sit in archFolder or sentFolder. Without it, copy errors are
     * ignored and the state is not checked.
     */
    public static String exportPackage(Doc doc, File path, boolean correctPackageOnly,
                                       Folder archFolder, Folder sentFolder) throws Exception {

        //получаем номер посылки
        String packageId = StringTools.padLeft(doc.getContent().getField(ATTR_FIELD_NAME_PACK).
                getValue(), 3, '0');

        //получаем орг.
        String sysName = doc.getOrg().getSystemName();
        // Hyphens are removed so the name can go into the zip file name.
        sysName = sysName.replaceAll("-", "");

        String year = doc.getContent().getField("PERIOD").getValue();
        // Keeps the last two characters of PERIOD; a value shorter than two characters makes
        // substring throw.
        year = year.substring(year.length() - 2, year.length());

        //создаем временную папку для файлов для упаковки
        File tempDir = new File(path, packageId);
        // Named after the padded package number, so a field value of 7 gives folder "007".
        tempDir.mkdirs();

        //получаем первое вложение документа
        DocAttach at = doc.getContent().getAttaches().getAttach(0);
        String vedUpl = at.getData().getTextParam(AttachParams.FileName);
        // With correctPackageOnly, only a state named "Принят в ПФР" allows export; without it,
        // export always goes ahead.
        boolean vedUplAccepted = !correctPackageOnly || doc.getState().getName().equalsIgnoreCase(
                "Принят в ПФР");

        String result = null;

        boolean ok;

        Doc temp;
        Doc protocol = null;

        if (vedUplAccepted) {
            // exportFileSign returns null on success or an error text.
            result = exportFileSign(doc, packageId, tempDir, at, vedUpl);
        }

        // Without correctPackageOnly the error text is ignored and export goes on.
        if (result != null && correctPackageOnly)
            throw new Exception(result);

        //копируем все связанные документы
        Iterator it = doc.getContent().getLinkList().iterator();
        ok = true;

        protocol = null;

        // Clearing here keeps messages from an earlier export out of this result.
        emptyLinkLog.delete(0, emptyLinkLog.length());

        // The loop ends after the first linked document found outside the allowed folders, because
        // ok becomes false.
        while (it.hasNext() && ok && vedUplAccepted) {
            try {
                Link link = (Link) it.next();
                temp = link.getLinkDoc();

                if (temp == null) {
                    // A link with no document is recorded in emptyLinkLog and skipped without
                    // failing the export.
                    logEmptyLink(doc, link, year, packageId);
                    continue;
                }

            } catch (Exception e) {
                // Only errors from reading the link land here; in lenient mode that link is
                // skipped.
                if (correctPackageOnly) {
                    throw new Exception("Не удалось найти связанный документ для " +
                            doc.getContent().getType() + " номер посылки: " + packageId);
                }
                continue;
            }

            //проверяем, находятся ли все связанные документы в архиве или в отправленных
            if (correctPackageOnly && (!temp.getFolder().equals(archFolder)
                    && !temp.getFolder().equals(sentFolder))) {
                // This stops the zip below and leads to the exception at the end.
                ok = false;
            }

            //добавляем файлы экспортируемых связанных документов
            if (ok && isExportedDoc(temp)) {
                //производим финальную подготовку файла и сбор подписей
                result = saveAttachAndSign(packageId, tempDir, temp);
                if (result != null && correctPackageOnly)
                    throw new Exception(result);
            }

            // The first DOCLOG linked document becomes the protocol, but any PFRANSWERDOC with
            // results.xml replaces it, and among several answers the last one wins.
            if (protocol == null &&
                    temp.getContent().getType().equals(PfrDocType.fromSystemName("DOCLOG"))) {
                protocol = temp;
            }

            if (isAnswerToProtocol(temp)) {
                protocol = temp;
            }
        }

        //сохраняем последний протокол
        if (protocol != null && ok && vedUplAccepted) {

            // The protocol's attachments, except results.xml, go into the package.
            result = saveAttachAndSign(packageId, tempDir, protocol);
            if (result != null && correctPackageOnly) throw new Exception(result);
        }

        try {
            //запаковываем
            if (ok) {
                // The zip is written beside the temporary folder: org "AB-12", a two-character
                // period suffix NN and package "007" give AB12NN007.zip.
                zipCollectedInfo(tempDir, new File(tempDir.getParent(), sysName + year +
                        packageId + ".zip"));
            }

        } catch (IOException e) {

            throw new Exception("Не удалось запаковать посылку. Произошла ошибка ввода-вывода");

        }

        // Runs even when ok is false, before the exception below; an IOException from zipping
        // skips it and leaves the folder in place.
        deleteDir(tempDir);

        if (!ok) {
            throw new Exception("Посылка № " + packageId +
                    " не выгружена. Не все документы из посылки находятся в папках \\" +
                    sentFolder.getName() + "или \\" + archFolder.getName());
        }

        // Returns the empty-link messages of this run, or an empty string when there are none.
        return emptyLinkLog.toString();
    }

    /**
     * Copies the attachment's data file into tempDir under fileName, then writes the document's
     * signatures to fileName plus ".signatures". Returns null on success, or a message for the
     * first step that failed. Both targets go through resolveInDir, so a name that resolves
     * outside tempDir fails its step.
     */
    public static String exportFileSign(Doc doc, String packageId, File tempDir, DocAttach at,
                                        String fileName) {
        try {
            exportFile(CommonUtils.getAttachDataFile(at), tempDir, fileName);
        } catch (Exception e) {

            return "Не удалось скопировать файл " + at.getData().getTextParam(AttachParams.FileName);
        }
        try {
            exportSigns(doc.getContent().getSigns(), resolveInDir(tempDir, fileName +
                    ".signatures"));
        } catch (Exception e) {
            return "Не удалось скопировать подписи для документа " + doc.getContent().getType() +
                    "номер посылки: " + packageId;
        }
        return null;
    }

    /**
     * Builds one message with the link's document type, the owner's id and type, the sender
     * organisation, the year and the package number, then adds it to emptyLinkLog and to the error
     * log.
     */
    public static void logEmptyLink(Doc doc, Link link, String year, String num) {

        String message = new StringBuilder("\nОтсутствует связанный документ ").
                append(link.getLinkDocType()).
                append(" id = ").append(doc.getDBID()).
                append(" у документа ").
                append(doc.getType()).
                append("\nОтправитель ").append(doc.getOrg().getSystemName()).
                append(" отчетный год ").append(year).
                append(" номер посылки ").
                append(num).toString();

        emptyLinkLog.append(message);
        Log.error(message);
    }

    /**
     * True only for SZV4_1, SZV4_2 and ZAPISKA; exportPackage copies the attachments of these
     * types and of the chosen protocol.
     */
    public static boolean isExportedDoc(Doc temp) {
        Object tempType = temp.getContent().getType();
        return tempType.equals(PfrDocType.fromSystemName("SZV4_1")) ||
                tempType.equals(PfrDocType.fromSystemName("SZV4_2")) ||
                tempType.equals(PfrDocType.fromSystemName("ZAPISKA"));
    }

    /**
     * Exports every attachment of temp except results.xml, each with the whole document's
     * signatures under that attachment's name. Every attachment is tried even after a failure.
     */
    public static String saveAttachAndSign(String packageId, File tempDir, Doc temp) {

        String result = null;
        for (final DocAttach da : temp.getContent().getAttaches()) {
            String fileName = da.getData().getTextParam(AttachParams.FileName);
            if (fileName.equalsIgnoreCase(ATTR_DOCLOG_FILE_RESULT))
                continue;

            // A failure message is kept once set, so the last failure is returned.
            String attachResult = exportFileSign(temp, packageId, tempDir, da, fileName);
            if (attachResult != null) {
                result = attachResult;
            }
        }
        return result;
    }

    /**
     * Определение типа документа
     *
     * @param temp
     * @return true - если документ типа PFRANSWERDOC с вложением results.xml,
     * false - в противном случае
     */
    public static boolean isAnswerToProtocol(Doc temp) {
        boolean result = false;
        if (temp.getContent().getType().equals(PfrDocType.fromSystemName("PFRANSWERDOC"))) {
            for (final Iterator I = temp.getContent().getAttachList().iterator(); I.hasNext(); ) {
                // Compared ignoring case, so a file named RESULTS.XML also counts.
                Object atName = ((DocAttach) I.next()).getData().getTextParam(AttachParams.FileName);
                //noinspection SuspiciousMethodCalls
                if (ATTR_DOCLOG_FILE_RESULT.equalsIgnoreCase((String) atName)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Writes each entry directly under src into zipName as a deflated entry named by the file name
     * alone, copied in 2048-byte chunks.
     */
    public static void zipCollectedInfo(File src, File zipName) throws IOException {

        FileOutputStream dest = new FileOutputStream(zipName);

        ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(dest));
        zipOut.setMethod(ZipOutputStream.DEFLATED);
        byte data[] = new byte[EXPORT_BUFFER];

        // listFiles gives no fixed order, so entry order in the zip can vary between runs.
        File packedfilesList[] = src.listFiles();

        for (int i = 0; i < packedfilesList.length; i++) {

            FileInputStream fi = new FileInputStream(packedfilesList[i]);
            BufferedInputStream input = new BufferedInputStream(fi, EXPORT_BUFFER);
            ZipEntry zipEntry = new ZipEntry(packedfilesList[i].getName());

            zipOut.putNextEntry(zipEntry);
            int count;

            while ((count = input.read(data, 0, EXPORT_BUFFER)) != -1) {
                zipOut.write(data, 0, count);
            }
            input.close();
        }

        // close finishes the last entry and writes the zip directory; the file is not a complete
        // zip before this call.
        zipOut.close();
    }

    /**
     * Deletes the direct children, then the folder itself. Delete results are not checked, and the
     * folder stays if any child could not be removed.
     */
    public static void deleteDir(File tempDir) {
        File files[] = tempDir.listFiles();

        for (int i = 0; i < files.length; i++) files[i].delete();

        tempDir.delete();
    }

    /**
     * Copies fileForCopy byte for byte to fileName inside destDir, overwriting any existing file;
     * the name passes through resolveInDir before any stream opens.
     */
    public static void exportFile(File fileForCopy, File destDir, String fileName)
            throws IOException {

        File destFile = resolveInDir(destDir, fileName);
        FileInputStream fis = new FileInputStream(fileForCopy);
        FileOutputStream fos = new FileOutputStream(destFile);

        byte data[] = new byte[EXPORT_BUFFER];
        int count;

        while ((count = fis.read(data, 0, EXPORT_BUFFER)) != -1) {
            fos.write(data, 0, count);
        }

        fis.close();
        fos.close();

    }

    /**
     * Resolves fileName against baseDir and throws IOException when the canonical result lies
     * outside it: with base /tmp/007, "a.xml" gives /tmp/007/a.xml, while "../b.xml" gives
     * /tmp/b.xml and is rejected.
     */
    private static File resolveInDir(File baseDir, String fileName) throws IOException {
        File target = new File(baseDir, fileName);
        String basePath = baseDir.getCanonicalPath();
        // The trailing separator keeps a sibling such as /tmp/0070 from passing as inside
        // /tmp/007.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!target.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Недопустимое имя файла: " + fileName);
        }
        return target;
    }

    /**
     * Merges the certificates, attribute certificates and signer infos of every signature into one
     * CMS signed-data object and writes its encoding to expPath. Signatures come from the legacy
     * block when there is one, otherwise from the sign list.
     */
    public static void exportSigns(DocSignContent signs, File expPath) throws Exception {

        CMSSignedDataGenerator signGen = new CMSSignedDataGenerator();

        Collection signers = new ArrayList(2);
        SignBlock signBlock = signs.getLegacySigns();

        // Without a legacy block, each stored sign holds one encoded CMS signed-data object.
        if (signBlock == null) {
            for (final Sign sign : signs.getSigns()) {
                CMSSignedData sd = new CMSSignedData(sign.getData());

                signGen.addCertificatesAndCRLs(sd.getCertificatesAndCRLs(
                        "Collection", "BC"));
                signGen.addAttributeCertificates(sd.getAttributeCertificates(
                        "Collection", "BC"));

                signers.addAll(sd.getSignerInfos().getSigners());
            }

        } else {
            // блок подписей: число подписей, затем для каждой размер и данные
            byte[] data = signBlock.getData();
            int offs = 0;
            // Lengths are 4-byte little-endian ints: for two signatures of 100 and 50 bytes, n is
            // at offset 0, the first size at 4, its data at 8..107, the second size at 108 and its
            // data at 112..161.
            int n = LittleEndian.intFromBytes(data, offs);
            offs += INT_SIZE;
            for (int i = 0; i < n; i++) {
                int signSize = LittleEndian.intFromBytes(data, offs);
                offs += INT_SIZE;
                byte[] sign = new byte[signSize];
                System.arraycopy(data, offs, sign, 0, signSize);
                CMSSignedData sd = new CMSSignedData(sign);

                signGen.addCertificatesAndCRLs(sd.getCertificatesAndCRLs(
                        "Collection", "BC"));
                signGen.addAttributeCertificates(sd.getAttributeCertificates(
                        "Collection", "BC"));

                signers.addAll(sd.getSignerInfos().getSigners());
                offs += signSize;
            }
        }

        // No file is written when there are no signers.
        if (signers.isEmpty()) return;

        SignerInformationStore signerInformationStore = new SignerInformationStore(signers);
        signGen.addSigners(signerInformationStore);

        // Embeds no content because the third argument, encapsulate, is false; "BC" is the
        // provider added in the static block.
        CMSSignedData generated = signGen.generate(null, null, false, "BC", true);
        FileOutputStream out = new FileOutputStream(expPath);

        try {
            out.write(generated.getEncoded());
        } finally {
            out.close();
        }
    }

    /**
     * Returns the first attachment's file name and its ID_FILE parameter, in that order.
     */
    public static String[] getDocInfoParam(Doc doc) {
        String[] retValue = new String[2];
        DocAttach docAttach = doc.getContent().getAttaches().getAttach(0);
        retValue[0] = docAttach.getData().getTextParam(AttachParams.FileName);
        retValue[1] = docAttach.getData().getTextParam("ID_FILE");
        return retValue;
    }

    /**
     * Builds a PROTOCOL document whose attached file lists file names and ID_FILE values, written
     * by PFRProtocolSAXDriver3_0 into a temp file together with registerDate, the current time and
     * orgSystemName. It then links every document in docsList, sets externalOrg as the only
     * destination and registers the protocol in the document cache.
     */
    public static Doc createProtocol(List<Doc> docsList, Date registerDate,
                                     String orgSystemName, ExternalOrg externalOrg,
                                     boolean isValidateProtocol) throws Exception {
        DocType protocolDocType = PfrDocType.fromSystemName("PROTOCOL");
        Doc protocol = DocumentFactory.getInstance().createDocument(protocolDocType);
        List<PFRDocumentInfo> pfrDocInfo = new ArrayList<PFRDocumentInfo>(1);

        for (final Doc doc : docsList) {
            final String[] params = getDocInfoParam(doc);
            // Documents without ID_FILE, or whose type cannot be received, are left out of the
            // protocol file but are still linked below.
            if (params[1] == null || !doc.getType().canBeReceived()) continue;
            if (!doc.getType().getSystemName().equalsIgnoreCase("ZAPISKA")) {
                pfrDocInfo.add(new PFRDocumentInfo(params[0], params[1], false));
            } else {
                // ZAPISKA documents get the flag true, all other documents false.
                pfrDocInfo.add(new PFRDocumentInfo(params[0], params[1], true));
            }
        }
        PFRProtocolSAXDriver3_0 pfrProtocolSAXDriver = new PFRProtocolSAXDriver3_0(pfrDocInfo,
                registerDate, new Date(), orgSystemName, isValidateProtocol);
        final File answerFile = Files.createTempFile(ATTR_PROTOCOL_FILE_NAME);

        Sax.write(pfrProtocolSAXDriver, answerFile);

        DocAttach docAttach = PensUtil.createDocAttach(ATTR_PROTOCOL_ATTACH_TYPE);
        docAttach.getData().setTextParam(AttachParams.FileName, answerFile.getName());
        docAttach.setDataFile(answerFile);
        docAttach.setRemoveSource(true);

        protocol.getContent().getAttaches().addAttach(docAttach);
        for (final Doc doc : docsList) {
            createLink(protocol, doc);
            // Each document gets its link, a 100 ms pause and a save, so n documents cause n
            // saves.
            Thread.sleep(100);
            DocumentFactory.getInstance().saveDocument(protocol);
        }
        List<DocDestination> correspondentList = new ArrayList<DocDestination>(1);
        correspondentList.add(new DocDestination(externalOrg));
        Session.getCoreManager().getDocDestinationManager().setDestinations(protocol, correspondentList);
        DocumentFactory.getInstance().registerDocumentInCache(protocol);
        return protocol;
    }

    /**
     * Lists the ids of documents owning an attachment whose ID_FILE parameter equals pfrId, or an
     * empty list. A document with two such attachments appears twice, since the query has no
     * DISTINCT.
     */
    public static List<Integer> getDocIdByPFRId(String pfrId) throws Exception {

        List<Integer> retValues = new ArrayList<Integer>(1);
        DBMS db = DBMS.getSystemDBMS();
        db.lockConnection();
        try {

            PreparedStatement stmt = db.prepareStatement(SQL_GET_DOC_ID_BY_PFR_ID);
            try {
                stmt.setString(1, "ID_FILE");
                stmt.setString(2, pfrId);
                ResultSet rs = stmt.executeQuery();
                try {
                    while (rs.next()) {
                        int value = rs.getInt(1);
                        retValues.add(Integer.valueOf(value));
                    }
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }

        } finally {
            db.releaseConnection();
        }

        return retValues;
    }

    /**
     * Returns the level name of the last entry whose key equals the sign's key, or null when none
     * match.
     */
    public static String getSignType(ISignInfo signInfo, List<SignKeyLevel> signKeyLevelList) {
        String result = null;
        for (final SignKeyLevel signKeyLevel : signKeyLevelList) {
            if (signKeyLevel.getKey().equals(signInfo.getSignKey())) {
                result = signKeyLevel.getLevel().getName();
            }
        }
        return result;
    }

    /**
     * Builds ProfileDir/<login>/defualtPath_<doctype>.cfg from the default config and the current
     * user's login name.
     */
    public static File getDefaultPathFileName(String doctype) {
        String profilePath = ConfigFactory.getDefaultConfig().getProperty("ProfileDir");

        final String userName = Session.getSession().getCurrentUser().getLoginName();
        File userProfilePath = new File(profilePath, userName);

        return new File(userProfilePath, "defualtPath_" + doctype + ".cfg");
    }

    /**
     * Returns the ImportPath or ExportPath stored for doctype only when that path exists on disk.
     * A bad key, an empty value, a missing path or an IOException all give null.
     */
    public static String getConfigProp(String doctype, int pathKey) {
        if (pathKey < 0 || pathKey >= PROP_PATH_KEYS.length) return null;

        File fileName = getDefaultPathFileName(doctype);
        try {
            ConfigProp conf = new ConfigProp(fileName.getPath());
            String path = conf.getProperty(PROP_PATH_KEYS[pathKey]);
            if (path == null || path.length() == 0) return null;
            if (new File(path).exists()) {
                return path;
            }
        } catch (IOException e) {

        }
        return null;
    }

    /**
     * Loads the per-user file for doctype, sets the chosen key to parent and saves the file. An
     * invalid key or an IOException is only logged.
     */
    public static void setConfigProp(String parent, String doctype, int pathKey) {
        if (pathKey < 0 || pathKey >= PROP_PATH_KEYS.length) {
            Log.error("Не удалось сохранить путь. Ключ задан неправильно");
            return;
        }
        File fileName = getDefaultPathFileName(doctype);
        try {
            ConfigProp conf = new ConfigProp(fileName.getPath());
            conf.setProperty(PROP_PATH_KEYS[pathKey], parent);
            conf.save(fileName.getPath(),
                    "Файл с последним выбранным каталогом для типа документа " + doctype);
        } catch (IOException ex) {
            Log.error("Ошибка сохранения настроек " + fileName, ex);
        }
    }


    /**
     * The first linked document with a matching type decides: PACHADV, PACHIS or ZAPISKA give ADV,
     * ZUplDSV gives DSV, and REESTRDSV gives REESTRDSV. Links that are null, fail to load or have
     * other types are skipped, and an empty string means none matched.
     */
    public static String getTypeSved(Doc doc) {

        for (final Link link : doc.getContent().getLinkList()) {

            if (link == null) continue;
            Doc linkDoc = null;
            try {
                linkDoc = link.getLinkDoc();
            } catch (Exception e) {
                continue;
            }
            if (linkDoc == null) continue;

            if (linkDoc.getType().getSystemName().equalsIgnoreCase("PACHADV") ||
                    linkDoc.getType().getSystemName().equalsIgnoreCase(DOC_TYPE_PACHIS) ||
                    linkDoc.getType().getSystemName().equalsIgnoreCase("ZAPISKA")) {
                return SVED_ADV;

            } else if (linkDoc.getType().getSystemName().equalsIgnoreCase(DOC_TYPE_SVED_DSV)) {
                return SVED_DSV;
            } else if (linkDoc.getType().getSystemName().equalsIgnoreCase(DOC_TYPE_SVED_REESTR_DSV)) {
                return SVED_REESTR_DSV;
            }
        }
        return "";
    }

    /**
     * Binds IdOrg and Year and keeps PackCounter of the first row as text; result stays null when
     * there is no row.
     */
    static class NextPackResultSetIterator implements IResultSetIterator {

        private final int idOrg;
        private final int year;
        private String result;

        public NextPackResultSetIterator(int idOrg, int year) {
            this.idOrg = idOrg;
            this.year = year;
        }

        public void processResultSet(ResultSet rs) throws Exception {
            if (rs.next()) {
                result = rs.getString("PackCounter");
            }
        }

        /**
         * Binding order matches the IdOrg and Year placeholders of SQL_GET_PFR_PACK_QUERY.
         */
        public void setArguments(PreparedStatement stmt) throws SQLException {
            stmt.setInt(1, idOrg);
            stmt.setInt(2, year);
        }

        public String getResult() {
            return result;
        }
    }

    /**
     * Byte width of each count and length field in a legacy signature block.
     */
    static final int INT_SIZE = 4;
}
