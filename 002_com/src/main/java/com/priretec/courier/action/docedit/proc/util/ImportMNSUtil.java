/*
 * Static helpers that fill document fields and tables with tax-office and mail-server settings.
 * Tax offices come from the TAX_AGENCY table of an Access database opened over ODBC. Mail-server
 * settings come from an INI file parsed into a section-to-key-to-value map. Certificate details
 * for each row are looked up by ID, first in the Windows certificate store and then in a file
 * store whose matches are also added to the system store. The certificate helpers always write to
 * the last row of the given table, so callers add a row first. The file-store cache is a static
 * map loaded once, on the first lookup that misses the system store.
 */
package com.priretec.courier.action.docedit.proc.util;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.update.tasks.AddKeys;
import com.priretec.courier.util.CommonCryptoUtil;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.ui.MsgBox;
import com.priretec.util.DBMS;
import com.priretec.util.StringTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import ru.priretec.core.Log;

public class ImportMNSUtil {

	/**
	 * Relative path, resolved against the process working directory.
	 */
	private static File sstStoreFile = new File("Nalog", "cert.sst");

	/**
	 * Stays null until the first fallback lookup; keys are the IDs from getID, while lookups
	 * upper-case the requested ID, so an ID stored with lower-case letters is never found.
	 */
	private static HashMap<String, MSCertificate> sstStore;

	
	/**
	 * Добавление в док таблицу информации по наименованию сертификата
	 * 
	 * @param taxDocTable
	 * @param certId
	 */
	public static void addCertInfo(IDocTable taxDocTable, String certId) {
		MSCertificate cert = null;
		try {
			KeyStore keyStore = KeyStore.getInstance("MSCertKeyStore");
			// Any exception here, such as a missing provider or an unknown alias, is swallowed and
			// leaves cert null, which writes the placeholder values below.
			keyStore.load(null); // initialize standard keystore store
			cert = (MSCertificate) keyStore.getCertificate(certId);
		} catch (Exception ex) {
		}

		if (cert != null) {
			// Writes into the last row, which the caller must have added.
			taxDocTable.setValue(cert.getID(), taxDocTable.getRowCount() - 1, "CERT_ID");
			taxDocTable.setValue(CommonCryptoUtil.getCertIssuer(cert), taxDocTable.getRowCount() - 1, "CERT_NAME");
		} else {
			taxDocTable.setValue("", taxDocTable.getRowCount() - 1, "CERT_ID");
			taxDocTable.setValue("Отсутствует сертификат в хранилище", taxDocTable.getRowCount() - 1, "CERT_NAME");
		}
	}

	/**
	 * Добавление в док таблицу информации по наименованию сертификата
	 * 
	 * @param taxDocTable
	 * @param certId
	 */
	public static void addCertInfo(IDocTable taxDocTable, String certId, String signType) {
		MSCertificate cert = null;

		try {
			KeyStore keyStore = KeyStore.getInstance("MSCertKeyStore");
			keyStore.load(null); // initialize standard keystore store
			cert = (MSCertificate) keyStore.getCertificate(certId);
		} catch (Exception ex) {
			// если не найден в хранилище Microsoft, то пробуем найти в кл.хранилище программы
		}

		if (cert == null) {
			cert = getMSCertBySSTFile(certId);
		}

		if (cert != null) {
			taxDocTable.setValue(cert.getID(), taxDocTable.getRowCount() - 1, "CERT_ID");
			taxDocTable.setValue(CommonCryptoUtil.getCertIssuer(cert), taxDocTable.getRowCount() - 1, "CERT_NAME");

			// A null signType leaves the SIGN_VAR column untouched, as when tax-office rows are
			// filled.
			if (signType != null) {
				taxDocTable.setValue(signType, taxDocTable.getRowCount() - 1, "SIGN_VAR");
			}

		} else {
			taxDocTable.setValue("", taxDocTable.getRowCount() - 1, "CERT_ID");
			taxDocTable.setValue("Отсутствует сертификат в хранилище", taxDocTable.getRowCount() - 1, "CERT_NAME");

			if (signType != null) {
				taxDocTable.setValue("", taxDocTable.getRowCount() - 1, "SIGN_VAR");
			}

		}

	}

	private static MSCertificate getMSCertBySSTFile(String certId) {
		// Loaded only once; if reading the file fails the map stays empty but is no longer null,
		// so the read is not retried.
		if (sstStore == null) {
			initSStStore();
		}
		MSCertificate mSCertificate = sstStore.get(certId.toUpperCase());

		// A certificate found in the file store is added to the system store on every such lookup;
		// a null result is skipped inside the call.
		addCertToSystemStore(mSCertificate);

		return mSCertificate;
	}

	/**
	 * Добавление сертификата в системное хранилище
	 * 
	 * @param mSCertificate
	 */
	private static void addCertToSystemStore(MSCertificate mSCertificate) {

		if (mSCertificate == null)
			return;

		new AddKeys().addCertificateToStore(mSCertificate, true);

	}

	/**
	 * Инициализация хранилища сертификатов из SST-файла
	 */
	private static void initSStStore() {

		// Created before reading, so a failed read still leaves an empty, non-null map.
		sstStore = new HashMap<String, MSCertificate>(1);

		try {
			for (MSCertificate msCertificate : (MSCertificateStore.openFileStore(null, sstStoreFile, false, true)).getCertificateList()) {
				sstStore.put(msCertificate.getID(), msCertificate);
			}
		} catch (Exception ex) {
			Log.error("Ошибка чтения файлового хранилища сертификатов " + sstStoreFile, ex);
		}

	}

	/**
	 * Перезагрузка хранилища сертификатов
	 */
	public static void reloadMSCertificateStore() {
		// Reloads the stores opened through MSCertificateStore; the static file-store cache above
		// is not cleared.
		for (MSCertificateStore msCertificateStore : MSCertificateStore.openStores()) {
			msCertificateStore.reload();
		}

	}

	/**
	 * Получение кода региона из реквизитов дока
	 * 
	 * @param docContent
	 * @return
	 */
	public static String getRegionCode(DocContent docContent) {
		return getDocFieldValue(docContent, "REGIONCODE");
	}

	/**
	 * Получение значения поля дока
	 * 
	 * @param docContent
	 * @param fieldName
	 * @return
	 */
	private static String getDocFieldValue(DocContent docContent, String fieldName) {
		return docContent.getField(fieldName).getValue();
	}

	/**
	 * Получение данных из справочника налоговых органов
	 * 
	 * @param baseName
	 * @param regionCode
	 * @param taxCode
	 * @return
	 * @throws Exception
	 */
	public static List<Map<String, String>> getTaxInfo(String baseName, String basePath, String regionCode, boolean isOneWindow, String taxCode) throws Exception {

		List<Map<String, String>> taxInfo = new ArrayList<Map<String, String>>(1);

		Properties info = new Properties();
		try {
			// The config file is a template: the database name, user directory and ODBC URL are
			// replaced so the connection points at basePath/baseName.mdb.
			FileInputStream cfgIn = new FileInputStream(new File("Config", "MSACC97.CFG"));
			try {
				info.load(cfgIn);
			} finally {
				cfgIn.close();
			}
			info.setProperty("Database.DatabaseName", baseName);
			info.setProperty("priretec.user.dir", (new File(basePath)).getAbsolutePath());
			info.setProperty("Database.DataURL", "jdbc:odbc:;DRIVER={Microsoft Access Driver (*.mdb)};READONLY=false;DBQ=" + (new File(basePath, baseName + ".mdb")).getAbsolutePath() + "");
			DBMS dbms = new DBMS(info);

			dbms.openConnection();
			// The lock is paired with releaseConnection in the finally block, which runs even when
			// the query fails.
			dbms.lockConnection();
			try {
				String query = "SELECT * FROM TAX_AGENCY";
				// In one-window mode the SQL filters by TA_CODE; otherwise every row is read and
				// filtered by region in Java below.
				if (isOneWindow) {
					query += "  WHERE TA_CODE=?";
				}
				PreparedStatement stmt = dbms.prepareStatement(query);
				if (isOneWindow) {
					stmt.setString(1, taxCode);
				}
				try {
					ResultSet rs = stmt.executeQuery();
					try {
						while (rs.next()) {
							int columnCount = rs.getMetaData().getColumnCount();

							Map<String, String> currentTaxInfo = new HashMap<String, String>(1);
							// Copies every column from the last down to column 1, keyed by column
							// name.
							while (columnCount > 0) {
								currentTaxInfo.put(rs.getMetaData().getColumnName(columnCount), rs.getString(rs.getMetaData().getColumnName(columnCount)));
								columnCount--;
							}

							if (isOneWindow) {
								taxInfo.add(currentTaxInfo);
								// One-window rows are added without the region check.
								continue;
							}

							// TA_CODE is left-padded with zeros to four characters, and its first
							// two characters must equal regionCode, e.g. "772" becomes "0772" and
							// matches "07", not "77".
							if (getTaxCode(currentTaxInfo.get("TA_CODE")).substring(0, 2).equals(regionCode)) {
								taxInfo.add(currentTaxInfo);
							}
						}

					} finally {
						rs.close();
					}
				} finally {
					stmt.close();
				}
			} finally {
				dbms.releaseConnection();
				dbms.closeConnection();
			}

		} catch (Exception e) {
			Log.error(e.getLocalizedMessage(), e);
			// Any failure, including reading the config file, is logged and rethrown wrapped, so
			// callers never get a partial list.
			throw new Exception(e);
		}
		return taxInfo;
	}

	/**
	 * Получение кода налогового органа (XXXX)
	 * 
	 * @param docContent
	 * @return
	 */
	public static String getTaxCode(DocContent docContent) {
		return getDocFieldValue(docContent, "TAXCODE");
	}

	/**
	 * Получение кода налогового органа (XXXX)
	 * 
	 * @param taxCode
	 * @return
	 */
	public static String getTaxCode(String taxCode) {
		return StringTools.padLeft(taxCode, 4, '0');
	}

	/**
	 * Заполнение таблицы с данными по налоговым органам
	 * 
	 * @param taxInfo
	 * @param taxDocTable
	 * @param cert_taxtable
	 */
	public static void addTaxOrgPropertyToDocTable(List<Map<String, String>> taxInfo, IDocTable taxDocTable, IDocTable cert_taxtable) {
		/* add tax agency params to docTabel */
		for (Map<String, String> taxInfoParam : taxInfo) {
			// Each tax office adds one row to each table; the certificate info is then written
			// into that new row.
			taxDocTable.addRow();
			taxDocTable.setValue(taxInfoParam.get("TA_CODE"), taxDocTable.getRowCount() - 1, "TA_CODE");
			taxDocTable.setValue(taxInfoParam.get("TA_NAME"), taxDocTable.getRowCount() - 1, "TA_NAME");
			taxDocTable.setValue(taxInfoParam.get("TA_EMAIL"), taxDocTable.getRowCount() - 1, "TA_EMAIL");

			addCertInfo(taxDocTable, taxInfoParam.get("TA_CERT"), null);

			cert_taxtable.addRow();
			cert_taxtable.setValue(taxInfoParam.get("TA_CODE"), cert_taxtable.getRowCount() - 1, "CODE");
			addCertInfo(cert_taxtable, taxInfoParam.get("TA_CERT"), null);
		}
	}

	/**
	 * Разбор ини-файла
	 * 
	 * @param file
	 * @return
	 */
	public static Map<String, Map<String, String>> readIniFile(File file) {
		Map<String, Map<String, String>> prop_file = new HashMap<String, Map<String, String>>(1);
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			try {
				String paramName = "";
				String line;
				while ((line = br.readLine()) != null) {

					// A line containing both brackets starts a section whose name is the whole
					// line, brackets included, so getPostInfo looks up "[POSTINFO77]"; key lines
					// before any section are stored under "".
					if ((line.indexOf("[") != -1) && (line.indexOf("]") != -1)) {
						paramName = line;
						continue;
					}
					if (line.indexOf("=") != -1) {
						Map<String, String> paramType = new HashMap<String, String>(1);
						if (prop_file.containsKey(paramName)) {
							paramType = prop_file.get(paramName);
						}
						// Splits at the last "=", upper-cases and trims the key and keeps the
						// value untrimmed, e.g. "Host = a=b" gives key "HOST = A" and value "b"; a
						// repeated key replaces the earlier value.
						paramType.put(line.substring(0, line.lastIndexOf("=")).toUpperCase().trim(), line.substring(line.lastIndexOf("=") + 1));
						prop_file.put(paramName, paramType);
					}

				}

			} finally {
				br.close();
			}

		} catch (Exception ex) {
			// On a read error the message is shown and the entries parsed so far are still
			// returned.
			MsgBox.showErrorMessage("Ошибка чтения файла: " + file, ex);
		}

		return prop_file;
	}

	/**
	 * Заполнение полей дока информацией по почтовому серверу
	 * 
	 * @param docContent
	 * @param postInfo
	 */
	public static void addPostOrgPropertyToDocTable(DocContent docContent, Map<String, String> postInfo) {

		/* add post server params to docTabel */
		/* главные */
		setValue(docContent, "PSEMAIL", postInfo.get("PSEMAIL"));

		setValue(docContent, "POP3POST", postInfo.get("POP3POST"));

		setValue(docContent, "SMTPPOST", postInfo.get("SMTPPOST"));

		setValue(docContent, "POSTSERV", postInfo.get("POSTSERV"));

		// Authorisation is always reset to "false", while the transport flag is set to "true" only
		// when POSTSERV is non-empty and is otherwise left as it was.
		setValue(docContent, "isAutorisation", "false");

		if (postInfo.get("POSTSERV") != null && postInfo.get("POSTSERV").length() > 0) {
			setValue(docContent, "isSMTPPOP3Transport", "true");

		}

		/* сертификат сервера */
		IDocTable sosDocTable = docContent.getTable("certsos");

		// Clearing and adding a single row makes addCertInfo write the server certificate into row
		// 0.
		clearTable(sosDocTable);
		sosDocTable.addRow();
		addCertInfo(sosDocTable, postInfo.get("CERSOS"), "Почтовый сервер");

	}

	/**
	 * Получение данных по по почтовому серверу из ini-файла
	 * 
	 * @param post_prop
	 * @param regionCode
	 * @return
	 */
	public static Map<String, String> getPostInfo(Map<String, Map<String, String>> post_prop, String regionCode) {
		// Returns null when the INI file has no section for the region, e.g. no "[POSTINFO77]" for
		// "77".
		return post_prop.get("[POSTINFO" + regionCode + "]");
	}

	/**
	 * Очистка таблицы дока
	 * 
	 * @param docTable
	 */
	public static void clearTable(IDocTable docTable) {

		// Removes rows from last to first so removing one does not shift the indexes still to be
		// removed.
		for (int i = docTable.getRowCount() - 1; i >= 0; i--) {
			docTable.removeRow(i);
		}
	}

	/**
	 * Установка значения в поле дока
	 * 
	 * @param docContent
	 * @param fieldName
	 * @param value
	 */
	private static void setValue(DocContent docContent, String fieldName, String value) {
		docContent.getField(fieldName).setValue(value);

	}

	/**
	 * Получение параметров
	 * 
	 * @param privateIniMap
	 * @param key
	 * @param keyValue
	 * @return
	 * @throws Exception
	 */
	public static String getParams(Map<String, Map<String, String>> privateIniMap, String key, String keyValue) throws Exception {
		Map<String, String> key_param = privateIniMap.get(key);
		// A missing section throws, while a missing key inside an existing section returns null.
		if (key_param == null) {
			throw new Exception("Отсутствует параметр " + key + "," + keyValue);
		}
		return privateIniMap.get(key).get(keyValue);

	}

	/**
	 * Включен ли режим одного окна (поле ISONEWINDOWS)
	 * 
	 * @param docContent
	 * @return
	 */
	public static boolean isOneWindow(DocContent docContent) {
		// A null document gives false; otherwise the ISONEWINDOWS field must exist and its value
		// must be exactly "1".
		if (docContent != null && docContent.getField("ISONEWINDOWS").getValue().equals("1")) {
			return true;
		}
		return false;
	}
}
