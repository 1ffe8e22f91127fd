package ru.priretec.courier.deploy.util;

import com.priretec.courier.app.DBCounterFactory;
import com.priretec.util.DBMS;

import java.sql.SQLException;

/**
 * Порядковый номер файла отчетности одного типа документа своей организации за год (строка
 * счетчика программы, DBCounterFactory): setCount берет следующий номер, getCount - взятый.
 */
public class AttachCount {
	private final String name;
	private int count;

	public AttachCount(String docType, String orgSystemName, String year) {
		name = ("MNS_" + docType + "_" + orgSystemName + "_" + year);
	}

	/**
	 * Следующий номер: первый за год - 1.
	 */
	public void setCount() throws SQLException {
		count = DBCounterFactory.getInstance().getNextValue(DBMS.getSystemDBMS(), name);
	}

	public String getCount() {
		return Integer.toString(count);
	}

	public String toString() {
		return name;
	}
}
