/*
 * Decides whether a new document may be signed and sent. The first EGRUL_ORG_PROPERTY row must
 * give a non-empty INN and KPP, and the current organisation must have at least one sign key and
 * one crypto key.
 */
package com.priretec.courier.util;

import com.priretec.courier.action.handlers.INewDocUtils;
import com.priretec.courier.app.Session;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.JOptionPane;

public class NewDocUtilsEGRUL implements INewDocUtils {

	public boolean successOfCheck() throws Exception {

		
		String inn = null;
		String kpp = null;

		DBMS db = Session.getCommonManager().getDBMS();

		String query = "SELECT * FROM EGRUL_ORG_PROPERTY";

		PreparedStatement stmt = db.prepareStatement(query);
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (rs.next()) {
				inn = rs.getString("INN");
				kpp = rs.getString("KPP");
			}
		}
		finally {
			if (rs!= null){
				rs.close();
			}
			stmt.close();
		}
		
		// On any failure a modal Swing dialog points the user to account setup and false is
		// returned. With no table row, INN and KPP stay null and fail here.
		if (inn == null || inn.length() == 0 || kpp == null || kpp.length() == 0 
				|| Session.getCoreManager().getSignManager().getSignKeysByOrg(Session.getSession().getCurrentOrg()).isEmpty()
				|| Session.getCoreManager().getCryptoManager().getCryptoKeyList(Session.getSession().getCurrentOrg()).isEmpty()) {
			JOptionPane
					.showMessageDialog(
							null,
							"Внимание! Подпись и отправка документа невозможна, необходимо выполнить настройку учетной записи!\n (Меню \"Настройки\" - \"Настройка учетной записи\").");
			return false;
		}

		return true;
	}

}
