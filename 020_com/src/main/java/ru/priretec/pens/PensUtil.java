/*
 * Static helpers for the document exchange with PFR, a mix of database, document, certificate and
 * file routines that callers use separately. Class loading registers the BouncyCastle provider and
 * fills two shared static tables, a list of type names and a type-info map, from a classpath XML
 * file. registerState and isExistSubTypeDoc read those tables. Pack counters live in per-org,
 * per-year database rows, where a read can also move the counter on. exportPackage copies a
 * package's attachments into a directory, each with a merged CMS signatures file, and gathers
 * problems in the shared static warningLog text. Other helpers link, move and sign documents, turn
 * certificates into sign and crypto keys, remember the last export and import directories per
 * user, and check sign levels and CRLs.
 */
package ru.priretec.pens;

import com.priretec.courier.action.multiaction.DocSignCheckTask;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ESaveFailure;
import com.priretec.courier.doc.EUnknownLinkType;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.attach.AttachData;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.courier.doc.attach.PFRAttach;
import com.priretec.courier.doc.attach.PFRNotSignAttach;
import com.priretec.courier.doc.contents.DocSignContent;
import com.priretec.courier.doc.contents.LinkContent;
import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.link.LinkFactory;
import com.priretec.courier.doc.results.DocLog;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.doc.sign.SignInfo;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.exchange.crl.CRLParameters;
import com.priretec.courier.format.legacy.exchange.PFRDocumentProperty;
import com.priretec.courier.format.legacy.exchange.UUIDString;
import com.priretec.courier.format.legacy.fomat190r.PFRCorrespondent;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentInfo;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentOut;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;
import com.priretec.courier.format.legacy.fomat190r.PFRSender;
import com.priretec.courier.format.legacy.fomat190r.PFRSign;
import com.priretec.courier.format.legacy.xml.pfr.PFRDescriptionSAXDriver;
import com.priretec.courier.format.legacy.xml.pfr.PFRProtocolSAXDriver;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocIdSelectCondition;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.process.UtilDocIterator;
import com.priretec.courier.update.tasks.AddKeys;
import com.priretec.courier.app.Session;
import com.priretec.courier.grouping.DocSelectCriteria;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.courier.process.MoveDoc;
import com.priretec.courier.sml.SMLManager;
import com.priretec.courier.sml.jms.FolderContentChangedMessage;
import com.priretec.courier.util.AddSignToDoc;
import com.priretec.crypto.jca.provider.mscapi.GetIDFromMSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertPublicKey;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.UITools;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.LittleEndian;
import com.priretec.util.Msg;
import com.priretec.util.StreamPump;
import com.priretec.util.xml.DOMTools;
import com.priretec.util.xml.SAXTools;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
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

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.xml.transform.TransformerException;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.priretec.courier.deploy.pens.dialog.ChooseKeyDialog;
import ru.priretec.courier.pens.PFRProtocolNordFilefilter;
import ru.priretec.pens.parser.IPensFileParser;
import ru.priretec.pens.parser.PensFileParser;
import ru.priretec.pens.parser.PensFileParserXML;

public class PensUtil {
    public final static String ATTR_NEW_CLIENT_DOC_TYPE = "NEWCLIENT";
    /**
     * Indexed by IMPORT_PATH_KEY (0) and EXPORT_PATH_KEY (1) to pick the property name in the
     * per-user path file; getConfigProp and setConfigProp reject any other index before using it.
     */
    private static final String[] PROP_PATH_KEYS = new String[]{"ImportPath", "ExportPath"};
    public final static int IMPORT_PATH_KEY = 0;
    public final static int EXPORT_PATH_KEY = 1;

    public final static String ATTR_SVED_PROTOCOL = "VEDUPLPROTOCOL";
    public final static String DOC_TYPE_PROTOCOL = "PROTOCOL";
    /**
     * Attach type that createProtocol creates for the protocol XML. setPFRAttachParams also stores
     * that type's name as the attachment's Comment parameter.
     */
    protected final static String ATTR_PROTOCOL_ATTACH_TYPE = "PFRПротокол обработки в ПФР";
    public final static String ATTR_PROTOCOL_FILE_NAME = "protocol.xml";

    /**
     * Classpath resource read once by readDocTypeFileConfig; its docType and subDocType elements
     * fill listTypeDoc and docTypesPFR.
     */
    private static final String ATTR_DOCTYPE_FILENAME = "ru/priretec/courier/pens/docTypePfr.xml";

    /**
     * Courier type system names of every configured main type and subtype, in file order, possibly
     * with repeats. getListTypeDoc returns this very list, so a caller that changes it changes
     * what isExistTypeDoc and registerState see.
     */
    private final static List listTypeDoc = new ArrayList();
    /**
     * PFR type name mapped to an Object[6]: [0] PFR type, [1] courier type, [2] attach type, [3]
     * parent courier type (subtypes only, null for main types), [4] file name pattern (subtypes
     * only), [5] always null.
     */
    private final static Map docTypesPFR = new HashMap();

    /**
     * The whole name must match: three underscore-separated parts, then any one character, then
     * "zip" in any letter case per letter. For example "a_b_c.ZIP" and "a_b_c.Zip" both match.
     */
    public static String ATTR_PATTERN_PACKET_FILE_NAME = ".*_.*_.*.(z|Z)(i|I)(p|P)";

    public final static String DOC_TYPE_SVED = "VEDUPL";
    public final static String DOC_TYPE_SVED_SZV_4_1 = "SZV4_1";
    public final static String DOC_TYPE_SVED_SZV_4_2 = "SZV4_2";
    public final static String DOC_TYPE_SVED_ZAPISKA = "ZAPISKA";

    public final static String DOC_TYPE_SVED_DSV = "ZUplDSV";
    public final static String DOC_TYPE_SVED_REESTR_DSV = "REESTRDSV";

    public final static String DOC_TYPE_SVED_2001 = "SZV3SVOD";
    public final static String DOC_TYPE_SVED_SZV_3 = "SZV3";
    public final static String DOC_TYPE_SVED_SZV_1 = "SZV1";

    public final static String MAIN_DOC_TYPE_OPISSVED = "OPISSVED";

    public final static String DOC_TYPE_PACHADV = "PACHADV";
    public final static String DOC_TYPE_PACHIS = "PACHIS";

    public final static String DOC_TYPE_PROTOCOL_ANSWER = "PROTOCOLANSWER";

    public final static String DOC_TYPE_CARDRECORD = "CARDRECORD";

    public final static String DOC_TYPE_TEXT_DESC = "TEXTDESC";
    public final static String DOC_TYPE_TEXT_TRANSPORT_INFO = "TEXTTRANSPORTINFO";
    public final static String DOC_TYPE_TEXT_PRIL = "письмоПриложение";

    public final static String DOC_TYPE_STRING_ADV_2001 = "СВОДНАЯ_ВЕДОМОСТЬ";
    public final static String DOC_TYPE_STRING_ADV_2002 = "ВЕДОМОСТЬ_УПЛАТЫ";
    public final static String DOC_TYPE_STRING_SZV_1997 = "СТАРЫЕ_ИС_СЗВ-1";
    public final static String DOC_TYPE_STRING_SZV_2001 = "СТАРЫЕ_ИС_СЗВ-3";
    public final static String DOC_TYPE_STRING_SZV_2002_1 = "ИС_СЗВ-4-1";
    public final static String DOC_TYPE_STRING_SZV_2002_2 = "ИС_СЗВ-4-2";
    public final static String DOC_TYPE_STRING_ZAPISKA = "ЗАПИСКА";
    public final static String DOC_TYPE_STRING_DSV = "ЗАЯВЛЕНИЕ_О_ДОБРОВОЛЬНОМ_ВСТУПЛЕНИИ_В_ПРАВООТНОШЕНИЯ_В_ЦЕЛЯХ_УПЛАТЫ_ДСВ";

    public final static String DOC_TYPE_STRING_REESTR_DSV = "РЕЕСТР_ДСВ_РАБОТОДАТЕЛЬ";

    public final static String IMPORT_TYPE_SZV1 = "SZV1";
    public final static String IMPORT_TYPE_SZV3_ADV10 = "SZV3+ADV10";
    public final static String IMPORT_TYPE_DSV = "DSV";
    public final static String IMPORT_TYPE_REESTR_DSV = "REESTRDSV";

    public final static String ATTR_FIELD_NAME_PACK = "NUMBERPACHAGE";

    public final static String ATTR_FIELD_ORG = "ORG";

    /**
     * One counter row per (IdOrg, Year). getNextPack reads it, and nextPack inserts the first row
     * or updates it.
     */
    private final static String SQL_GET_PFR_PACK_QUERY =
            "SELECT PackCounter FROM PFRPackCounter WHERE IdOrg = ? AND Year=?";
    private final static String SQL_SET_PFR_PACK_QUERY =
            "UPDATE PFRPackCounter SET PackCounter = ? WHERE IdOrg = ? AND Year=?";
    private final static String SQL_INSERT_PFR_PACK_QUERY =
            "INSERT INTO PFRPackCounter (PackCounter, IdOrg, Year) VALUES (?,?,?)";

    /**
     * Same scheme as PFRPackCounter but in a separate table for archive packs, used by
     * getNextPackForArch and nextPackForArch.
     */
    private final static String SQL_GET_PFR_PACK_FOR_ARCH_QUERY =
            "SELECT PackCounter FROM PFRPackArchCounter WHERE IdOrg = ? AND Year=?";
    private final static String SQL_SET_PFR_PACK_FOR_ARCH_QUERY =
            "UPDATE PFRPackArchCounter SET PackCounter = ? WHERE IdOrg = ? AND Year=?";
    private final static String SQL_INSERT_PFR_PACK_FOR_ARCH_QUERY =
            "INSERT INTO PFRPackArchCounter (PackCounter, IdOrg, Year) VALUES (?,?,?)";

    /**
     * Counter keyed by document type DB id, org DB id and year, used by getNextNumberWithYear and
     * nextNumberWithYear.
     */
    private final static String SQL_GET_PFR_PACK_WITH_YEAR_QUERY =
            "SELECT Pack FROM PFRPackWithYear WHERE DocType=? AND OrgId=? AND YYYY=?";
    private final static String SQL_INSERT_PFR_PACK_WITH_YEAR_QUERY =
            "INSERT INTO PFRPackWithYear (Pack, DocType, OrgId, YYYY) VALUES (?,?,?,?)";
    private final static String SQL_UPDATE_PFR_PACK_WITH_YEAR_QUERY =
            "UPDATE PFRPackWithYear SET Pack=? WHERE DocType=? AND OrgId=? AND YYYY=?";

    /**
     * Both lookups use the same SQL text; they differ only in the parameter name the caller binds
     * ("ID_FILE" here, PFRAttach.PACKET_ID for the packet query). Each returns the Doc column of
     * every matching attachment.
     */
    private final static String SQL_GET_DOC_ID_BY_PFR_ID =
            "SELECT Doc FROM DocAttach WHERE ID IN (SELECT Attach FROM AttachParams WHERE Name=? AND ValueData=?)";
    private final static String SQL_GET_DOC_ID_BY_PFR_PACKET_ID =
            "SELECT Doc FROM DocAttach WHERE ID IN (SELECT Attach FROM AttachParams WHERE Name=? AND ValueData=?)";

    public final static SimpleDateFormat ATTR_DATE_TIME_XML = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    public final static SimpleDateFormat ATTR_DATE_TIME =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public final static SimpleDateFormat JE_DATE_TIME =
            new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

    /**
     * Relative path, so it resolves against the process working directory.
     */
    public final static File EXPORT_PACKAGE_ERROR_FILE = new File("TMP/export-errors.txt");

    private final static int EXPORT_BUFFER = 2048;
    /**
     * Shared export log: exportPackage clears it at each start and returns its text, and
     * exportPackage and logEmptyLink append to it. The creation-time text it starts with is lost
     * at the first clear.
     */
    private static StringBuffer warningLog = new StringBuffer(
            new Date(System.currentTimeMillis()).toString());

    /**
     * exportFileSign never copies an attachment with this name, and isAnswerToProtocol uses it to
     * tell a PFRANSWERDOC that carries results.
     */
    public static String ATTR_DOCLOG_FILE_RESULT = "results.xml";

    public final static String SIGN_LEVEL_CONFIG_PARAM = "Sign.DefaultSignLevel";
    
    /**
     * Тип подписи Представитель ПФР
     */
    public final static String PFR_SIGN_LEVEL = "представительПФР";
    
    /**
     * Тип подписи Руководитель
     */
    public final static String CLIENT_SIGN_LEVEL_DIRECTOR = "руководитель";

    /**
     * Тип подписи Бухгалтер
     */
    public final static String CLIENT_SIGN_LEVEL_BUCHGALTER = "бухгалтер";

    static {
        // exportSigns asks BouncyCastle for provider "BC" by name, so registration must come
        // before any export. The type tables are also filled here, once per class load.
        Security.addProvider(new BouncyCastleProvider());
        setTypeDoc();
    }


    public PensUtil() {
        super();
        // Retries loading the type tables. setTypeDoc returns at once when listTypeDoc already
        // holds entries, so a load that failed at class load is tried again here.
        setTypeDoc();
    }

    private static void setTypeDoc() {
        // Loaded once: a non-empty list is taken to mean the tables are filled.
        if (listTypeDoc.size() > 0)
            return;
        // Any failure, such as a missing resource or bad XML, is swallowed. The tables then stay
        // empty or partly filled, and isExistTypeDoc answers false for types that were never read.
        try {
            readDocTypeFileConfig("docType", docTypesPFR, listTypeDoc);
        } catch (Exception ex) {
        }
    }


    private static void readDocTypeFileConfig(String rootElement, Map docTypesPFR, List listTypeDoc) throws Exception {
        // Prefers the thread's context loader, so the resource is found where the application
        // class path differs from the system one.
        ClassLoader resourceLoader = Thread.currentThread().getContextClassLoader();
        if (resourceLoader == null) {
            resourceLoader = ClassLoader.getSystemClassLoader();
        }
        // A second guard against loading the map twice when a caller passes the shared map.
        if (!docTypesPFR.isEmpty())
            return;

        // Yields null when the resource is absent; the close in the finally block then throws, and
        // setTypeDoc swallows that exception.
        InputStream is = resourceLoader.getResourceAsStream(ATTR_DOCTYPE_FILENAME);
        try {
            Document xdoc = DOMTools.createDocument(false, is);
            Element xroot = xdoc.getDocumentElement();

            // getElementsByTagName matches at any depth below the root element, not only direct
            // children.
            NodeList nodeList = xroot.getElementsByTagName(rootElement);
            if (nodeList.getLength() == 0) {
                return;
            }

            for (int i = 0; i < nodeList.getLength(); i++) {
                Element xTypeDoc = (Element) nodeList.item(i);
                String mainPfrTypeDoc = xTypeDoc.getAttribute("pfrTypeDoc");
                String mainCourierTypeDoc = xTypeDoc.getAttribute("courierTypeDoc");
                String mainCourierAttachTypeDoc = xTypeDoc.getAttribute("attachType");
                // The main courier type is listed even when pfrTypeDoc is empty. In that case it
                // gets no map entry, and its subDocType children are not read.
                listTypeDoc.add(mainCourierTypeDoc);
                if (mainPfrTypeDoc != null && mainPfrTypeDoc.length() > 0) {
                    Object[] docTypesInfo = new Object[]{mainPfrTypeDoc, mainCourierTypeDoc, mainCourierAttachTypeDoc, null, null, null};
                    docTypesPFR.put(mainPfrTypeDoc, docTypesInfo);
                    NodeList xSubTypeDocNode = xTypeDoc.getElementsByTagName("subDocType");
                    if (xSubTypeDocNode.getLength() > 0) {
                        for (int ii = 0; ii < xSubTypeDocNode.getLength(); ii++) {
                            Element xSubTypeDoc = (Element) xSubTypeDocNode.item(ii);
                            String subPfrTypeDoc = xSubTypeDoc.getAttribute("pfrTypeDoc");
                            String subCourierTypeDoc = xSubTypeDoc.getAttribute("courierTypeDoc");
                            String subCourierAttachTypeDoc = xSubTypeDoc.getAttribute("attachType");
                            String subFileNamePattern = xSubTypeDoc.getAttribute("fileNamePattern");
                            // getAttribute returns "" for an absent attribute, so a subtype
                            // without pfrTypeDoc is stored under key "". A repeated PFR type
                            // replaces the earlier map entry, while listTypeDoc keeps both courier
                            // names.
                            docTypesInfo = new Object[]{subPfrTypeDoc, subCourierTypeDoc, subCourierAttachTypeDoc, mainCourierTypeDoc, subFileNamePattern, null};
                            docTypesPFR.put(subPfrTypeDoc, docTypesInfo);
                            listTypeDoc.add(subCourierTypeDoc);
                        }
                    }
                }
            }
        } finally
        {    is.close();
        }
    }

    public static List getListTypeDoc() {
        return listTypeDoc;
    }

    public static Map getAllMapTypeDoc() throws Exception {
        return docTypesPFR;
    }


    public static boolean isExistTypeDoc(String typeDoc) {
        return listTypeDoc.contains(typeDoc);
    }


    /**
     * возвращает true, если typeDoc является подтипом документа (задан основной тип)
     *
     * @param withNonPFRFile признак учитывать собственный формат сведений (пустое значение в колонке PFR)
     */
    public static boolean isExistSubTypeDoc(Map docTypesPFR, String typeDoc, boolean withNonPFRFile) {

        // The answer comes from the first entry whose courier type equals typeDoc, ignoring case:
        // true when it is a subtype ([3] set), false when it is a main type, false when nothing
        // matches. HashMap order decides which entry is met first.
        boolean ok = false;

        for (Iterator it = docTypesPFR.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            // Entries under key "" are subtypes configured without a PFR type; they count only
            // when withNonPFRFile is true.
            if (!withNonPFRFile && key.length() == 0)
                continue;

            Object[] docTypesInfo = (Object[]) docTypesPFR.get(key);
            if (((String) docTypesInfo[1]).equalsIgnoreCase(typeDoc)) {
                ok = true;
                if (docTypesInfo[3] == null)
                    return false;
                break;
            }
        }
        return ok;
    }

    /**
     * возвращает true, если typeDoc является подтипом документа (задан основной тип)
     *
     * @param withNonPFRFile признак учитывать собственный формат сведений (пустое значение в колонке PFR)
     */
    public static boolean isExistSubTypeDoc(String typeDoc, boolean withNonPFRFile) {
        return isExistSubTypeDoc(docTypesPFR, typeDoc, withNonPFRFile);
    }

    /**
     * возвращает true, если typeDoc является подтипом документа (задан основной тип)
     */
    public static boolean isExistSubTypeDoc(String typeDoc) {
        return isExistSubTypeDoc(typeDoc, false);
    }

    /**
     *  Возвращает номер пачки организации; при next увеличивает счетчик.
     */
    public static String getNextPack(int idOrg, int year, boolean next) throws SQLException {
        String retValue = "";
        DBMS db = DBMS.getSystemDBMS();
        PreparedStatement stmt = db.prepareStatement(SQL_GET_PFR_PACK_QUERY);
        try {
            stmt.setInt(1, idOrg);
            stmt.setInt(2, year);
            ResultSet rs = stmt.executeQuery();
            try {
                if (rs.next()) {
                    // The counter column is read as text; an empty string stands for "no row yet"
                    // in the steps that follow.
                    retValue = rs.getString("PackCounter");
                }
            }
            finally {
                rs.close();
            }
        }
        finally {
            stmt.close();
        }
        // Trace: with no row and next=true, nextPack inserts 1 and "1" is returned. With a stored
        // 5 and next=true, the row is updated to 6 and "6" is returned. With next=false the stored
        // value comes back unchanged.
        if (next) {
            if (retValue.length() == 0)
                retValue = Integer.toString(nextPack(idOrg, 0, year, true));
            else
                retValue = Integer.toString(nextPack(idOrg, Integer.parseInt(retValue), year, false));
        }
        // With no row and next=false, "1" is returned even though nothing is stored.
        if (retValue.length() == 0) retValue = "1";
        return retValue;
    }


    /**
     * With insert=true it writes 1 and returns 1, ignoring number. Otherwise it writes number+1
     * and returns it, e.g. number 5 stores and returns 6. Parameters are bound to match the column
     * order of both statements (counter, org, year).
     */
    public static int nextPack(int idOrg, int number, int year, boolean insert) throws SQLException {
        int retValue = 1;
        DBMS db = DBMS.getSystemDBMS();
        PreparedStatement stmt = db.prepareStatement(insert ? SQL_INSERT_PFR_PACK_QUERY : SQL_SET_PFR_PACK_QUERY);
        try {
            if (insert)
                stmt.setInt(1, 1);
            else {
                retValue = number + 1;
                stmt.setInt(1, retValue);
            }
            stmt.setInt(2, idOrg);
            stmt.setInt(3, year);
            stmt.executeUpdate();
        }
        finally {
            stmt.close();
        }
        return retValue;
    }

    /**
     *  Возвращает номер архивной пачки организации за год; при next увеличивает счетчик.
     */
    public static String getNextPackForArch(int idOrg, int year, boolean next) throws SQLException {
        String retValue = "";
        DBMS db = DBMS.getSystemDBMS();
        PreparedStatement stmt = db.prepareStatement(SQL_GET_PFR_PACK_FOR_ARCH_QUERY);
        try {
            stmt.setInt(1, idOrg);
            stmt.setInt(2, year);
            ResultSet rs = stmt.executeQuery();
            try {
                if (rs.next()) {
                    retValue = rs.getString("PackCounter");
                }
            }
            finally {
                rs.close();
            }
        }
        finally {
            stmt.close();
        }
        // Same trace as getNextPack but on the archive counter table: a missing row is created at
        // 1, otherwise the stored value goes up by one.
        if (next) {
            if (retValue.length() == 0)
                retValue = Integer.toString(nextPackForArch(idOrg, 0, year, true));
            else
                retValue = Integer.toString(nextPackForArch(idOrg, Integer.parseInt(retValue), year, false));
        }
        if (retValue.length() == 0) retValue = "1";
        return retValue;
    }

    public static int nextPackForArch(int idOrg, int number, int year,
                                      boolean insert) throws SQLException {
        // Mirrors nextPack on PFRPackArchCounter: insert writes 1, update writes number+1, and the
        // written value is returned.
        int retValue = 1;
        DBMS db = DBMS.getSystemDBMS();
        PreparedStatement stmt = db.prepareStatement(insert ? SQL_INSERT_PFR_PACK_FOR_ARCH_QUERY : SQL_SET_PFR_PACK_FOR_ARCH_QUERY);
        try {
            if (insert)
                stmt.setInt(1, 1);
            else {
                retValue = number + 1;
                stmt.setInt(1, retValue);
            }
            stmt.setInt(2, idOrg);
            stmt.setInt(3, year);
            stmt.executeUpdate();
        }
        finally {
            stmt.close();
        }
        return retValue;
    }


    @SuppressWarnings("unused")
    public static Doc getDoc(int id) {
        // Returns only the first document matched by the id criteria. It returns null when
        // building the iterator fails, when nothing matches, or when reading the document throws.
        Doc doc = null;
        DocSelectCriteria criteria = new DefaultSelectCriteria();
        criteria.addSelectCondition(new DocIdSelectCondition(id));
        DocIterator docIterator;
        try {
            docIterator = criteria.getDocIterator();
        } catch (Exception ex) {
            docIterator = null;
        }

        if (docIterator == null) {
            return null;
        }

        if (docIterator.hasNext()) {
            try {
                doc = docIterator.next();
            } catch (Exception ex) {
                doc = null;
            }
            if (doc == null)
                return null;
        } else
            return null;
        return doc;
    }



    /**
     * Устанавливает новое состояние документа и связанных с ним документов известных типов
     */
    public static void registerState(Org org, Doc doc, DocState docState,
                                     boolean createLink) throws Exception {
        // Sets the state through the creator ID, then refreshes doc so its in-memory info reflects
        // the new state.
        Doc.setDocumentState(org, doc.getDBCreatorID(), docState, "");
        doc.refreshDocInfo();
        // Despite its name, createLink only decides whether each state change is registered in
        // DocLog; no link is made here.
        if (createLink) {
            // если регистрация не нужна, вызывать registerState() с createLink = false
            DocLog.registerNewState(doc, "");
        }
        List lCont = LinkFactory.getInstance().getLinks(doc);
        for (Iterator it = lCont.iterator(); it.hasNext();) {
            Link link = (Link) it.next();
            Doc linkDoc = link.getLinkDoc();
            // Only directly linked documents whose type appears in the configured type list take
            // the same state; links of linked documents are not followed.
            if (linkDoc != null && isExistTypeDoc(linkDoc.getType().getSystemName())) {
                Doc.setDocumentState(org, linkDoc.getDBCreatorID(), docState, "");
                linkDoc.refreshDocInfo();
                if (createLink) {
                    DocLog.registerNewState(linkDoc, "");
                }
            }
        }
    }

    public static void registerState(Org org, Doc doc, DocState docState) throws Exception {
        registerState(org, doc, docState, true);
    }

    /**
     * Compiles the pattern on every call and requires the whole value to match, e.g.
     * isPattern("a_b_c.zip", ATTR_PATTERN_PACKET_FILE_NAME) is true, but a value with extra
     * trailing text is not.
     */
    public static boolean isPattern(String value, String pattern) {
        Pattern patt = Pattern.compile(pattern);
        Matcher mat = patt.matcher(value);
        return mat.matches();
    }


    /**
     * Связываем два документа
     */
    public static void linkDocs(Doc doc, Doc linkDoc, boolean save) throws EUnknownLinkType, ESaveFailure {
        LinkContent linkContent = doc.getContent().getLinks();
        List listLinks = doc.getContent().getLinkList();
        boolean linkExist = false;
        // Leaves the document unchanged when a link that contains linkDoc already exists, so
        // repeated calls add no duplicate.
        for (Iterator it = listLinks.iterator(); it.hasNext();) {
            Link link = (Link) it.next();
            if (link.contain(linkDoc)) {
                linkExist = true;
                break;
            }
        }
        if (linkExist)
            return;
        // создаем линк и вставляем его
        Link link = new Link(doc, linkDoc, doc.getType().getSystemName(), doc.getType().getName());
        linkContent.addLink(link);
        // The link stays in memory unless save is true; the two-argument overload leaves saving to
        // the caller.
        if (save)
            doc.save();
    }

    public static void linkDocs(Doc doc, Doc linkDoc) throws EUnknownLinkType, ESaveFailure {
        linkDocs(doc, linkDoc, false);
    }

    public static void move2Archive(Doc curDoc, LocalOrg toLocalOrg) throws Exception {
        if (null == curDoc || null == toLocalOrg)
            return;

        // get folder
        FolderType archiveFolderType = FolderType.getFolderTypeBySystemName("Archive");
        Folder folder = toLocalOrg.getRootFolder().getSubFolder(archiveFolderType);
        // run processor to move document into the Archive folder
        MoveDoc mover = new MoveDoc(folder, false);
        mover.execute(curDoc);
        // sending notification
        if (SMLManager.getInstance().isWorkWithSML())
              SMLManager.getInstance().publishMessage(new FolderContentChangedMessage(folder));
    }

    public static void move2ProcessFolder(Doc curDoc, LocalOrg toLocalOrg) throws Exception {
        if (null == curDoc || null == toLocalOrg)
            return;
        // Same folder name as FOLDER_NAME_PROCESS, looked up as a named subfolder of the org's
        // Income folder.
        final String ATTR_FOLDER = "В обработку";
        // get folder
        FolderType archiveFolderType = FolderType.getFolderTypeBySystemName("Income");
        Folder folder = toLocalOrg.getRootFolder().getSubFolder(archiveFolderType);
        Folder folderProcess = folder.getSubFolder(ATTR_FOLDER);
        move2Folder(curDoc, folderProcess);

    }

    public static void move2Folder(Doc curDoc, Folder folder) throws Exception {
        // Moves the document, then publishes a folder-change message when SML is on.
        MoveDoc mover = new MoveDoc(folder, false);
        mover.execute(curDoc);
        if (SMLManager.getInstance().isWorkWithSML())
              SMLManager.getInstance().publishMessage(new FolderContentChangedMessage(folder));

    }

    /**
     * Works on the current org's folder of the given type and returns the mover's result. Unlike
     * move2Folder(Doc, Folder), it publishes no SML message.
     */
    public static boolean move2Folder(Doc doc, String folderTypeString) throws Exception {
        FolderType archFolderType = FolderType.getFolderTypeBySystemName(folderTypeString);
        Folder folder = LocalOrg.getCurrentOrg().getRootFolder().getSubFolder(archFolderType);
        MoveDoc mover = new MoveDoc(folder, false);

        return mover.execute(doc);
    }

    public static boolean move2Folder(Doc doc, int folderTypeId) throws Exception {
        FolderType archFolderType = FolderType.getFolderType(folderTypeId);
        Folder folder = LocalOrg.getCurrentOrg().getRootFolder().getSubFolder(archFolderType);
        MoveDoc mover = new MoveDoc(folder, false);

        return mover.execute(doc);
    }


    /**
     *  Создание связи между основным и производным документами
     */
    public static void createLink(Doc mainDoc, Doc linkDoc) throws Exception {
        // Unlike linkDocs, it does not check for an existing link and does not save; callers save
        // the links themselves, as createProtocol does.
        LinkContent linkContent = mainDoc.getContent().getLinks();
        // создаем линк и вставляем его
        Link link = new Link(
                mainDoc,
                linkDoc,
                mainDoc.getType().getSystemName(),
                mainDoc.getType().getName());
        linkContent.addLink(link);
    }

    /**
     * Replaces result's whole sign list with new Sign objects built from each source sign's data,
     * key and format; signs result already had are dropped.
     */
    public static void copySigns(Doc doc, Doc result) throws SQLException {
        DocSignContent docSigns = doc.getContent().getSigns();
        List resultSign = new ArrayList();
        for (Iterator it = docSigns.iterator(); it.hasNext();) {
            Sign sign = (Sign) it.next();
            Sign copySign = new Sign(sign.getData(), sign.getSignKey(), sign.getSignFormat());
            resultSign.add(copySign);
        }
        result.getContent().getSigns().setSigns(resultSign);
    }

    /**
     *  возвращает следующий номер по пачке в разрезе год-тип док. носителя\организация
     */
    public static int getNextNumberWithYear(int year, LocalOrg org, DocType docType,
                                            boolean next) throws SQLException {
        // Reads the stored pack and proposes stored+1, or 1 when there is no row. With next=true
        // that number is written back, by INSERT for a new row and UPDATE otherwise. Trace: stored
        // 5 returns 6 and stores 6; next=false returns 6 and stores nothing.
        int retValue = -1;
        DBMS db = DBMS.getSystemDBMS();
        boolean newRow = false;
        PreparedStatement stmt = db.prepareStatement(SQL_GET_PFR_PACK_WITH_YEAR_QUERY);
        try {
            stmt.setInt(1, docType.getDBID());
            stmt.setInt(2, org.getDBID());
            stmt.setInt(3, year);
            ResultSet rs = stmt.executeQuery();
            try {
                if (rs.next()) {
                    retValue = rs.getInt(1) + 1;
                } else {
                    newRow = true;
                }
            }
            finally {
                rs.close();
            }
        }
        finally {
            stmt.close();
        }
        if (retValue == -1) retValue = 1;
        if (next) {
            nextNumberWithYear(year, org, docType, retValue, newRow);
        }
        return retValue;
    }

    public static void nextNumberWithYear(int year, LocalOrg org, DocType docType, int pack,
                                          boolean newRow) throws SQLException {
        // Writes pack exactly as given. newRow must say whether the (type, org, year) row is
        // absent, otherwise the INSERT or UPDATE misses.
        DBMS db = DBMS.getSystemDBMS();
        PreparedStatement stmt = db.prepareStatement(
                newRow ? SQL_INSERT_PFR_PACK_WITH_YEAR_QUERY :
                SQL_UPDATE_PFR_PACK_WITH_YEAR_QUERY);
        try {
            stmt.setInt(1, pack);
            stmt.setInt(2, docType.getDBID());
            stmt.setInt(3, org.getDBID());
            stmt.setInt(4, year);
            stmt.executeUpdate();
        }
        finally {
            stmt.close();
        }
    }

    /**
     * Builds a new PROTOCOLODDS document with fileResult as its one added attachment. It applies
     * the "New" fill group when the type has one, saves the document, then moves it to the Archive
     * folder of localOrg.
     */
    public static Doc createProtocolODDS(File fileResult, LocalOrg localOrg) throws Exception {
        final String attachType = "BinaryFileПротокол расхождения взносов";
        // новый документ
        DocType docType = DocType.getType(DOC_TYPE_PROTOCOLODDS);
        Doc doc = new Doc(docType);
        // заполним группу по умолчанию
        if (FillGroup.isFillGroupExist(docType, "New")) {
            FillGroup fill = FillGroup.getFillGroup(docType, "New");
            fill.processDoc(doc.getContent());
        }
        AttachType attType = AttachType.getAttachType(attachType);
        attType.registerType();
        AttachData attData = attType.createData();
        attData.setRemoveSource(true);
        attData.setDataFile(fileResult);
        attData.setParamFromText("FileName", fileResult.getName());
        attData.setParamFromText("Comment", "Протолол расхождений взносов для Инспектора");

        DocAttach attach = attType.createAttach(attData);
        List list = doc.getContent().getAttachList();
        // The content may have no attach list yet, so a new list is made and set back.
        if (list == null)
            list = new ArrayList();
        list.add(attach);
        doc.getContent().setAttachList(list);
        // Saved before the move, so the folder change works on a stored document.
        doc.save();
        FolderType archiveFolderType = FolderType.getFolderTypeBySystemName("Archive");
        Folder folder = localOrg.getRootFolder().getSubFolder(archiveFolderType);
        // переместить в архивную папку
        doc.moveToFolder(folder);
        return doc;
    }

    /** The certificate file or folder last chosen (certificate import starts its choice there). */
    public static File certFile = new File(".");

    public static void setCertFile(String path) {
        certFile = new File(path);
    }

    /** The documents whose attachments carry the pension packet ID. */
    public static DocIterator getDocsByPFRPacketId(String packetId) throws Exception {
        return getDocs(getDocIdByPFRPacketId(packetId));
    }

    /** The documents whose attachments carry the pension file ID. */
    public static DocIterator getDocsByPFRDocId(String pfrId) throws Exception {
        return getDocs(getDocIdByPFRId(pfrId));
    }

    private static DocIterator getDocs(List ids) {
        List docs = new ArrayList();
        for (Iterator it = ids.iterator(); it.hasNext();)
            docs.add(getDoc(((Integer) it.next()).intValue()));
        return new UtilDocIterator(docs.iterator(), docs.size());
    }

    public static Doc copyDoc(Doc doc) throws Exception {
        return DocumentFactory.getInstance().copyDocument(doc);
    }

    /**
     * Registers the certificate's sign key for org at the sign level (replacing the level the key had)
     * and, when active, its crypto key among the org's crypto keys.
     */
    public static void addCertToExternalOrg(MSCertificate cert, Org org, String signLevel, boolean active) throws Exception {
        SignKey signKey = addNewSignKey(cert);
        List<SignKeyLevel> levels = Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(org);
        for (Iterator<SignKeyLevel> it = levels.iterator(); it.hasNext();) {
            // Drops every existing level entry for this key, so the key ends up with exactly the
            // one level added below.
            if (it.next().getKey().equals(signKey))
                it.remove();
        }
        levels.add(new SignKeyLevel(signKey, Session.getCoreManager().getSignManager().getSignLevelByName(signLevel)));
        Session.getCoreManager().getSignManager().setSignKeyLevelListForOrg(org, levels);
        if (active) {
            CryptoKey cryptoKey = addNewCryptoKey(cert);
            // Works on a copy of the org's crypto key list. The key is added only when absent, and
            // the whole list is then set back for the org.
            List<CryptoKey> keys = new ArrayList<CryptoKey>(Session.getCoreManager().getCryptoManager().getCryptoKeyList(org));
            if (!keys.contains(cryptoKey))
                keys.add(cryptoKey);
            Session.getCoreManager().getCryptoManager().setCryptoKeyListByOrg(org, keys);
        }
    }

    public static void addCertToSystemStore(MSCertificate cert) {
        new AddKeys().addCertificateToStore(cert, true);
    }

    public static boolean isMainDoc(String docSystemName) throws SQLException {
        // Looks the property up by the courier (JE) document type name and returns its main-file
        // flag.
        return PFRDocumentProperty.getInstanceByJEDocType(docSystemName).isMainFile();
    }

    /** The documents linked to doc (links whose document is gone are skipped; a read error is logged). */
    public static List<Doc> getLinkDocsFor(Doc doc) {
        List<Doc> docs = new ArrayList<Doc>();
        try {
            for (Iterator it = doc.getContent().getLinkList().iterator(); it.hasNext();) {
                Doc linkDoc = ((Link) it.next()).getLinkDoc();
                if (linkDoc != null)
                    docs.add(linkDoc);
            }
        } catch (Exception ex) {
            Msg.logStackTrace(ex);
        }
        return docs;
    }

    public static Doc getLinkDocByDocType(Doc doc, String docType) throws Exception {
        // Returns the first linked document whose type system name equals docType ignoring case,
        // skipping links whose document is gone; returns null when none matches.
        Doc retDoc = null;
        for (Iterator it = doc.getContent().getLinkList().iterator(); it.hasNext();) {
            Link linkDoc = (Link) it.next();
            retDoc = linkDoc.getLinkDoc();
            if (retDoc == null) continue;
            if (retDoc.getType().getSystemName().equalsIgnoreCase(docType))
                break;
            else
                retDoc = null;
        }
        return retDoc;
    }

    /**
     *  Копирует из файла-кейстора все сертификаты в кейстор, используемый courier
     *
     * @param fileStore     файл-кейстор
     */
    public static void copyCertificatesStoreToDefaultStore(File fileStore, boolean addSignKey, boolean addCryptoKey) throws SQLException, KeyStoreException {
        // The target store's file is named by the security property MSCAPI.CertKeyStore.Name.
        String storeName = Security.getProperty("MSCAPI.CertKeyStore.Name");
        MSCertificateStore courierStore = MSCertificateStore.openFileStore(null, new File(storeName), false, false);
        try {
            MSCertificateStore store = MSCertificateStore.openFileStore(null, fileStore, false, true);
            try {
                // список сертификатов внутри кейстора
                List listCert = store.getCertificateList();
                for (Iterator it = listCert.iterator(); it.hasNext();) {
                    MSCertificate cert = (MSCertificate) it.next();
                    // When asked, each certificate becomes a sign key and a crypto key before it
                    // is added to or replaces its entry in the target store.
                    if(addSignKey) addNewSignKey(cert);
                    if(addCryptoKey) addNewCryptoKey(cert);
                    courierStore.addOrReplaceCertificate(cert);
                }
            } finally {
                store.close();
            }
            // The target store is committed only after every certificate is handled; an exception
            // skips the commit, but both stores are still closed.
            courierStore.commit();
        } finally {
            courierStore.close();
        }
    }

    public static SignKey addNewSignKey(MSCertificate certificate) throws KeyStoreException, SQLException {
        // Default sign algorithm is the one with id 18; addNewCryptoKey uses the same id for its
        // crypto algorithm.
        SignAlgorithm signAlg = SignAlgorithm.getSignAlgorithm(18);
        return addNewSignKey(certificate, signAlg);
    }
    
    public static SignKey addNewSignKey(MSCertificate certificate, SignAlgorithm signAlg) throws KeyStoreException, SQLException {
        // The key is found by the ID taken from the certificate. An existing key with the same ID,
        // algorithm name and provider is returned instead of a new one, and EDBObjectNotFound just
        // means there is none yet.
        String idKey = GetIDFromMSCertificate.get(certificate);
        SignKey searchKey = null;
        try {
            searchKey = SignKey.getSignKeyByPublicKey(idKey, signAlg.getAlgName(), signAlg.getProvider());
        } catch (EDBObjectNotFound ex) {
        }
        if (searchKey != null) return searchKey;
        SignKey key = new SignKey();
        key.setName(certificate.getSubjectName());
        key.setPublicKeyRef(idKey);
        // Only the public side is referenced; the private key reference is stored as an empty
        // string.
        key.setPrivateKeyRef("");
        key.setSignAlgorithm(signAlg);
        key.save();
        return key;
    }

    public static CryptoKey addNewCryptoKey(MSCertificate certificate) throws KeyStoreException, SQLException {
        CryptoAlgorithm cryptoAlgorithm = CryptoAlgorithm.getCryptoAlgorithm(18);
        return addNewCryptoKey(certificate, cryptoAlgorithm);
    }
    
    public static CryptoKey addNewCryptoKey(MSCertificate certificate, CryptoAlgorithm cryptoAlgorithm) throws KeyStoreException, SQLException {
        String idKey = GetIDFromMSCertificate.get(certificate);
        CryptoKey searchKey = null;
        try {
            // Unlike the sign key search, this lookup uses only the ID, so a key saved with
            // another algorithm is returned as is.
            searchKey = CryptoKey.getCryptoKeyByPublicKey(idKey);
        } catch (EDBObjectNotFound ex) {
        }
        if (searchKey != null) return searchKey;
        CryptoKey key = new CryptoKey();
        key.setName(certificate.getSubjectName());
        key.setPublicKeyRef(idKey);
        key.setPrivateKeyRef("");
        key.setAlgorithm(cryptoAlgorithm);
        key.save();
        return key;
    }

    public static MSCertificateStore createNewCertificatesStore(File fileStore) {
        return MSCertificateStore.openFileStore(null, fileStore, true, false);
    }


    public static boolean executeQuery(String query) {
        // Returns what execute() returns: true when the first result is a result set, false for an
        // update count and also when an SQLException occurs. So false alone does not mean failure.
        boolean retValue = true;
        try {
            DBMS db = DBMS.getSystemDBMS();
            PreparedStatement stmt = db.prepareStatement(query);
            try {
                retValue = stmt.execute();
            }
            finally {
                stmt.close();
            }
        } catch (java.sql.SQLException ex) {
            retValue = false;
        }
        return retValue;
    }

    public static boolean isXML(File file) throws IOException {
        boolean retValue = false;
        String buff;
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
        // Looks at no more than 101 lines (index 0 to 100). It returns true at the first line that
        // starts with "<?xml" after trimming; blank lines are passed over.
        for (int index = 0; ((buff = reader.readLine()) != null) && (index <= 100); index++ ) {
            buff = buff.trim();
            if (buff.length() > 0 && buff.startsWith("<?xml")) {
                retValue = true;
                break;
            }
        }
        reader.close();
        return retValue;
    }

    public static IPensFileParser getParser(File file) throws IOException {
        // The XML parser is chosen when an XML declaration appears near the top; any other file
        // goes to the plain-text parser.
        if (isXML(file)) {
            return new PensFileParserXML(file);
        }
        else {
            return new PensFileParser(file);
        }
    }

    /**
     * Exports the package doc and its linked documents into a new subdirectory of path, named from
     * a config pattern. When executedPackageOnly is true, linked documents and the protocol are
     * exported only from archFolder or sentFolder, and export messages go into the returned text.
     * That text is warningLog's content after this call, which is empty when nothing was logged.
     */
    @SuppressWarnings("unchecked")
    public static String exportPackage(Doc doc, File path, boolean executedPackageOnly, Object archFolder, Object sentFolder) throws Exception {
        Object[] args = new Object[5];
        args[0] = doc.getOrg().getSystemName();
        args[1] = doc.getOrgOwned().getSystemName();
        args[2] = doc.getRegisterDate();
        args[3] = new Date(System.currentTimeMillis());
        args[4] = new Integer(doc.getDBID());
        ConfigProp cp = ConfigProp.getDefaultConfig();
        // Pattern arguments: {0} sender org, {1} owning org, {2} register date, {3} now, {4} doc
        // DB id. The default gives "<sender> <register date as dd.MM.yyyy HH-mm-ss>", whose
        // hyphens keep colons out of the directory name.
        String pattern = cp.getProperty("Export.AllADVpath", "{0} {2,date,dd.MM.yyyy HH-mm-ss}");
        File exportDir = new File(path, MessageFormat.format(pattern, args));
        exportDir.mkdirs();
        // Without the executed-only filter everything goes out. With it, doc's state name must
        // equal that of the state with id 9, or neither the main doc nor any linked document is
        // exported.
        boolean vedUplAccepted = !executedPackageOnly ||
                doc.getState().getName().equalsIgnoreCase(DocState.getDocStateByID(9).toString());
        String result = null;
        warningLog.delete(0, warningLog.length());
        // Only a VEDUPL main document has its own attachments exported; any other type contributes
        // only its linked documents.
        if (vedUplAccepted && PensUtil.DOC_TYPE_SVED.equalsIgnoreCase(doc.getType().getSystemName())) {
            result = exportFileSign(doc, exportDir);
        }
        // Messages are kept only in executed-only mode; the main document's message has no "- "
        // prefix, unlike linked ones.
        if (result != null && executedPackageOnly) {
            warningLog.append("\n").append(result);
        }
        Iterator it = doc.getContent().getLinkList().iterator();
        boolean ok = true;
        Doc protocol = null;
        while (it.hasNext() && vedUplAccepted) {
            ok = true;
            Link link = (Link) it.next();
            Doc temp = link.getLinkDoc();
            if (temp == null) {
                logEmptyLink(doc, link);
                continue;
            }
            // In executed-only mode a linked document must sit in the archive or sent folder to be
            // exported.
            if (executedPackageOnly && !temp.getFolder().equals(archFolder) && !temp.getFolder().equals(sentFolder))
                ok = false;
            if (ok && isExportedDoc(temp)) {
                result = exportFileSign(temp, exportDir);
                if (result != null && executedPackageOnly) {
                    warningLog.append("\n- ").append(result);
                }
            }
            // The first linked DOCLOG document becomes the protocol, but any PFRANSWERDOC carrying
            // results.xml replaces it, so the last such answer wins. Either kind is exported after
            // the loop, not here.
            if (protocol == null &&
                    temp.getContent().getType().equals(DocType.getDocTypeBySystemName("DOCLOG"))) {
                protocol = temp;
            }
            if (isAnswerToProtocol(temp))
                protocol = temp;
        }
        // The chosen protocol is exported once, under the same acceptance and folder rules as the
        // linked documents.
        if (protocol != null && vedUplAccepted && (!executedPackageOnly ||
                protocol.getFolder().equals(archFolder) || protocol.getFolder().equals(sentFolder))) {
            result = exportFileSign(protocol, exportDir);
            if (result != null && executedPackageOnly) {
                warningLog.append("\n- ").append(result);
            }
        }
        return warningLog.toString();
    }


    public static String exportFileSign(Doc doc, File tempDir) {
        return exportFileSign(doc, tempDir, false);
    }


    public static String exportFileSign(Doc doc, File tempDir, boolean askRewrite) {
        for (Iterator it = doc.getContent().getAttaches().iterator(); it.hasNext();) {
            DocAttach docAtt = (DocAttach) it.next();
            if (docAtt instanceof PFRNotSignAttach)
                continue;
            String fileName = (String) docAtt.getParam(AttachParam.getParam("FileName"));
            // An attachment without a FileName parameter is written as "text.txt", so several such
            // attachments overwrite one another.
            if (fileName == null)
                fileName = "text.txt";
            if (fileName.equalsIgnoreCase(PensUtil.ATTR_DOCLOG_FILE_RESULT)) {
                continue;
            }
            // A file name such as "../x" resolves outside tempDir and is refused with a message
            // before anything is written.
            if (!isInsideDir(tempDir, new File(tempDir, fileName))) {
                return new StringBuffer().append("Недопустимое имя файла ").
                        append(fileName).toString();
            }
            // The dialog uses JOptionPane's YES_NO_OPTION (0), and 0 on return is YES_OPTION; any
            // other answer cancels the whole export of this document.
            if (askRewrite && new File(tempDir, fileName).exists()) {
                StringBuffer message = new StringBuffer("Файл с именем ").append(fileName).
                        append(" уже существует в данной папке. Перезаписать его?");
                boolean result = JOptionPane.showConfirmDialog(
                        null, message, "Файл уже существует", 0) == 0;
                if (!result) {
                    return "Операция отменена пользователем";
                }
            }
            try {
                exportFile(docAtt.getDataFile(), tempDir, fileName);
            } catch (IOException e) {
                return new StringBuffer().append("Не удалось скопировать файл ").
                        append(docAtt.getDataFile().getAbsolutePath()).toString();
            }
            try {
                // Each attachment gets the signatures of the whole document, so documents with
                // several attachments repeat the same signature data.
                exportSigns(doc, new File(tempDir, new StringBuffer().append(fileName).append(".signatures").toString()));
            } catch (Exception e) {
                return new StringBuffer().
                        append("Не удалось скопировать подписи для документа ").
                        append(doc.getContent().getType()).append(
                        "отправитель: ").
                        append(doc.getOrg().getSystemName()).append("дата приема док-та: ").
                        append(doc.getRegisterDate()).toString();
            }
        }
        return null;
    }


    public static void logEmptyLink(Doc doc, Link link) {
        // The id printed is that of the document holding the link, not the missing one. The text
        // goes to warningLog and to the message log.
        StringBuffer message = new StringBuffer("\n- Отсутствует связанный документ ").
                append(link.getLinkDocType()).append(" id = ").append(doc.getDBID()).
                append(" у документа ").append(doc.getType()).append("\n").
                append("Отправитель ").append(doc.getOrg().getSystemName()).append(" дата приема док-та ").
                append(doc.getRegisterDate());
        warningLog.append(message);
        Msg.logMessage(new StringBuffer().append("\n").append(message).toString());
    }

    public static boolean isExportedDoc(Doc temp) {
        // Exactly these seven types are exported as linked documents: PACHADV, PACHIS, ZAPISKA,
        // VEDUPLPROTOCOL, VEDUPL, SZV4_1 and SZV4_2.
        Object tempType = temp.getContent().getType();
        return tempType.equals(DocType.getDocTypeBySystemName(PensUtil.DOC_TYPE_PACHADV)) ||
                tempType.equals(DocType.getDocTypeBySystemName(PensUtil.DOC_TYPE_PACHIS)) ||
                tempType.equals(DocType.getDocTypeBySystemName(PensUtil.DOC_TYPE_SVED_ZAPISKA)) ||
                tempType.equals(DocType.getDocTypeBySystemName(PensUtil.ATTR_SVED_PROTOCOL)) ||
                tempType.equals(DocType.getDocTypeBySystemName(PensUtil.DOC_TYPE_SVED)) ||
                tempType.equals(DocType.getDocTypeBySystemName(PensUtil.DOC_TYPE_SVED_SZV_4_1)) ||
                tempType.equals(DocType.getDocTypeBySystemName(PensUtil.DOC_TYPE_SVED_SZV_4_2));
    }


    public static boolean isAnswerToProtocol(Doc temp) {
        boolean result = false;
        // True only for a PFRANSWERDOC that has an attachment named results.xml (ignoring case);
        // scanning stops at the first such one.
        if (temp.getContent().getType().equals(DocType.getDocTypeBySystemName("PFRANSWERDOC"))) {
            for (Iterator iterator = temp.getContent().getAttachList().iterator(); iterator.hasNext() &&
                    !result;) {
                Object atName = ((DocAttach) iterator.next()).getParam(AttachParam.getParam(
                        "FileName"));
                if (PensUtil.ATTR_DOCLOG_FILE_RESULT.equalsIgnoreCase((String) atName))
                    result = true;
            }
        }
        return result;

    }

    public static void zipCollectedInfo(File src, File zipName) throws IOException {

        // Writes a flat, deflated archive with one entry per item listed in src, named by the
        // item's name alone; the source files are left in place.
        FileOutputStream dest = new FileOutputStream(zipName);
        ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(dest));
        zipOut.setMethod(ZipOutputStream.DEFLATED);
        byte data[] = new byte[EXPORT_BUFFER];
        File[] packedfilesList = src.listFiles();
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
        zipOut.close();
    }



    public static void deleteDir(File tempDir)  {
        // Removes the direct children of tempDir and then tempDir itself; results of File.delete
        // are not checked.
        File[] files = tempDir.listFiles();
        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }
        tempDir.delete();
    }


    public static void exportFile(File fileForCopy, File destDir,
                                  String fileName) throws IOException {
        // Refuses names that resolve outside destDir. An existing file of the same name is
        // overwritten.
        if (!isInsideDir(destDir, new File(destDir, fileName))) {
            throw new IOException("Недопустимое имя файла " + fileName);
        }
        FileInputStream fis = new FileInputStream(fileForCopy);
        FileOutputStream fos;
        // If the output cannot be opened, the already opened input is closed before the exception
        // is rethrown.
        try {
            fos = new FileOutputStream(new File(destDir, fileName));
        } catch (IOException e) {
            fis.close();
            throw e;
        }
        byte data[] = new byte[EXPORT_BUFFER];
        int count;
        try {
            while ((count = fis.read(data, 0, EXPORT_BUFFER)) != -1) {
                fos.write(data, 0, count);
            }
        } finally
        {    fis.close();
            fos.close();
        }
    }


    private static boolean isInsideDir(File dir, File file) {
        try {
            // Compares canonical paths after adding a trailing separator to the base. So for dir
            // /tmp/exp, "../x" gives /tmp/x and fails, and /tmp/exp2 does not pass for /tmp/exp
            // because /tmp/exp/ is not its prefix.
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * Экспортирование подписей документа
     */
    @SuppressWarnings("unchecked")
    public static void exportSigns(Doc doc, File expPath) throws Exception {
        final DocSignContent signs = doc.getContent().getSigns();
        final CMSSignedDataGenerator signGen = new CMSSignedDataGenerator();
        final Collection signers = new ArrayList();

        // Signatures can sit in two places, the document's sign content and a separate sign block.
        // Both are merged into one generator below.
        final SignBlock signBlock = SignBlock.getSignBlock(doc);
        if (signs != null && signs.getSigns() != null) {
            for (Iterator it = signs.getSigns().iterator(); it.hasNext();) {
                Sign sign = (Sign) it.next();
                CMSSignedData sd = new CMSSignedData(sign.getData());
                // From each stored CMS signature the certificates, CRLs, attribute certificates
                // and signer infos are taken over unchanged; nothing is signed again.
                signGen.addCertificatesAndCRLs(sd.getCertificatesAndCRLs("Collection", "BC"));
                signGen.addAttributeCertificates(sd.getAttributeCertificates("Collection", "BC"));
                signers.addAll(sd.getSignerInfos().getSigners());
            }
        }

        if (signBlock != null) {
            // блок: число подписей, затем для каждой - размер и данные (little endian)
            byte[] data = signBlock.getData();
            // Trace: data starting with count 2, then size 100 and 100 bytes, then size 120 and
            // 120 bytes, reads signatures at offsets 8..107 and 112..231, as every count and size
            // takes INT_SIZE (4) bytes.
            int offs = 0;
            int n = LittleEndian.intFromBytes(data, offs);
            offs += INT_SIZE;
            for (int i = 0; i < n; i++) {
                int signSize = LittleEndian.intFromBytes(data, offs);
                offs += INT_SIZE;
                byte[] sign = new byte[signSize];
                System.arraycopy(data, offs, sign, 0, signSize);
                CMSSignedData sd = new CMSSignedData(sign);
                signGen.addCertificatesAndCRLs(sd.getCertificatesAndCRLs("Collection", "BC"));
                signGen.addAttributeCertificates(sd.getAttributeCertificates("Collection", "BC"));
                signers.addAll(sd.getSignerInfos().getSigners());
                offs += signSize;
            }
        }

        SignerInformationStore signerInformationStore = new SignerInformationStore(signers);
        signGen.addSigners(signerInformationStore);
        // Produces a SignedData without encapsulated content, holding every collected signer and
        // certificate, and writes its encoding to expPath. This relies on the "BC" provider
        // registered when the class loads.
        CMSSignedData generated = signGen.generate(null, null, false, "BC", true);
        FileOutputStream out = new FileOutputStream(expPath);
        try {
            out.write(generated.getEncoded());
        } finally {
            out.close();
        }
    }

    public static byte[] getFileContent(File file) throws Exception {
        // The stream is read fully and closed by the overload, even when reading fails.
        return getFileContent(new FileInputStream(file));
    }

    public static byte[] getFileContent(InputStream is) throws Exception {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            StreamPump.pumpStreams(is, baos);
            return baos.toByteArray();
        } finally
        {    is.close();
            baos.close();
        }
    }


    public static String[] getDocInfoParam(Doc doc) {
        // Uses the first attachment that is not a PFRNotSignAttach and expects the document to
        // have one. Result: [0] FileName, [1] ID_FILE, [2] "1" for ZAPISKA or VEDUPLPROTOCOL
        // documents and "0" otherwise.
        String[] retValue = new String[3];
        DocAttach docAttach = null;
        for (Iterator it = doc.getContent().getAttachList().iterator(); it.hasNext(); ) {
            DocAttach _docAttach = (DocAttach) it.next();
            if (_docAttach instanceof PFRNotSignAttach) {
                continue;
            }
            docAttach = _docAttach;
            break;
        }
        String docType = doc.getType().getSystemName();
        retValue[0] = (String) docAttach.getParam(AttachParam.getParam("FileName"));
        retValue[1] = (String) docAttach.getParam(AttachParam.getParam("ID_FILE"));
        retValue[2] =
                (docType.equalsIgnoreCase(DOC_TYPE_SVED_ZAPISKA) || docType.equalsIgnoreCase(ATTR_SVED_PROTOCOL)) ?
                "1" : "0";
        return retValue;
    }

    /**
     * Builds a PROTOCOL document whose XML lists the received and sent files of docsList. It links
     * each sendable document to mainDoc, and links the protocol to every listed document and to
     * mainDoc. The protocol is then saved, addressed to externalOrg and put into the document
     * cache.
     */
    public static Doc createProtocol(Doc mainDoc, List docsList, Date registerDate,
                                     String orgSystemName, ExternalOrg externalOrg, boolean isValidateProtocol) throws Exception {
        DocType protocolDocType = DocType.getDocTypeBySystemName(DOC_TYPE_PROTOCOL);
        Doc protocol = DocumentFactory.getInstance().createDocument(protocolDocType);
        List pfrDocInfo = new ArrayList();
        List pfrDocAttach = new ArrayList();
        for(Iterator it = docsList.iterator(); it.hasNext(); ) {
            Doc doc = (Doc) it.next();
            if (doc == null) continue;
            String[] params = getDocInfoParam(doc);
            // Documents without an ID_FILE parameter are left out of the protocol XML and get no
            // link to mainDoc.
            if (params[1] == null) continue;
            // Receivable documents are listed with the flag set only for ZAPISKA; every sendable
            // document is listed with the flag set.
            if (doc.getType().canBeReceived()) {
                if (!doc.getType().getSystemName().equalsIgnoreCase(DOC_TYPE_SVED_ZAPISKA)) {
                    pfrDocInfo.add(new PFRDocumentInfo(params[0], params[1], false));
                } else {
                    pfrDocInfo.add(new PFRDocumentInfo(params[0], params[1], true));
                }
            }
            if (doc.getType().canBeSended()) {
                pfrDocAttach.add(new PFRDocumentInfo(params[0], params[1], true));
                // создаем связь между документом и основным документом
                createLink(doc, mainDoc);
                // The new link is saved at once on the linked document, apart from the protocol's
                // later save.
                doc.getContent().getLinks().save();
            }
        }

        PFRProtocolSAXDriver pfrProtocolSAXDriver = new PFRProtocolSAXDriver(
                pfrDocInfo, pfrDocAttach, registerDate, new java.util.Date(), orgSystemName, isValidateProtocol);
        // Fixed file TMP/protocol.xml under the working directory, written in Windows-1251; each
        // call writes it again.
        File answerFile = new File("TMP", ATTR_PROTOCOL_FILE_NAME);
        SAXTools.save(pfrProtocolSAXDriver, answerFile, "Windows-1251");
        DocAttach docAttach = DocAttach.createDocAttach(ATTR_PROTOCOL_ATTACH_TYPE);
        docAttach.setRemoveSource(true);
        docAttach.setDataFile(answerFile);
        // The attachment gets a new UUID as its ID_FILE and takes its packet ID from mainDoc's
        // first attachment, so mainDoc must have one.
        setPFRAttachParams(docAttach, answerFile.getName(), docAttach.getAttachType().getName(),
                UUIDString.getID(), mainDoc);
        protocol.getContent().getAttaches().addAttach(docAttach);
        // устанавливаем связь между протоколом и исходными документами
        for (Iterator it = docsList.iterator(); it.hasNext(); ) {
            Doc doc = (Doc) it.next();
            createLink(protocol, doc);
        }
        // создаем связь между протоколом и основным документом
        createLink(protocol, mainDoc);
        Thread.sleep(100);
        protocol.save();
        List correspondentList = new ArrayList();
        correspondentList.add(new DocDestination(externalOrg));
        protocol.setDestinations(correspondentList);

        // Registered in the document cache only after save and destinations are set.
        DocumentFactory.getInstance().registerDocumentInCache(protocol);
        return protocol;
    }

    public static List getDocIdByPFRId(String pfrId) throws Exception {
        // One id per matching attachment, so a document with several matching attachments appears
        // more than once; no match gives an empty list.
        List retValues = new ArrayList();
        DBMS db = DBMS.getSystemDBMS();
        PreparedStatement stmt = db.prepareStatement(SQL_GET_DOC_ID_BY_PFR_ID);
        try {
            stmt.setString(1, "ID_FILE");
            stmt.setString(2, pfrId);
            ResultSet rs = stmt.executeQuery();
            try {
                while (rs.next()) {
                    int value = rs.getInt(1);
                    retValues.add(new Integer(value));
                }
            }
            finally {
                rs.close();
            }
        }
        finally {
            stmt.close();
        }
        return retValues;
    }

    public static List getDocIdByPFRPacketId(String packetId) throws Exception {
        // Same query as getDocIdByPFRId, bound to the packet-ID parameter name instead of ID_FILE.
        List retValues = new ArrayList();
        DBMS db = DBMS.getSystemDBMS();
        PreparedStatement stmt = db.prepareStatement(SQL_GET_DOC_ID_BY_PFR_PACKET_ID);
        try {
            stmt.setString(1, PFRAttach.PACKET_ID);
            stmt.setString(2, packetId);
            ResultSet rs = stmt.executeQuery();
            try {
                while (rs.next()) {
                    int value = rs.getInt(1);
                    retValues.add(new Integer(value));
                }
            }
            finally {
                rs.close();
            }
        }
        finally {
            stmt.close();
        }
        return retValues;
    }


    /**
     * возвращает имя уровня подписи, к которому относится ключ signInfo,
     * или null, если ключ не найден в signKeyLevelList
     */
    public static String getSignType(ISignInfo signInfo, List signKeyLevelList) {
        String result = null;
        // No early exit: when the key has several level entries, the last one in list order gives
        // the name.
        for (Iterator it = signKeyLevelList.iterator(); it.hasNext();) {
            SignKeyLevel signKeyLevel = (SignKeyLevel) it.next();
            if (signKeyLevel.getKey().equals(signInfo.getSignKey())) {
                result = signKeyLevel.getLevel().getName();
            }
        }
        return result;
    }

    public static String getSignLevel(Sign sign, Org org) {
        // Uses the org's key-level list; a database error or a key with no level gives null.
        List signKeyLevelList = null;
        try {
            signKeyLevelList = SignKeyLevel.getListByOrg(org);
        } catch (SQLException ex) {
            return null;
        }
        return PensUtil.getSignType(sign, signKeyLevelList);
    }

    /**
     * Base name of the per-user path file.
     */
    private static final String PROP_PATH_FILE_NAME = "defualtPath";
    private static final String PROP_PATH_FILE_EXT = ".cfg";

    /**
     * Builds <ProfileDir>/<login>/defualtPath_<prefix>_<doctype>.cfg, e.g. doctype VEDUPL with
     * prefix SZV gives defualtPath_SZV_VEDUPL.cfg, and an empty prefix gives
     * defualtPath_VEDUPL.cfg.
     */
    public static File getDefaultPathFileName(String doctype, String prefix) {
        String profilePath = ConfigProp.getDefaultConfig().getProperty("ProfileDir");
        String userName = User.getCurrentUser().getLoginName();
        if (!prefix.equals(""))
            prefix = new StringBuffer().append(prefix).append("_").toString();
        File userProfilePath = new File(profilePath, userName);
        return new File(userProfilePath, new StringBuffer().append(PROP_PATH_FILE_NAME).append("_").
                append(prefix).append(doctype).append(PROP_PATH_FILE_EXT).toString());
    }


    public static String getConfigProp(String doctype, int type) {
        return getConfigProp(doctype, type, "");
    }

    public static String getConfigProp(String doctype, int type, String prefix) {
        // Returns the stored path only when it is non-empty and still exists on disk. It returns
        // null for a bad key index, an unreadable file or a missing entry.
        if (type < 0 || type >= PROP_PATH_KEYS.length) return null;
        File fileName = getDefaultPathFileName(doctype, prefix);
        try {
            ConfigProp conf = new ConfigProp(fileName.getPath());
            String path = conf.getProperty(PROP_PATH_KEYS[type]);
            if (path == null || path.length() == 0)
                return null;
            else
                return new File(path).exists() ? path : null;
        } catch (IOException e) {
            return null;
        }
    }


    public static void setConfigProp(String parent, String doctype, int type) {
        setConfigProp(parent, doctype, type, "");
    }

    public static void setConfigProp(String parent, String doctype, int type, String prefix) {
        // Logs and ignores a bad key index. Otherwise it creates the profile directory and file
        // when needed, stores parent under the key, and logs any IO error without throwing.
        if (type < 0 || type >= PROP_PATH_KEYS.length) {
            Msg.logMessage(new StringBuffer().append(
                    "\nНе удалось сохрвнить путь. Ключ задан неправильно ").append(new Date(System.currentTimeMillis())).
                    toString());
            return;
        }
        File fileName = getDefaultPathFileName(doctype, prefix);
        try {
            if (!fileName.exists()) {
                fileName.getParentFile().mkdirs();
                fileName.createNewFile();
            }
            ConfigProp conf = new ConfigProp(fileName.getPath());
            conf.setProperty(PROP_PATH_KEYS[type], parent);
            conf.save(fileName.getPath(),
                    new StringBuffer().append("Файл с последним выбранным каталогом для типа документа ").
                    append(doctype).toString());
        } catch (IOException e) {
            Msg.logMessage(new StringBuffer().append(
                    "\nНе удалось сохранить путь экспорта документа ").append(doctype).
                    append("\n").append(e.getMessage()).toString());
        }
    }


    public static File getExportPath(Doc doc) throws Exception {
        // Passes "" as typeSved, so the dialog title ends with the "с типом сведений" phrase
        // followed by nothing; only null leaves the phrase out.
        return getExportPath(doc, "", "");
    }


    /**
     * @param typeSved - тип сведений, добавляемый в заголовок диалога
     */
    public static File getExportPath(Doc doc, String prefix, String typeSved) {
        StringBuffer dialogTitle = new StringBuffer("Путь выгрузки для документа ").
                append(doc.getContent().getType().getName());
        if (typeSved != null) {
            dialogTitle.append(" с типом сведений ").append(typeSved);
        }
        File toDir = viewExportPathDialog(doc, prefix, doc.getType().getSystemName(), EXPORT_PATH_KEY,
                dialogTitle.toString());
        // The chosen directory is created when missing.
        toDir.mkdirs();
        return toDir;
    }

    public static File viewExportPathDialog(Doc doc, String prefix, String fileNameString, int key, String dialogTitle) {
        // Opens at the remembered directory, or at the current directory when none is stored.
        // Cancelling logs a message and throws EUserCancelled, and a newly chosen directory is
        // remembered for the next call.
        String exportPath = getConfigProp(fileNameString, key, prefix);
        File toDir = exportPath == null ? new File("") : new File(exportPath);

        JFileChooser chooser = new AdvancedFileChooser(toDir.getAbsolutePath());
        chooser.setDialogTitle(dialogTitle);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setMultiSelectionEnabled(false);
        if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
            Msg.logMessage(new StringBuffer().append("\n").append(doc.getContent().getType().getName()).
                    append(" НЕ экспортировано, Операция отменена пользователем").toString());
            throw new EUserCancelled("Операция отменена пользователем");
        }
        File newPath = chooser.getSelectedFile();
        if (!newPath.equals(toDir)) {
            setConfigProp(newPath.getAbsolutePath(), fileNameString, key, prefix);
            toDir = newPath;
        }
        return toDir;
    }


    /**
     * <p>Проверяет принадлежность ключа сертификата цифровой подписи
     * текущей локальной организации определенному уровню <i>signLevel</i>.</p>
     */
    public static boolean checkSignLevel(SignKey signKey, String signLevel) throws SQLException {
        // True when the current local org lists this key under a level whose name equals
        // signLevel, ignoring case.
        List keyLevelList = LocalOrg.getCurrentOrg().getSignKeyLevelList();
        for (Iterator it = keyLevelList.iterator(); it.hasNext();) {
            SignKeyLevel keyLevel = (SignKeyLevel) it.next();
            if (keyLevel.getLevel().getName().equalsIgnoreCase(signLevel) &&
                    keyLevel.getKey().equals(signKey)) {
                return true;
            }
        }
        return false;
    }


    /**
     * <p>Проверяет наличие подписи документа <i>doc</i> уровня <i>signLevel</i>
     * текущей локальной организации.</p>
     */
    public static boolean checkDocSignLevel(Doc doc, String signLevel) throws SQLException {
        // Sign-block signatures are checked first, then the content's signs; one signature at the
        // level is enough.
        SignBlock signBlock = SignBlock.getSignBlock(doc);
        if (signBlock != null) {
            List signInfos = signBlock.getSignInfo(doc);
            for (Iterator it = signInfos.iterator(); it.hasNext();) {
                SignInfo si = (SignInfo) it.next();
                if (PensUtil.checkSignLevel(si.getSignKey(), signLevel)) {
                    return true;
                }
            }
        }
        List signs = doc.getContent().getSigns().getSigns();
        if (signs == null)
            return false;
        for (Iterator it2 = signs.iterator();
                it2.hasNext();) {
            Sign sign = (Sign) it2.next();
            if (PensUtil.checkSignLevel(sign.getSignKey(), signLevel)) {
                return true;
            }
        }
        return false;
    }

    public static void addSignToPFRDoc(SignKey signKey, DocSignContent docSignContent, PFRDocumentOut pfrDocumentOut) throws
            SQLException {

        // Only entries that are Sign objects made with signKey are added. Each gets the level name
        // from the current org's list, or null when the key has no level there.
        for (Iterator it2 = docSignContent.iterator(); it2.hasNext();) {
            Object object = it2.next();
            if (object instanceof SignInfo)
                continue;
            Sign sign = (Sign) object;
            if (sign == null)
                continue;
            byte[] data = sign.getData();
            SignKey _signKey = sign.getSignKey();
            String _signLevel = getSignType(sign, SignKeyLevel.getListByOrg(LocalOrg.
                    getCurrentOrg()));
            if (!signKey.equals(_signKey)) continue;
            PFRSign pfrSign = new PFRSign(data, _signLevel);
            pfrDocumentOut.addSign(pfrSign);
        }
    }
    /**
     * вернет PFRDocumentOut текущего документа с подписью
     */
    @SuppressWarnings("unused")
    public static PFRDocumentOut getPfrLinkDocOutSign(Doc doc, PFRDocumentProperty pfrDocumentProperty) throws Exception {
        // Collects the current user's signatures on doc into a PFRDocumentOut. Its id and file
        // name "<ID_FILE>.bin" come from the first signable attachment that has an ID_FILE.
        // Returns null when no attachment has one.
        PFRDocumentOut pfrDocumentOut = new PFRDocumentOut();
        pfrDocumentOut.setId(null);
        List userKeys =
                SignKey.getSignKeysByUser(User.getCurrentUser());
        // The sign check runs before the signs are read, so they are read after the check has run.
        PensUtil.executeDocSignCheckTask(doc);
        DocSignContent docSignContent = doc.getContent().getSigns();
        for (Iterator it = userKeys.iterator(); it.hasNext();) {
            SignKey signKey = (SignKey) it.next();
            addSignToPFRDoc(signKey, docSignContent, pfrDocumentOut);
        }

        for (Iterator it1 = doc.getContent().getAttachList().iterator();
                it1.hasNext(); ) {
            DocAttach docAtt = (DocAttach) it1.next();
            if (docAtt instanceof PFRNotSignAttach) {
                continue;
            }
            String idDoc = (String) docAtt.getParam(AttachParam.getParam("ID_FILE"));
            if (idDoc == null || idDoc.length() == 0)
                continue;
            pfrDocumentOut.setId(idDoc);
            pfrDocumentOut.setFileName(new StringBuffer().append(idDoc).append(".bin").toString());
            pfrDocumentOut.setType(pfrDocumentProperty.getPFRDocType());
            pfrDocumentOut.setContentType(pfrDocumentProperty.getContentType());
            pfrDocumentOut.setZipped(false);
            pfrDocumentOut.setCrypted(false);
            pfrDocumentOut.setSignProperty(true);
            break;
        }
        if (pfrDocumentOut.getId() == null) {

            return null;
        }
        return pfrDocumentOut;
    }

    public static StringBuffer getNotSignMessage(Doc doc, String signLevel) {
        StringBuffer message = new StringBuffer();
        message.append("Отсутствует подпись \"").append(signLevel).append("\"").
                append(" под документом: \"").
                append(doc.getType().getName()).append("\"\n").
                append("    отправитель ").append(doc.getOrg().getSystemName()).append("\n    дата получения: ").
                append(doc.getRegisterDate()).append("\n\n").
                append("Документ находится в папке: \"").append(doc.getFolder().getName()).append("\"\n\n ").
                append("\"Необходимо выполнить операцию приема документа");
        return message;
    }

    public static String getTypeSved(Doc doc) {
        // The first linked document of a known type decides: PACHADV, PACHIS or ZAPISKA give ADV,
        // ZUplDSV gives DSV, REESTRDSV gives REESTRDSV. Links that fail to load are skipped, and
        // no match gives "".
        for (Iterator it = doc.getContent().getLinkList().iterator(); it.hasNext();) {
            Link link = (Link) it.next();
            if (link == null) continue;
            Doc linkDoc;
            try {
                linkDoc = link.getLinkDoc();
            } catch (Exception e) {
                continue;
            }
            if (linkDoc == null) continue;
            if (linkDoc.getType().getSystemName().equalsIgnoreCase(DOC_TYPE_PACHADV) ||
                    linkDoc.getType().getSystemName().equalsIgnoreCase(DOC_TYPE_PACHIS) ||
                    linkDoc.getType().getSystemName().equalsIgnoreCase(DOC_TYPE_SVED_ZAPISKA)) {
                return SVED_ADV;
            } else if (linkDoc.getType().getSystemName().
                    equalsIgnoreCase(DOC_TYPE_SVED_DSV)) {
                return SVED_DSV;
            } else if (linkDoc.getType().getSystemName().
                    equalsIgnoreCase(DOC_TYPE_SVED_REESTR_DSV)) {
                return SVED_REESTR_DSV;
            }
        }
        return "";
    }
    public static final String SVED_ADV = "ADV";
    public static final String SVED_DSV = "DSV";
    public static final String SVED_REESTR_DSV = "REESTRDSV";

    private static final String TYPE_PFR = "ОрганПФР";

    /**
     * Three digits, hyphen, three digits, hyphen, then two or four digits, e.g. "012-345-67" or
     * "012-345-6789".
     */
    private static final String PFR_SYSTEMNAME_PATTERN = "\\d{3}-\\d{3}-(\\d{2}|\\d{4})";

    public static final String DOC_TYPE_FIELD_NAME = "DocPackage";

    /**
     *  Allows to receive original PFR system name from the Courier.
     *
     * @param systemName    possibly modified PFR system name
     * @param orgType       organization type
     * @return              original PFR system name, that appears in signature
     */
    public static String getOriginalPFRSystemName(String systemName, String orgType) {
        // Only for orgs of type TYPE_PFR: "012-345-67" becomes its first seven characters,
        // "012-345"; any other name or type comes back unchanged.
        if (orgType.equals(TYPE_PFR) && systemName.matches(PFR_SYSTEMNAME_PATTERN))
            return systemName.substring(0, 7);
        return systemName;
    }

    /**
     * The district office (UPFR) is the external org of PFR type whose system name carries a
     * suffix after its seven-character code, see getOriginalPFRSystemName.
     */
    public static boolean isUPFRExternalOrg(ExternalOrg extOrg) {
        return extOrg.getSystemName() != null && extOrg.getSystemName().matches(PFR_SYSTEMNAME_PATTERN);
    }

    /**
     * Writes one entry to the archive; null or empty content gives no entry.
     */
    public static void writeToZip(ZipOutputStream zos, String fileName, byte[] content) throws IOException {
        // The entry is closed even when the write fails, so the stream is ready for the next
        // entry.
        if (content == null || content.length == 0) return;
        zos.putNextEntry(new ZipEntry(fileName));
        try {
            zos.write(content);
        } finally {
            zos.closeEntry();
        }
    }

    public static String DOC_ATTACH_TYPE_TEXT_DESC = "PFRописаниеПисьма";
    public static String DOC_ATTACH_TYPE_TRANSPORT_INFO = "PFRтранспортнаяИнформация";

    public static String DOC_TYPE_PROTOCOLODDS = "PROTOCOLODDS";


    public static final String FOLDER_NAME_PROCESS = "В обработку";
    private static final String DOC_ATTACH_TYPE_DESC = "PFRПисьмо";
    /**
     * Read once when the class loads, default false; both checkCRL methods return at once when it
     * is false.
     */
    private static final boolean checkCRL = ConfigProp.getDefaultConfig().
            getProperty("CheckCRL", false);
    public static final String ERROR_TRANSACTION_NAME = "уведомлениеОбОшибке";

    /**
     * Byte width of each little-endian count and size field in the sign block read by exportSigns.
     */
    static final int INT_SIZE = 4;

   /**
     *  Allows to update database table.
     *
     * @param db                database connection
     * @param tableName         table name
     * @param idColName         name of the table ID column
     * @param updateColName     name of column to update
     * @param newValue          updated value
     * @param keyColName        name of table key column
     * @param keyColValue       key column value
     * @param isStringKey       indicates whether key column value has String type.
     * @param isStringNewValue  indicates whether updated value has String type.
     * @return                  true if update were a success, false otherwise
     * @throws java.sql.SQLException
     */
    public static boolean updateDBTable(DBMS db, String tableName, String idColName, String updateColName,
                                        String newValue, String keyColName, String keyColValue,
                                        boolean isStringKey, boolean isStringNewValue) throws java.sql.SQLException {
        // Builds literal SQL: a string key or value is wrapped in quotes with its single quotes
        // doubled, e.g. O'Neil becomes 'O''Neil'. A non-string value is inserted as given.
        StringBuffer sqlCheck = new StringBuffer("SELECT * FROM ").append(tableName).
                append(" WHERE ").append(keyColName).append("=");
        if (isStringKey)
            sqlCheck.append("'").append(escapeSqlString(keyColValue)).append("'");
        else
            sqlCheck.append(keyColValue);

        StringBuffer sqlUpdate = new StringBuffer("UPDATE ").append(tableName);
        sqlUpdate.append(" SET ").append(updateColName).append("=");
        if (isStringNewValue)
            sqlUpdate.append("'").append(escapeSqlString(newValue)).append("'");
        else
            sqlUpdate.append(newValue);
        sqlUpdate.append(" WHERE ").append(keyColName).append("=");
        if (isStringKey)
            sqlUpdate.append("'").append(escapeSqlString(keyColValue)).append("'");
        else
            sqlUpdate.append(keyColValue);

        Statement stmt = db.getConnection().createStatement();
        stmt.execute(sqlCheck.toString());
        java.sql.ResultSet rs = stmt.getResultSet();

        int result;
        // Updates when a row with the key exists; otherwise inserts one row built by
        // generateUpdateQuerry. True means at least one row changed.
        if (rs.next())
            result = stmt.executeUpdate(sqlUpdate.toString());
        else {
            StringBuffer sqlInsert = generateUpdateQuerry(tableName, idColName, updateColName, newValue, keyColName,
                    keyColValue, isStringKey, isStringNewValue, stmt);
            result = stmt.executeUpdate(sqlInsert.toString());
        }
        stmt.close();
        return result != 0;
    }

   /**
     *  Generates querry to  insert operation in Database.
     *
     * @param tableName         table name
     * @param idColName         name of the table ID column
     * @param updateColName     name of column to update
     * @param newValue          updated value
     * @param keyColName        name of table key column
     * @param keyColValue       key column value
     * @param isStringKey       indicates whether key column value has String type.
     * @param isStringNewValue  indicates whether updated value has String type.
     * @param stmt              statement object, whitch executes the update
     * @return                  INSERT query text
     * @throws java.sql.SQLException
     */
    private static StringBuffer generateUpdateQuerry(String tableName, String idColName, String updateColName,
                                                       String newValue, String keyColName, String keyColValue,
                                                       boolean isStringKey, boolean isStringNewValue,
                                                       Statement stmt) throws java.sql.SQLException {
        // With an id column, the new row gets MAX(id)+1, and an empty table gives 1 because SQL
        // NULL reads as 0. Example: ID, Col, Key with max 7 gives INSERT INTO T(ID, Col, Key)
        // VALUES (8, 'v', 'k').
        int maxID = 0;
        if (idColName != null) {
           StringBuffer sqlMaxID = new StringBuffer("SELECT MAX(").append(idColName).append(") FROM ").append(tableName);
             stmt.execute(sqlMaxID.toString());
             java.sql.ResultSet rs = stmt.getResultSet();
           if (rs.next()) {
               maxID = rs.getInt(1);
            }
        }
        StringBuffer sqlInsert = new StringBuffer("INSERT INTO ").append(tableName).append("(");
        if (idColName != null)
            sqlInsert.append(idColName).append(", ");
        sqlInsert.append(updateColName).append(", ").append(keyColName).append(") VALUES (");
        if (idColName != null)
            sqlInsert.append(maxID + 1).append(", ");
        if (isStringNewValue)
            sqlInsert.append("'").append(escapeSqlString(newValue)).append("'");
        else
            sqlInsert.append(newValue);
        sqlInsert.append(", ");
        if (isStringKey)
            sqlInsert.append("'").append(escapeSqlString(keyColValue)).append("'");
        else
            sqlInsert.append(keyColValue);
        sqlInsert.append(")");
        return sqlInsert;
    }

    /**
     *  Doubles single quotes so the value can be placed inside an SQL string literal.
     */
    private static String escapeSqlString(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public static void setPFRAttachParams(DocAttach docAttach, String file_name, String comment, String docID, Doc headDoc) throws Exception {
        // Takes the packet ID from headDoc's first attachment, so headDoc must have at least one.
        setPFRAttachParams(docAttach, file_name, comment, docID, (String) (headDoc.getContent().getAttachList().get(0)).
                getParam(AttachParam.getParam(PFRAttach.PACKET_ID)));
    }

    public static void setPFRAttachParams(DocAttach docAttach, String file_name, String comment, String docID, String packetID) throws Exception {
        // Null arguments are skipped, so those parameters keep whatever the attachment already
        // had.
        if (file_name != null ) { docAttach.setParamFromText("FileName", file_name); }
        if (comment != null) {docAttach.setParamFromText("Comment", comment);}
        if (docID != null ) {docAttach.setParamFromText("ID_FILE", docID);}
        if (packetID != null) {docAttach.setParamFromText(PFRAttach.PACKET_ID, packetID);}
    }


    public static DocAttach createDocAttach(String attachType) throws Exception {
        return DocAttach.createDocAttach(attachType);
    }

    public static File[] getListFilesFromDir(File path, final String[] mask) {
        // Returns null when the directory is missing, otherwise the files accepted by the mask
        // filter.
        if (!path.exists()) return null;
        return path.listFiles(new PFRProtocolNordFilefilter(mask));
    }


    /**
     *  Возвращает содержимое потока, начиная с первого символа '<'.
     */
    public static ByteArrayInputStream getInputStream(InputStream inputStream) throws Exception {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            int len;
            boolean start = false;
            // Drops every byte before the first '<', e.g. "  <a/>" yields "<a/>". Reading ends at
            // end of stream or at a zero byte, and the input stream is closed.
            while ((len = inputStream.read()) > 0) {
                if (len == '<') {
                    start = true;
                }
                if (!start)
                    continue;
                bos.write(len);
            }
        } finally
        {    inputStream.close();
            bos.close();
        }
        return new ByteArrayInputStream(bos.toByteArray());
    }
    public static SignKey getChooseKeyDialogResult(Org org, String signLevel, String docDesc) throws Exception {
        List signKeyLevelList = org.getSignKeyLevelList();
        // Candidates are the org's keys at level signLevel (ignoring case) that the current user
        // also holds. Each empty case throws with its own message.
        List signKeyList = SignKey.getSignKeysByUser(User.getCurrentUser());
        if (signKeyLevelList == null || signKeyLevelList.size() == 0) {
            throw new Exception("У локальной организации не настроен ни один ключ подписи!");
        }
        List keys = new java.util.ArrayList();
        SignKeyLevel keyLevel;
        for (Iterator it = signKeyLevelList.iterator(); it.hasNext();) {
            keyLevel = (SignKeyLevel) it.next();
            if (keyLevel.getLevel().getName().equalsIgnoreCase(signLevel)) {
                // проверим есть ли ключ у пользователя
                if (signKeyList.contains(keyLevel.getKey())) {
                    keys.add(keyLevel.getKey());
                }
            }
        }
        if (keys.size() == 0) {
            throw new Exception(new StringBuffer().append(
                    "У организации не установлено ни одной подписи типа ").
                    append(signLevel).
                    toString());
        }
        final ConfigProp cp = ConfigProp.getDefaultConfig();
        // The choice dialog shows only when Send.ShowSignChooseWindow is "true" in any case;
        // otherwise the first candidate in list order is used.
        boolean showChooseWindow = "true".equalsIgnoreCase(cp.getProperty("Send.ShowSignChooseWindow", "false"));
        if (showChooseWindow) {
            Window owner = UITools.getActiveWindow();
            // The active window must be a Frame or a Dialog, since anything else goes to the
            // Dialog cast.
            ChooseKeyDialog dialog = owner instanceof Frame ?
                    new ChooseKeyDialog((Frame) owner, keys, signLevel, docDesc) :
                    new ChooseKeyDialog((Dialog) owner, keys, signLevel, docDesc);
            dialog.showWindow();
            SignKey result = dialog.getChoosedKey();
            if (result == null) {
                throw new Exception("Операция отменена пользователем");
            }
            return result;
        }
        return (SignKey) keys.get(0);
    }

    public static String[] getAvailiableImportTypes(String importTypeStr) {
        // Matching ignores case; any other value, null included, yields the three 2002 document
        // type names.
        if (IMPORT_TYPE_SZV1.equalsIgnoreCase(importTypeStr)) {
            return new String[]{DOC_TYPE_STRING_SZV_1997, DOC_TYPE_STRING_ZAPISKA};
        } else if (IMPORT_TYPE_SZV3_ADV10.equalsIgnoreCase(importTypeStr)) {
            return new String[]{DOC_TYPE_STRING_ADV_2001, DOC_TYPE_STRING_SZV_2001};
        } else if (IMPORT_TYPE_DSV.equalsIgnoreCase(importTypeStr)) {
            return new String[]{DOC_TYPE_STRING_DSV};
        } else if (IMPORT_TYPE_REESTR_DSV.equalsIgnoreCase(importTypeStr)) {
            return new String[]{DOC_TYPE_STRING_REESTR_DSV};
        } else {
            return new String[]{DOC_TYPE_STRING_ADV_2002, DOC_TYPE_STRING_SZV_2002_1, DOC_TYPE_STRING_SZV_2002_2};
        }
    }


    public static File getOpisSved(Doc mainDoc, PFRPacketOut packet) throws SQLException, TransformerException, IOException {
        // Sets the packet's sender and correspondent, the correspondent taken from mainDoc's first
        // destination. It then writes the description to the fixed file TMP/opissved.xml in
        // Windows-1251, overwriting it on each call.
        PFRDocumentProperty prop = PFRDocumentProperty.getInstanceByJEDocType(mainDoc.getType().getSystemName());
        PFRSender pfrSender = new PFRSender(mainDoc.getOrg().getSystemName(),
                "ExampleSoft", prop.getOrgType(), "Провайдер");
        PFRCorrespondent pfrCorrespondent = new PFRCorrespondent(((DocDestination) mainDoc.
                getDestinations().
                get(0)).
                getTargetOrg().
                getSystemName(),
                prop.getCorrespondentType());

        packet.setCorrespondent(pfrCorrespondent);

        packet.setSender(pfrSender);
        PFRDescriptionSAXDriver pfrDesc = new PFRDescriptionSAXDriver(packet);

        File file = new File("TMP", "opissved.xml");
        SAXTools.save(pfrDesc, file, "Windows-1251");
        return file;
    }
     public static void executeDocSignCheckTask(Doc doc) {
        List checkSignDoc = new ArrayList();
        checkSignDoc.add(doc);
        executeDocSignCheckTask(checkSignDoc);
    }

        /**
     * Запускаем выполнение процессора DocSignCheckTask
     */
    public static void executeDocSignCheckTask(List checkSignDoc) {
        // Runs the sign check over the given documents using a new session key manager each call.
        DocSignCheckTask signCheckTask = new DocSignCheckTask(null);
        signCheckTask.checkDocList(new SessionKeyManager(), checkSignDoc);
    }

    public static void createTextDocAttach(DocContent docContent) throws Exception {
        //generate temp file
        File file = getTextDocFileAttach(docContent);
        // add new attach or update in content
        List attachList = docContent.getAttachList();
        // When the content already has an attachment, the letter text replaces the data of the
        // first one. Otherwise a new PFRПисьмо attachment named Письмо.txt is added.
        if (!attachList.isEmpty()){ //update
            DocAttach firstAttach = (DocAttach) attachList.get(0);
            firstAttach.setDataFile(file);
        } else { //add
            AttachType attType = AttachType.getAttachType("PFRПисьмо");
            attType.registerType();
            AttachData attData = attType.createData();
            attData.setRemoveSource(true);
            attData.setDataFile(file);
            attData.setParamFromText("FileName", "Письмо.txt");

            DocAttach attach = attType.createAttach(attData);
            docContent.getAttaches().setAttach(attach);
        }
    }


    private static File getTextDocFileAttach(DocContent docContent) throws Exception {
        // Writes the date, number, subject and category fields as header lines, then a blank line
        // and the PRICH field as body, into a temp file in Windows-1251.
        File file = File.createTempFile("Письмо", null);
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(file), "Windows-1251"));
            bw.write("Дата письма: " + docContent.getField("DD").getValue() + "\n");
            bw.write("Номер письма: " + docContent.getField("ND").getValue() + "\n");
            bw.write("Тема письма: " + docContent.getField("TEXTSUBJECT").getValue() + "\n");
            bw.write("Категория письма: " + docContent.getField("TEXTCATEGORY").getValue() + "\n\n");
            bw.write(docContent.getField("PRICH").getValue());
        } finally{
            if (bw != null){
                bw.close();
            }
        }
        return file;
    }


    public static void sendProtokols(List docs, Doc protocol, String signLevel, String message) throws Exception {

        // One key is chosen for the whole batch; the protocol is signed first, then each document
        // in list order.
        SignKey signKey = getChooseKeyDialogResult(LocalOrg.getCurrentOrg(), signLevel, message);

        signDoc(protocol, signKey);
        for (Iterator iterator = docs.iterator(); iterator.hasNext();) {
            Doc doc = (Doc) iterator.next();
            signDoc(doc, signKey);
        }
    }

    private static void signDoc(Doc doc, SignKey signKey) throws Exception {

        // A document is moved to the ToSend folder only when signing succeeds, but it is put into
        // the document cache either way.
        if (AddSignToDoc.addSignToDoc(doc, signKey, null, false, false)){
            move2Folder(doc, "ToSend");
        }
        DocumentFactory.getInstance().registerDocumentInCache(doc);
    }


    /**
     * отдельный метод для проверки документа и связанных с ним документов.
     */
    public static void checkCRL(Doc doc, boolean checkLinkDoc) throws Exception {
         // When checkLinkDoc is true, only linked documents whose type is a configured subtype,
         // those without a PFR type included, are checked as well.
         if (!checkCRL)
             return;
         checkCRL(doc);
         if (checkLinkDoc) {
             for (Iterator it = doc.getContent().getLinkList().iterator();
                  it.hasNext();) {
                 Link link = (Link) it.next();
                 if (link == null) continue;
                 Doc docLink = link.getLinkDoc();
                 if (docLink == null) continue;
                 if (isExistSubTypeDoc(docLink.getType().getSystemName(), true)) {
                     checkCRL(docLink);
                 }
             }
         }
    }


     public static void checkCRL(Doc doc) throws Exception {
         if (!checkCRL) return;
         // Every signature from the sign block and the content's sign list is checked by its
         // certificate's issuer at the current time; the first failure throws with CRLParameters'
         // message.
         SignBlock sb = SignBlock.getSignBlock(doc);
         if (sb != null) {
             List signInfos = sb.getSignInfo(doc);
             for (Iterator it = signInfos.iterator(); it.hasNext();) {
                 SignInfo sign = (SignInfo) it.next();
                 if (!CRLParameters.checkCert(
                         ( (X509Certificate) sign.getSignKey().getCertificate()).getIssuerDN(),
                         new Date())) {
                     throw new Exception(CRLParameters.
                                         getMessage());
                 }
             }
         }
         List docSigns = doc.getContent().getSigns().getSigns();
         if (docSigns == null) return;
         for (Iterator iterator = docSigns.iterator(); iterator.hasNext(); ) {
             Sign sign = (Sign) iterator.next();
             if (!CRLParameters.checkCert(
                     ( (X509Certificate) sign.getSignKey().getCertificate()).getIssuerDN(),
                     new Date())) {
                 throw new Exception(CRLParameters.
                                     getMessage());
             }
         }
     }


    public static boolean isCheckCRL() {
        return checkCRL;
    }

    @SuppressWarnings("unused")
    public static void showMSCert(SignKey signKey) throws Exception {
        // Finds the public key under the key's public reference in its algorithm's key store,
        // expects an MS certificate key, and opens that certificate's view dialog.
        KeyStore keyStore = signKey.getAlgorithm().getKeyStore(null);
        PublicKey publicKey = (PublicKey) keyStore.getKey(signKey.getPublicKeyRef(), null);
        MSCertPublicKey msKey = (MSCertPublicKey)publicKey;
        MSCertificate cert = msKey.getCertificate();
        cert.showViewDialog();

    }
}
