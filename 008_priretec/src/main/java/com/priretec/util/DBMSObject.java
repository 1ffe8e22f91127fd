package com.priretec.util;

import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

/**
 * Базовый класс хранимого в БД объекта.
 * Поля наследников (кроме static и transient) сохраняются и читаются
 * фабрикой {@link DBMSObjectFactory} по именованным запросам
 * &lt;префикс&gt;.getByID/.get&lt;X&gt;/.getList&lt;X&gt;/.save/.add/.delete.
 * Префикс задаётся аннотацией RegItemDefinition или вызовом registerQueryPrefix.
 */
public abstract class DBMSObject implements DescriptorDB, Cloneable {
    /** Подключение к БД, с которым работают объекты. */
    protected static DBMS db;

    /** Идентификатор объекта в БД. */
    protected int dbID;
    /** Признак существования объекта в БД. */
    protected boolean idExist;

    public DBMSObject() {
    }

    /**
     * Копия объекта (поля копируются как есть)
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Установить подключение к БД, с которым работают объекты.
     */
    public static void setDBMS(DBMS dbms) {
        db = dbms;
    }

    /**
     * Подключение к БД, с которым работают объекты.
     */
    public static DBMS getDBMS() {
        return db;
    }

    /**
     * Зарегистрировать префикс запросов класса (с кэшем объектов).
     */
    protected static void registerQueryPrefix(Class<?> cls, String queryPrefix) {
        registerQueryPrefix(cls, queryPrefix, true);
    }

    /**
     * Зарегистрировать префикс запросов класса.
     */
    protected static void registerQueryPrefix(Class<?> cls, String queryPrefix, boolean useCache) {
        RegItemFinder.getInstance().register(cls, new RegItem<DBMSObject>(queryPrefix, useCache, new LegacyKeepAssistent()));
    }

    /**
     * Получить объект по идентификатору.
     */
    public static DBMSObject getDBMSObject(Class cls, int id) throws SQLException {
        return DBMSObjectFactory.getInstance().getDBMSObject(getDBMS(), (Class<DBMSObject>) cls, id);
    }

    /**
     * Получить объект по запросу &lt;префикс&gt;.get&lt;sub&gt;.
     */
    public static DBMSObject getDBMSObject(Class cls, String sub, Object[] by) throws SQLException {
        return DBMSObjectFactory.getInstance().getDBMSObject(getDBMS(), (Class<DBMSObject>) cls, sub, by);
    }

    /**
     * Список всех объектов класса (запрос &lt;префикс&gt;.getList).
     */
    public static Vector getDBMSObjectList(Class cls) throws EDBException {
        return getDBMSObjectList(cls, "", null);
    }

    /**
     * Список объектов по запросу &lt;префикс&gt;.getList&lt;sub&gt;.
     */
    public static Vector getDBMSObjectList(Class cls, String sub, Object[] by) throws EDBException {
        List<DBMSObject> list = DBMSObjectFactory.getInstance().getDBMSObjectList(getDBMS(), (Class<DBMSObject>) cls, sub, by);
        return new Vector<DBMSObject>(list);
    }

    /**
     * Найти уже загруженный объект (без обращения к БД).
     *
     * @return объект или {@code null}.
     */
    public static DBMSObject findPreloaded(Class cls, int id) {
        return DBMSObjectFactory.getInstance().findPreloaded(getDBMS(), cls, id);
    }

    public int getDBID() {
        return dbID;
    }

    public void setDBID(int dbID) {
        this.dbID = dbID;
    }

    public boolean isExist() {
        return idExist;
    }

    public void setExist(boolean exist) {
        this.idExist = exist;
    }

    /**
     * Загрузить поля объекта из записи.
     *
     * @param id     идентификатор,
     * @param rsIter запись, поля которой читаются по порядку.
     */
    public void load(int id, ResultSetIterator rsIter) throws EDBException {
        setDBID(id);
        setExist(true);
        try {
            DBMSObjectFactory.getInstance().loadClassFields(getDBMS(), this, getClass(), rsIter, new java.util.ArrayList<java.lang.reflect.Field>());
        } catch (EDBException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw new EDBException(ex);
        }
    }

    /**
     * Загрузить вложенный объект.
     */
    public <T extends DBMSObject> T loadDBMSObject(DBMS dbms, Class<T> cls, int id) throws SQLException {
        return DBMSObjectFactory.getInstance().getDBMSObject(dbms, cls, id);
    }

    /**
     * Загрузить объект, на который ссылается поле этого объекта.
     */
    protected Object loadDBMSObject(Class cls, int id) throws SQLException {
        return getDBMSObject(cls, id);
    }

    /**
     * Сохранить объект (добавить, если его нет в БД).
     */
    public void save() throws SQLException {
        keep(true);
    }

    /**
     * Удалить объект из БД.
     */
    public void delete() throws SQLException {
        keep(false);
    }

    /** Объект, чей save или delete (своё или вызванное из своего, как у RuleTitle) сейчас идёт */
    private static final ThreadLocal<DBMSObject> keeping = new ThreadLocal<DBMSObject>();

    private void keep(boolean save) throws SQLException {
        DBMSObject outer = keeping.get();
        keeping.set(this);
        try {
            if (save) {
                DBMSObjectFactory.getInstance().save(getDBMS(), this);
            } else {
                DBMSObjectFactory.getInstance().delete(getDBMS(), this);
            }
        } finally {
            keeping.set(outer);
        }
    }

    /**
     * Хранитель классов, зарегистрированных через registerQueryPrefix:
     * загрузка идёт через метод load объекта.
     */
    static class LegacyKeepAssistent extends DefaultKeepAssistent<DBMSObject> {
        @Override
        protected void loadImpl(DBMS dbms, DBMSObject dbmsObject, int id, ResultSetIterator rsIter) throws EDBException, SQLException {
            // объекты, на которые ссылается загружаемый, читаются из той же БД
            DBMS current = db;
            db = dbms;
            try {
                dbmsObject.load(id, rsIter);
            } finally {
                db = current;
            }
        }

        @Override
        public <T extends DBMSObject> T loadDBMSObject(DBMS dbms, DBMSObject dbmsObject, Class<T> cls, int id) throws SQLException {
            return (T) dbmsObject.loadDBMSObject(cls, id);
        }

        /**
         * Объект, который сохраняет себя сам (ICreationAccess), сохраняется своим методом, если
         * сюда пришли не из него (RuleTitle.save зовёт DBMSObject.save).
         */
        @Override
        protected void saveImpl(DBMS dbms, DBMSObject dbmsObject) throws SQLException {
            if (dbmsObject instanceof ICreationAccess && keeping.get() != dbmsObject) {
                keep(dbmsObject, true);
            } else {
                super.saveImpl(dbms, dbmsObject);
            }
        }

        @Override
        protected void deleteImpl(DBMS dbms, DBMSObject dbmsObject) throws SQLException {
            if (dbmsObject instanceof ICreationAccess && keeping.get() != dbmsObject) {
                keep(dbmsObject, false);
            } else {
                super.deleteImpl(dbms, dbmsObject);
            }
        }

        private static void keep(DBMSObject dbmsObject, boolean save) throws SQLException {
            try {
                if (save) {
                    ((ICreationAccess) dbmsObject).save();
                } else {
                    ((ICreationAccess) dbmsObject).delete();
                }
            } catch (SQLException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new SQLException(ex.toString(), ex);
            }
        }
    }
}
