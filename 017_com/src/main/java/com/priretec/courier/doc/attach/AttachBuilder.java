/*
 * A single shared instance that holds the catalogue of attachment types and builds it lazily on
 * the first lookup. Base types come from the database and go into both maps. Extended types come
 * from an XML definition file, each wrapping a base type found by name, and go only into the
 * registered map. All lookups resolve a system name to a type, or scan for a MIME type, and throw
 * EUnknownAttachType when nothing matches. createAdapter picks a data adapter from the
 * ServiceLoader providers by the type's base system name.
 */
package com.priretec.courier.doc.attach;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.EUnknownAttachType;
import com.priretec.courier.doc.attach.adapter.IAttachDataAdapter;
import com.priretec.util.DBMS;
import com.priretec.util.xml.XMLPersistence;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;

/**
 * AttachBuilder - создание и получение типов вложений.
 *
 */
public class AttachBuilder implements IAttachBuilder {
    /**
     * Property key whose value, if present, is the path of the XML file of extended attachment
     * types read by init.
     */
    public static final String KEY_ATTACH_TYPE_LIST = "Attach.TypeList";
    public static final String DEFAULT_CONFIG_ATTACHES_XML = "config/Attaches.xml";
    /**
     * Created eagerly at class load, so getInstance never returns null; the private constructor
     * keeps it the only instance.
     */
    private static AttachBuilder instance = new AttachBuilder();
    /** В этом списке содержатся базовые типы вложений */
    private Map<String, AttachType> mapBasedAttachTypes = new HashMap<String, AttachType>();
    /** В этом списке содержатся все типы вложений */
    private Map<String, AttachType> mapRegisteredAttachTypes = new HashMap<String, AttachType>();


    public static AttachBuilder getInstance() {
        return instance;
    }


    private AttachBuilder() {
    }

    /**
     * Both stay null unless the deprecated buildAttachTypeList sets them; init then falls back to
     * the session config and the common manager's DBMS.
     */
    private Properties prop = null;
    private DBMS dbms = null;

    /**
     * Only stores the arguments for later use. It affects loading only if called before the first
     * lookup, because init reads prop and dbms once.
     */
    @Deprecated
    @Override
    public void buildAttachTypeList(Properties props, DBMS db)
            throws Exception {
        prop = props;
        dbms = db;
    }

    /**
     * Holds the DBMS connection lock for the whole read and releases it in finally, even when the
     * query or a row constructor throws.
     */
    private void buildAttachTypeListFromDB() throws SQLException {
        if (dbms == null) {
            dbms = Session.getCommonManager().getDBMS();
        }
        dbms.lockConnection();
        try {
            PreparedStatement stmt = dbms.getStatement("AttachType.getAttachTypeList");
            try {
                ResultSet rs = stmt.executeQuery();
                try {
                    while (rs.next()) {
                        // Each result row becomes one base type. A later row with the same system
                        // name replaces the earlier one in both maps.
                        AttachType at = new AttachType(dbms, rs);
                        registerAttachType(mapBasedAttachTypes, at);
                        registerAttachType(mapRegisteredAttachTypes, at);
                    }
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
        } finally {
            dbms.releaseConnection();
        }


    }

    /**
     * Keyed by system name, so a new entry with an existing name overwrites the old one.
     */
    private void registerAttachType(Map<String, AttachType> mapAttachTypes, AttachType attachType) {
        mapAttachTypes.put(attachType.getSystemName(), attachType);
    }

    @Override
    public AttachType findBasedAttachType(String sysname) throws EUnknownAttachType {
        init();
        return findAttachType(mapBasedAttachTypes, sysname);
    }

    /**
     * Guards a one-time load shared by every lookup method.
     */
    private boolean init;

    private synchronized void init() {
        if (!init) {
            // Set before loading, so the nested findBasedAttachType call inside the loop re-enters
            // init and returns at once instead of reloading.
            init = true;
            if (prop == null) {
                prop = Session.getSession().getConfig();
            }
            try {
                buildAttachTypeListFromDB();
                // Path choice: Attach.TypeList if set, otherwise GlobalConfigDir plus
                // "/attaches.xml", or "config/attaches.xml" when neither property exists.
                String fileName = prop.getProperty(KEY_ATTACH_TYPE_LIST,
                        prop.getProperty("GlobalConfigDir", "config") + "/attaches.xml");
                DefinitionListAttachTypes loader = XMLPersistence.load(DefinitionListAttachTypes.class, fileName);
                for (DefinitionAttachType attachTypeInfo : loader.getAttachTypeInfos()) {
                    // The definition's type must name a type already read from the database,
                    // otherwise EUnknownAttachType stops the load.
                    AttachType baseType = this.findBasedAttachType(attachTypeInfo.getType());
                    AttachTypeEx at = new AttachTypeEx(baseType, attachTypeInfo);
                    registerAttachType(mapRegisteredAttachTypes, at);
                }
            } catch (Exception e) {
                // Database, file and unknown-type failures all surface to the caller as an
                // unchecked exception.
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public AttachType findAttachType(String sysname) throws EUnknownAttachType {
        init();
        return findAttachType(mapRegisteredAttachTypes, sysname);
    }

	@Override
	public AttachType findAttachType(AttachTypes type) throws EUnknownAttachType {
		init();
		return findAttachType(type.name());
	}

    /**
     * Shared by the public lookups. The only difference between them is which map they search.
     */
    private AttachType findAttachType(Map<String, AttachType> mapAttachTypes, String sysname) throws EUnknownAttachType {
        AttachType at = mapAttachTypes.get(sysname);
        if (at == null)
            throw new EUnknownAttachType(sysname);
        return at;
    }

    @Override
    public AttachType findAttachType(AttachTypes type, String typeName) throws EUnknownAttachType {
        init();
        return findAttachType(type.name(), typeName);
    }

    @Override
    public AttachType findAttachType(String sysName, String typeName) throws EUnknownAttachType {
        init();
        // The key is the two names joined with no separator, e.g. "Text" and "Csv" give "TextCsv";
        // a null typeName searches for sysName alone.
        return findAttachType(sysName + (typeName != null ? typeName : ""));
    }

    /**
     * Linear scan over all registered types. If several share the MIME type, the one returned
     * depends on HashMap iteration order.
     */
    @Override
    public AttachType findAttachTypeByMimeType(String findMimeType) throws EUnknownAttachType {
        assert findMimeType != null;
        init();
        AttachType result = null;
        for (Iterator<AttachType> it = mapRegisteredAttachTypes.values().iterator(); it.hasNext(); ) {
            AttachType attachType = it.next();
            String mimeType = attachType.getMimeType();
            // Types without a MIME type are skipped, so they can never match.
            if (mimeType == null) continue;
            if (findMimeType.compareTo(mimeType) == 0) {
                result = attachType;
                break;
            }
        }
        if (result == null) {
            throw new EUnknownAttachType(new StringBuffer("Не определен тип вложения для [").append(findMimeType).append("]!").toString());
        }
        return result;

    }

    /**
     * Метод предназначен для создания адаптера на основе <tt>AttachType</tt>.
     *
     * @param type
     * @return
     */
    @Override
    public IAttachDataAdapter createAdapter(AttachType type) {
        // Matches on the base system name, so an extended type gets the adapter of the type it
        // wraps.
        String name = type.getBaseSystemName();

        // A fresh loader on each call, using the thread's context class loader, so the providers
        // visible depend on the calling thread.
        ServiceLoader<IAttachDataAdapter> serviceLoader = ServiceLoader.load(IAttachDataAdapter.class, Thread
                .currentThread().getContextClassLoader());
        for (IAttachDataAdapter adapter : serviceLoader) {
            String[] types = adapter.getAttachTypes();
            for (String typeName : types) {
                // The first provider that lists the name wins.
                if (typeName.equals(name)) return adapter;
            }
        }

        throw new IllegalArgumentException("Адаптер для вложений [" + type + "] не определен!");
    }
}
