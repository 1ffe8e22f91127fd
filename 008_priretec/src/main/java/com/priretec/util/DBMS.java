/*
 * Wraps a pooled JDBC data source behind one primary connection, configured entirely from
 * Properties keys that share the dbname prefix. openConnection runs the setup steps in a fixed
 * order: adapter, tuning, SQL rewrite rules, cursor flag, named query set, and finally the pool,
 * whose first connection becomes the primary one. After that, callers take SQL either by name from
 * the query set or as raw text; every statement passes through the rewrite rules before it is
 * prepared. A reentrant lock plus the nestedLevel, transactionFailed and commited fields turn
 * nested openTransaction/closeTransaction pairs into one real transaction on the primary
 * connection. A daemon timer pings the database on a fresh pooled connection and closes the pool
 * when that fails, so the next createConnection rebuilds it.
 */
package com.priretec.util;

import com.priretec.util.db.DatabaseQuerySetFactory;
import com.priretec.util.db.IDataBaseAdapter;
import com.priretec.util.db.IResultSetIterator;
import com.priretec.util.db.IStatementArgumentIterator;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;

import ru.priretec.clf.Importance;
import ru.priretec.clf.Log;

public class DBMS implements IDataBaseAdapter {

    /**
     * Process-wide instance; it stays null until setSystemDBMS is called, and setting it also
     * hands the same instance to DBMSObject.
     */
    private static DBMS systemdb;

    public static void setSystemDBMS(DBMS dbms) {
        systemdb = dbms;
        // stored objects (DBMSObject) work with the system connection
        DBMSObject.setDBMS(dbms);
    }

    public static DBMS getSystemDBMS() {
        return systemdb;
    }
    public static final boolean CLEAR_CR_BEFORE_TRANS_DEFAULT_VALUE = true;
    /**
     * Replaced with a new pool each time openDatabase runs, both at first open and after the pool
     * has been closed.
     */
    private BasicDataSource dataSource;
    /**
     * primary Connection
     */
    private Connection db;
    /**
     * table SQL requests by name
     */
    private Map<String, String> querySet;
    /**
     * configurationInfo that was passed to the constructor
     */
    private Properties configurationInfo;
    /**
     * database name in configurationInfo
     */
    static final String INITIAL_DB_NAME = "Database.";

    /**
     * Prefix of every configuration key read here; openConnection("Main") turns it into
     * "Database.Main.", so the driver is then read from "Database.Main.Driver".
     */
    private String dbname = INITIAL_DB_NAME;

    private String logFileName;

    /**
     * Stays null when no rewrite rule is configured, which prepareSQL treats as "no rewriting".
     */
    private List<Replace> replaceList;

    /**
     * Receives all LOB and long-string calls; it is set only by openConnection, so those calls
     * need an opened instance.
     */
    private IDataBaseAdapter adapter;

    private ClassLoader resourceLoader;

    private boolean scrollableCursor;

    private String sqlType;


    /**
     * Leaves configurationInfo and resourceLoader unset; configurationInfo must be assigned before
     * openConnection, because every setup step reads from it.
     */
    DBMS() {
    }

    public DBMS(Properties info) {
        this(info, null);
    }

    /**
     * The loader falls back in turn to the thread context loader, this class's loader and the
     * system loader, so a null argument still yields a loader for QueryReader.
     */
    public DBMS(Properties info, ClassLoader resourceLoader) {
        this();
        configurationInfo = info;
        this.resourceLoader = resourceLoader;
        if (this.resourceLoader == null)
            this.resourceLoader = Thread.currentThread().
                    getContextClassLoader();
        if (this.resourceLoader == null)
            this.resourceLoader = getClass().getClassLoader();
        if (this.resourceLoader == null)
            this.resourceLoader = ClassLoader.getSystemClassLoader();
    }

    /**
     * Creates the database connection. Opens resources required for data
     * processing.
     */
    public void openConnection() throws Exception {
        openConnection(null);
    }

    /**
     * Does nothing once the primary connection exists, so the basename suffix is applied only on a
     * first open. The order matters: openQuerySet must run before openDatabase, because opening
     * the first connection runs the "Setup." queries from the query set. setupTuning must also run
     * before createPingTimer, which needs the interval and the check query.
     */
    public void openConnection(String basename) throws Exception {
        if (db == null) {
            if (basename != null)
                dbname += basename + '.';

            setupAdapter(configurationInfo);
            setupTuning(configurationInfo);
            setupReplace(configurationInfo);
            setupCursor(configurationInfo);
            openQuerySet(configurationInfo);
            openDatabase(configurationInfo);
            createPingTimer();
        }
    }

    /**
     * A daemon Timer does not keep the JVM alive. The first ping comes after checkerSleepTime ms
     * and then repeats at that period, which defaults to 300000 ms, or five minutes;
     * Timer.schedule rejects a period of zero or less with IllegalArgumentException.
     */
    private void createPingTimer() {
        control = new Timer(true);
        control.schedule(new PingTask(this, checkerSelectQuery),
                checkerSleepTime, checkerSleepTime);
    }

    /**
     * Checks if the connection was closed
     *
     * @throws SQLException
     */
    public boolean isClosed() throws SQLException {
        // A null primary connection counts as closed, which makes getConnection open one lazily.
        return (db == null) || (db.isClosed());
    }

    /**
     * Closes the connection and frees all resources.
     *
     * @throws SQLException
     */
    public void closeConnection() throws SQLException {
        // The timer is cancelled first so a ping cannot reopen or close the pool while it is being
        // shut down; this needs openConnection to have run, since control is created there.
        control.cancel();
        closeConnection(db);
        dataSource.close();
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    /**
     * Returns the connection, if it has been closed, then the method tries to
     * open a new connection.
     *
     * @return primary Connection
     * @throws SQLException
     */
    public Connection getConnection() throws SQLException {
        // Not guarded by the lock itself; callers that share the primary connection hold
        // lockConnection or an open transaction around it.
        if (isClosed())
            db = createConnection();

        return db;
    }


    /**
     * The pool check runs under the lock because PingTask may have closed the pool; openDatabase
     * then builds a new one. Because the lock is reentrant, the nested getConnection inside
     * openDatabase (through checkForWarning) can call back into this method. The new connection is
     * borrowed only after the lock is released.
     */
    public Connection createConnection() throws SQLException {
        lockConnection();
        try {
            if (dataSource.isClosed())
                openDatabase(configurationInfo);
        } finally {
            releaseConnection();
        }

        Connection con = dataSource.getConnection();
        try {
            // Every new connection, including each ping connection, runs the "Setup." queries; if
            // one fails the connection is closed so it is not left borrowed.
            callSetupSQL(con);
        } catch (SQLException e) {
            con.close();
            throw e;
        }
        if (getLogger().isDebugEnabled()) {
            Exception info = new Exception("Открытие соединения: "
                    + "NumActive=" + dataSource.getNumActive() + ", " + con);

            getLogger().log(Importance.CONFIG, "debug info", info);
        }

        return con;
    }

    public void closeConnection(Connection con) throws SQLException {
        // Logged before close so NumActive still counts the connection being closed.
        if (getLogger().isDebugEnabled()) {
            Exception info = new Exception("Закрытие соединения: "
                    + "NumActive=" + dataSource.getNumActive() + ", " + con);

            getLogger().log(Importance.CONFIG, "debug info", info);
        }

        con.close();
    }

    /**
     * Statement preparation for query interaction with next parameters:
     *
     * @param sql query
     * @throws SQLException
     */
    public CallableStatement prepareCall(
            String sql) throws SQLException {
        // Unlike prepareStatement this path does not call checkThread, but it applies the same SQL
        // rewrite rules.
        return getConnection().prepareCall(prepareSQL(sql));
    }

    /**
     *
     * @param name String
     * @return CallableStatement
     * @throws SQLException
     */
    public CallableStatement getCallableStatement(String name) throws
            SQLException {
        return getCallableStatement(name, this);
    }

    /**
     * Searches of query in the table queries with the specified name and
     * prepares of CallableStatement
     *
     * @param name String
     * @param who Object
     * @return CallableStatement
     * @throws SQLException
     */
    public CallableStatement getCallableStatement(String name, Object who) throws
            SQLException {
        return getCallableStatement(name, null, who);
    }

    /**
     * A non-null sql is used as given, after rewriting, and name is then not looked up at all.
     */
    public CallableStatement getCallableStatement(String name, String sql,
            Object who) throws SQLException {
        return prepareCall(sql == null ? getQuery(name) : sql);
    }

    /**
     * Statement prepare for query interaction with default parameters:
     *
     * @throws SQLException
     */
    public Statement getStatement() throws SQLException {
        // checkThread only logs in debug mode; it never blocks the call.
        checkThread();
        return getConnection().createStatement();
    }

    /**
     * Statement ready for query interaction with specified parameters:
     *
     * @param type cursor type
     * @param concurency cursor parameter:
     * @throws java.sql.SQLException
     */
    public Statement getStatement(int type,
            int concurency) throws SQLException {
        checkThread();
        return getConnection().createStatement(type, concurency);
    }

    /**
     * Statement preparation for query interaction with default parameters:
     *
     * @param sql query
     * @throws SQLException
     */
    public PreparedStatement prepareStatement(
            String sql) throws SQLException {
        return prepareStatement(getConnection(), sql);
    }

    /**
     * Statement preparation for query interaction with default parameters:
     *
     * @param sql query
     * @throws SQLException
     */
    public PreparedStatement prepareStatement(Connection connection,
            String sql) throws SQLException {
        // The statement is prepared on the connection passed in, which may be a pooled connection
        // other than the primary one.
        checkThread();
        String query = prepareSQL(sql);
        return connection.prepareStatement(query);
    }

    /**
     * Statement preparation for query interaction with specified parameters:
     *
     * @param sql query
     * @param type JDBCdriver parameter
     * @param concurency JDBCdriver parameter
     * @throws SQLException
     */
    public PreparedStatement prepareStatement(String sql, int type,
            int concurency)
            throws SQLException {
        return prepareStatement(getConnection(), sql, type, concurency);
    }

    /**
     * Statement preparation for query interaction with specified parameters:
     *
     * @param sql query
     * @param type JDBCdriver parameter
     * @param concurency JDBCdriver parameter
     * @throws SQLException
     */
    public PreparedStatement prepareStatement(Connection connection, String sql, int type,
            int concurency) throws SQLException {
        checkThread();
        String query = prepareSQL(sql);
        PreparedStatement stmt = connection.prepareStatement(query, type,
                concurency);

        return stmt;
    }

    /**
     * Searches of query in the table queries with the specified name and
     * prepares of PreparedStatement
     *
     * @param name String
     * @return PreparedStatement
     * @throws SQLException
     */
    public PreparedStatement getStatement(String name) throws SQLException {
        // Throws MissingResourceException through getQuery when the name is not in the query set.
        String sql = getQuery(name);
        return prepareStatement(sql);
    }

    /**
     * Освободить оператор, полученный от getStatement или prepareStatement.
     *
     * @param stmt оператор ({@code null} - ничего не делается)
     * @throws SQLException
     */
    public void recycle(Statement stmt) throws SQLException {
        if (stmt != null)
            stmt.close();
    }

    /**
     * Return query SQL text by query name
     *
     * @param name
     * @return
     */
    public String getQuery(String name) {
        // Without a query set the name is returned unchanged, so it is then treated as raw SQL;
        // with a query set, an unknown name throws instead of falling back.
        String query = name;

        if (querySet != null) {
            query = querySet.get(name);
            if (query == null) {
                throw new MissingResourceException(MessageFormat.format(Messages.getString("DBMS.requiredQueryMissing"), name),
                        dbname + "QuerySet", name);
            }
        }

        return query;
    }

    /**
     * reads query from file
     *
     * @param info ConfigProp
     * @throws Exception
     */
    protected void openQuerySet(Properties info) throws Exception {
        // An explicit "QuerySet" property wins. Otherwise "DatabaseName" is matched against the
        // registered DatabaseQuerySetFactory services, and the first factory whose name is equal
        // is parsed. If nothing matches, the reader parses nothing.
        QueryReader reader = new QueryReader(resourceLoader);
        String qset = info.getProperty(dbname + "QuerySet");
        if (qset != null)
            reader.runParse(qset);
        else {
            String databaseName = info.getProperty(dbname + "DatabaseName");
            if (databaseName != null) {
                // ServiceLoader.load(Class) searches the thread context class loader, not
                // resourceLoader.
                ServiceLoader<DatabaseQuerySetFactory> serviceLoader = ServiceLoader.load(DatabaseQuerySetFactory.class);
                for (Iterator<DatabaseQuerySetFactory> iterator = serviceLoader.iterator(); iterator.hasNext();) {
                    DatabaseQuerySetFactory factory = iterator.next();
                    if (factory.getDatabaseName().equals(databaseName)) {
                        reader.runParse(factory.getQuerySetName());
                        break;
                    }
                }
            }
        }
        querySet = reader.getSqlTable();
    }

    /**
     *
     * @param namePrefix String
     * @return List
     */
    public List<String> getQueryNames(String namePrefix) {
        // Names are sorted so the "Setup." queries run in a stable order, for example "Setup.01"
        // before "Setup.02"; an empty prefix returns every query name.
        List<String> list = new ArrayList<String>();
        if (querySet != null) {
            for (String queryName : querySet.keySet()) {
                if (queryName.startsWith(namePrefix))
                    list.add(queryName);
            }
            Collections.sort(list);
        }

        return list;
    }

    // private config
    private int checkerSleepTime;
    private String checkerSelectQuery;
    private Timer control;

    /**
     * Keys are read from "<dbname>Tuning.", with a default check query and a default interval of
     * 300000 ms.
     */
    void setupTuning(Properties info) {
        String tname = dbname + "Tuning.";
        checkerSleepTime = ConfigProp.getProperty(info, tname
                + "CheckerSleepTime", 300000);
        checkerSelectQuery = info.getProperty(tname + "CheckerSelectQuery",
                "SELECT ID FROM State");
    }

    /**
     * One rewrite rule: the SQL is parsed against the from pattern, and the parsed pieces are
     * formatted into the to pattern. Both are MessageFormat patterns, so braces and single quotes
     * in them follow MessageFormat quoting.
     */
    static class Replace {

        MessageFormat from;
        MessageFormat to;

        Replace(String from, String to) {
            this.from = new MessageFormat(from);
            this.to = new MessageFormat(to);
        }

        /**
         * Example with from "{0}NOW(){1}" and to "{0}CURRENT_TIMESTAMP{1}": "SELECT NOW() FROM T"
         * parses to "SELECT " and " FROM T", and is rebuilt with CURRENT_TIMESTAMP. The next parse
         * finds no "NOW()" and throws ParseException, which ends the loop. The loop ends only
         * through that exception, so the output must stop matching the from pattern.
         */
        String doReplace(String sql) {
            String result = sql;
            try {
                // repeats until the pattern no longer matches
                while (true) {
                    result = to.format(from.parse(result));
                }
            } catch (ParseException ex) {
            }
            return result;
        }
    }

    /**
     * Every key starting with "<dbname>SQL.Replace" (e.g. "...SQL.Replace1") holds "from => to".
     * Values with no "=>", or with nothing before it, are skipped. Properties is a Hashtable, so
     * the rules are collected in no fixed order.
     */
    private void setupReplace(Properties info) {
        String replaceStart = dbname + "SQL.Replace";
        for (Enumeration<?> keys = info.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            if (key.startsWith(replaceStart)) {
                if (replaceList == null) {
                    replaceList = new ArrayList<Replace>();
                }
                String val = info.getProperty(key);
                int index = val.indexOf("=>");
                if (index > 0) {
                    replaceList.add(new Replace(val.substring(0, index).trim(),
                            val.substring(index + 2).trim()));
                }
            }
        }
    }

    /**
     * Boolean.valueOf gives true only for "true" in any letter case, so any other configured value
     * disables scrollable cursors; a missing key means true.
     */
    private void setupCursor(Properties info) {
        String tname = dbname + "Cursor.";
        String s = info.getProperty(tname + "Scrollable", "true");
        scrollableCursor = Boolean.valueOf(s).booleanValue();
    }

    /**
     * Rules are chained, so each rule sees the SQL as already rewritten by the rules before it.
     */
    private String prepareSQL(String sql) {
        String result = sql;

        if (replaceList != null) {
            Iterator<Replace> it = replaceList.iterator();
            while (it.hasNext()) {
                result = it.next().doReplace(result);
            }
        }

        return result;
    }

    /**
     * implementation of open connection using a pooled data source
     *
     * @param info configurationInfo section for dbname
     * @throws SQLException
     */
    private void openDatabase(Properties info) throws SQLException {
        // Creates a new pool on every call. A configured SQL log file is opened with
        // FileOutputStream, which truncates an existing file; if it cannot be opened, the error is
        // logged and the pool still works without a log writer.
        String driver = info.getProperty(dbname + "Driver",
                "sun.jdbc.odbc.JdbcOdbcDriver");
        String dataurl = info.getProperty(dbname + "DataURL", "jdbc:odbc:DB");
        String sqllogfile = info.getProperty(dbname + "SQLLogFile", "");

        dataSource = new BasicDataSource();
        dataSource.setDriverClassName(driver);
        dataSource.setUrl(dataurl);

        // Must come after dataSource is assigned, because createConnectionProperties also sets the
        // user name and password on it.
        Properties connInfo = createConnectionProperties(false);
        for (Map.Entry<?, ?> entry : connInfo.entrySet()) {
            String name = entry.getKey().toString();
            String value = entry.getValue().toString();
            dataSource.addConnectionProperty(name, value);
        }

        if (sqllogfile.length() != 0) {
            try {
                logFileName = sqllogfile;
                dataSource.setLogWriter(new PrintWriter(new FileOutputStream(sqllogfile), true));
            } catch (IOException e) {
                String msg = Messages.getString("DBMS.cantSetLogFileForSQL") + e;
                getLogger().severe(msg, e);
            }
        }

        // Through getConnection this opens the primary connection and runs setup SQL, so a bad URL
        // or driver fails here rather than later.
        checkForWarning();
    }

    /**
     * Builds connection properties from configurations info
     *
     * @param addConnectionInfo if set, properties "Driver" and "DataURL"
     * are added
     * @return
     */
    public Properties createConnectionProperties(boolean addConnectionInfo) {
        // Writes the user name and password onto dataSource, so this needs the pool to exist, i.e.
        // an earlier openConnection. Extra keys keep only the part after "<dbname>Prop.", so
        // "Database.Prop.charSet" becomes driver property "charSet".
        Properties connInfo = new Properties();

        if (addConnectionInfo) {
            connInfo.put("Driver",
                    configurationInfo.getProperty(dbname + "Driver",
                    "sun.jdbc.odbc.JdbcOdbcDriver"));

            connInfo.put("DataURL",
                    configurationInfo.getProperty(dbname + "DataURL",
                    "jdbc:odbc:DB"));
        }

        String username = configurationInfo.getProperty(dbname + "UserName");
        String userpassword = configurationInfo.
                getProperty(dbname + "UserPassword");
        if (username != null) {
            connInfo.put("user", username);
            dataSource.setUsername(username);
        }
        if (userpassword != null) {
            connInfo.put("password", userpassword);
            dataSource.setPassword(userpassword);
        }

        String addInfo = dbname + "Prop.";
        for (Map.Entry<Object, Object> entry : configurationInfo.entrySet()) {
            String key = (String) entry.getKey();
            if (key.startsWith(addInfo)) {
                connInfo.put(key.substring(addInfo.length()), entry.getValue());
            }
        }
        return connInfo;
    }

    /**
     * testing for warning
     *
     * @return boolean
     * @throws SQLException
     */
    public boolean checkForWarning() throws SQLException {
        // Opens the primary connection if needed; warnings are cleared after logging so the next
        // check reports only new ones.
        Connection connection = getConnection();
        SQLWarning warn = connection.getWarnings();
        boolean result = (warn != null);
        if (result) {
            showWarning(warn);
            connection.clearWarnings();
        }

        return result;
    }

    /**
     *
     * @param warn SQLWarning
     */
    private void showWarning(SQLWarning warn) {
        // Walks the whole warning chain and logs each message at fine level.
        for (SQLWarning lWarn = warn; lWarn != null; lWarn = lWarn.getNextWarning()) {
            getLogger().fine(lWarn.getMessage());
        }
    }
    //concurency support data
    private Lock locker = new ReentrantLock();
    //nested transaction support data
    /**
     * Stack used only for debug purpose
     */
    private Stack<Thread> testThread = new Stack<Thread>();
    /**
     * Count of openTransaction calls still waiting for closeTransaction; only the outermost pair
     * switches auto-commit.
     */
    private int nestedLevel;
    /**
     * Set by a rollback requested inside a nested transaction; it blocks commits and forces a
     * rollback when the outermost transaction closes.
     */
    private boolean transactionFailed;
    private boolean commited;

    /**
     * lock connection and, in debug mode, remember the locking thread
     *
     * @throws EDBException
     */
    public void lockConnection() throws EDBException {
        // Lock.lock() is not interruptible; any Throwable from it is wrapped in EDBException with
        // the cause attached.
        try {
            locker.lock();
        } catch (Throwable ex) {
            throw (EDBException) new EDBException(Messages.getString("DBMS.lockConnectionWasInterrupted")).initCause(ex);
        }

        if (getLogger().isDebugEnabled()) {
            testThread.push(Thread.currentThread());
        }
    }

    /**
     * dropping lock and, in debug mode, forget the locking thread
     *
     */
    public void releaseConnection() {
        // Popped before unlocking so the stack never names a thread that has already given up the
        // lock.
        if (getLogger().isDebugEnabled()) {
            testThread.pop();
        }

        locker.unlock();
    }

    /**
     * lock transaction and begin
     *
     * @throws SQLException
     */
    public void openTransaction() throws SQLException {
        // The lock stays held for the whole transaction until closeTransaction. If starting fails,
        // it is released here, so the caller must not call closeTransaction in that case.
        lockConnection();
        try {
            nonConcurentOpenTransaction();
        } catch (SQLException ex) {
            releaseConnection();
            throw ex;
        }
    }

    /**
     * rollback if commit is not received and unlocking transaction
     *
     * @throws SQLException
     */
    public void closeTransaction() throws SQLException {
        // The lock is released even when the final rollback or the auto-commit reset throws.
        try {
            nonConcurentCloseTransaction();
        } finally {
            releaseConnection();
        }

    }

    /**
     *
     * @throws SQLException
     */
    private void nonConcurentOpenTransaction() throws SQLException {
        // Only the outermost level turns auto-commit off and resets both flags; inner levels just
        // increment the counter.
        if (nestedLevel == 0) {
            getConnection().setAutoCommit(false);
            commited = false;
            transactionFailed = false;
        }
        nestedLevel++;
    }

    /**
     *
     * @throws SQLException
     */
    private void nonConcurentCloseTransaction() throws SQLException {
        // Example: open (level 1), open (level 2), rollbackTransaction marks the transaction
        // failed, inner close drops to 1. The outer commitTransaction is then skipped, and the
        // outer close drops to 0 and rolls back. Auto-commit is restored in finally even if
        // rollback throws.
        nestedLevel--;
        if (nestedLevel == 0) {
            if (!isClosed()) {
                try {
                    if (transactionFailed || !commited) {
                        db.rollback();
                    }
                } catch (SQLException e) {
                    getLogger().severe("nonConcurentCloseTransaction", e);
                    throw e;
                } finally {
                    db.setAutoCommit(true);
                }
            }
        }
    }

    /**
     *
     * @throws SQLException
     */
    public void commitTransaction() throws SQLException {
        // Commits are ignored at nested levels, so only the outermost caller's commit takes
        // effect; a failed transaction is never committed.
        if (!isClosed()) {
            if (nestedLevel <= 1) {
                if (!transactionFailed) {
                    db.commit();
                    commited = true;
                    transactionFailed = false;
                }
            }
        }
    }

    /**
     *
     * @throws SQLException
     */
    public void rollbackTransaction() throws SQLException {
        // Inside a nested level, or on a closed connection, a rollback is only recorded. At the
        // outermost level it rolls back at once but leaves commited false, so closeTransaction
        // rolls back again. Once the failure flag is set, later calls do nothing.
        if (!transactionFailed) {
            if (isClosed()
                    || nestedLevel > 1) {
                transactionFailed = true;
            } else {
                db.rollback();
            }
        }
    }

    /**
     *
     * @return boolean
     */
    boolean isOpenTransaction() {
        // True between an outermost openTransaction and its matching closeTransaction.
        return nestedLevel > 0;
    }

    /**
     *
     * @return boolean
     * @throws SQLException
     */
    public boolean isAutoTransaction() throws SQLException {
        // Outside any transaction this is true, since closeTransaction restores auto-commit.
        return getConnection().getAutoCommit();
    }

    /**
     *
     * @return DatabaseMetaData
     * @throws SQLException
     */
    public DatabaseMetaData getInfo() throws SQLException {
        return getConnection().getMetaData();
    }

    /**
     *
     * @return String
     */
    public String getLogFileName() {
        return logFileName;
    }

    /**
     * Conversion SQL type to Java class
     *
     * @param type int
     * @return Class
     */
    public static Class<?> javaTypeFromSQL(int type) {
        // The position of default does not matter in a Java switch; unlisted codes such as
        // NUMERIC, DECIMAL or REAL map to Object, and Date here is java.sql.Date.
        Class<?> result;
        switch (type) {
            case Types.BIT:
            case Types.BOOLEAN:
                result = Boolean.class;
                break;
            default:
                result = Object.class;
                break;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                result = Integer.class;
                break;
            case Types.BIGINT:
                result = Long.class;
                break;
            case Types.FLOAT:
            case Types.DOUBLE:
                result = Double.class;
                break;
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
                result = String.class;
                break;
            case Types.DATE:
                result = Date.class;
                break;
            case Types.TIME:
                result = Time.class;
                break;
            case Types.TIMESTAMP:
                result = Timestamp.class;
                break;
        }
        return result;
    }

    /**
     *
     * @return boolean
     */
    public boolean hasScrollableCursor() {
        return scrollableCursor;
    }

    /**
     *
     * @param con Connection
     * @throws SQLException
     */
    private void callSetupSQL(Connection con) throws SQLException {
        // One statement runs the "Setup." queries in sorted name order; the first failing query
        // stops the rest and propagates, and the statement is closed either way.
        if (querySet != null) {
            Statement stmt = con.createStatement();
            try {
                for (String query : getQueryNames("Setup.")) {
                    stmt.execute(querySet.get(query));
                }
            } finally {
                stmt.close();
            }
        }
    }

    /**
     * Creates the database adapter and reads the SQL type.
     *
     * @param info ConfigProp
     * @throws Exception
     */
    private void setupAdapter(Properties info) throws Exception {
        // The class is loaded with Class.forName, not resourceLoader, and it needs a public
        // no-argument constructor. A class that does not implement IDataBaseAdapter fails with
        // ClassCastException.
        sqlType = info.getProperty(dbname + "Adapter.SQLType", "SQL92");
        String adapterName = info.getProperty(dbname + "Adapter", "com.priretec.util.db.MSAccess97Adapter");
        adapter = (IDataBaseAdapter) (Class.forName(adapterName).newInstance());
    }

    public String getSQLType() {
        return sqlType;
    }

    /**
     * This and the following LOB methods delegate unchanged to the configured adapter.
     */
    @Override
    public void setByteArray(PreparedStatement stmt, int index,
            byte[] array) throws SQLException {
        adapter.setByteArray(stmt, index, array);
    }

    @Override
    public byte[] getByteArray(ResultSet rs, int index) throws SQLException, IOException {
        return adapter.getByteArray(rs, index);
    }

    @Override
    public void setLongString(PreparedStatement stmt, int index, String str)
            throws SQLException, IOException {
        adapter.setLongString(stmt, index, str);
    }

    @Override
    public String getLongString(ResultSet rs, int index) throws SQLException, IOException {
        return adapter.getLongString(rs, index);
    }

    @Override
    public InputStream getBlobContent(ResultSet rs, int index) throws SQLException, IOException {
        return adapter.getBlobContent(rs, index);
    }

    @Override
    public void setBlobContent(PreparedStatement stmt, int index,
            InputStream is) throws SQLException, IOException {
        adapter.setBlobContent(stmt, index, is);
    }

    /**
     * Names are folded to the case the database stores, e.g. "users"/"name" become "USERS"/"NAME".
     * getColumns treats them as patterns, so "_" and "%" match as wildcards. The first matching
     * row's COLUMN_SIZE is returned; no match throws SQLException.
     */
    public int getFieldSize(String tableName, String fieldName) throws SQLException {
        DatabaseMetaData dmd = getInfo();
        String tableNamePattern = tableName;
        String fieldNamePattern = fieldName;
        if (dmd.storesUpperCaseIdentifiers()) {
            tableNamePattern = tableName.toUpperCase();
            fieldNamePattern = fieldName.toUpperCase();
        } else if (dmd.storesLowerCaseIdentifiers()) {
            tableNamePattern = tableName.toLowerCase();
            fieldNamePattern = fieldName.toLowerCase();
        }
        ResultSet rs = dmd.getColumns(null, null, tableNamePattern, fieldNamePattern);
        int result = 0;
        try {
            if (!rs.next()) {
                MessageFormat msg = new MessageFormat(Messages.getString("DBMS.incorrectFieldSize"));
                throw new SQLException(msg.format(new Object[]{tableNamePattern, fieldNamePattern,}));
            } else {
                result = rs.getInt("COLUMN_SIZE");
            }
        } finally {
            rs.close();
        }
        if (isDebugEnabled()) {
            MessageFormat msg = new MessageFormat(Messages.getString("DBMS.diagnosticFieldSize"));
            String mess = msg.format(new Object[]{tableNamePattern, fieldNamePattern, Integer.valueOf(result),});
            getLogger().fine(mess);
        }
        return result;
    }

    /**
     * Case folding works as in getFieldSize; views count as existing tables, and any matching row
     * gives true.
     */
    public boolean isTableExist(String tableName) throws SQLException {
        DatabaseMetaData dmd = getInfo();
        String name = tableName;
        if (dmd.storesUpperCaseIdentifiers()) {
            name = name.toUpperCase();
        } else if (dmd.storesLowerCaseIdentifiers()) {
            name = name.toLowerCase();
        }
        ResultSet rs = dmd.getTables(null, null, name, new String[]{"TABLE", "VIEW"});
        boolean result = false;
        try {
            result = rs.next();
        } finally {
            rs.close();
        }
        return result;
    }

    private boolean isDebugEnabled() {
        return getLogger().isDebugEnabled();
    }

    /**
     * Map that closes and drops its eldest statement once maxSize is exceeded
     */
    static class MapWithLimitedSize
            extends LinkedHashMap<String, PreparedStatement> {

        private static final long serialVersionUID = 1973477963048080891L;

        public MapWithLimitedSize() {
            super();
        }

        /**
         * The copy is made while maxSize is still unlimited, so putAll never evicts entries.
         */
        public MapWithLimitedSize(Map<String, PreparedStatement> map) {
            super();
            putAll(map);
        }

        /**
         * Unlimited by default; setMaxSize does not evict at once, and the next put trims only the
         * eldest entry.
         */
        private int maxSize = Integer.MAX_VALUE;

        /**
         *
         * @param maxSize int
         */
        void setMaxSize(int maxSize) {
            this.maxSize = maxSize;
        }

        /**
         *
         * @return int
         */
        int getMaxSize() {
            return maxSize;
        }

        /**
         *
         * @param eldest Map.Entry
         * @return boolean
         */
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, PreparedStatement> eldest) {
            // LinkedHashMap calls this after each put; with insertion order the eldest is the
            // oldest entry. Example: maxSize 2, put a, b, c gives size 3 > 2, so a's statement is
            // closed and a is removed; close errors are ignored.
            boolean result = false;
            if (maxSize < size()) {
                Statement stmt = eldest.getValue();
                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (SQLException swallowedException) {
                    }
                }
                result = true;
            }
            return result;
        }
    }

    /**
     * Periodically runs a check query on a fresh connection
     */
    class PingTask
            extends TimerTask {

        /**
         * The check query comes from the Tuning configuration, read once when the timer is
         * created.
         */
        private final DBMS dbms;
        private final String selectQuery;

        /**
         *
         * @param selectQuery String
         */
        public PingTask(DBMS dbms, String selectQuery) {
            this.dbms = dbms;
            this.selectQuery = selectQuery;
        }

        /**
         * Uses a fresh pooled connection, not the primary one, so it runs setup SQL too and closes
         * the connection afterwards. A lock failure is only logged. Any other SQLException also
         * closes the pool, so the next createConnection rebuilds it.
         */
        @Override
        public void run() {
            try {
                Connection conn = dbms.createConnection();
                try {
                    Statement stmt = conn.createStatement();
                    try {
                        stmt.execute(selectQuery);
                    } finally {
                        stmt.close();
                    }
                } finally {
                    conn.close();
                }
            } catch (EDBException e) {
                Log.getLogger("DBMS.PingTask").warning(e.getMessage(), e);
            } catch (SQLException e) {
                System.out.println(e.getMessage());
                Log.getLogger("DBMS.PingTask").warning(e.getMessage(), e);
                try {
                    ((BasicDataSource) dbms.getDataSource()).close();
                } catch (SQLException ex) {
                    Log.getLogger("DBMS.PingTask").warning(ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     *
     * @param query String
     * @return int
     * @throws SQLException
     */
    public int executeUpdateQuery(String query) throws SQLException {
        // If the caller already has a transaction open, this nests inside it, and the commit here
        // is deferred to the caller's outermost commit. The result is the row count; zero is
        // logged in debug mode.
        openTransaction();
        int result;
        try {
            PreparedStatement stmt = prepareStatement(query);
            try {
                result = stmt.executeUpdate();
                if (result == 0) {
                    if (getLogger().isDebugEnabled()) {
                        Exception info = new Exception("executeUpdate = false");
                        getLogger().log(Importance.CONFIG, "debug info", info);
                    }
                }
            } finally {
                stmt.close();
            }

            commitTransaction();
        } finally {
            closeTransaction();
        }
        return result;
    }

    /**
     *
     * @param query String
     * @return boolean
     * @throws SQLException
     */
    public boolean executeQuery(String query) throws SQLException {
        // Runs under the connection lock but with no transaction; the result is true only when the
        // first result is a ResultSet, so a plain update gives false.
        lockConnection();
        boolean result;
        try {
            PreparedStatement stmt = prepareStatement(query);
            try {
                result = stmt.execute();
                if (!result) {
                    if (getLogger().isDebugEnabled()) {
                        Exception info = new Exception("executeQuery = false");
                        getLogger().log(Importance.CONFIG, "debug info", info);
                    }
                }
            } finally {
                stmt.close();
            }
        } finally {
            releaseConnection();
        }
        return result;
    }

    /**
     * @param query String
     * @param resultSetIterator IResultSetIterator
     * @throws Exception
     */
    public void executeQuery(String query, IResultSetIterator resultSetIterator)
            throws Exception {
        // Arguments are bound before execution; the result set and the statement are closed in
        // reverse order of opening, even when processing throws.
        lockConnection();

        try {
            PreparedStatement stmt = prepareStatement(query);
            try {
                resultSetIterator.setArguments(stmt);
                ResultSet rs = stmt.executeQuery();
                try {
                    resultSetIterator.processResultSet(rs);
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
        } finally {
            releaseConnection();
        }
    }

    /**
     *
     * @param statementName String
     * @param resultSetIterator IResultSetIterator
     * @throws Exception
     */
    public void executeQueryStatement(String statementName,
            IResultSetIterator resultSetIterator) throws Exception {
        // The statement is looked up by name; the overload below takes the lock again, which the
        // reentrant lock allows, and closes the statement.
        lockConnection();
        try {
            PreparedStatement stmt = getStatement(statementName);
            executeQueryStatement(stmt, resultSetIterator);
        } finally {
            releaseConnection();
        }
    }

    /**
     *
     * @param stmt PreparedStatement
     * @param resultSetIterator IResultSetIterator
     * @throws Exception
     */
    public void executeQueryStatement(PreparedStatement stmt,
            IResultSetIterator resultSetIterator) throws Exception {
        // Takes ownership of stmt and closes it even on failure, so the caller must not reuse it.
        lockConnection();
        try {
            try {
                resultSetIterator.setArguments(stmt);
                ResultSet rs = stmt.executeQuery();
                try {
                    resultSetIterator.processResultSet(rs);
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
        } finally {
            releaseConnection();
        }
    }

    /**
     * @param query String
     * @param statementArgumentIterator IStatementArgumentIterator
     */
    public boolean executeUpdateQuery(String query,
            IStatementArgumentIterator statementArgumentIterator)
            throws SQLException {
        // Each argument row is executed and, at the outermost level, committed on its own, so rows
        // before a failure stay committed. The result reflects only the last row: counts 1, 0, 1
        // give true, and zero rows give false with no commit.
        boolean result = false;
        openTransaction();
        try {
            PreparedStatement stmt = prepareStatement(query);
            try {
                for (int i = 0; i < statementArgumentIterator.size(); i++) {
                    stmt.clearParameters();
                    stmt.clearWarnings();
                    statementArgumentIterator.setArguments(stmt, i);
                    result = stmt.executeUpdate() != 0;
                    if (!result) {
                        if (getLogger().isDebugEnabled()) {
                            Exception info = new Exception("executeUpdateQuery = false");
                            getLogger().log(Importance.CONFIG, "debug info", info);
                        }
                    }
                    commitTransaction();
                }
            } finally {
                stmt.close();
            }
        } finally {
            closeTransaction();
        }
        return result;
    }

    /**
     *
     * @param stmt PreparedStatement
     * @param statementArgumentIterator IStatementArgumentIterator
     * @return boolean
     * @throws SQLException
     */
    public boolean executeUpdateStatement(PreparedStatement stmt,
            IStatementArgumentIterator statementArgumentIterator) throws SQLException {
        // Same per-row flow as executeUpdateQuery, but on the caller's statement, which is closed
        // afterwards.
        boolean result = false;
        openTransaction();
        try {
            try {
                for (int i = 0; i < statementArgumentIterator.size(); i++) {
                    stmt.clearParameters();
                    stmt.clearWarnings();
                    statementArgumentIterator.setArguments(stmt, i);
                    result = stmt.executeUpdate() != 0;
                    if (!result) {
                        if (getLogger().isDebugEnabled()) {
                            Exception info = new Exception("executeUpdateStatement = false");
                            getLogger().log(Importance.CONFIG, "debug info", info);
                        }
                    }
                    commitTransaction();
                }
            } finally {
                stmt.close();
            }
        } finally {
            closeTransaction();
        }
        return result;
    }

    /**
     *
     * @param statementName String
     * @param statementArgumentIterator IStatementArgumentIterator
     * @return boolean
     * @throws SQLException
     */
    public boolean executeUpdateStatement(String statementName,
            IStatementArgumentIterator statementArgumentIterator) throws SQLException {
        // The lock taken here is taken again by openTransaction in the overload; being reentrant,
        // it needs both releases to free it.
        lockConnection();
        try {
            return executeUpdateStatement(getStatement(statementName),
                    statementArgumentIterator);
        } finally {
            releaseConnection();
        }
    }

    /**
     * In debug mode only, this logs a severe message when the current thread is not the one that
     * last locked the connection, or when no lock is held at all; it never throws.
     */
    private void checkThread() {
        if (getLogger().isDebugEnabled()) {
            Thread peek = (!testThread.isEmpty()) ? (testThread.peek()) : (null);
            Thread thread = Thread.currentThread();
            if (peek != thread) {
                String threadDesc = (peek == null) ? (",\n" + "Не выполнена блокировка соединения: lockConnection() или openTransaction()")
                        : (",\n" + "должен идти из " + peek.toString());
                getLogger().severe("Неправильный вызов из " + thread + threadDesc, new Exception());
            }
        }
    }

    /**
     * The logger is looked up by name on each call rather than stored in a field.
     */
    private Log getLogger() {
        return Log.getLogger("com.priretec.util.DBMS");
    }
}
