/*
 * Saves the settings of a subscriber organisation from an edited document and then offers to
 * restart the program. init sets the inherited fields used by the base class, including the
 * default exchange agreement taken from the session's current organisation. invoke then runs in a
 * fixed order: base-class validation, local organisation save, reading or generating a UID, and a
 * single UPDATE of EGRUL_ORG_PROPERTY. Each failing step shows and logs the same error message and
 * stops, so later steps never run after an earlier failure.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.docedit.proc.save.SaveOrg;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.util.DBMS;
import com.priretec.util.uuid.UUIDFactory;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.JOptionPane;

import ru.priretec.core.Log;

public class OrgPropertySaveHandlerEGRUL
        extends OrgPropertySaveHandlerBase
{
	/**
	 * Sign type passed to saveLocalOrg for the organisation being saved.
	 */
	private String CLIENT_SIGN_TYPE = "Абонент";

	private String SERVER_ORG_RECEPIENT_LIST = "Список рассылки для Оператора";

	@Override
	public void init()
	{
		super.init();
		CHANGE_ORG_SYSTEMNAME = "000-000-000000";
		// Needs a current organisation with an exchange agreement in the session when init is
		// called.
		DEFAULT_EXCHANGE_AGREMENT = Session.getSession().getCurrentOrg().getExchangeAgreement().getSystemName();
		setAbonentTransportType("CSCPEGRULAbonent");
	}

	public void invoke(DocContent dc)
	{

		// docContent must be set before checkDoc, which works on the inherited field.
		super.docContent = dc;

		// Read before validation, so the SYSTEMNAME field must exist even if the document later
		// fails checkDoc.
		String newAbonentSystemName = ( dc.getField("SYSTEMNAME") ).getValue();
		if (checkDoc() == false)
		{
			return;
		}

		SaveOrg saveOrg = new SaveOrg();
		try
		{
			saveLocalOrg(saveOrg, newAbonentSystemName, CLIENT_SIGN_TYPE);
		}
		catch (Exception e)
		{
			String msg = "Ошибка настройки организации: " + dc.getField("NAME").getValue() + " !";
			MsgBox.showErrorMessage(msg, e);
			Log.error(msg, e);
			return;
		}

		// Null field values become empty strings so that the replace calls in the UPDATE have a
		// string to work on.
		String inn = (docContent.getField("INN").getValue() == null) ? "" : docContent.getField("INN").getValue();
		String kpp = (docContent.getField("KPP").getValue() == null) ? "" : docContent.getField("KPP").getValue();
		String name = (docContent.getField("NAME").getValue() == null) ? "" : docContent.getField("NAME").getValue();

		String uid = "";

		DBMS db = Session.getCommonManager().getDBMS();
		PreparedStatement stmt;
		try {
			String query = "SELECT * FROM EGRUL_ORG_PROPERTY";
			stmt = db.prepareStatement(query);
			ResultSet rs = null;
			try {
				rs = stmt.executeQuery();
				// Only the first row's UID is read. Any error in the query stops the save
				// before the UPDATE.
				if (rs.next()) {
					uid = rs.getString("UID");
				}
			} finally {
				if (rs != null) {
					rs.close();
				}
				stmt.close();
			}
		} catch (Exception e) {
			String msg = "Ошибка настройки организации: " + dc.getField("NAME").getValue() + " !";
			MsgBox.showErrorMessage(msg, e);
			Log.error(msg, e);
			return;
		}

		// A new UID is made only when no row or an empty UID was found: for example a UUID
		// 3f2a9c01-... loses its hyphens, keeps its first 9 characters and is upper-cased to
		// 3F2A9C01B.
		if (uid == null || uid.equals("")) {
			uid = UUIDFactory.getInstance().newRandomUUID().toString().replaceAll("-", "").substring(0, 9).toUpperCase();
		}

		try
		{
			// Quotes are doubled so that values are kept as SQL string literals
			Session.getCoreManager().executeQuery("UPDATE EGRUL_ORG_PROPERTY SET INN='" + inn.replace("'", "''")
					+ "', KPP='" + kpp.replace("'", "''") + "', NAME='" + name.replace("'", "''")
					+ "', UID='" + uid.replace("'", "''") + "';");
		}
		catch (Exception e)
		{
			String msg = "Ошибка настройки организации: " + dc.getField("NAME").getValue() + " !";
			MsgBox.showErrorMessage(msg, e);
			Log.error(msg, e);
			return;
		}

		// Only then does the program exit, with status 50.
		if (JOptionPane.showConfirmDialog(UITools.getActiveWindow(), "Настройки абонента: " + newAbonentSystemName + " успешно сохранены.\n" + "Для продолжения работы необходимо перезапустить программу!" + "\n" + "Перезапустить программу сейчас?", "Импорт настроек", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
		{
			System.exit(50);
		}

	}
}
