/*
 * Copies the rows of a fixed list of tables from the system database into a DB2 server described
 * by a properties file, as a CourierCoreTask that drives a ProgressDialog. run opens the DB2
 * connection through getDb2Server. For each name in COPY_TABLES it reads every source row and
 * writes each one through setTableData, which builds per-row SQL with SQLGeneratorForExportDB from
 * the target's column list given by getSQLMetaData. After all tables it alters five ID columns to
 * identity and inserts a Versioning row. Success, user cancellation and any other failure each end
 * in a message dialog, and once opened, the DB2 connection is closed on every path.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.multiaction.CourierCoreTask;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.util.ConfigFactory;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;

import java.io.File;
import java.io.FileInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JOptionPane;

import ru.priretec.core.Log;

public class ExportDbToDb2 extends CourierCoreTask {
	
	public ExportDbToDb2(IActionAccess acc, ProgressDialog dlg) {
        super(DESCRIPTION);
        this.acc = acc;
        this.dlg = dlg;
    }

    @Override
    public void run() {
        try {
            // The progress range is the number of tables, and the loop reports the index of the
            // table just finished.
            dlg.setSize(COPY_TABLES.length);
            Log.info("Старт экспорта БД в DB2");
            DBMS dbDb2 = getDb2Server();
            // The inner try closes the DB2 connection on success, on cancellation and on errors;
            // if getDb2Server itself fails, there is no connection to close.
            try {
// копирование всех таблиц
            Log.info("Копирование таблиц в DB2 Server");
            for (int i = 0; i < COPY_TABLES.length; i++) {
                // The source is read from the system database with the table name in brackets.
                PreparedStatement stmt = db.prepareStatement("SELECT * FROM [" + COPY_TABLES[i] +"]");
                try {
                    ResultSet data = stmt.executeQuery();
                    try {
                    	setTableData(dbDb2, COPY_TABLES[i], data);
                    }
                    finally {
                    	data.close();
                    }
                } finally{
                    stmt.close();
                }
                dlg.setProgress(i);
                // Cancellation is checked only after a whole table has been copied, so a large
                // table cannot be stopped midway.
                dlg.checkCancelled();
            }
            // The identity changes and the Versioning insert run only after every table has been
            // copied, so they run after the copied ID values are already in place.
            setCounters(dbDb2);
            setVersioning(dbDb2);
            } finally {
                dbDb2.closeConnection();
            }
            Log.info("---== Экспорт успешно завершен ==---");
            JOptionPane.showMessageDialog(acc.getParentComponent(), "Экспорт БД в DB2 Server успешно завершен",
                                            "Информация", JOptionPane.PLAIN_MESSAGE);
        } catch (EUserCancelled e) {
            Log.info("---== Операция отменена пользователем ==---");
            JOptionPane.showMessageDialog(acc.getParentComponent(), "Операция отменена пользователем",
                                            "Информация", JOptionPane.PLAIN_MESSAGE);
        } catch (Exception e) {
            Log.error("Ошибка экспорта БД в DB2", e);
            JOptionPane.showMessageDialog(acc.getParentComponent(), e.getMessage(),
                                          "Ошибка!", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Изменение счетчика при экспорте
     */
    private static void setCounters(DBMS dbDb2) throws SQLException {
        // The five ALTER statements run in a fixed order, and each statement is closed before the
        // next is prepared. The first failure skips the rest and propagates to run.
        PreparedStatement stmt = dbDb2.prepareStatement(QUERY);
        try {
            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
        stmt = dbDb2.prepareStatement(QUERY1);
        try {
            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
        stmt = dbDb2.prepareStatement(QUERY2);
        try {
            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
        stmt = dbDb2.prepareStatement(QUERY3);
        try {
            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
        stmt = dbDb2.prepareStatement(QUERY4);
        try {
            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
        
    }

    /**
     * Заполнение таблицы Versioning при экспорте
     */
    private static void setVersioning(DBMS dbDb2) throws SQLException {
        // Runs once per successful export, after the counters, with fixed literal values.
        PreparedStatement stmt = dbDb2.prepareStatement(QUERYVERSIONING);
        try {
            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
    }
    
    /**
     * Заполнение таблицы данными при экспорте
     */
    protected void setTableData(DBMS toDB, String tableName, ResultSet data)
            throws SQLException, ParseException {
    	// The target's column list is read once per table, but each row gets its own generator and
    	// prepared statement, so a table of 3 rows executes 3 statements.
    	ArrayList rsMetaData = getSQLMetaData(toDB, tableName);
        while (data.next()) {
            SQLGeneratorForExportDB generator = new SQLGeneratorForExportDB(data, rsMetaData, tableName);
            String sql = generator.generateSQL();
            PreparedStatement stmt = toDB.prepareStatement(sql);
            try {
                // The statement that is executed and then closed is the one returned after the
                // date and time parameters are set.
                stmt = generator.setTimeDateParameters(stmt);
                stmt.executeUpdate();
            } finally {
                stmt.close();
            }
        }
    }
    
    /**
     * Получим все колонки таблицы, которые пойдут при генерации SQL запроса
     */
    protected ArrayList getSQLMetaData(DBMS toDB, String tableName) throws SQLException {
    	// Column names come from the metadata of a SELECT * on the target table, so they are
    	// available even when that table is empty; JDBC column indexes start at 1.
    	PreparedStatement stmt = toDB.prepareStatement("SELECT * FROM " +tableName);
    	ArrayList<String> result = new ArrayList<String>(1);
    	try {
    		final ResultSet rs = stmt.executeQuery();
            try {
 				ResultSetMetaData rsMetaData = rs.getMetaData();
 				for (int i = 1; i <= rsMetaData.getColumnCount(); i++) {
 	 				result.add(rsMetaData.getColumnName(i));
 	             }
            }
            finally {
            	rs.close();
            }
        }
        finally {
        	stmt.close();
        }  
    	return result; 
    }
    /**
     * Удаляет все данные из таблицы
     */
    protected void deleteTableData(DBMS db, String tableName) throws SQLException {
        // Removes every row with one unconditional DELETE, and the statement is closed even if the
        // delete fails.
        PreparedStatement stmt = db.prepareStatement("DELETE FROM ["+tableName+"]");
        try {
            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
    }
    
    /**
     * Подключение к серверу
     */
    protected DBMS getDb2Server() throws Exception {
        // The file is resolved inside GlobalConfigDir from the default config. If the file is
        // missing or cannot be read, the exception reaches run and is shown as an error.
        ConfigProp config = ConfigFactory.getDefaultConfig();
        String configDir = config.getProperty("GlobalConfigDir");
        Properties prop = new Properties();
        FileInputStream in = new FileInputStream(new File(configDir, DB2_BASE_CONFIG));
        try {
            prop.load(in);
        } finally {
            // The stream is closed even if load fails.
            in.close();
        }
        
        DBMS db = new DBMS(prop);
        // The connection is returned already open, and the caller is responsible for closing it.
        db.openConnection();
        return db;
    }
    
	/**
	 * Used only as the parent component for the message dialogs.
	 */
	private final IActionAccess acc;
	/**
	 * Supplies the progress range, the progress updates and the cancellation check.
	 */
	private final ProgressDialog dlg;

    private static final String DESCRIPTION = "Экспорт базы данных в DB2 Server";
    private static final String QUERY = "ALTER TABLE DocType ALTER COLUMN ID SET GENERATED AS IDENTITY";
    private static final String QUERY1 = "ALTER TABLE DocHistory ALTER COLUMN ID SET GENERATED AS IDENTITY";
    private static final String QUERY2 = "ALTER TABLE EventsHistory ALTER COLUMN ID SET GENERATED AS IDENTITY";
    private static final String QUERY3 = "ALTER TABLE ProgramAction ALTER COLUMN ID SET GENERATED AS IDENTITY";
    private static final String QUERY4 = "ALTER TABLE SystemEventsHistory ALTER COLUMN ID SET GENERATED AS IDENTITY";
    private static final String QUERYVERSIONING = "INSERT INTO Versioning (STRUCTUREMAJOR, STRUCTUREMINOR, DATABASEID, PROJECTID)"+
    											  " VALUES (65,0, 'DB2', 'Пенсионный Фонд версия 4.1')";
    
    /**
     * The source connection is taken when the task is constructed, not when run starts.
     */
    protected DBMS db = DBMS.getSystemDBMS();
    protected static final String DB2_BASE_CONFIG = "ibm_db2.CFG";

    /**
     * Список таблиц для копирования
     */
    protected static final String[] COPY_TABLES = new String[] {
    "Counters",
    "AbonentGroup",
    "ArchPeriod",
    "AttachType",
    "CryptoAlg",
    "CryptoFormat",
    "Defaults",
    "DictsLog",
    "DocLinkType",
    "Events",
    "FileFormat",
    "FolderType",
    "RecipientList",
    "Rule",
    "RuleRouteType",
    "State",
    "ExtState",
    "SignAlg",
    "SignFormat",
    "SignLevel",
    "SignVariant",
    "TransportNetwork",
    "CryptoKey",
    "DocMovement",
    "DocType",
    "ExchangeAgreement",
    "Folder",
    "UserGroup",
    "ExternalOrgAccess",
    "RecipientListOrgs",
    "SignKey",
    "SignVariantLevels",
    "SystemEventsHistory",
    "DocHistoryFilter",
    "DocTypeAccess",
    "DocTypeSignVariants",
    "FolderAccess",
    "Org",
    "RuleDoc",
    "UserInfo",
    "AbonentGroupOrgs",
    "FieldDefaults",
    "LocalOrg",
    "NetworkAddress",
    "OrgCryptoKeys",
    "OrgSignKeys",
    "PasswordChangeLog",
    "PrinterRoute",
    "ReceivePacket",
    "RuleDocAccess",
    "RuleRoute",
    "SendPacket",
    "SignRight",
    "UserRoute",
    "Doc",
    "LocalOrgAbonents",
    "LocalOrgAccess",
    "NetworkAccess",
    "Destination",
    "DocAttach",
    "DocField",
    "DocHistory",
    "DocLink",
    "ResultsLog",
    "SignLegacy",
    "SignNormal",
    "AttachParams",
    "SignInfo",
    "qref_Packs",
    "Qref_Rain",
    "Qref_Tel_Oper",
    "PFRDocProperty",
    "PFRPackArchCounter",
    "PFRPackCounter",
    "Table_Crypto",
    "Table_Signs",
    "CertificateCenter",
    "KeyInfo"};
}
