/*
 * Keeps a static registry of attachment types, keyed by system name, and builds attachment objects
 * for a type by reflection. buildAttachTypeList fills the registry from database rows, and the
 * lookup methods read it by system name or MIME type. Each type holds the class name of its
 * DocAttach module and of its AttachData class; createAttach, createData and registerType load
 * these classes by name. A derived type copies its base's module and data class and appends its
 * own name to the base system name. The registry must be filled before lookups run, and before any
 * derived type is built, because derived types look up their base there.
 */
package com.priretec.courier.doc.attach;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.EUnknownAttachType;
import com.priretec.ui.ExtensionFileFilter;
import com.priretec.util.DBMS;
import com.priretec.util.DBObject;
import com.priretec.util.Msg;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.filechooser.FileFilter;

/**
 * Тип приложенного к документу файла.
 */
public class AttachType extends DBObject implements Comparable {
    protected static final String VIEW_PACKAGE_NAME
            = "com.priretec.courier.view.docview.attach.";

    protected static final String CLASSPATH = "com.priretec.courier.doc.attach.";
    protected static final String CLASSNAME = "Attach";

    protected static final String CLASS_NAME_ATTACH_DATA = CLASSPATH + "AttachData";
    protected static final String CLASS_NAME_PREFIX = CLASSPATH + CLASSNAME;

    /**
     * Загружает из базы данных список типов вложений и регистрирует их.
     */
    public static void buildAttachTypeList(DBMS dbms) throws SQLException {
        // The connection stays locked while the statement and result set are in use; the finally
        // blocks close them in reverse order.
        dbms.lockConnection();
        try {
            PreparedStatement stmt = dbms.getStatement("AttachType.getAttachTypeList");
            try {
                ResultSet rs = stmt.executeQuery();
                try {
                    while (rs.next()) {
                        // put replaces any earlier entry, so a later row with the same system name
                        // wins.
                        registerAttachType(new AttachType(dbms, rs));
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
    }

    /**
     * These types must match exactly the public (AttachType, File, Map) constructor of each
     * AttachData class that createData loads. The cache fields declared at the end have no
     * initializers, so the values stored here are not reset later in static initialization.
     */
    static final private Class[] ATTACH_DATA_PARAMETER_TYPES =
            new Class[]{
                    AttachType.attachTypeClass == null
                    ? (AttachType.attachTypeClass = classForName("com.priretec.courier.doc.attach.AttachType"))
                    : AttachType.attachTypeClass,
                    AttachType.fileClass == null ? (AttachType.fileClass = classForName("java.io.File"))
                    : AttachType.fileClass,
                AttachType.mapClass == null
                        ? (AttachType.mapClass = classForName("java.util.Map"))
                        : AttachType.mapClass,
            };

    private static final Map registeredAttachTypes = new HashMap();

    protected static void registerAttachType(AttachType attachType) {
        registeredAttachTypes.put(attachType.getSystemName(), attachType);
    }

    public static AttachType getAttachType(String sysname)
            throws EUnknownAttachType {
        // Never returns null: an unknown name throws instead.
        AttachType at = (AttachType) registeredAttachTypes.get(sysname);
        if (at == null) throw new EUnknownAttachType(sysname);
        return at;
    }

    public static AttachType getAttachType(String sysName, String typeName)
            throws EUnknownAttachType {
        // The derived type's system name is the base name plus the type name, so ("Text", "Memo")
        // looks up "TextMemo", and a null typeName looks up "Text".
        return getAttachType(sysName + ((typeName != null) ? typeName : ""));
    }

    public static AttachType getAttachTypeByMimeType(String findMimeType)
            throws EUnknownAttachType {
        assert findMimeType != null;

        // найдем по нашей коллекции обработчик вложения

        AttachType result = null;
        // HashMap iteration order is unspecified, so when two types share a MIME type, which one
        // is returned is not defined.
        for (Iterator it = registeredAttachTypes.values().iterator(); it.hasNext(); ) {
            final AttachType attachType = (AttachType) it.next();
            // у типов, загруженных из базы, MIME-тип не задан
            if (findMimeType.equals(attachType.getMimeType())) {
                result = attachType;
                break;
            }
        }

        // если обработчика не нашли то возбудим исключение
        if (result == null){
            throw new EUnknownAttachType(new StringBuffer("Не определен тип вложения для [")
                .append(findMimeType).append("]!").toString());
        }

        return (result);
    }

    private String systemName;
    private String baseSystemName;
    private String name;
    private String moduleName;
    private String nameClassAttachData;
    /**
     * This filter stays in place until setFilter replaces it, as AttachTypeEx does.
     */
    private FileFilter fileFilter = new ExtensionFileFilter(null, "Все файлы");
    private String mimeType;
    /**
     * Set once registerType has run, whether or not it succeeded.
     */
    private boolean registered;

    /**
     * Derived type: with base "Text" and name "Memo", the system name is "TextMemo" and the base
     * system name is "Text". With a null or empty name, the system name equals the base's, so
     * registering it replaces the base entry, and the display name falls back to the base's.
     */
    protected AttachType(AttachType base, String name, String mimeType) {
        super(base.getDBMS(), base.getDBID());
        moduleName = base.moduleName;
        systemName = base.systemName + (name != null ? name : "");
        baseSystemName = base.systemName;
        nameClassAttachData = base.nameClassAttachData;
        this.name = name;
        if (name == null || name.length() == 0)
            this.name = base.getName();
        this.mimeType = mimeType;
    }

    AttachType(DBMS db, ResultSet rs)
            throws SQLException {
        super(db, rs.getInt(1));
        // Columns: 1 id, 2 system name, 3 display name, 4 flag saying column 5 holds the module
        // class. Otherwise the class is derived, e.g. "Text" gives
        // com.priretec.courier.doc.attach.TextAttach.
        baseSystemName = systemName = rs.getString(2);
        name = rs.getString(3);
        moduleName = rs.getBoolean(4) ?
                rs.getString(5) :
                CLASSPATH + systemName + CLASSNAME;

        // e.g. "Text" gives com.priretec.courier.doc.attach.AttachText. createData falls back to
        // AttachData when this class is missing.
        nameClassAttachData = CLASS_NAME_PREFIX + systemName;
    }

    public String getSystemName() {
        return systemName;
    }

    public String getName() {
        return name;
    }

    /**
     * System name of the base type read from the database; for a base type it is its own system
     * name.
     */
    public String getBaseSystemName() {
        return baseSystemName;
    }

    /** The base type among AttachTypes, or null when its system name is none of them. */
    public AttachTypes getBaseType() {
        // Matched by exact, case-sensitive enum constant name.
        for (AttachTypes type : AttachTypes.values())
            if (type.name().equals(baseSystemName))
                return type;
        return null;
    }

    public FileFilter getFileFilter() {
        return fileFilter;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * Derived types share their base's panel, because the class name comes from baseSystemName.
     */
    public Class getAttachPanelClass() throws Exception {
        // e.g. base "Text" gives com.priretec.courier.view.docview.attach.TextPanel.
        return Class.forName(VIEW_PACKAGE_NAME + baseSystemName + "Panel");
    }

    protected void setFilter(FileFilter filter) {
        this.fileFilter = filter;
    }

    /**
     * The module class needs a public constructor taking AttachData. Any reflection failure
     * (missing class or constructor, an exception in the constructor, a failed cast) is rethrown
     * as EUnknownAttachType with the original as its cause.
     */
    public DocAttach createAttach(AttachData data)
            throws EUnknownAttachType {
        try {
            Class cls = Class.forName(moduleName);
            Constructor ctr = cls.getConstructor(new Class[]{
                attachDataClass == null
                        ? (attachDataClass = classForName("com.priretec.courier.doc.attach.AttachData"))
                        : attachDataClass
            });
            return (DocAttach) ctr.newInstance(new Object[]{data});
        } catch (Exception e) {
            throw (EUnknownAttachType) new EUnknownAttachType(moduleName).initCause(e);
        }
    }

    public AttachData createData() {
        return createData(null, null);
    }

    /**
     * file and params go straight to the constructor and may be null, as createData() passes. On
     * any failure the user gets an alert and null is returned, so callers must check the result.
     */
    public AttachData createData(File file, Map params) {
        AttachData result = null;

        try {
            // загрузка класса

            Class attachDataClass;
            try {
                attachDataClass
                        = Class.forName(nameClassAttachData);
            } catch (ClassNotFoundException classErr) {
                attachDataClass
                        = Class.forName(CLASS_NAME_ATTACH_DATA);
            }

            // конструктор

            Constructor ini = attachDataClass.getConstructor(ATTACH_DATA_PARAMETER_TYPES);
            result = (AttachData) ini.newInstance(new Object[]{this, file, params});

        } catch (Exception exc) {

            Msg.message(Msg.ALERT,
                    "Ошибка создания вложения");
        }

        return (result);
    }

    /**
     * Invokes the module class's static register() at most once. Because the flag is also set on
     * failure, a failed type is not retried and later calls return silently.
     */
    public void registerType() throws EUnknownAttachType {
        if (!registered) {
            try {
                Class cls = Class.forName(moduleName);
                Method method = cls.getMethod("register");
                method.invoke(null);
                registered = true;
            } catch (Exception e) {
                registered = true;
                throw (EUnknownAttachType) new EUnknownAttachType(moduleName).initCause(e);
            }
        }
    }

    /**
     * Types built by this class cannot be opened; AttachTypeEx overrides this check.
     */
    public boolean mayBeOpen() {
        return false;
    }

    public String toString() {
        return name;
    }

    /**
     * Sorts by display name; a null name throws NullPointerException.
     */
    public int compareTo(Object o) {
        return toString().compareTo(o.toString());
    }

    /**
     * Turns the checked ClassNotFoundException into an error so the lookup can be used inside
     * field initializers.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (java.lang.ClassNotFoundException x) {
            throw (java.lang.NoClassDefFoundError) new java.lang.NoClassDefFoundError().initCause(x);
        }
    }

    /**
     * These caches are filled lazily by the conditional expressions that read them.
     */
    static Class attachTypeClass;
    static Class fileClass;
    static Class mapClass;
    static Class attachDataClass;
}
