package com.priretec.courier.action.handlers;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.util.EDBObjectNotFound;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Настройка абонента налогового модуля: операции (правила) его папок, ключи файла настроек
 * программы и ключи подписи по сертификатам (OrgPropertySaveHandlerMNS), импорт из ГКК
 * (OrgPropertyImportActionMNS).
 */
public class ImportFromGKK {

	private Component parentComponent;

	public ImportFromGKK() {
	}

	public ImportFromGKK(Component parentComponent) {
		this.parentComponent = parentComponent;
	}

	/**
	 * Импорт из ГКК: формат его данных не известен ни одному вызывающему, импорт сообщает об этом.
	 */
	public void importDoc() throws Exception {
		throw new Exception("Импорт учетной записи из ГКК не поддерживается");
	}

	/**
	 * Операции папок абонента по описанию модуля (MNS/rulesSetup.xml), как у других модулей
	 * (OrgPropertySaveHandlerBase.addRules); прежние операции абонента удаляются.
	 */
	public void addRules(String orgSystemName) throws Exception {
		LocalOrg localOrg = Session.getCoreManager().getOrgManager().getLocalOrgBySystemName(orgSystemName);
		new OrgPropertySaveHandlerBase().addRules(localOrg);
	}

	/**
	 * Записывает в файл настроек значение ключа: строка "key=..." заменяется, без нее строка
	 * добавляется в конец; остальные строки остаются.
	 */
	public void replace(File cfgFile, String key, String value) throws IOException {
		List<String> lines = new ArrayList<String>();
		boolean found = false;
		if (cfgFile.exists()) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(cfgFile), "ISO-8859-1"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					int pos = line.indexOf('=');
					if (pos > 0 && line.substring(0, pos).trim().equals(key)) {
						line = key + "=" + value;
						found = true;
					}
					lines.add(line);
				}
			} finally {
				reader.close();
			}
		}
		if (!found) {
			lines.add(key + "=" + value);
		}
		Writer writer = new OutputStreamWriter(new FileOutputStream(cfgFile), "ISO-8859-1");
		try {
			for (String line : lines) {
				writer.write(line);
				writer.write(System.getProperty("line.separator"));
			}
		} finally {
			writer.close();
		}
	}

	/**
	 * Ключ подписи сертификата для алгоритма: найденный в базе или новый (не сохраненный).
	 */
	public SignKey getSignKey(MSCertificate cert, SignAlgorithm signAlgorithm, String keyName) throws SQLException {
		SignKey signKey;
		try {
			signKey = Session.getCoreManager().getSignManager().getSignKeyByPublicKey(cert.getID(),
					signAlgorithm.getAlgName(), signAlgorithm.getProvider());
		} catch (EDBObjectNotFound ex) {
			signKey = null;
		}
		if (signKey == null) {
			signKey = new SignKey();
			signKey.setName(keyName);
			signKey.setPublicKeyRef(cert.getID());
			signKey.setPrivateKeyRef("");
			signKey.setAlgorithm(signAlgorithm);
			signKey.getInfo().setBeginDate(cert.getValidFromDate());
			signKey.getInfo().setEndDate(cert.getValidToDate());
		}
		return signKey;
	}
}
