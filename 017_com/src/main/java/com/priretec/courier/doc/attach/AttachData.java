/*
 * Represents one document attachment: its type, a map of typed parameters and its content. The
 * content is either a pending local file or data kept in an attachment store under an anchor
 * string. Attachments of a document are loaded from the database with their stored parameters,
 * which are parsed from text into typed values; parsing the Type parameter may swap the attachment
 * type for a more specific one. Saving and deleting go through a shared attachment provider and
 * write history records for the document. Parameter and data operations that vary by type go
 * through a per-instance adapter that is created on first use.
 */
package com.priretec.courier.doc.attach;

import com.priretec.courier.app.DBCounterFactory;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.attach.adapter.IAttachDataAdapter;
import com.priretec.courier.doc.attach.store.AttachDataProvider;
import com.priretec.courier.doc.attach.store.AttachStore;
import com.priretec.courier.doc.attach.store.AttachStoreProvider;
import com.priretec.courier.process.history.EventType;
import com.priretec.courier.process.history.EventsHistory;
import com.priretec.util.CFile;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.DBObject;
import com.priretec.util.KeywordFormat;
import com.priretec.util.Msg;
import com.priretec.util.StreamPump;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Attachment of a document. Content lives either in externalDataFile, a file that has not yet been
 * stored, or in the attachment store under the anchor; getDataFile() prefers the external one.
 */
public class AttachData extends DBObject {

    /**
     * Both providers are shared by every attachment: PROVIDER is used by save and delete, and
     * STORE_PROVIDER is used by getDataFile to look up store entries by anchor.
     */
    private static final AttachDataProvider PROVIDER = new AttachDataProvider();
    private static final AttachStoreProvider STORE_PROVIDER = new AttachStoreProvider();

    /**
     * True once the attachment has a non-zero database id. It is set by initParams and setDBID and
     * read by save and delete to decide whether history records are written.
     */
    private boolean idExist = false;
    private AttachType type;
    /**
     * Typed values keyed by the registered AttachParam instance. addParam checks each value
     * against the parameter's class, except the type parameter, which setParamFromText stores as
     * text.
     */
    private Map<AttachParam, Object> params;

    /* физическое расположение данных */
    private static File attachDir;

    /**
     * Local file of stored data: either a target chosen by saveDataFile or a copy fetched by
     * getDataFile on first read. save and writeData clear it so that the next read fetches again.
     */
    protected File dataFile;
    /**
     * Pending content that is not yet in the store; wherever both files are read, it takes
     * precedence over dataFile.
     */
    protected File externalDataFile;
    /**
     * When true, saveDataFile deletes externalDataFile after copying it and then resets the flag.
     */
    protected boolean removeSource;

    /**
     * Only half of the editable check; isEditable also asks the type.
     */
    private boolean editable;
    private boolean readOnly;

    /* адрес данных в хранилище, внешний источник данных и документ вложения */
    private String anchor;
    /**
     * Source the store copies from on save: set from externalDataFile by setDataFile, or set to
     * another attachment's anchor by copy.
     */
    private URI uriExternalData;
    /**
     * Set by getAttachList, because the row data passed to createAttachData carries no document.
     */
    private int docId;
    /* адаптер типа вложения: свой у каждого вложения, так как хранит его состояние */
    private transient IAttachDataAdapter adapter;

    /**
     * Default sub-folder pattern under the attachment directory: the current date as four-digit
     * year and two-digit month, so files are grouped into one folder per month.
     */
    private final static String DEFAULT_PATTERN = "{CurrentDate,date,yyyyMM}";

    /**
     * Loads all attachments of a document by passing 0 as the second query argument.
     */
    public static List getAttachList(DBMS dbms, int idDoc)
            throws SQLException {
        return getAttachList(dbms, idDoc, 0);
    }

    /**
     * Holds the DBMS connection lock for the whole query and releases it in finally, after the
     * result set is closed and the statement recycled. Each row gives the id, the type system name
     * and the stored file name, in that column order. A row that fails to build is logged and
     * skipped, so one broken attachment does not hide the rest.
     */
    public static List getAttachList(DBMS dbms, int idDoc, int maxN) throws SQLException {
        List result = new ArrayList();
        dbms.lockConnection();
        try {
            PreparedStatement stmt = dbms.getStatement("AttachData.getAttachListAboveN");
            try {
                stmt.setInt(1, idDoc);
                stmt.setInt(2, maxN);
                ResultSet rs = stmt.executeQuery();
                try {
                    while (rs.next()) {
                        int i = 0;
                        int id = rs.getInt(++i);
                        String typeSystemName = rs.getString(++i);
                        String fileName = rs.getString(++i);
                        try {
                            AttachData attachData = createAttachData(id, typeSystemName, fileName, dbms);
                            attachData.setDocId(idDoc);
                            result.add(attachData);
                        } catch (Exception ex) {
                            Msg.logStackTrace(ex);
                            Msg.message(Msg.ALERT, "Ошибка создания вложения: id= " + id);
                        }
                    }
                } finally {
                    rs.close();
                }
            } finally {
                dbms.recycle(stmt);
            }
        } finally {
            dbms.releaseConnection();
        }
        return result;
    }

    /**
     * Parameters are read before the type is chosen, because the concrete type depends on the
     * stored Type parameter as well as on the row's type system name. If createData returns null,
     * nothing is initialised and null is returned.
     */
    private static AttachData createAttachData(int id, String typeSystemName, String fileName, DBMS dbms) throws Exception {
        Map attachDataParams = AttachData.readParams(dbms, id);
        String typeName = (String) attachDataParams.get(AttachParam.PARAM_TYPE);
        AttachType attachType = AttachType.getAttachType(typeSystemName, typeName);
        attachType.registerType();

        AttachData attachData = attachType.createData();
        if (attachData != null) {
            // the adapter's class registers its own parameters (the statistics report name) as it loads
            attachData.getAdapter();
            attachData.initParams(dbms, fileName, attachType, id, attachDataParams);
        }

        return attachData;
    }

    /**
     * Cached on the first call from the AttachDir setting, which defaults to a relative Attach
     * folder, so later changes to the setting are not seen.
     */
    public static File getAttachDir() {
        if (attachDir == null) {
            attachDir = new File(ConfigProp.getDefaultConfig().getProperty("AttachDir", "Attach"));
        }
        return attachDir;
    }

    /**
     * Read from the configuration on every call, unlike the cached directory.
     */
    public static String getAttachDirPattern() {
        return ConfigProp.getDefaultConfig().getProperty("AttachDir.Pattern", DEFAULT_PATTERN);
    }

    /**
     * Binds the object to its row; an id of 0 leaves it marked as not stored. Each stored
     * parameter is converted from text in map order. An unknown name or a bad value throws, and
     * getAttachList then drops the attachment. Converting the Type parameter may replace the type
     * passed in.
     */
    private void initParams(DBMS dbms, String fileName, AttachType attachType, int id, Map attachParams) throws Exception {
        db = dbms;
        dbID = id;
        type = attachType;
        idExist = (dbID != 0);
        // The stored name is the anchor of the attachment's data in the attachment store.
        anchor = fileName;
        for (Iterator it = attachParams.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            String name = (String) entry.getKey();
            String text = (String) entry.getValue();
            setParamFromText(name, text);
        }
    }

    /**
     * Keeps the source file after it is copied, since removeSource is false.
     */
    public AttachData(AttachType type, File dataFile, Map params) {
        this(type, dataFile, params, false);
    }

    public AttachData(AttachType type) {
        this(type, null, null);
    }

    /**
     * Keeps dataFile as the pending external file and records its URI. A null parameter map is
     * replaced by an empty one, so later lookups need no null check.
     */
    public AttachData(AttachType type, File externalDataFile, Map params, boolean sourceTemporary) {
        this.type = type;
        setDataFile(externalDataFile);
        this.removeSource = sourceTemporary;
        this.params = (params != null) ? params : new HashMap();
    }

    public InputStream getDataStream(int logId) throws Exception {
        return this.getDataStream(this.getDBMS(), logId);
    }

    /**
     * Streams whichever file getDataFile picks, through a 2048-byte buffer; the caller must close
     * the stream. logId is not used here, but it lets AttachResults rebuild the content first.
     */
    public InputStream getDataStream(DBMS dbms, int logId) throws Exception {
        File file = getDataFile();
        if (file == null) {
            throw new FileNotFoundException("Данные вложения недоступны: " + anchor);
        }
        return new BufferedInputStream(new FileInputStream(file), 2048);
    }

    /**
     * Moves pending content to a new file under the attachment directory. A missing FileName
     * parameter reads as an empty string, so the target gets no extension; the external file's own
     * name is used only when reading the parameter throws. After the copy, a temporary source is
     * deleted and any earlier stored file is deleted. The new file then becomes dataFile, and the
     * pending file and its URI are cleared.
     */
    protected void saveDataFile(Doc doc) throws IOException {
        if (this.externalDataFile != null) {
            String fileName;
            try {
                fileName = getTextFromParam("FileName");
            } catch (Exception ex) {
                fileName = this.externalDataFile.getName();
            }
            File to = buildFileName(doc, fileName);
            copyFile(to);
            if (removeSource) {
                externalDataFile.delete();
                removeSource = false;
            }
            if (dataFile != null) {
                dataFile.delete();
            }
            this.dataFile = to;
            setDataFile(null);
        }
    }

    /**
     * Overridable hook that decides how pending content reaches its target.
     */
    protected void copyFile(File to) throws IOException {
        CFile.copyFile(externalDataFile, to);
    }

    public void save(DBMS dbms, Doc doc, int indexInList) throws SQLException, IOException {
        // The history record is written only for the first save.
        boolean needRegistration = !idExist;
        db = dbms;
        // The store data, the attachment row and its parameters are written in one transaction.
        PROVIDER.save(dbms, doc, this, indexInList);
        // The store now holds the data; a copy taken by getDataFile is no longer current.
        dataFile = null;
        if (needRegistration) {
            EventsHistory.addDocHistoryRecord(doc, EventType.CREATEDOCATTACH, this.type.getName(), anchor);
        }
    }

    private String getFileName() throws IOException {
        String result = "";
        if (dataFile != null) {
            String baseDir = getAttachDir().getCanonicalPath();
            String filePath = dataFile.getCanonicalPath();
            result = filePath.substring(baseDir.length());
        }
        return result;
    }

    private void deleteExisting() throws SQLException {
        PreparedStatement stmt = db.getStatement("AttachData.deleteByID");
        try {
            stmt.setInt(1, dbID);
            stmt.executeUpdate();
        } finally {
            db.recycle(stmt);
        }
    }

    private void setStatementArguments(PreparedStatement stmt, Doc doc, int indexInList, String fileName) throws SQLException {
        stmt.setInt(1, doc.getDBID());
        stmt.setInt(2, indexInList);
        stmt.setInt(3, type.getDBID());
        if (fileName != null) {
            stmt.setString(4, fileName);
        } else {
            stmt.setNull(4, 1);
        }
        stmt.setInt(5, dbID);
    }

    private void saveParams() throws SQLException {
        PreparedStatement stmt = db.getStatement("AttachData.addParams");
        try {
            stmt.setInt(1, dbID);
            for (Iterator it = params.keySet().iterator(); it.hasNext();) {
                AttachParam key = (AttachParam) it.next();
                String value;
                try {
                    value = getTextFromParam(key);
                } catch (Exception ex) {
                    throw (SQLException) new SQLException("Ошибка сохранения параметров вложения!").initCause(ex);
                }

                stmt.setString(2, key.getSystemName());
                stmt.setString(3, value);
                stmt.executeUpdate();
            }
        } finally {
            db.recycle(stmt);
        }
    }

    /**
     * Maps each parameter name to its raw text from two-column rows; a name that repeats in the
     * result keeps the last value.
     */
    private static Map readParams(DBMS dbms, int id) throws SQLException {
        Map result = new HashMap();
        PreparedStatement stmt = dbms.getStatement("AttachData.getParams");
        try {
            stmt.setInt(1, id);
            ResultSet rs = stmt.executeQuery();
            try {
                while (rs.next()) {
                    String name = rs.getString(1);
                    String value = rs.getString(2);
                    result.put(name, value);
                }
            } finally {
                rs.close();
            }
        } finally {
            dbms.recycle(stmt);
        }
        return result;
    }

    /**
     * A name not registered in AttachParam finds no value and gives an empty string rather than an
     * error.
     */
    public String getTextFromParam(String paramName) throws Exception {
        AttachParam attachParam = AttachParam.getParam(paramName);
        return getTextFromParam(attachParam);
    }

    /**
     * Renders a value as the text that setParamFromText parses back: Boolean as 1 or 0, numbers
     * through toString, java.sql.Date as day.month.year, and an AttachTypeEx value as the current
     * type's name. An absent value gives an empty string. Any other class throws, including a
     * java.util.Date that is not a java.sql.Date.
     */
    public String getTextFromParam(AttachParam param) throws Exception {
        Object value = params.get(param);
        String text = "";
        if (value != null) {
            if (value instanceof String) {
                text = (String) value;
            } else if (value instanceof Boolean) {
                text = value.equals(Boolean.TRUE) ? "1" : "0";
            } else if (value instanceof Number) {
                text = value.toString();
            } else if (value instanceof Date) {
                text = new SimpleDateFormat("dd.MM.yyyy").format(value);
            } else if (value instanceof AttachTypeEx) {
                text = type.getName();
            } else {
                throw new Exception("Неизвестный тип параметра вложения: " + value.getClass());
            }
        }
        return text;
    }

    /**
     * Unlike getTextFromParam, an unregistered name throws here.
     */
    public Object setParamFromText(String name, String text) throws Exception {
        AttachParam param = AttachParam.getParam(name);
        if (param == null) {
            throw new Exception("Неизвестный параметр " + name);
        }
        return setParamFromText(param, text);
    }

    /**
     * Parses text by the parameter's declared class, treating null as empty text. Boolean accepts
     * only 1 or 0. Empty text for an Integer or Float fails with NumberFormatException, and dates
     * must be in day.month.year form. Parsed values go through addParam and its class check.
     */
    public Object setParamFromText(AttachParam param, String text) throws Exception {
        Object value;
        Class paramType = param.getType();
        if (text == null) {
            text = "";
        }

        // The class constants are loaded by name on first use. A missing class surfaces as
        // NoClassDefFoundError, which catch blocks for Exception do not catch.
        if (paramType.equals(stringClass==null?(stringClass=classForName("java.lang.String")):stringClass)) {
            value = text;
        } else if (paramType.equals(booleanClass==null?(booleanClass=classForName("java.lang.Boolean")):booleanClass)) {
            if ("1".compareTo(text) == 0) {
                value = Boolean.TRUE;
            } else if ("0".compareTo(text) == 0) {
                value = Boolean.FALSE;
            } else {
                throw new Exception("Неверный формат логического параметра вложения: " + text);
            }
        } else if (paramType.equals(integerClass==null?(integerClass=classForName("java.lang.Integer")):integerClass)) {
            value = Integer.valueOf(text);
        } else if (paramType.equals(floatClass==null?(floatClass=classForName("java.lang.Float")):floatClass)) {
            value = Float.valueOf(text);
        } else if (paramType.equals(sqlDateClass==null?(sqlDateClass=classForName("java.sql.Date")):sqlDateClass)) {
            value = new Date(new SimpleDateFormat("dd.MM.yyyy").parse(text).getTime());
        } else if (paramType.isAssignableFrom(attachTypeClass==null?(attachTypeClass=classForName("com.priretec.courier.doc.attach.AttachType")):attachTypeClass)) {
            value = text;
            try {
                String systemName = type.getSystemName();
                if (!(type instanceof AttachTypeEx)) {
                    systemName = systemName + text;
                }
                AttachType foundType = AttachTypeEx.getAttachType(systemName);
                if (foundType != null) {
                    type = foundType;
                }
            } catch (Exception ex) {
                Msg.message(Msg.ALERT, "Ошибка чтения вложений: " + ex);
                Msg.logStackTrace(ex);
            }
            // тип вложения хранится как текст, поэтому проверка типа в addParam не выполняется
            params.put(param, value);
            return value;
        } else {
            throw new Exception("Неизвестный тип параметра вложения: " + paramType);
        }
        addParam(param, value);
        return value;
    }

    public void delete(Doc doc) throws SQLException, IOException {
        // The database row and history record are touched only for a stored attachment. The stored
        // file is deleted either way; the external file never is.
        // The stores under the anchor go with their data, then the attachment row.
        if (idExist) {
            PROVIDER.delete(db, this);
            EventsHistory.addDocHistoryRecord(doc, EventType.DELETEDOCATTACH, this.type.getName(), anchor);
        }
    }

    /**
     * Builds a new file that does not yet exist under the attachment directory. The pattern is
     * expanded with the current date, the document type and the creating organisation into
     * sub-folders, which are created if absent. The name is the document id, a dot, the current
     * milliseconds and the original extension, so document 42 with report.pdf gives
     * 42.<millis>.pdf.
     */
    protected static File buildFileName(Doc doc, String originalFileName) {
        Map contextVars = new HashMap();
        contextVars.put("CurrentDate", new java.sql.Date(System.currentTimeMillis()));
        contextVars.put("DocType", doc.getType().getSystemName());
        contextVars.put("DocCreator", doc.getOrg().getSystemName());
        KeywordFormat format = new KeywordFormat(getAttachDirPattern());
        File dir = new File(getAttachDir(), format.format(contextVars));
        dir.mkdirs();
        String name = doc.getDBID() + ".";
        int dotIndex = originalFileName.lastIndexOf('.');
        // The last dot must not be the first character, so a name like .profile keeps no
        // extension, and a name without a dot gets none.
        String ext = (dotIndex > 0) ? originalFileName.substring(dotIndex) : "";
        File newFile;
        // Retries until the name is free; a collision is cleared only once the clock moves on.
        do {
            newFile = new File(dir, name + System.currentTimeMillis() + ext);
        } while (newFile.exists());
        return newFile;
    }

    public boolean isExists() {
        return idExist;
    }

    public AttachType getType() {
        return type;
    }

    /**
     * The Type parameter is answered with the current type object, not the stored text, since
     * setParamFromText may have narrowed the type. A null parameter gives null.
     */
    public Object getParam(AttachParam param) {
        Object result = null;
        if (param != null) {
            result = AttachParam.PARAM_TYPE.compareTo(param.getSystemName()) == 0
                    ? getType()
                    : params.get(param);
        }
        return result;
    }

    /**
     * The live map is returned, and changes made through it skip addParam's class check.
     */
    public Map<AttachParam, Object> getParams() {
        return params;
    }

    /**
     * A null value removes the entry. A value that is not an instance of the parameter's class,
     * such as a String for an Integer parameter, is rejected before the map changes.
     */
    public void addParam(AttachParam param, Object value) throws IllegalArgumentException {
        if (value == null) {
            params.remove(param);
        } else {
            if (!param.getType().isInstance(value)) {
                throw new IllegalArgumentException("Неверный тип значения параметра "
                        + param + "\nуказан\n\t" + value);
            }
            params.put(param, value);
        }
    }

    /**
     * For stored data the file comes from the attachment store: the repository file itself, or a
     * temporary copy of BLOB data. Null when there is no data.
     */
    public File getDataFile() {
        // The store is asked only when no file is known yet and the attachment has both a database
        // and an anchor. The store must return exactly one entry; otherwise null is returned.
        // Lookup errors are logged and also give null. The fetched file stays cached in dataFile
        // until save or writeData clears it.
        if (externalDataFile == null && dataFile == null && anchor != null && db != null) {
            try {
                List<AttachStore> stores = STORE_PROVIDER.findByAnchor(db, anchor);
                if (stores.size() == 1) {
                    dataFile = STORE_PROVIDER.getDataFile(db, stores.get(0));
                }
            } catch (Exception ex) {
                Msg.logStackTrace(ex);
            }
        }
        return (externalDataFile != null) ? externalDataFile : dataFile;
    }

    public void setDataFile(File dataFile) {
        this.externalDataFile = dataFile;
        // The same file is the external data source that the attachment store copies on save.
        this.uriExternalData = (dataFile != null) ? dataFile.toURI() : null;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        // The type must allow opening and the flag must be set.
        return type.mayBeOpen() && editable;
    }

    public String toString() {
        return "AttachData: Файл " + ((externalDataFile != null) ? externalDataFile : dataFile);
    }

    public boolean isRemoveSource() {
        return removeSource;
    }

    public void setRemoveSource(boolean sourceTemporary) {
        this.removeSource = sourceTemporary;
    }

    public File getExternalDataFile() {
        return externalDataFile;
    }

    /**
     * Reads the whole content into memory through getDataStream, so any stream rebuilding by a
     * subclass applies; the input is closed before the output.
     */
    public byte[] getDataContent(DBMS dbms, int logId) throws Exception {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            InputStream is = getDataStream(dbms, logId);
            try {
                StreamPump.pumpStreams(is, os);
            } finally {
                is.close();
            }
        } finally {
            os.close();
        }
        return os.toByteArray();
    }

    public byte[] getDataContent(int logId) throws Exception {
        return this.getDataContent(this.getDBMS(), logId);
    }

    public AttachData copy() throws Exception {
        // The copy has no database id and refers to the same data: a pending file, or the stored
        // data under the anchor, which the store copies when the copy is saved. The map is new,
        // but its values are shared.
        AttachData result = getType().createData(externalDataFile, new HashMap(getParams()));
        // Only a copy without a pending file takes the anchor as its source; an anchor that is not
        // valid URI syntax fails with IOException.
        if (result != null && externalDataFile == null && anchor != null) {
            try {
                result.setUriExternalData(new URI(anchor));
            } catch (URISyntaxException ex) {
                throw new IOException(ex);
            }
        }
        return result;
    }

    public void setReadOnly(boolean readOnlyFlag) {
        // The flag is kept in every case, but the file attribute changes only for dataFile and
        // never for the pending external file.
        this.readOnly = readOnlyFlag;
        if (dataFile != null) {
            if (readOnlyFlag) {
                dataFile.setReadOnly();
            } else {
                CFile.unsetReadOnlyAttribute(dataFile);
            }
        }
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * A non-zero id marks the attachment as stored, as the attachment provider sets it after
     * reading or inserting the row.
     */
    public void setDBID(int dbID) {
        super.setDBID(dbID);
        idExist = (dbID != 0);
    }

    public void setType(AttachType type) {
        this.type = type;
    }

    public String getAnchor() {
        return anchor;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public URI getUriExternalData() {
        return uriExternalData;
    }

    public void setUriExternalData(URI uriExternalData) {
        this.uriExternalData = uriExternalData;
        // Clearing the external data also ends a pending file.
        if (uriExternalData == null) {
            this.externalDataFile = null;
        }
    }

    public int getDocId() {
        return docId;
    }

    public void setDocId(int docId) {
        this.docId = docId;
    }

    /**
     * Адаптер типа вложения, через который идут параметры и данные в хранилище.
     */
    public IAttachDataAdapter getAdapter() {
        // Created on first use for the current type and kept for this instance; because the field
        // is transient, the adapter is rebuilt after deserialisation. A type changed later through
        // setType or setParamFromText does not replace an adapter that already exists.
        if (adapter == null) {
            adapter = AttachBuilder.getInstance().createAdapter(type);
        }
        return adapter;
    }

    public String getTextParam(AttachParam param) throws IllegalArgumentException {
        return getAdapter().getTextParam(this, param);
    }

    public String getTextParam(AttachParams param) throws IllegalArgumentException {
        return getAdapter().getTextParam(this, param);
    }

    public String getTextParam(String param) throws IllegalArgumentException {
        return getAdapter().getTextParam(this, param);
    }

    /**
     * Длина данных вложения в хранилище.
     */
    public long getDataLength() throws SQLException, IOException {
        return getAdapter().getDataLength(this);
    }

    public Object setTextParam(String param, String text) throws IllegalArgumentException {
        return getAdapter().setTextParam(this, param, text);
    }

    public Object setTextParam(AttachParams param, String text) throws IllegalArgumentException {
        return getAdapter().setTextParam(this, param, text);
    }

    public Object getParam(AttachParams param) throws IllegalArgumentException {
        return getAdapter().getParam(this, param);
    }

    public void setParam(AttachParams param, Object value) throws IllegalArgumentException {
        getAdapter().setParam(this, param, value);
    }

    public void beforeSaveData() throws SQLException, IOException {
        getAdapter().beforeSaveData(this);
    }

    public boolean haveData() throws SQLException, IOException {
        return getAdapter().haveData(this);
    }

    public long readData(OutputStream outputStream) throws SQLException, IOException {
        return getAdapter().readData(this, outputStream);
    }

    public long writeData(InputStream inputStream, long length) throws SQLException, IOException {
        // A copy of the old data taken by getDataFile is no longer current.
        dataFile = null;
        return getAdapter().writeData(this, inputStream, length);
    }

    /**
     * Данные вложения во временном файле; null, если данных нет.
     */
    public File exportToFile() throws SQLException, IOException {
        return getAdapter().exportToFile(this);
    }

    public void exportToFile(File file) throws SQLException, IOException {
        getAdapter().exportToFile(this, file);
    }

    // классы типов параметров, загружаемые по имени при первом обращении
    static Class stringClass;
    static Class booleanClass;
    static Class integerClass;
    static Class floatClass;
    static Class sqlDateClass;
    static Class attachTypeClass;

    /**
     * Wraps ClassNotFoundException as NoClassDefFoundError and keeps it as the cause.
     */
    static Class classForName(String className) {
        Class classID;
        try {
            classID = Class.forName(className);
        } catch (ClassNotFoundException cnfx) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfx);
        }
        return classID;
    }
}
