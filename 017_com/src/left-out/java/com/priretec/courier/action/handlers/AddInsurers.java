/*
 * Sets up routing for a local organisation's abonents and imports NEWCLIENT documents as
 * correspondent organisations in the database. run first writes a batch script into the fixed
 * C:\CSCP directory and makes sure a shared abonent group and recipient list exist. It then gives
 * each abonent its own group and list and runs two batch scripts for it. Next it loads the
 * documents, orders them by last-modify time and inserts or updates one Org row per document, with
 * its key, address and group links, running the scripts again for each. The static ID counters are
 * reset from table maxima at the start of run and advanced in place as rows are added.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.multiaction.CourierCoreTask;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.grouping.DocSelectCriteria;
import com.priretec.courier.grouping.DocTypeSelectCondition;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;
import com.priretec.util.StringTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * A CourierCoreTask whose whole job runs in run; every failure is caught there, logged and shown
 * in a dialog, so nothing propagates to the caller.
 */
public class AddInsurers extends CourierCoreTask {

	/**
	 * Used only as the parent component of the result and error dialogs.
	 */
	private final IActionAccess acc;

	/**
	 * Sized to the document count, advanced once per document and polled for cancellation after
	 * each one.
	 */
	private final ProgressDialog dlg;

	/**
	 * Static, so the value is shared by all instances. run sets it to the table maximum plus one
	 * and then increments it before each new per-abonent group.
	 */
	private static int abonentGroupId = 1;

	private static int recipientListId = 1;

	/**
	 * Holds the next free Org ID, but within a document iteration it is replaced by an existing
	 * org's ID and restored in the finally block.
	 */
	private static int orgId = 1;

	/**
	 * The largest qref_SOS ID for the system name in the query; getMaxID makes it at least 1, and
	 * it is written into every new qref_OrgPFR row.
	 */
	private int sosId;

	private static final String DESCRIPTION = "Добавление страхователей в корреспонденты";

	private static final String QUERY_MAX_ID = "SELECT Max(AbonentGroup.ID) FROM AbonentGroup";

	/**
	 * Both link-table inserts take two int parameters, bound by insertInLinkTable in order.
	 */
	private static final String QUERY_ABONENT = "INSERT INTO AbonentGroupOrgs (AbonentGroup, Org) VALUES (?,?)";

	private static final String QUERY_RECIPIENT_MAX_ID = "SELECT Max(RecipientList.ID) FROM RecipientList";

	private static final String QUERY_RECIPIENT_LIST_ORGS = "INSERT INTO RecipientListOrgs (RecipientList, AbonentGroup) VALUES (?,?)";

	/**
	 * Every helper prepares its statements on this connection, and each statement is closed in a
	 * finally block.
	 */
	protected DBMS db = DBMS.getSystemDBMS();

	public AddInsurers(IActionAccess acc, ProgressDialog dlg) {
		super(DESCRIPTION);
		this.acc = acc;
		this.dlg = dlg;
	}

	public void run() {
		// Reused for the Org update and the qref_OrgPFR insert; it is cleared with delete before
		// each reuse.
		StringBuffer sqlQuerry = new StringBuffer();
		PrintWriter print_write = null;
		try {
			Msg.logMessage(new StringBuffer().append("\n\n").append("Старт Добавления cтрахователей в корреспонденты ").append(new Date(System.currentTimeMillis())).toString());
			try {
				File dir = new File("C:\\CSCP");
				// If the directory is missing, run only logs and returns: no database rows are
				// written and no dialog is shown.
				if (!dir.exists()) {
					Msg.logMessage("Не установлен CSCP");
					return;
				}

				// скрипт add_org.bat создаёт каталоги маршрутизации для абонента

				File filewrite = new File(dir, "add_org.bat");

				// Opened with append false, so the script is rewritten on every run.
				print_write = new PrintWriter(new OutputStreamWriter(new FileOutputStream(filewrite, false)));
				// The script builds folder names only from its first argument, creating two
				// mirrored trees under ROUTE, each with a TMP subfolder.
				print_write.write("@echo off\r\n\nSET ROUTE=C:\\CSCP\\ROUTE\r\nSET BANK=UDC\r\n\nif not exist %ROUTE% md %ROUTE%\r\nmd %ROUTE%\\%1\r\nmd %ROUTE%\\%1\\%BANK%\r\nmd %ROUTE%\\%1\\%BANK%\\TMP\r\nif not exist %ROUTE%\\%BANK% md %ROUTE%\\%BANK%\r\nmd %ROUTE%\\%BANK%\\%1\r\nmd %ROUTE%\\%BANK%\\%1\\TMP");

			} catch (IOException e) {
				throw new IOException();
			} finally {
				if (print_write != null) {
					print_write.close();
				}
			}
			
			LocalOrg localOrg = LocalOrg.getCurrentOrg();

			List orgs = localOrg.getAbonents();

			// getMaxID never returns less than 1, so on an empty table the first ID used is 2;
			// with a maximum of 10 it is 11.
			abonentGroupId = getMaxID(QUERY_MAX_ID) + 1;
			// getID returns -1 when no row matches, which is the signal that the shared group must
			// be created.
			int existAbonentGroupId = getID("SELECT ID FROM AbonentGroup WHERE Name='УПФР'");
			// The abonents are linked to the shared group only when the group is created here; if
			// the group already exists, no links are added.
			if (existAbonentGroupId == -1) {
				String querryAbonentGroup = new StringBuffer().append("INSERT INTO AbonentGroup (ID, Name) VALUES (").append(abonentGroupId).append(",'УПФР')").toString();
				insertInTable(querryAbonentGroup);

				Iterator it = orgs.iterator();
				while (it.hasNext()) {
					Org org = (Org) it.next();
					insertInLinkTable(abonentGroupId, org.getDBID(), QUERY_ABONENT);
				}
			}

			recipientListId = getMaxID(QUERY_RECIPIENT_MAX_ID) + 1;
			int existRecipientListId = getID("SELECT ID FROM RecipientList WHERE Name='УПФР'");
			if (existRecipientListId == -1) {
				String querryRecipientList = new StringBuffer().append("INSERT INTO RecipientList (ID, Name, ToAll) VALUES (").append(recipientListId).append(",'УПФР', false)").toString();
				insertInTable(querryRecipientList);

				// Links the new list to abonentGroupId as computed above, whether or not that
				// group was inserted in this run.
				insertInLinkTable(recipientListId, abonentGroupId, QUERY_RECIPIENT_LIST_ORGS);
			}

			// No increment here, because this is a reference to an existing row, not a new ID.
			sosId = getMaxID("SELECT Max(ID) FROM qref_SOS WHERE SystemName='Priretec'");

			Iterator it = orgs.iterator();
			while (it.hasNext()) {
				Org org = (Org) it.next();
				// Names are escaped with sqlText before being embedded in the literal, so an
				// apostrophe in an org name does not end the string early.
				if (getID(new StringBuffer().append("SELECT ID FROM AbonentGroup WHERE Name='").append(sqlText(org.getName())).append("'").toString()) == -1) {
					// Incremented before the insert, so with a maximum of 10 and the shared group
					// created as 11, the first per-abonent group gets 12.
					abonentGroupId++;
					String querryAbonentGroup = new StringBuffer().append("INSERT INTO AbonentGroup (ID, Name) VALUES (").append(abonentGroupId).append(",'").append(sqlText(org.getName())).append("')").toString();
					insertInTable(querryAbonentGroup);
				}
				if (getID(new StringBuffer().append("SELECT ID FROM RecipientList WHERE Name='").append(sqlText(org.getName())).append("'").toString()) == -1) {
					recipientListId++;
					String querryRecipientList = new StringBuffer().append("INSERT INTO RecipientList (ID, Name, ToAll) VALUES (").append(recipientListId).append(",'").append(sqlText(org.getName())).append("', false)").toString();
					insertInTable(querryRecipientList);

					// Links the new list to the most recently assigned group ID, which is the
					// abonent's group only if that group was inserted in this same iteration.
					insertInLinkTable(recipientListId, abonentGroupId, QUERY_RECIPIENT_LIST_ORGS);
				}
				
				try {
					Runtime rtm = Runtime.getRuntime();
					//запуск cmd
					String orgSystemName = commandArg(org.getSystemName());
					// The second argument is the text after the last hyphen, passed through
					// padLeft to width 2 with '0'; with no hyphen, lastIndexOf gives -1 and the
					// whole name is used.
					Process proc = rtm.exec(new StringBuffer().append("C:\\CSCP\\add_org.bat \"").append(orgSystemName).append("\" \"").append(StringTools.padLeft(orgSystemName.substring(orgSystemName.lastIndexOf("-") + 1), 2, '0')).append("\"").toString());
					proc.getOutputStream();
					// waitFor blocks until the script exits, so the folders exist before
					// usermanager.bat runs and before the next abonent is handled.
					proc.waitFor();	
					// Started by a relative name, so it is resolved from the process's working
					// directory or path.
					proc = rtm.exec(new StringBuffer().append("usermanager.bat \"a\" \"").append(orgSystemName).append("\" \"").append(StringTools.padLeft(orgSystemName.substring(orgSystemName.lastIndexOf("-") + 1), 2, '0')).append("\"").toString());
					proc.getOutputStream();
					proc.waitFor();	
				} catch (Exception ex) {
					throw new Exception(ex);
				}
			}

			List docsList = getDocsByDocType();

			// The progress maximum equals the document count, and count is advanced once per
			// document in the loop below.
			dlg.setSize(docsList.size());
			int count = 0;

			List sortedDocsList = new ArrayList();
			Map docsListMap = new HashMap();
			SimpleDateFormat parse = new SimpleDateFormat("yyyyMMddHHmmss");

			for (Iterator iterator = docsList.iterator(); iterator.hasNext();) {
				Doc doc = (Doc) iterator.next();
				// The key is the 14-digit timestamp followed by the DB ID, so a string sort orders
				// by modify time. Within one second the IDs compare as text, so ID 10 sorts before
				// ID 9.
				String date = new StringBuffer().append(parse.format(doc.getLastModifyDate())).append(doc.getDBID()).toString();
				docsListMap.put(date, doc);
			}
			Set keyset = docsListMap.keySet();
			// Sized from docsList and filled from the map's keys, then sorted so the documents are
			// processed oldest first.
			String[] sortedString = new String[docsList.size()];
			int j = 0;
			for (Iterator it1 = keyset.iterator(); it1.hasNext();) {
				sortedString[j] = (String) it1.next();
				j++;
			}
			Arrays.sort(sortedString);
			for (int i = 0; i < sortedString.length; i++) {
				sortedDocsList.add(docsListMap.get(sortedString[i]));
			}

			// Both counters start one past the current table maxima and advance once per processed
			// document.
			orgId = getMaxID("SELECT Max(Org.ID) FROM Org") + 1;
			int addressID = getMaxID("SELECT Max(NetworkAddress.ID) FROM NetworkAddress") + 1;
			for (Iterator iterator = sortedDocsList.iterator(); iterator.hasNext();) {

				boolean isExistOrg = false;

				count++;
				dlg.setProgress(count);

				Doc doc = (Doc) iterator.next();

				// Builds the system name from three fields, each passed through padLeft to widths
				// 3, 3 and 6 with '0', joined by hyphens.
				String systemName = new StringBuffer().append(StringTools.padLeft(doc.getContent().getField("REGION_S").getValue(), 3, '0')).append("-").append(StringTools.padLeft(doc.getContent().getField("RAYON_S").getValue(), 3, '0')).append("-").append(StringTools.padLeft(doc.getContent().getField("REGNUM_S").getValue(), 6, '0')).toString();
				String name = doc.getContent().getField("NAME_S").getValue();

				// getID reads the first column of the first row, so this relies on ID being Org's
				// first column.
				int existOrgId = getID(new StringBuffer().append("SELECT * FROM Org WHERE SystemName='").append(sqlText(systemName)).append("'").toString());
				// Saves the next free ID so that borrowing an existing org's ID does not use up a
				// new one.
				int nextOrgId = orgId;
				if (existOrgId != -1) {
					isExistOrg = true;
					orgId = existOrgId;
				}
				if (isExistOrg) {
					sqlQuerry.delete(0, sqlQuerry.length());
					// An existing org keeps its ID and gets the same fixed settings that a new row
					// receives in the insert below.
					sqlQuerry.append("UPDATE Org SET ").append("SystemName='").append(sqlText(systemName)).append("', ").append("Name='").append(sqlText(name)).append("', ").append("ExchangeAgreement=1, ").append("UsesThickClient=true, ").append("UsesThinClient=false, ").append("SendDocLog=true, ").append("BlockAllDocumentsTransferDirection=0").append(" WHERE ID=").append(existOrgId);
					insertInTable(sqlQuerry.toString());
				} else {
					insertInTable(new StringBuffer().append("INSERT INTO Org ").append("(ID, SystemName, Name, ExchangeAgreement, UsesThickClient, UsesThinClient, SendDocLog, BlockAllDocumentsTransferDirection) ").append("VALUES (").append(orgId).append(",").append("'").append(sqlText(systemName)).append("',").append("'").append(sqlText(name)).append("',").append(" 1, true, false, true, 0)").toString());
				}

				// добавление в таблицу связи с ПФ
				if (getID(new StringBuffer().append("SELECT ID FROM qref_OrgPFR WHERE ORG_ID=").append(orgId).toString()) == -1) {
					// Scans every ID because getMaxID keeps the largest row value; adding 1 gives
					// the new row's ID.
					int maxId = getMaxID("SELECT ID FROM qref_OrgPFR");
					sqlQuerry.delete(0, sqlQuerry.length());
					// orgId here is either the existing org's ID or the newly assigned one.
					sqlQuerry.append("INSERT INTO qref_OrgPFR (ID, ORG_ID, SOS_ID) VALUES(").append(maxId + 1).append(", ").append(orgId).append(", ").append(sosId).append(")");
					insertInTable(sqlQuerry.toString());
				}

				if (isExistOrg) {
					// For an existing org, old signing keys are deleted first so that the rows
					// from the document replace them rather than add to them.
					deleteFromTable("OrgSignKeys", "Org", existOrgId);
				}

				IDocTable signsTable = doc.getContent().getTable("signs");
				int rowCount = signsTable.getRowCount();

				for (int i = 0; i < rowCount; i++) {
					ITableRow row = signsTable.getRow(i);
					String signLevel = (String) row.getValue("SignLevel");
					String signKey = (String) row.getValue("SignKey");

					// A level or key name not found gives -1, and such a row is skipped.
					int signLevelID = getID(new StringBuffer().append("SELECT ID FROM SignLevel WHERE Name='").append(sqlText(signLevel)).append("'").toString());
					int signKeyID = getID(new StringBuffer().append("SELECT ID FROM SignKey WHERE PublicKeyRef='").append(sqlText(signKey)).append("'").toString());
					if (signLevelID == -1 || signKeyID == -1) {
						Msg.logMessage("Не найден уровень подписи или ключ: " + signLevel + " " + signKey);
						continue;
					}

					// Key rows are written in the table's row order, and rows whose level or key
					// was not found have already been skipped.
					insertInTable(new StringBuffer().append("INSERT INTO OrgSignKeys (Org, SignLevel, SignKey) ").append("VALUES (").append(orgId).append(",").append(signLevelID).append(",").append(signKeyID).append(")").toString());
				}

				if (isExistOrg) {
					// Crypto keys are replaced the same way as signing keys: delete everything for
					// the org, then insert the rows from the document.
					deleteFromTable("OrgCryptoKeys", "Org", existOrgId);
				}
				IDocTable cryptoTable = doc.getContent().getTable("cryptoClient");
				rowCount = cryptoTable.getRowCount();

				for (int i = 0; i < rowCount; i++) {
					ITableRow row = cryptoTable.getRow(i);
					String cryptoKey = (String) row.getValue("CryptoKey");

					int cryptoKeyID = getID(new StringBuffer().append("SELECT ID FROM CryptoKey WHERE PublicKeyRef='").append(sqlText(cryptoKey)).append("'").toString());
					if (cryptoKeyID == -1) {
						Msg.logMessage("Не найден ключ шифрования: " + cryptoKey);
						continue;
					}

					insertInTable(new StringBuffer().append("INSERT INTO OrgCryptoKeys (CryptoKey, Org) VALUES (").append(cryptoKeyID).append(",").append(orgId).append(")").toString());
				}

				if (isExistOrg) {
					// Old addresses are dropped, and the new address always takes a fresh
					// addressID, even for an existing org.
					deleteFromTable("NetworkAddress", "Org", existOrgId);
				}

				String address = doc.getContent().getField("ASP").getValue();
				// getID gives -1 when no SMTP network row exists, and that value is written into
				// the address row unchanged.
				int networkID = getID("SELECT ID FROM TransportNetwork WHERE TypeName='SMTP'");

				insertInTable(new StringBuffer().append("INSERT INTO NetworkAddress (ID, Org, Network, Address) ").append("VALUES (").append(addressID).append(",").append(orgId).append(",").append(networkID).append(",'").append(sqlText(address)).append("')").toString());

				if (isExistOrg) {
					deleteFromTable("AbonentGroupOrgs", "Org", existOrgId);
				}
				// NAME_U names a group that must already exist; the org's earlier group links were
				// removed just above.
				String name_u = doc.getContent().getField("NAME_U").getValue();
				// A missing group or a failure to link the org to it ends the run with an error; the
				// finally still advances orgId and addressID.
				try {
					int groupid = getID(new StringBuffer().append("SELECT ID FROM AbonentGroup WHERE Name='").append(sqlText(name_u)).append("'").toString());
					if (groupid == -1) {
						throw new Exception("Не найдена группа абонентов: " + name_u);
					}
					insertInTable(new StringBuffer().append("INSERT INTO AbonentGroupOrgs (AbonentGroup, Org) VALUES (").append(groupid).append(",").append(orgId).append(")").toString());
				}
				catch (Exception e) {
					throw e;
				} finally {
					// для существующей организации счётчик новых ID не сдвигается
					orgId = isExistOrg ? nextOrgId : orgId + 1;
					addressID++;
				}

				try {
					Runtime rtm = Runtime.getRuntime();
					//запуск cmd 
					String argSystemName = commandArg(systemName);
					// Unlike the abonent pass, the suffix here is passed without padding.
					Process proc = rtm.exec(new StringBuffer().append("C:\\CSCP\\add_org.bat \"").append(argSystemName).append("\" \"").append(argSystemName.substring(argSystemName.lastIndexOf("-") + 1)).append("\"").toString());
					proc.getOutputStream();
					proc.waitFor();	

					proc = rtm.exec(new StringBuffer().append("usermanager.bat \"a\" \"").append(argSystemName).append("\" \"").append(argSystemName.substring(argSystemName.lastIndexOf("-") + 1)).append("\"").toString());
					proc.getOutputStream();
					proc.waitFor();	
				} catch (Exception ex) {
					throw new Exception(ex);
				}

				// Checked only after a document is fully written and its scripts have run; rows
				// for documents already processed stay in the database when the run is cancelled.
				dlg.checkCancelled();
			}

			Msg.logMessage(new StringBuffer().append("\n\n---== Операция успешно завершена ==--- ").append(new Date(System.currentTimeMillis())).toString());
			JOptionPane.showMessageDialog(acc.getParentComponent(), "Добавление страхователей в корреспонденты успешно завершено", "Информация", JOptionPane.PLAIN_MESSAGE);
		} catch (EUserCancelled e) {
			Msg.logMessage(new StringBuffer().append("\n---== Операция отменена пользователем ==--- ").append(new Date(System.currentTimeMillis())).toString());
			JOptionPane.showMessageDialog(acc.getParentComponent(), "Операция отменена пользователем", "Информация", JOptionPane.PLAIN_MESSAGE);
		} catch (Exception e) {
			Msg.logMessage(e.getMessage());
			JOptionPane.showMessageDialog(acc.getParentComponent(), e.getMessage(), "Ошибка!", JOptionPane.ERROR_MESSAGE);
		}
	}

	// экранирование апострофов для строковых литералов SQL
	private static String sqlText(String value) {
		// Doubles each apostrophe, so A'B becomes A''B; null is returned as is and would be
		// appended as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	// аргумент командной строки cmd не должен содержать управляющих символов
	private static String commandArg(String value) {
		// Any character below a space, or any character in the listed set, rejects the whole name;
		// a null value fails on length.
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c < ' ' || "\"&|<>^%!()".indexOf(c) >= 0) {
				throw new IllegalArgumentException("Недопустимое системное имя абонента: " + value);
			}
		}
		return value;
	}

	private void insertInLinkTable(int arg1, int arg2, String query) throws SQLException {
		// The query must have exactly two int placeholders, filled in argument order.
		PreparedStatement stmt = db.prepareStatement(query);
		stmt.setInt(1, arg1);
		stmt.setInt(2, arg2);
		try {
			stmt.executeUpdate();
		} finally {
			stmt.close();
		}
	}

	/**
	 * Also used for UPDATE statements; the query is prepared with no parameters.
	 */
	private void insertInTable(String query) throws SQLException {
		PreparedStatement stmt = db.prepareStatement(query);

		try {
			stmt.executeUpdate();
		} finally {
			stmt.close();
		}
	}

	private int getMaxID(String query) throws SQLException {
		// The floor of 1 covers an empty result and a SQL NULL maximum, for which getInt returns
		// 0.
		int maxid = 1;
		PreparedStatement stmt = db.prepareStatement(query);
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			// Every row is read, so a query that returns many IDs also yields the largest one.
			while (rs.next()) {
				int temp = rs.getInt(1);
				if (temp > maxid) {
					maxid = temp;
				}
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			stmt.close();
		}
		return maxid;
	}

	private int getID(String query) throws SQLException {
		// Only the first row is read; -1 means no row matched.
		int id = -1;
		PreparedStatement stmt = db.prepareStatement(query);
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (rs.next()) {
				id = rs.getInt(1);
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			stmt.close();
		}

		return id;
	}

	protected void deleteFromTable(String tableName, String field, int value) throws SQLException {
		// Table and column names are concatenated into the statement; every call in this class
		// passes a constant name and an int value.
		PreparedStatement stmt = db.prepareStatement(new StringBuffer().append("DELETE FROM ").append(tableName).append(" WHERE ").append(field).append("=").append(value).toString());
		try {
			stmt.executeUpdate();
		} finally {
			stmt.close();
		}
	}

	/**
	 * Selects only NEWCLIENT documents. An error while iterating is logged and rethrown as an
	 * SQLException.
	 */
	public static List getDocsByDocType() throws SQLException {
		List docs = new ArrayList();
		DocIterator docIterator = null;
		DocSelectCriteria criteriaDoc = new DefaultSelectCriteria();
		criteriaDoc.addSelectCondition(new DocTypeSelectCondition(DocType.getDocTypeBySystemName("NEWCLIENT")));
		try {
			docIterator = criteriaDoc.getDocIDIterator(false);
			while (docIterator.hasNext()) {
				// The iterator's items are collected unchanged and cast to Doc by run.
				docs.add(docIterator.next());
			}
		} catch (Exception e) {
			Msg.logMessage(e.getMessage());
			throw new SQLException(e.getMessage(), e);
		}
		return docs;
	}

}
