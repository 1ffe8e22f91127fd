/*
 * Persists objects of DBMSObject subclasses through named queries built from each class's
 * registered query prefix, and keeps a separate soft cache of loaded objects for each connection.
 * Reads lock the connection, fetch a prepared statement by name, bind arguments through
 * setFieldValue, and turn rows into objects through buildObject or load, which hand field reading
 * to the class's IKeepAssistent. Saves and deletes run inside a transaction that is opened and
 * closed here. Every cache path builds its key as the class's toString plus the DBID, so all of
 * them must keep that exact form.
 */
package com.priretec.util;

import com.priretec.util.db.IResultSetIterator;
import com.priretec.util.db.IStatementArgumentIterator;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;

/**
 * Фабрика сохранения\восстановления объектов БД.
 * Фабрика использует запросы:
 * - getByID (DBID) получения объекта по идентификатору.
 */
public class DBMSObjectFactory {
    /**
     * Created lazily by getInstance; because the constructor is private, that method is the only
     * way to obtain the factory.
     */
    private static DBMSObjectFactory instance;

    /**
     * Получить фабрику.
     *
     * @return фабрика.
     */
    public static DBMSObjectFactory getInstance() {
        if (instance == null) {
            instance = new DBMSObjectFactory();
        }
        return instance;
    }

    /**
     * Maps each connection to its own object cache, keyed like "class com.x.Foo42" (class toString
     * plus DBID 42); inner maps are created on first use by checkCache or updateCache and dropped
     * by clearCache.
     */
    private Map<DBMS, Map<String, DBMSObject>> objChacheByDatabase = new HashMap<DBMS, Map<String, DBMSObject>>(1, 1.0f);

    /**
     * Forces the class's initialization once if no registration is found, and throws EDBException
     * if the class is still unregistered; every query name used by this factory starts with the
     * prefix from the returned item.
     */
    public <T extends DBMSObject> RegItem<T> getRegItem(final Class<?> cls) throws EDBException {
        RegItem<T> item = RegItemFinder.getInstance().find(cls);

        if (item == null) {
            // a class registers its query prefix in its static initializer, which a class
            // literal does not run
            try {
                Class.forName(cls.getName(), true, cls.getClassLoader());
            } catch (final ClassNotFoundException e) {
                throw new EDBException(e);
            }
            item = RegItemFinder.getInstance().find(cls);
        }

        if (item == null) {
            final String message = Messages.getString("DBMSObject.classNotRegistered", cls);
            final EDBException ex = new EDBException(message);
            throw ex;
        }

        return item;

    }

    /**
     * Requires an accessible no-argument constructor; reflection failures are wrapped in
     * EDBException so callers deal with one exception type.
     */
    protected <T extends DBMSObject> T newInstance(final Class<T> cls) throws EDBException {
        try {
            return cls.newInstance();
        } catch (final InstantiationException e) {
            throw new EDBException(e);
        } catch (final IllegalAccessException e) {
            throw new EDBException(e);
        }
    }

    /**
     * Returns null for a null connection or key, or when the connection has no cache yet; in that
     * last case it also creates the empty cache, so a following updateCache finds it.
     */
    private DBMSObject checkCache(final DBMS dbms, final String key) {
        if ((dbms == null) || (key == null)) {
            return null;
        }

        Map<String, DBMSObject> objCache = objChacheByDatabase.get(dbms);
        if (objCache == null) {
            objCache = new SoftHashMap<String, DBMSObject>(100);
            objChacheByDatabase.put(dbms, objCache);
            return null;
        }

        return objCache.get(key);
    }

    /**
     * Does nothing for a null connection or key, so nothing is cached under a missing key.
     */
    private <T extends DBMSObject> void updateCache(final DBMS dbms, final String key, final T obj) {
        if ((dbms == null) || (key == null)) {
            return;
        }

        Map<String, DBMSObject> objCache = objChacheByDatabase.get(dbms);
        if (objCache == null) {
            objCache = new SoftHashMap<String, DBMSObject>(100);
            objChacheByDatabase.put(dbms, objCache);
        }

        objCache.put(key, obj);
    }

    /**
     * Empties every per-connection cache and then forgets the connections, so the next lookup on
     * any connection starts from a new empty cache.
     */
    public void clearCache() {
        final Collection<Map<String, DBMSObject>> objChaches = objChacheByDatabase.values();
        for (Map<String, DBMSObject> objCache : objChaches) {
            objCache.clear();
        }

        objChacheByDatabase.clear();
    }

    /**
     * Binds arguments to parameters 1..n in order; a null argument is given Object.class as its
     * type, which reaches the last branch of setFieldValue and becomes a VARCHAR null. A null
     * array binds nothing.
     */
    public void setArgList(final DBMS dbms, final PreparedStatement stmt, final Object... by) throws SQLException {
        if (by != null) {
            for (int i = 0; i < by.length; i++) {
                setFieldValue(dbms, stmt, i + 1, (by[i] == null) ? Object.class : by[i].getClass(), by[i]);
            }
        }
    }

    /**
     * Reads the DBID from the iterator's current column first, then reuses the cached instance or
     * creates and loads a new one. With reloadObject false, a cached object is returned unchanged
     * and the rest of the row is not read; with true, the row's values overwrite its fields.
     */
    private <T extends DBMSObject> T buildObject(final DBMS dbms, final RegItem<T> item, final Class<T> cls,
            final ResultSetIterator rsIter, final boolean reloadObject) throws SQLException {
        final int id = rsIter.getInt();
        T dbmsObject = null;
        final String key = cls.toString() + id;
        if (item.isUseCache()) {
            dbmsObject = (T) checkCache(dbms, key);
        }
        if (dbmsObject == null) {
            dbmsObject = newInstance(cls);
            load(dbms, item, dbmsObject, id, rsIter);
            if (item.isUseCache()) {
                updateCache(dbms, key, dbmsObject);
            }
        } else if (reloadObject) {
            load(dbms, item, dbmsObject, id, rsIter);
        }
        return dbmsObject;
    }

    /**
     * Получить объект по идентификатору.
     *
     * @param dbms
     *            подключение к БД,
     * @param cls
     *            класс, на основе которого строится объект,
     * @param id
     *            идентификатор объекта,
     * @param <T>
     *            тип выходного значения.
     * @return объект.
     * @exception SQLException
     */
    public <T extends DBMSObject> T getDBMSObject(final DBMS dbms, final Class<T> cls, final int id)
            throws SQLException {
        final RegItem<T> item = getRegItem(cls);

        // The connection stays locked across the cache check, the query and the row reading; the
        // finally below releases it on every exit, including the early return of a cached object.
        dbms.lockConnection();
        try {
            String key = null;
            T result = null;

            if (item.isUseCache()) {
                key = cls.toString() + id;
                result = (T) checkCache(dbms, key);
                // A cached entry is returned only if its class is exactly cls; otherwise the
                // object is read again and replaces the cache entry.
                if ((result != null) && result.getClass().equals(cls)) {
                    return result;
                }
            }
            // With prefix Order the query is Order.getByID, whose single parameter is the id.
            final String query = item.getQueryPrefix() + ".getByID";
            final PreparedStatement stmt = dbms.getStatement(query);
            try {
                stmt.setInt(1, id);
                final ResultSet rs = stmt.executeQuery();
                try {
                    if (rs.next()) {
                        result = newInstance(cls);
                        // The id is already known, so the iterator is created with 2 as its start,
                        // while buildObject reads the id from the row itself; on a cache miss this
                        // path always builds a new instance.
                        load(dbms, item, result, id, new ResultSetIterator(rs, 2));
                        if (item.isUseCache()) {
                            updateCache(dbms, key, result);
                        }
                    } else {
                        // An empty result raises EDBObjectNotFound, naming the query and the id,
                        // instead of returning null.
                        throw new EDBObjectNotFound(Messages.getString("DBMSObject.objectNotFoundInQuery") + query
                                + " (" + id + ")");
                    }
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
            return result;
        } finally {
            dbms.releaseConnection();
        }
    }

    /**
     * Получить объект базе данных.
     *
     * @param dbms
     *            подключение к БД,
     * @param cls
     *            класс объекта,
     * @param sub
     *            уточнение загрузки,
     * @param by
     *            аргументы запроса,
     * @param <T>
     *            тип получаемого объекта.
     * @param reloadObjects
     *            признак перезагрузки всех полей объектов.
     * @return новый объект.
     * @exception SQLException
     */
    public <T extends DBMSObject> T getDBMSObject(final DBMS dbms, final Class<T> cls, boolean reloadObjects,
            String sub, Object... by) throws SQLException {
        final RegItem<T> item = getRegItem(cls);
        // With prefix Order and sub ByName the query is Order.getByName.
        final String queryName = item.getQueryPrefix() + ".get" + sub;
        T result = null;

        dbms.lockConnection();
        try {
            final PreparedStatement stmt = dbms.getStatement(queryName);
            try {
                setArgList(dbms, stmt, by);
                final ResultSet rs = stmt.executeQuery();
                try {
                    if (rs.next()) {
                        // Only the first row is used; any further rows are ignored.
                        result = buildObject(dbms, item, cls, new ResultSetIterator(rs), reloadObjects);
                    } else {
                        // The message lists the query name, then the arguments separated by
                        // commas, so arguments "a" and 5 give "(a,5)".
                        final StringBuffer msg = new StringBuffer();
                        msg.append(Messages.getString("DBMSObject.objectNotFoundInQuery")).append(" ").append(
                                queryName).append(" (");
                        for (int i = 0; i < by.length; i++) {
                            msg.append(by[i]);
                            if (i != by.length - 1) {
                                msg.append(',');
                            }
                        }
                        msg.append(')');
                        throw new EDBObjectNotFound(msg.toString());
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
        return result;
    }

    /**
     * Получить объект базе данных.
     *
     * @param dbms
     *            подключение к БД,
     * @param cls
     *            класс объекта,
     * @param sub
     *            уточнение загрузки,
     * @param by
     *            аргументы запроса,
     * @param <T>
     *            тип получаемого объекта.
     * @return новый объект.
     * @exception SQLException
     */
    public <T extends DBMSObject> T getDBMSObject(final DBMS dbms, final Class<T> cls, final String sub,
            final Object... by) throws SQLException {
        // Same lookup, but a cached object's fields are not reloaded.
        return getDBMSObject(dbms, cls, false, sub, by);
    }

    /**
     * Looks only in the cache and never queries; returns null when the object is not cached or
     * when dbms is null.
     */
    public DBMSObject findPreloaded(final DBMS dbms, final Class<? extends DBMSObject> cls, final int id) {
        return checkCache(dbms, cls.toString() + id);
    }

    public <T extends DBMSObject> List<T> getDBMSObjectList(final DBMS dbms, final Class<T> cls) throws EDBException {
        // An empty sub makes the query name the prefix plus ".getList".
        return getDBMSObjectList(dbms, cls, "");
    }

    public <T extends DBMSObject> List<T> getDBMSObjectList(final DBMS dbms, final Class<T> cls, final String sub,
            final Object... by) throws EDBException {
        final RegItem<T> item = getRegItem(cls);
        final String queryName = item.getQueryPrefix() + ".getList" + sub;
        return findDBMSObjectList(dbms, cls, item, queryName, false, by);
    }

    /**
     * Takes a complete query name instead of building one from the prefix, so any query that
     * returns rows of this class can be used.
     */
    public <T extends DBMSObject> List<T> findDBMSObjectList(final DBMS dbms, final Class<T> cls,
            final String queryName, final boolean reloadObjects, final Object... by) throws EDBException {
        final RegItem<T> item = getRegItem(cls);
        return findDBMSObjectList(dbms, cls, item, queryName, reloadObjects, by);
    }

    /**
     * Each row becomes one object through buildObject, so the first column of every row must be
     * the DBID. Cached instances can appear in several lists, SQL failures are wrapped in
     * EDBException, and the list is empty when no row matches.
     */
    public <T extends DBMSObject> List<T> findDBMSObjectList(final DBMS dbms, final Class<T> cls, final RegItem<T> item,
            final String queryName, final boolean reloadObjects, final Object... by) throws EDBException {
        final List<T> result = new ArrayList<T>();

        dbms.lockConnection();
        try {
            final PreparedStatement stmt = dbms.getStatement(queryName);
            try {
                setArgList(dbms, stmt, by);
                final ResultSet rs = stmt.executeQuery();
                try {
                    while (rs.next()) {
                        final T data = buildObject(dbms, item, cls, new ResultSetIterator(rs), reloadObjects);
                        result.add(data);
                    }
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
        } catch (final SQLException ex) {
            throw new EDBException(ex);
        } finally {
            dbms.releaseConnection();
        }
        return result;
    }

    /**
     * Keeps only fields that are neither static nor transient, in the order of the given array;
     * these are the fields that are bound and loaded.
     */
    public List<Field> getFilteredFields(final Field[] fields) {
        final List<Field> result = new LinkedList<Field>();
        for (int i = 0; i < fields.length; i++) {
            final int fm = fields[i].getModifiers();
            if (!Modifier.isTransient(fm) && !Modifier.isStatic(fm)) {
                result.add(fields[i]);
            }
        }
        return result;
    }

    /**
     * Walks up the superclass chain from cls and stops before DBMSObject, so the list runs from
     * most to least derived: for C extends B extends DBMSObject it is [C, B], and DBMSObject
     * itself gives an empty list.
     */
    public <T extends DBMSObject> List<Class<?>> getHierarchicSequence(final Class<T> cls) {
        final List<Class<?>> retList = new ArrayList<Class<?>>(1);
        Class<?> pc = cls;
        while (!pc.equals(DBMSObject.class)) {
            retList.add(pc);
            pc = pc.getSuperclass();
        }
        return retList;
    }

    /**
     * Prepares a statement named by a class's prefix plus postfix for each class the object's keep
     * assistant accepts. The postfix is appended as given, so it must include its own leading dot.
     * A class whose query lookup throws MissingResourceException gets no entry in the map.
     */
    public <T extends DBMSObject> Map<Class<?>, PreparedStatementHolder<T>> findStatements(final DBMS dbms,
            final T dbmsObject, final List<Class<?>> classes, final String postfix) throws SQLException {
        final Map<Class<?>, PreparedStatementHolder<T>> stmnts = new HashMap<Class<?>, PreparedStatementHolder<T>>();

        PreparedStatement stmt = null;
        final RegItem<T> regItem = (RegItem<T>) getRegItem(dbmsObject.getClass());
        final IKeepAssistent<T> keepAssistent = regItem.getKeepAssistent();

        for (final Class<?> cls : classes) {
            // A superclass with no queries of its own (not registered) gets no statement; its
            // fields go with the statement of the class below it.
            if (keepAssistent.canBeSaved(cls) && RegItemFinder.getInstance().find(cls) != null) {
                try {
                    final RegItem<T> item = (RegItem<T>) getRegItem(cls);
                    stmt = getStatement(dbms, postfix, item);
                    stmnts.put(cls, new PreparedStatementHolder<T>(stmt, item));
                } catch (final MissingResourceException ex) {

                }
            }

        }
        return stmnts;
    }

    private <T extends DBMSObject> PreparedStatement getStatement(final DBMS dbms, final String postfix,
            final RegItem<T> item) throws SQLException {
        final String queryName = item.getQueryPrefix() + postfix;
        return dbms.getStatement(queryName);
    }

    /**
     * Binds the fields first and then the DBID at the next index, so three fields fill parameters
     * 1 to 3 and the DBID goes to 4; the query must therefore take the DBID as its last parameter.
     */
    public <T extends DescriptorDB> void setSaveArgs(final DBMS dbms, final PreparedStatement stmt,
            final T dbmsObject, final List<Field> fields) throws EDBException {
        int index = 0;
        try {
            // fields - индексируются с 1
            index = setFieldValues(dbms, stmt, dbmsObject, fields);
            stmt.setInt(index++, dbmsObject.getDBID());
        } catch (final EDBException e) {
            throw e;
        } catch (final Exception e) {
            // An EDBException from field binding passes through unchanged; any other failure
            // reports the index at which the DBID was being bound.
            throw new EDBException((e.getMessage()) + " для поля DBID" + " (" + index + ")", e);
        }
    }

    /**
     * Returns one past the last parameter used, so callers can append further parameters at that
     * index.
     */
    public <T> int setFieldValues(final DBMS dbms, final PreparedStatement stmt, final T dbmsObject,
            final List<Field> fields) throws EDBException {
        Field f = null;
        int index = 1;
        try {
            final Iterator<Field> it = fields.iterator();
            while (it.hasNext()) {
                f = it.next();
                // A field that was not accessible before is made inaccessible again after reading,
                // so the change stays local to this call.
                boolean accessible = f.isAccessible();
                f.setAccessible(true);
                try {
                    setFieldValue(dbms, stmt, index, f.getType(), f.get(dbmsObject));
                } finally {
                    if (!accessible) {
                        f.setAccessible(accessible);
                    }
                }
                index++;
            }
            return index;
        } catch (final Exception e) {
            throw new EDBException((e.getMessage()) + " для поля " + f + " (" + index + ")", e);
        }
    }

    /**
     * Chooses the JDBC setter by the declared field type, not by the value's class. Branch order
     * matters: a type that is both a DBMSObject and a DescriptorDB is bound by the first branch.
     * References are stored as their DBID, and each null is bound with a SQL type that matches its
     * branch.
     */
    public void setFieldValue(final DBMS dbms, final PreparedStatement stmt, final int index, final Class<?> fieldClass,
            final Object value) throws SQLException {
        if (((fieldClass.isPrimitive() == false) && DBMSObject.class.isAssignableFrom(fieldClass))) {
            if (value != null) {
                stmt.setInt(index, ((DBMSObject) value).getDBID());
            } else {
                stmt.setNull(index, Types.INTEGER);
            }
        } else if (fieldClass.equals(int.class) || fieldClass.equals(Integer.class)) {
            if (value != null) {
                stmt.setInt(index, ((Integer) value).intValue());
            } else {
                stmt.setNull(index, Types.INTEGER);
            }
        } else if (fieldClass.equals(boolean.class) || fieldClass.equals(Boolean.class)) {
            if (value != null) {
                stmt.setBoolean(index, ((Boolean) value).booleanValue());
            } else {
                stmt.setNull(index, Types.BIT);
            }
        } else if (fieldClass.isArray() && fieldClass.getComponentType().equals(byte.class)) {
            if (value != null) {
                dbms.setByteArray(stmt, index, (byte[]) value);
            } else {
                stmt.setNull(index, Types.LONGVARBINARY);
            }
        }
        // при указании дата будет работать через Timestamp и java.sql.Date
        else if (fieldClass.equals(Date.class)) {
            // Only fields declared exactly as java.util.Date reach this branch; a plain Date value
            // becomes a Timestamp with the same milliseconds, so its time of day is kept. A field
            // declared as Timestamp falls to the last branch.
            if (value != null) {
                if (value instanceof Timestamp) {
                    stmt.setTimestamp(index, (Timestamp) value);
                } else if (value instanceof java.sql.Date) {
                    stmt.setDate(index, (java.sql.Date) value);
                } else {
                    stmt.setTimestamp(index, new Timestamp(((Date) value).getTime()));
                }
            } else {
                stmt.setNull(index, Types.TIMESTAMP);
            }
        } else if (DescriptorDB.class.isAssignableFrom(fieldClass)) {
            if (value != null) {
                stmt.setInt(index, ((DescriptorDB) value).getDBID());
            } else {
                stmt.setNull(index, Types.INTEGER);
            }
        } else if (String.class.isAssignableFrom(fieldClass)) {
            if (value != null) {
                stmt.setString(index, value.toString());
            } else {
                stmt.setNull(index, Types.VARCHAR);
            }
        } else {
            // Every other type, including the Object.class that setArgList uses for null
            // arguments, is bound with setObject, or as a VARCHAR null when the value is null.
            if (value == null) {
                stmt.setNull(index, Types.VARCHAR);
            } else {
                stmt.setObject(index, value);
            }
        }
    }

    /**
     * Удалить объект.
     *
     * @param dbms
     *            подключение к БД,
     * @param dbmsObject
     *            объект.
     * @exception SQLException
     */
    public <T extends DBMSObject> void delete(final DBMS dbms, final T dbmsObject) throws SQLException {
        // A null object, or one that reports it does not exist, is skipped without opening a
        // transaction.
        if ((dbmsObject == null) || !dbmsObject.isExist()) {
            return; /* объект не существует - удалять нечего */
        }

        final RegItem<T> regItem = getRegItem(dbmsObject.getClass());
        final IKeepAssistent<T> keepAssistent = regItem.getKeepAssistent();
        // The key uses the runtime class, matching the key under which the object was cached.
        final String key = dbmsObject.getClass().toString() + dbmsObject.getDBID();
        dbms.openTransaction();
        try {
            keepAssistent.delete(dbms, dbmsObject);
            dbms.commitTransaction();
            // The cache entry is removed only after a successful commit, so a failed delete leaves
            // the cached object in place.
            final Map<String, DBMSObject> objCache = objChacheByDatabase.get(dbms);
            if (objCache != null) {
                objCache.remove(key);
            }
        } finally {
            dbms.closeTransaction();
        }
    }

    /**
     * Hands row reading to the keep assistant registered for the object's class, which starts at
     * the iterator's current column.
     */
    public <T extends DBMSObject> void load(final DBMS dbms, final RegItem<T> regItem, final T dbmsObject,
            final int id, final ResultSetIterator rsIter) throws EDBException, SQLException {
        final IKeepAssistent<T> keepAssistent = regItem.getKeepAssistent();
        keepAssistent.load(dbms, dbmsObject, id, rsIter);
    }

    /**
     * Recurses to the top superclass below DBMSObject first, so columns are read from the least
     * derived class down. A class the keep assistant cannot save only adds its fields to
     * fieldList, and they are read together with the next savable subclass's fields; after
     * reading, the list is cleared. For C extends B extends A with B not savable, A's fields are
     * read first, then B's and C's together.
     */
    public <T extends DBMSObject> void loadClassFields(final DBMS dbms, final T dbmsObject, final Class<?> cls,
            final ResultSetIterator rsIter, final List<Field> fieldList) throws EDBException, SQLException {
        final RegItem<T> regItem = (RegItem<T>) getRegItem(dbmsObject.getClass());
        final IKeepAssistent<T> keepAssistent = regItem.getKeepAssistent();
        final Class<?> superClass = cls.getSuperclass();
        if (!superClass.equals(DBMSObject.class)) {
            loadClassFields(dbms, dbmsObject, superClass, rsIter, fieldList);
        }
        if (!keepAssistent.canBeSaved(cls)) {
            fieldList.addAll(getFilteredFields(cls.getDeclaredFields()));
            return;
        }
        Field f = null;
        try {
            fieldList.addAll(getFilteredFields(cls.getDeclaredFields()));
            final Iterator<Field> it = fieldList.iterator();
            while (it.hasNext()) {
                f = it.next();
                f.setAccessible(true);
                final Class<?> fc = f.getType();
                Object o = null;
                if (((fc.isPrimitive() == false) && DBMSObject.class.isAssignableFrom(fc))) {
                    // The referenced object is produced by the keep assistant from this id, with
                    // the owning object passed along.
                    final int id = rsIter.getInt();
                    // ID не null значит есть ссылка на другой объект
                    if (!rsIter.wasNull()) {
                        o = keepAssistent.loadDBMSObject(dbms, dbmsObject, (Class<? extends DBMSObject>) fc, id);
                    }
                } else if (fc.equals(int.class) || fc.equals(Integer.class)) {
                    o = new Integer(rsIter.getInt());
                } else if (fc.equals(boolean.class) || fc.equals(Boolean.class)) {
                    o = new Boolean(rsIter.getBoolean());
                } else if (fc.isArray() && fc.getComponentType().equals(byte.class)) {
                    // The DBMS reads the bytes from the iterator's current column without
                    // advancing it, which is why skip follows.
                    o = dbms.getByteArray(rsIter.getResultSet(), rsIter.getIndex());
                    rsIter.skip(); /* изменим индэкс */
                } else {
                    // Every other type takes the column value as JDBC returns it, so that value
                    // must be assignable to the field or f.set fails.
                    o = rsIter.getObject();
                }
                f.set(dbmsObject, o);
            }
            fieldList.clear();
        } catch (final EDBException ex) {
            throw ex;
        } catch (final Exception ex) {
            throw new EDBException(ex + " " + f + "=rs(" + (rsIter.getIndex() - 1) + ")", ex);
        }
    }

    /**
     * Загрузить хранимый объект.
     *
     * @param dbms
     *            подключение к БД,
     * @param dbmsObject
     *            родительский\владелец объекта,
     * @param cls
     *            класс объекта,
     * @param id
     *            идентификатор объекта в БД.
     * @return объект или {@code null}.
     * @exception SQLException
     */

    protected <T extends DBMSObject> T loadDBMSObject(final DBMS dbms, final T dbmsObject, final Class<T> cls,
            final int id) throws SQLException {
        // Uses the keep assistant registered for cls, the referenced class, and not the one
        // registered for the owner's class.
        final RegItem<T> regItem = getRegItem(cls);
        final IKeepAssistent<DBMSObject> keepAssistent = (IKeepAssistent<DBMSObject>) regItem.getKeepAssistent();
        return (T) keepAssistent.loadDBMSObject(dbms, dbmsObject, (Class<DBMSObject>) cls, id);
    }

    /**
     * Save, cache update and commit run in one transaction. The cache receives the object before
     * the commit, under the DBID read after save returns.
     */
    public <T extends DBMSObject> void save(final DBMS dbms, final T dbmsObject) throws SQLException {
        if (dbmsObject == null) {
            return; /* объект не существует - сохранять нечего */
        }

        final RegItem<T> regItem = getRegItem(dbmsObject.getClass());
        final IKeepAssistent<T> keepAssistent = regItem.getKeepAssistent();
        dbms.openTransaction();
        try {
            keepAssistent.save(dbms, dbmsObject);
            if (regItem.isUseCache()) {
                updateCache(dbms, dbmsObject.getClass().toString() + dbmsObject.getDBID(), dbmsObject);
            }
            dbms.commitTransaction();
        } finally {
            dbms.closeTransaction();
        }
    }

    /**
     * Adds the leading dot itself, so postfix count with prefix Order names Order.count.
     */
    public <T extends DBMSObject> PreparedStatement getStatement(final DBMS dbms, final Class<T> cls,
            final String postfix) throws SQLException {
        final RegItem<T> regItem = getRegItem(cls);
        return getStatement(dbms, "." + postfix, regItem);
    }

    /**
     * Holds the connection lock while the statement is fetched and run; the given iterator
     * consumes the result set.
     */
    public <T extends DBMSObject> void executeQueryStatement(final DBMS dbms, final Class<T> cls, final String postfix,
            final IResultSetIterator resultSetIterator) throws Exception {
        dbms.lockConnection();
        try {
            final PreparedStatement stmt = getStatement(dbms, cls, postfix);
            dbms.executeQueryStatement(stmt, resultSetIterator);
        } finally {
            dbms.releaseConnection();
        }
    }

    /**
     * Same locking as executeQueryStatement; the argument iterator supplies the parameters for the
     * update.
     */
    public <T extends DBMSObject> void executeUpdateStatement(final DBMS dbms, final Class<T> cls,
            final String postfix, final IStatementArgumentIterator statementArgumentIterator) throws SQLException {
        dbms.lockConnection();
        try {
            final PreparedStatement stmt = getStatement(dbms, cls, postfix);
            dbms.executeUpdateStatement(stmt, statementArgumentIterator);
        } finally {
            dbms.releaseConnection();
        }
    }

    private DBMSObjectFactory() {
    }

    /**
     * Pairs a prepared statement with the registration of the class it was prepared for, as
     * findStatements returns one per class.
     */
    class PreparedStatementHolder<T extends DBMSObject> {
        private final PreparedStatement preparedStatement;
        private final RegItem<T> regItem;

        PreparedStatementHolder(final PreparedStatement preparedStatement, final RegItem<T> regItem) {
            this.preparedStatement = preparedStatement;
            this.regItem = regItem;
        }

        public PreparedStatement getPreparedStatement() {
            return preparedStatement;
        }

        public RegItem<T> getRegItem() {
            return regItem;
        }

    }

}
