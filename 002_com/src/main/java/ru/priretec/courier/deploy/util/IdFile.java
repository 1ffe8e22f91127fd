package ru.priretec.courier.deploy.util;

import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * ИдФайл файлов отчетности, импортированных в систему (таблица MNSIdFile): по ним импорт узнает повторный файл.
 */
public class IdFile {

	private IdFile() {
	}

	/**
	 * Идентификатор документа системы, импортированного с этим IdFile, или -1.
	 */
	public static int getID(String id) throws SQLException {
		PreparedStatement st = DBMS.getSystemDBMS().prepareStatement("SELECT DocID FROM MNSIdFile WHERE IdFile = ?");
		try {
			st.setString(1, id);
			ResultSet rs = st.executeQuery();
			return rs.next() ? rs.getInt(1) : -1;
		} finally {
			st.close();
		}
	}

	/**
	 * Запомнить IdFile импортированного документа docID.
	 */
	public static void setIDFile(int docID, String id) throws SQLException {
		PreparedStatement st = DBMS.getSystemDBMS().prepareStatement("INSERT INTO MNSIdFile (DocID, IdFile) VALUES (?, ?)");
		try {
			st.setInt(1, docID);
			st.setString(2, id);
			st.executeUpdate();
		} finally {
			st.close();
		}
	}
}
