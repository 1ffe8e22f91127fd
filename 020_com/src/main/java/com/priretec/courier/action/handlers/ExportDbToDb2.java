/*
 * Copies a fixed list of tables from the system database into a DB2 server as a background task
 * that reports progress. run opens the DB2 connection from a properties file and copies each table
 * in COPY_TABLES order. Each table is read with SELECT * and inserted row by row through
 * SQLGeneratorForExportDB. After all tables it turns the ID columns of five tables into generated
 * identities and adds a Versioning row. The DB2 connection is closed in a finally block. Success,
 * cancel and errors are each reported in their own message box.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.multiaction.CourierCoreTask;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;

import java.io.File;
import java.io.FileInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.swing.JOptionPane;

public class ExportDbToDb2 extends CourierCoreTask{
	private final IActionAccess acc;
	private final ProgressDialog dlg;
	private static final String DESCRIPTION = "Экспорт базы данных в DB2 Server";
	private static final String QUERY = "ALTER TABLE DocType ALTER COLUMN ID SET GENERATED AS IDENTITY"; 
	private static final String QUERY1 = "ALTER TABLE DocHistory ALTER COLUMN ID SET GENERATED AS IDENTITY";
	private static final String QUERY2 = "ALTER TABLE EventsHistory ALTER COLUMN ID SET GENERATED AS IDENTITY";
	private static final String QUERY3 = "ALTER TABLE ProgramAction ALTER COLUMN ID SET GENERATED AS IDENTITY";
	private static final String QUERY4 = "ALTER TABLE SystemEventsHistory ALTER COLUMN ID SET GENERATED AS IDENTITY";
	private static final String QUERYVERSIONING = "INSERT INTO Versioning (STRUCTUREMAJOR, STRUCTUREMINOR, DATABASEID, PROJECTID) VALUES (65,0, 'DB2', 'Пенсионный Фонд версия 4.1')";
	/**
	 * The source side of the copy; getDb2Server supplies the target.
	 */
	protected DBMS db = DBMS.getSystemDBMS();
	
	protected static final String DB2_BASE_CONFIG = "ibm_db2.CFG";
	
	protected static final String[] COPY_TABLES = {	
		"Counters", "AbonentGroup", "ArchPeriod", "AttachType", "CryptoAlg", 
		"CryptoFormat", "Defaults", "DictsLog", "DocLinkType", "Events", 
		"FileFormat", "FolderType", "RecipientList", "Rule", "RuleRouteType", 
		"State", "ExtState",
		"SignAlg", "SignFormat", "SignLevel", "SignVariant",
		"TransportNetwork", "CryptoKey", "DocMovement", "DocType", 
		"ExchangeAgreement", "Folder", "UserGroup", "ExternalOrgAccess", 
		"RecipientListOrgs", "SignKey", "SignVariantLevels", 
		"SystemEventsHistory", "DocHistoryFilter", "DocTypeAccess", 
		"DocTypeSignVariants", "FolderAccess", "Org", "RuleDoc", "UserInfo", 
		"AbonentGroupOrgs", "FieldDefaults", "LocalOrg", "NetworkAddress", 
		"OrgCryptoKeys", "OrgSignKeys", "PasswordChangeLog", "PrinterRoute", 
		"ReceivePacket", "RuleDocAccess", "RuleRoute", "SendPacket", 
		"SignRight", "UserRoute", "Doc", "LocalOrgAbonents", 
		"LocalOrgAccess", "NetworkAccess", "Destination", "DocAttach", 
		"DocField", "DocHistory", "DocLink", "ResultsLog", 
		"SignLegacy", "SignNormal", "AttachParams", 
		"SignInfo", 
		"qref_Packs", "Qref_Rain", "Qref_Tel_Oper", "PFRDocProperty", "PFRPackArchCounter", "PFRPackCounter",
		"Table_Crypto", "Table_Signs", 
		"CertificateCenter", "KeyInfo"
	};
	public ExportDbToDb2(IActionAccess _acc, ProgressDialog _dlg) {
		super(DESCRIPTION);
		this.acc = _acc;
		this.dlg = _dlg;
	}

	public void run() {
		try {
			// The dialog range equals the table count, while setProgress gets the zero-based
			// index, so after the last table it reports length-1.
			dlg.setSize(COPY_TABLES.length);
			Msg.logMessage("\n\nСтарт экспорта БД в DB2 "+new Date(System.currentTimeMillis()));
			DBMS dbDb2 = getDb2Server();
			try {
				Msg.logMessage("\nКопирование таблиц в DB2 Server");
				for (int i = 0; i < COPY_TABLES.length ; i++) { 
					// The source query brackets the table name; the DB2 metadata query in
					// getSQLMetaData uses the bare name.
					PreparedStatement stmt = db.prepareStatement("SELECT * FROM [" + COPY_TABLES[i] + "]");
					try {
						ResultSet data = stmt.executeQuery();
						try {
							setTableData(dbDb2, COPY_TABLES[i], data);
						} finally {
							data.close();
						}
					} finally {
						stmt.close();
					}
					// Cancel is checked only between tables, so rows already copied stay in DB2.
					dlg.setProgress(i); 
					dlg.checkCancelled();
				}
				// Runs only after every table is copied, so the inserted rows are already in place
				// before these ID columns become generated identities.
				setCounters(dbDb2);
				setVersioning(dbDb2);
			} finally {
				dbDb2.closeConnection();
			}
			Msg.logMessage("\n\n---== Экспорт успешно завершен ==--- "+new Date(System.currentTimeMillis()));
			JOptionPane.showMessageDialog(acc.getParentComponent(), "Экспорт БД в DB2 Server успешно завершен", "Информация", JOptionPane.PLAIN_MESSAGE);
		} catch(EUserCancelled e) {
			Msg.logMessage("\n---== Операция отменена пользователем ==--- "+new Date(System.currentTimeMillis()));
			JOptionPane.showMessageDialog(acc.getParentComponent(), "Операция отменена пользователем", "Информация", JOptionPane.PLAIN_MESSAGE);
		} catch (Exception e) {
			Msg.logMessage(e.getMessage());
			JOptionPane.showMessageDialog(acc.getParentComponent(), e.getMessage(), "Ошибка!", JOptionPane.ERROR_MESSAGE);
		}		
	}
	
	/**
	 * Runs the five ALTER statements in order; the first failure throws and the remaining ones are
	 * not run.
	 */
	private void setCounters(DBMS dbDb2) throws SQLException {
		PreparedStatement stmt = dbDb2.prepareStatement(QUERY);
		stmt.executeUpdate();
		stmt.close();
			
		stmt = dbDb2.prepareStatement(QUERY1);
		stmt.executeUpdate();
		stmt.close();
			
		stmt = dbDb2.prepareStatement(QUERY2);
		stmt.executeUpdate();
		stmt.close();
			
		stmt = dbDb2.prepareStatement(QUERY3);
		stmt.executeUpdate();
		stmt.close();
			
		stmt = dbDb2.prepareStatement(QUERY4);
		stmt.executeUpdate();
		stmt.close();
	}
	
	/**
	 * Adds one row with fixed values, so each successful run adds another Versioning row.
	 */
	private void setVersioning(DBMS dbDb2) throws SQLException {
		PreparedStatement stmt = dbDb2.prepareStatement(QUERYVERSIONING);
		stmt.executeUpdate();
		stmt.close();		
	}
	
	protected void setTableData(DBMS toDB, String tableName, ResultSet data) throws SQLException, ParseException {
		// Target column names are fetched once per table and reused for every row; an empty source
		// table issues no inserts.
		ArrayList rsMetaData = getSQLMetaData(toDB, tableName);
		while(data.next()) { 
			// A fresh generator and statement are made per row; the generator builds the SQL and
			// binds the date and time parameters.
			SQLGeneratorForExportDB generator = new SQLGeneratorForExportDB(data,rsMetaData,tableName);
			String sql = generator.generateSQL();
			java.sql.PreparedStatement stmt =  toDB.prepareStatement(sql);
			try {
				stmt = generator.setTimeDateParameters(stmt);
				stmt.executeUpdate();
			} finally {
				stmt.close();
			}
		}
	}
	
	protected ArrayList getSQLMetaData(DBMS toDB, String tableName) throws SQLException {
		// The query is run only to read its column metadata; no rows are fetched.
		PreparedStatement stmt = toDB.prepareStatement("SELECT * FROM " + tableName);
		ResultSet rs = stmt.executeQuery();
		ResultSetMetaData rsMetaData = rs.getMetaData();
		ArrayList result = new ArrayList();
		// JDBC columns are numbered from 1, so the loop runs 1..count inclusive.
		for (int i = 1; i <= rsMetaData.getColumnCount(); i++){
			//Добавляем в ArrayList информацию по полям (наименование)					
			result.add(rsMetaData.getColumnName(i));
		}			
		rs.close();
		stmt.close();
		return result;
	}

	protected void deleteTableData(DBMS db, String tableName) throws SQLException {
		// Removes every row of the table, using the same bracketed name as the source queries.
		PreparedStatement stmt = db.prepareStatement("DELETE FROM [" + tableName + "]");
		stmt.executeUpdate();
		stmt.close();
	}	
	
	protected DBMS getDb2Server() throws Exception {	
		
		ConfigProp config = ConfigProp.getDefaultConfig();
		// If GlobalConfigDir is unset, File treats the null parent as absent and resolves the file
		// name against the working directory.
		String configDir = config.getProperty("GlobalConfigDir");
		Properties prop = new Properties();
		FileInputStream in = new FileInputStream(new File(configDir, DB2_BASE_CONFIG));
		try {
			prop.load(in);
		} finally {
			in.close();
		}
		// This local shadows the db field; the caller receives the opened DB2 connection and must
		// close it.
		DBMS db = new DBMS(prop);
		db.openConnection();
		return db;
	}
	
}
