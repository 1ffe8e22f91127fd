package ru.priretec.courier.deploy.util;

import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * ИдДок документов (плательщиков) файла отчетности, импортированных в систему (таблица MNSIdDoc): по ним импорт узнает повторный файл.
 */
public class IdDoc {

	private IdDoc() {
	}

	/**
	 * Идентификатор документа системы, импортированного с этим IdDoc, или -1.
	 */
	public static int getID(String id) throws SQLException {
		PreparedStatement st = DBMS.getSystemDBMS().prepareStatement("SELECT DocID FROM MNSIdDoc WHERE IdDoc = ?");
		try {
			st.setString(1, id);
			ResultSet rs = st.executeQuery();
			return rs.next() ? rs.getInt(1) : -1;
		} finally {
			st.close();
		}
	}

	/**
	 * Запомнить IdDoc импортированного документа docID.
	 */
	public static void setIDFile(int docID, String id) throws SQLException {
		PreparedStatement st = DBMS.getSystemDBMS().prepareStatement("INSERT INTO MNSIdDoc (DocID, IdDoc) VALUES (?, ?)");
		try {
			st.setInt(1, docID);
			st.setString(2, id);
			st.executeUpdate();
		} finally {
			st.close();
		}
	}
}
