package ru.priretec.courier.deploy.util;

import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Порядковый номер файла отчетности одного типа документа своей организации за год (строка
 * таблицы Counters): setCount берет следующий номер, getCount - взятый.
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
		PreparedStatement up = DBMS.getSystemDBMS().prepareStatement("UPDATE Counters SET LastID = LastID + 1 WHERE Name = ?");
		try {
			up.setString(1, name);
			if (up.executeUpdate() == 0) {
				PreparedStatement ins = DBMS.getSystemDBMS().prepareStatement("INSERT INTO Counters (Name, LastID) VALUES (?, 1)");
				try {
					ins.setString(1, name);
					ins.executeUpdate();
				} finally {
					ins.close();
				}
			}
		} finally {
			up.close();
		}
		PreparedStatement st = DBMS.getSystemDBMS().prepareStatement("SELECT LastID FROM Counters WHERE Name = ?");
		try {
			st.setString(1, name);
			ResultSet rs = st.executeQuery();
			rs.next();
			count = rs.getInt(1);
		} finally {
			st.close();
		}
	}

	public String getCount() {
		return Integer.toString(count);
	}

	public String toString() {
		return name;
	}
}
