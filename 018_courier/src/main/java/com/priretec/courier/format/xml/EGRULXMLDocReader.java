/*
 * Parses an XML exchange document with SAX into a Doc with fields, tables, attachments, links and
 * signatures, and passes each finished Doc to an IDocReadHandler. runParse registers this object
 * as the content handler. startElement creates whatever object a tag opens, and characters
 * collects text or streams attachment bodies into a temp file. endElement then stores the
 * collected value into the object that the parent element on the stack names. All parsing state
 * sits in instance fields shared by these callbacks, so tag order matters: document comes before
 * its contents, an attach's FileName field before its attdata, and date, time, signformat and
 * signkey before the sign or signinfo that uses them. Closing a sign element also registers the
 * certificate it carries as a key of the external organization and saves it.
 */
package com.priretec.courier.format.xml;

import com.priretec.courier.app.Session;
import com.priretec.courier.crypto.CryptoKeyInfo;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.ESaveFailure;
import com.priretec.courier.doc.EUnknownDocType;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.attach.AttachBuilder;
import com.priretec.courier.doc.attach.AttachData;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.courier.doc.contents.DocSignContent;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.model.xml.CourierEntityResolver;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.doc.sign.SignInfo;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.format.SignFormat;
import com.priretec.courier.format.handler.IDocReadHandler;
import com.priretec.courier.util.EgrulUtils;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.util.DBMS;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.Msg;
import com.priretec.util.bin2ascii.BinaryDecodedWriter;
import com.priretec.util.bin2ascii.CharacterDecoder;
import com.priretec.util.calendar.CalendarTools;
import com.priretec.util.xml.SAXTools;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.security.ProviderException;
import java.security.Security;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class EGRULXMLDocReader extends DefaultHandler implements DocXMLTags {
    
    /**
     * Generic message used when an unexpected exception is wrapped into a SAXException, in both
     * startElement and endElement.
     */
    private static final String MESSAGE = "Ошибка чтения переданного документа";

    /**
     * Parses the "created" attribute of the document tag; the no-argument constructor sets the
     * pattern "yyyy/MM/dd HH:mm:ss".
     */
    protected DateFormat df;

    protected Doc doc;                 // Собранный внутри парсера документ
    
    private AttachData attachData;     // Собранное в процессе парсинга тело
                                       // вложения
    private Link link;                 // Собранная в процессе парсинга ссылка

    /**
     * Key set by a signkey or sign element; it is consumed and cleared by signinfo or sign.
     */
    private SignKey signKey;
    /**
     * Format from the last signformat element; null means getReadedSignFormat falls back to the
     * exchange agreement's format.
     */
    private SignFormat signFormat;
    /**
     * Built up by date and time elements; a later sign or signinfo uses it.
     */
    private Date signDate;
    /**
     * Created by signinfolist and filled by each signinfo; a signblock attaches it and clears it.
     */
    private List<SignInfo> signInfoList;
    private CharacterDecoder decoder;  // Декодер для расшифровки потока байт
                                       // вложения или подписи документа, поступающих
                                       // в формате ASCII
    private Writer textDecoder;        // Расшифровщик тела вложения, если оно передается
                                       // в отдельном файле
    private File attachFile;           // Промежуточный файл текущего вложения
    private StringBuffer text =        // Собранное в процессе парсинга текстовое значение
        new StringBuffer(5);           // какого-либо тега
    /**
     * Open elements, so endElement can see the closed element's attributes and its parent (owner).
     */
    private Stack<StackElement> stack = new Stack<StackElement>();

    /**
     * Column name to cell values for the rows seen since the last table field; null means the next
     * fieldlist field is a scalar value.
     */
    private Map<String, List<String>> table;
    /**
     * Number of row elements added so far; columns missing from a row are padded up to this
     * length.
     */
    private int tableLen;
    private IDocReadHandler handler;
    /**
     * Text of the firstline element, kept for the next signblock.
     */
    private String firstLine;
    
    /**
     * Element name and attributes captured at start time, because SAX Attributes are only valid
     * during startElement; attribute names are lowercased so lookups in endElement use lowercase
     * keys.
     */
    class StackElement {
        String name;
        Map<String, String> attrs;
        StackElement (String name, Attributes attrs) {
            this.name = name;
            this.attrs = new HashMap<String, String>();
            for(int i = 0; i < attrs.getLength(); i++) {
                String key = attrs.getQName(i).toLowerCase();
                this.attrs.put(key, attrs.getValue(i));
            }
        }
    }


    public EGRULXMLDocReader() {
        this("yyyy/MM/dd HH:mm:ss");
    }

    public EGRULXMLDocReader(String dateFormat) {
        df = new SimpleDateFormat(dateFormat);
    }

    /**
     * Parses one stream and reports each document to readHandler; text is reset so nothing left
     * from a previous run leaks into the first value.
     */
    public void runParse(InputStream is, IDocReadHandler readHandler) throws java.lang.Exception {
        handler = readHandler;
        text.setLength(0);
        try {
            XMLReader xmlReader = SAXTools.createReader(true, new CourierEntityResolver());
            xmlReader.setContentHandler(this);
            SAXTools.parse(xmlReader, is);
        } catch (SAXParseException saxe) {
            // Wraps parse errors with the line number and system id so the caller can locate the
            // bad input.
            throw new java.lang.Exception(new StringBuffer("** Parsing error")
                    .append(", line ")
                    .append(saxe.getLineNumber())
                    .append(", uri ")
                    .append(saxe.getSystemId())
                    .append("   ")
                    .append(saxe.getMessage())
                    .toString(),
                saxe);
        } finally {
            // If parsing stopped inside an attdata element, the temp writer is still open; closing
            // it and deleting attachFile keeps a half-written file from staying on disk. After a
            // normal endElement or endDocument textDecoder is already null and the file is left in
            // place.
            if (textDecoder != null) {
                try { textDecoder.close(); } catch(IOException ex) { Msg.logStackTrace(ex); }
                textDecoder = null;
                attachFile.delete();
            }
        }
    }
    
    public void startElement(String uri,
                             String localName,
                             String name,
                             Attributes attrs)
                    throws SAXException {
        // Tag names are compared in lowercase, so matching is case-insensitive.
        String elementName = name.toLowerCase();
        stack.push(new StackElement(elementName, attrs));
        try {
            if ("document".equals(elementName)) {
                createDoc(attrs);
            } else if ("attach".equals(elementName)) {
                // The attach type is looked up by the "type" attribute; the fields that follow
                // fill this AttachData.
                String nameType = attrs.getValue("type");
                AttachType attachType = AttachBuilder.getInstance().findAttachType(nameType);
                attachData = new AttachData(attachType);
            } else if ("attdata".equals(elementName)) {
                createAttachData(attrs);
            } else if ("link".equals(elementName)) {
                link = new Link(doc);
            } else if ("signkey".equals(elementName)) {
                createSignKey(attrs);
            } else if ("signdata".equals(elementName)) {
                // The bin2ascii attribute selects how sign or signblock text is decoded into bytes
                // in endElement.
                String typeDecode = attrs.getValue("bin2ascii");
                decoder = CharacterDecoder.getDecoder(typeDecode);
            } else if ("signinfolist".equals(elementName)) {
                signInfoList = new ArrayList<SignInfo>(2);
            } else if ("row".equals(elementName)) {
                // The first row after a table has been consumed starts a new column map; later
                // rows append to it until the enclosing field closes.
                if (table == null) {
                    table = new HashMap<String, List<String>>();
                    tableLen = 0;
                }
                addRecord(table, attrs);
            }
            // Text is reset at every start tag, so at an end tag it holds only what came after the
            // most recent start tag, which for leaf elements is their own value.
            text.setLength(0);
        } catch (SAXException e) {
            throw e;
        } catch (Exception e) {
            throw (SAXException)(new SAXException(MESSAGE).initCause(e));
        }
    }

    /**
     * Opens the temp file that receives the decoded attachment body; from here until attdata
     * closes, characters sends text into textDecoder instead of the text buffer. Needs attachData
     * from the enclosing attach with its FileName parameter already set by an earlier field.
     */
    private void createAttachData(Attributes attrs) throws Exception {
        String typeDecode = attrs.getValue("bin2ascii");
        decoder = CharacterDecoder.getDecoder(typeDecode);
        String fileName = attachData.getTextParam(AttachParams.FileName);
        // The extension is kept so the temp file has the same type, e.g. "report.pdf" gives
        // lastIndexOf 6 and suffix ".pdf"; with no dot the suffix is null and File.createTempFile
        // uses ".tmp".
        int suffix = fileName.lastIndexOf(".");
        // Формируем промежуточный файл
        File file = File.createTempFile("attach", suffix >= 0 ? fileName
            .substring(suffix) : null);
        attachData.setRemoveSource(true);
        attachData.setUriExternalData(file.toURI());
        attachFile = file;
        textDecoder = new BinaryDecodedWriter(
            new BufferedOutputStream(new FileOutputStream(file)), decoder);        
    }

    /**
     * Store-type names and default store name used by addCertificateToStore when the security
     * properties are unset.
     */
    static private final String SYSTEM_STORE = "System";
    static private final String FILE_STORE = "File";
    static private final String ATTR_DEFAULT_STORE = "AddressBook";
    
    /**
     * Resolves the key named by keyid for a signkey element, using the algorithm and provider of
     * the document organization's exchange agreement. A different algorithm or provider in the
     * attributes only raises an alert and is otherwise ignored. Needs doc to exist already.
     */
    private void createSignKey(Attributes attrs) throws Exception {
        String keyid = attrs.getValue("keyid");
        String algorithm = attrs.getValue("algorithm");
        String provider = attrs.getValue("provider");
        SignAlgorithm signAlgorithm = doc.getOrg().getExchangeAgreement().getSignAlgorithm();
        if (algorithm != null && algorithm.length() != 0
                && !algorithm.equals(signAlgorithm.getAlgName())) {
            String message = new StringBuffer("Неизвестный алгоритм подписи: [")
                .append(algorithm)
                .append("]. Используем [")
                .append(signAlgorithm.getAlgName())
                .append(']')
                .toString();
            Msg.message(Msg.ALERT, message);
        }
        if (provider != null && provider.length() != 0
                && !provider.equals(signAlgorithm.getProvider())) {
            String message = new StringBuffer("Неизвестный провайдер: [")
                .append(provider)
                .append("]. Используем [")
                .append(signAlgorithm.getProvider()).append(']').toString();
            Msg.message(Msg.ALERT, message);
        }

        try {
            signKey = Session
                .getCoreManager()
                .getSignManager()
                .getSignKeyByPublicKey(keyid,
                                       signAlgorithm.getAlgName(),
                                       signAlgorithm.getProvider());
        } catch (EDBObjectNotFound ex) {
            // An unknown key id becomes an empty SignKey rather than an error, so the signinfo can
            // still be recorded.
            signKey = new SignKey();
        }
    }

    public void endElement(String uri, String localName, String name)
            throws SAXException {

        // elementName is only used by the firstline, signinfo and signblock branches; the others
        // compare the popped element's name, which is already lowercase.
        String elementName = name.toLowerCase();
        StackElement element = stack.pop();
        // The parent decides where a field value goes: the document, a link or an attachment.
        StackElement owner = !stack.isEmpty() ? stack.peek() : null;
        
        try {
            if ("document".equals(element.name)) {
                // The finished document goes to the handler; clearing doc lets a stream carry
                // several document elements.
                handler.docReaded(doc);
                doc = null;
            } else if ("field".equals(element.name)) {
                String fieldName = element.attrs.get("name");
                String fieldValue = text.toString();
                if ("fieldlist".equals(owner.name)) {
                    // A non-null table means row elements came inside this field, so the field is
                    // a table column set rather than a scalar value.
                    if (table != null) {
                        IDocTable doctable = doc.getContent().getTable(fieldName);
                        if (doctable != null) {
                            try {
                                // Fill errors and a missing table descriptor are reported through
                                // badDocReaded and do not stop parsing.
                                fillTable(doctable);
                            } catch (IndexOutOfBoundsException e) {
                                List<Exception> exs = new ArrayList<Exception>(1);
                                exs.add(e);
                                handler.badDocReaded(doc, exs);
                            }
                        } else {
                            String message = new StringBuffer("Нет описания таблицы <")
                                .append(fieldName)
                                .append("> в дескрипторе")
                                .toString();
                            List<Exception> exs = new ArrayList<Exception>(1);
                            exs.add(new Exception(message));
                            handler.badDocReaded(doc, exs);
                        }
                        // The table is cleared either way, so the next field starts fresh.
                        table = null;
                        tableLen = 0;
                    } else {
                        doc.getField(fieldName).setValue(fieldValue);
                    }
                } else if ("link".equals(owner.name)) {
                    if (link != null)
                        link.setFieldValue(fieldName, fieldValue);
                } else if ("attach".equals(owner.name)) {
                    if (attachData != null) {
                        try {
                            // A parameter that cannot be parsed is reported as a bad document
                            // while the attachment is still built.
                            attachData.setParamFromText(fieldName, fieldValue);
                        } catch (Exception ex) {
                            List<Exception> exs = new ArrayList<Exception>(1);
                            exs.add(new Exception(ex.getMessage()));
                            handler.badDocReaded(doc, exs);
                        }
                    }
                }
            } else if ("attach".equals(element.name)) {
                if (attachData != null) {
                    DocAttach att = DocAttach.createDocAttach(attachData);
                    doc.getContent().addAttach(att);
                    attachData = null;
                }
            } else if ("attdata".equals(element.name)) {
                // Flushes and closes the temp file so the attachment data is complete; setting
                // textDecoder to null switches characters back to the text buffer.
                textDecoder.close();
                textDecoder = null;
            } else if ("link".equals(element.name)) {
                if (link != null) {
                    doc.getContent().getLinks().addLink(link);
                    link = null;
                }
            } else if ("date".equals(element.name)) {
                createDate(text.toString());
            } else if ("time".equals(element.name)) {
                createTime(text.toString());
            } else if ("signformat".equals(element.name)) {
                // An unknown format name is reported and signFormat is left null, so
                // getReadedSignFormat falls back to the agreement's format.
                String sysName = text.toString();
                    try {
                        signFormat = Session.getCoreManager().getSignManager().getSignFormat(sysName);
                    } catch (SQLException e) {
                        signFormat = null;
                        List<Exception> exs = new ArrayList<Exception>(1);
                        exs.add(new Exception("Не найден формат подписи: \"" + sysName + "\""));
                        handler.badDocReaded(doc, exs);
                    }
            } else if ("sign".equals(element.name)) {
                // Handles an inline signature. The doc Uid selects INN and KPP from
                // EGRUL_ORG_PROPERTY, which give the external organization's system name
                // "INN_KPP". The decoded signature bytes hold a certificate that is installed in
                // the local store, saved as a sign key and a crypto key, and linked to that
                // organization. Only then is the Sign added to the document.
                String orgName = doc.getContent().getField("OrgName").getValue();;
                String uid = doc.getField("Uid").getValue();
                String innEgrulProp = "";
                String kppEgrulProp = "";
                
                DBMS db = Session.getCommonManager().getDBMS();
                String query = "SELECT * FROM EGRUL_ORG_PROPERTY WHERE UID=?";
                PreparedStatement stmt = db.prepareStatement(query);
                ResultSet rs = null;
                try{
                    stmt.setString(1, uid);
                    rs = stmt.executeQuery();
                    // Only the first matching row is used; with no row both parts stay empty.
                    if(rs.next()){
                        innEgrulProp = rs.getString("INN");
                        kppEgrulProp = rs.getString("KPP");
                    }
                }finally{
                    if(rs != null)rs.close();
                    stmt.close();
                }
                String extOrgSystemName = innEgrulProp + "_" + kppEgrulProp;
                // The document's organization is replaced by the external one, so the exchange
                // agreement read below is the external organization's.
                doc.setOrg(Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(extOrgSystemName));
                // decoder is the one chosen by the most recent signdata element.
                byte[] data = decoder.decodeBuffer(text.toString());
                
                ExternalOrg extOrg = Session
                   .getCoreManager()
                       .getOrgManager()
                       .getExternalOrgBySystemName(extOrgSystemName);
                           
                List<SignKeyLevel> signKeyLevelList = Session.getCoreManager().getSignManager()
                    .getAllSignKeyLevelListByOrg(extOrg);
                
                List<CryptoKey> cryptoKeyList = Session.getCoreManager()
                    .getCryptoManager().getCryptoKeyList(extOrg);
                
                // Получаем сертификат из переданных данных подписи
                File file = EgrulUtils.getFileByByte(data);
                MSCertificateStore msStore = MSCertificateStore
                .openFileStore(null,
                               file,
                               false, false);
                MSCertificate cert;
                try {
                    cert = msStore.getCertificateList().get(0);
                    addCertificateToStore(cert);
                } finally {
                    msStore.close();
                    file.delete();
                }
                
                // The key is the one stored for the carried certificate, as for the crypto key
                // below, so the stored key that keyid names is never bound to another certificate.
                SignAlgorithm signAlgorithm = doc.getOrg().getExchangeAgreement().getSignAlgorithm();
                try {
                    signKey = Session.getCoreManager().getSignManager().getSignKeyByPublicKey(cert.getID(),
                        signAlgorithm.getAlgName(), signAlgorithm.getProvider());
                } catch (EDBObjectNotFound ex) {
                    signKey = new SignKey();
                }
                // Whether found or new, the sign key takes its name, reference, algorithm and
                // validity from the certificate; lock fields are reset so the key is usable again.
                signKey.setName(cert.toString());
                signKey.setPublicKeyRef(cert.getID());
                signKey.setAlgorithm(signAlgorithm);
                CryptoKeyInfo info = signKey.getInfo();
                info.setBeginDate(null);
                info.setEndDate(null);
                info.setLockedCode(0);
                info.setLockedDate(null);                
                Date notBefore = cert.getNotBefore();
                info.setBeginDate(CalendarTools.getLocalDate(notBefore.getTime()));
                Date notAfter = cert.getNotAfter();
                info.setEndDate(CalendarTools.getLocalDate(notAfter.getTime()));
                byte[] encode = cert.getEncoded();
                info.setEncode(encode);
                Session.getCoreManager().save(signKey);
                
                // An existing crypto key is reused unchanged; only a new one gets its fields set
                // from the certificate and is saved here.
                CryptoKey cryptoKey;
                try {
                    cryptoKey = Session.getCoreManager().getCryptoManager().getCryptoKeyByPublicKey(cert.getID());
                } catch (EDBObjectNotFound ex) {
                    cryptoKey = new CryptoKey();
                    cryptoKey.setName(cert.toString());
                    cryptoKey.setPublicKeyRef(cert.getID());
                    cryptoKey.setAlgorithm(doc.getOrg().getExchangeAgreement().getCryptoAlgorithm());
                    info = cryptoKey.getInfo();
                    info.setLockedCode(0);
                    info.setLockedDate(null);
                    info.setBeginDate(CalendarTools.getLocalDate(notBefore.getTime()));
                    info.setEndDate(CalendarTools.getLocalDate(notAfter.getTime()));
                    info.setEncode(encode);
                    Session.getCoreManager().save(cryptoKey);
                }
                
                // The level name comes from getSignLevel, so a subclass can assign a different
                // level.
                SignLevel signLevel = Session.getCoreManager()
                    .getSignManager().getSignLevelByName(getSignLevel());
                
                SignKeyLevel skl = new SignKeyLevel(signKey, signLevel);
                
                // contains relies on the element classes' equals, so an existing pairing or key is
                // not added twice before the lists are written back.
                if (!signKeyLevelList.contains(skl)) {
                    signKeyLevelList.add(skl);
                }
                
                if (!cryptoKeyList.contains(cryptoKey)) {
                    cryptoKeyList.add(cryptoKey);
                }
                
                Session.getCoreManager()
                    .getSignManager()
                    .setSignKeyLevelListForOrg(extOrg, signKeyLevelList);
                
                Session.getCoreManager()
                    .getCryptoManager()
                    .setCryptoKeyListByOrg(extOrg, cryptoKeyList);
                
                // The organization takes its display name from the document's OrgName field.
                extOrg.setName(orgName);
                Session.getCoreManager().save(extOrg);
                
                SignFormat readedSignFormat = getReadedSignFormat();
                DocSignContent signs = doc.getContent().getSigns();
                // The signature is stored with the null map key; signKey and signFormat are
                // cleared so the next signature starts without them.
                signs.put(null, new Sign(signDate, data, signKey, readedSignFormat));
                signKey = null;
                signFormat = null;
            } else if ("firstline".equals(elementName)) {
                firstLine = text.toString();
            } else if ("signinfo".equals(elementName)) {
                // A signinfo is recorded only when both a key and a date were read; otherwise both
                // are kept for the next one.
                if (signKey != null && signDate != null) {
                    signInfoList.add(new SignInfo(signKey, signDate));
                    signKey = null;
                    signDate = null;
                }
            } else if ("signblock".equals(elementName)) {
                // A signblock is a single signature block for the whole document; it bundles the
                // algorithm, the format, the firstline text, the decoded bytes and the collected
                // signinfo list.
                String algName = element.attrs.get("algorithm");
                SignAlgorithm signAlgorithm = Session.getCoreManager().getSignManager().getSignAlgorithm(algName);
                SignFormat readedSignFormat = getReadedSignFormat();
                byte[] data = decoder.decodeBuffer(text.toString());
                SignBlock sb = new SignBlock(signAlgorithm, readedSignFormat, firstLine, data);
                sb.setSignInfoList(signInfoList);
                DocSignContent signs = doc.getContent().getSigns();
                signs.setLegacySigns(sb);
                firstLine = null;
                signInfoList = null;
            }
        } catch (ESaveFailure e) {
            // Save failures keep their own message; every other non-SAX error is logged and
            // wrapped with the generic message.
            throw (SAXException)(new SAXException(e.getMessage(), e).initCause(e));
        } catch (SAXException e) {
            throw e;
        } catch (Exception e) {
            Msg.logMessage("Ошибка чтения документа: " + e.getMessage());
            throw (SAXException)(new SAXException(MESSAGE, e).initCause(e));
        }
    }

    /**
     * Uses the format from signformat if one was read, otherwise the document organization's
     * agreement format; the result is cached in signFormat until a sign element clears it.
     */
    private SignFormat getReadedSignFormat() {
        if (signFormat == null)
            signFormat = doc.getOrg().getExchangeAgreement().getSignFormat();
        return signFormat;
    }

    /**
     * Joins the date part of signDate, formatted as yyyyMMdd, with the time text and parses the
     * result with "yyyyMMdd HH:mm:ss:SS Z". So time must look like "14:05:30:25 +0300". Without an
     * earlier date element the current day is used.
     */
    private void createTime(String time) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat sdf_composite = new SimpleDateFormat("yyyyMMdd HH:mm:ss:SS Z");
        StringBuffer sb = new StringBuffer();
        
        // Должна быть уже создана дата
        if (signDate == null)
            signDate = new Date();
        sb = sdf.format(signDate, sb,
            new FieldPosition(0));
        signDate = sdf_composite.parse(sb.toString() + " " + time);
    }

    /**
     * Copies the day of year, month and year parsed from yyyyMMdd text onto signDate and leaves
     * its hour, minute and second fields alone, so date and time elements can come in either
     * order.
     */
    private void createDate(String date) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date inputSignDate = sdf.parse(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(inputSignDate);
        if (signDate == null) {
            signDate = new Date();
        }
        Calendar signCalendar = Calendar.getInstance();
        signCalendar.setTime(signDate);
        signCalendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR));
        signCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        signCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        signDate = signCalendar.getTime();
        }

    /**
     * Closes an attachment writer left open at the end of the document so buffered bytes reach the
     * file.
     */
    public void endDocument() throws SAXException {
        if (textDecoder != null) {
            try { textDecoder.close(); } catch(IOException ex) { throw new SAXException(ex); }
            textDecoder = null;
        }
    }

    public void characters(char buf[], int offset, int len)
            throws SAXException {
        // Inside attdata the text goes through the decoder into the temp file, so large attachment
        // bodies are not held in memory.
        if (textDecoder != null) {
            try {
                textDecoder.write(buf, offset, len);
            } catch (IOException ex) {
                throw new SAXException(ex);
            }
        } else {
            text.append(buf, offset, len);
        }
    }

    /**
     * Starts a new Doc from the document tag. value holds the attribute being handled, so the
     * error messages name the value that failed.
     */
    protected void createDoc(Attributes attrs) throws SAXException {
        
        String value = null;
        
        try {
            DocType type = Session
                    .getCoreManager()
                    .getDocTypeManager()
                    .getTypeForSystem(attrs.getValue("type"));
            doc = new Doc(type);
            value = attrs.getValue("id");
            try {
                // A missing or non-numeric id is ignored and the creator id stays unset.
                doc.setDBCreatorID(Integer.parseInt(value));
            } catch (NumberFormatException ignore) {}
            
            value = attrs.getValue("creator");
            // The creator attribute must name a known organization; otherwise the whole parse
            // fails.
            doc.setOrg(Session
                .getCoreManager()
                .getOrgManager()
                .getOrgBySystemName(value));
            value = attrs.getValue("created");
            // An empty or missing created attribute leaves the default creation date.
            if (value != null && value.length() != 0)
                doc.setCreateDate(df.parse(value));
        } catch (ParseException ex) {
            throw (SAXException)(new SAXException("Некорректное значение даты: " + value).initCause(ex));
        } catch (EDBObjectNotFound ex) {
            throw (SAXException)(new SAXException("Организация с именем " + value + " не найдена!").initCause(ex));
        } catch (EUnknownDocType e) {
            throw (SAXException)(new SAXException(e.getMessage()).initCause(e));
        } catch (SQLException e) {
            throw (SAXException)(new SAXException(e.getMessage()).initCause(e));
        }
    }
    
    // Добавляем очередную запись из файла - распределяем данные по именам тегов
    private void addRecord(Map<String, List<String>> tableMap, Attributes attrs) {
        // Keeps every column list aligned by row. For example, rows {a,b}, {b}, {a} give
        // a=[a1,"",a3] and b=[b1,b2]: before a3 is added, the a list is padded to tableLen 2.
        // Trailing gaps are not padded, so columns can end up of different lengths.
        for (int i = 0; i < attrs.getLength(); i++) {
            String name = attrs.getQName(i);
            String val = attrs.getValue(i);
            List<String> list = tableMap.get(name);
            if (list == null) {
                list = new ArrayList<String>();
                tableMap.put(name, list);
            }
            appendEmptyValues(list);
            list.add(val);
        }
        tableLen++;
    }

    // Добиваем пустыми значениями колонки, если не вся строка записана 
    private void appendEmptyValues(List<String> list) {
        for (int j = list.size(); j < tableLen; j++)
            list.add("");
    }
    
    /**
     * Writes every collected column into the document table; an IndexOutOfBoundsException from
     * here is reported by endElement.
     */
    private void fillTable(IDocTable docTable) {
        for (Map.Entry<String, List<String>> entry : table.entrySet()) {
            fillTableRows(entry.getValue(), docTable, entry.getKey());
        }
    }

    private void fillTableRows(List<String> rows, IDocTable docTable, String colName) {
        for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
            Object result = rows.get(rowIndex);
            // Grows the table up to rowIndex before setting the cell, so a column can be longer
            // than the rows added so far.
            docTable.addRowsTo(rowIndex);
            docTable.setValue(result, rowIndex, colName);
        }
    }
    
    /**
     * Installs the certificate in the store named by the security properties
     * "MSCAPI.CertKeyStore.Type" and "MSCAPI.CertKeyStore.Name". The defaults are the System store
     * type and the AddressBook name. A File type opens the named file as a store, and any other
     * type throws ProviderException. An existing entry is replaced and the change is committed.
     */
    protected void addCertificateToStore(MSCertificate msCert) {
        String storeType = Security.getProperty("MSCAPI.CertKeyStore.Type");
        String storeName = Security.getProperty("MSCAPI.CertKeyStore.Name");
        MSCertificateStore msStore = null;
        if (storeType == null) {
            storeType = SYSTEM_STORE;
        }
        if (storeName == null) {
            storeName = ATTR_DEFAULT_STORE;
        }
        if (storeType.equalsIgnoreCase(FILE_STORE))
            msStore = MSCertificateStore.openFileStore(null,
                                                       new File(storeName),
                                                       false, false);
        else if (storeType.equalsIgnoreCase(SYSTEM_STORE))
            msStore = MSCertificateStore.openSystemStore(null,
                                                         storeName);
        else
            throw new ProviderException(
                                        "Неизвестный тип хранилища сертификатов: " +
                                            storeType);
        
        msStore.addOrReplaceCertificate(msCert);
        msStore.commit();
        msStore.close();
    }

    /**
     * The sign level name given to keys registered from inline signatures; a subclass can override
     * it.
     */
    public String getSignLevel() {
        return "Абонент";
    }

}
