package com.priretec.courier.util;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.model.CommonUtils;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.util.DBMS;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Общие действия модуля налоговой отчетности.
 */
public class MNSUtils {

	private MNSUtils() {
	}

	/**
	 * Файл с данными вложения (см. CommonUtils.getAttachDataFile).
	 */
	public static File getAttachDataFile(DocAttach attach) throws IOException, SQLException {
		return CommonUtils.getAttachDataFile(attach);
	}

	/**
	 * Выполнить запрос без параметров в системной БД (задания обновления справочников).
	 */
	public static void executeQuery(String sql) throws UpdateException {
		PreparedStatement stmt = null;
		try {
			stmt = DBMS.getSystemDBMS().prepareStatement(sql);
			stmt.execute();
		} catch (SQLException ex) {
			throw new UpdateException("Ошибка при выполнении запроса: " + sql, ex);
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException ex) {
					throw new UpdateException("Ошибка при закрытии запроса: " + sql, ex);
				}
			}
		}
	}

	/**
	 * Идентификатор отправителя: системное имя текущей организации.
	 */
	public static String getOrgID() throws SQLException {
		return Session.getSession().getCurrentOrg().getSystemName();
	}
}
