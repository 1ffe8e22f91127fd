/*
 * Keeps MoveToWork's delete names but targets the "Draft" folder directly under the organisation
 * root, skipping "Outgone".
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Folder;

import java.sql.SQLException;

public class MoveToWorkUDC extends MoveToWork {
	
	public Folder getFolderTo() throws SQLException {
		return Session.getSession().getCurrentOrg().getRootFolder()
			.getSubFolder(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Draft"));
	}
}
