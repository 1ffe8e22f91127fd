/*
 * Checks each row of a configured table. The row's public-key value is resolved to a sign key
 * under the GOST_3410_01_ASN algorithm, and checkKey decides whether that key is acceptable.
 * Failing keys are named in one message built from MESSAGE_PREFIX and MESSAGE_SUFFIX, which is
 * thrown as ECheckFailed after every row has been checked. A missing table calls fail with the
 * field name instead.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.Date;
import java.util.Iterator;

import org.w3c.dom.Element;

import ru.priretec.core.Log;

public class CheckCertsOnValid extends AbstractCheckProc {

	/**
	 * These are public and non-final, and CheckCertsOnStartDate reassigns the suffix in its
	 * constructor.
	 */
	public String MESSAGE_PREFIX = "\nВ таблице сертификатов сертификат ключа \"";
	public String MESSAGE_SUFFIX = "\" не валиден";

	// Таблица, содержащая сертификаты для проверки
	private String tableName;

	// Название поля таблицы, содержащего открытый ключ
	private String checkField;

	public CheckCertsOnValid() {
		super("Проверка сертификатов в таблице на валидность");
	}

	@Override
	public void init(Element xnode) {
		super.init(xnode);
		tableName = xnode.getAttribute("table");
		checkField = xnode.getAttribute("checkField");
	}

	public void checkDoc(DocContent dc) throws ECheckFailed {
		boolean error = false;
		StringBuffer message = new StringBuffer();

		IDocTable table = dc.getTable(tableName);
		if (table != null) {
			try {
				Iterator rows = table.getRows();
				while (rows.hasNext()) {
					ITableRow current = (ITableRow) rows.next();
					if (current != null) {
						String publicKey = (String) current.getValue(checkField);
						SignAlgorithm signAlg = Session.getCoreManager()
								.getSignManager().getSignAlgorithm(
										"GOST_3410_01_ASN");
						SignKey key = Session.getCoreManager()
								.getSignManager().getSignKeyByPublicKey(
										publicKey, signAlg.getAlgName(),
										signAlg.getProvider());
						// The result only adds to the message and the error flag, so later rows
						// are still checked after a failure.
						boolean checkResult = checkKey(key);
						if (!checkResult)
							message.append(MESSAGE_PREFIX).append(
									key.getName()).append(MESSAGE_SUFFIX);
						error = error || !checkResult;
					}
				}
			} catch (Exception e) {
				throw new ECheckFailed(e);
			}
			if (error)
				throw new ECheckFailed(message.toString());
		} else
			fail(dc, checkField);
	}

	/**
	 * Rejects a key that has no certificate or whose certificate fails validation against the
	 * current date. Any exception is logged and treated as a rejection.
	 */
	public boolean checkKey(SignKey key) {
		try {
			if (key.getCertificate() == null)
				return false;
		} catch (Exception e) {
			Log
					.error(
							"Карта регистрации: проверка сертификата на валидность не прошла\n Ошибка:"
									+ e.getLocalizedMessage(), e);
			return false;
		}
		try {
			key.getInfo().validate(new Date());
			return true;
		} catch (Exception e) {
			Log.error("Ошибка проверки ключа", e);

			return false;
		}
	}
}
