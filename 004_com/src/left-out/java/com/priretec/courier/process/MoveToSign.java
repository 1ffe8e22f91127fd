/*
 * Supplies the target folder for this delayed move: the "ToSign" subfolder inside "Outgone" under
 * the current organisation's root folder.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Folder;

import java.sql.SQLException;

public class MoveToSign extends MoveToDelayed {
	
	public Folder getFolderTo() throws SQLException {
		return Session.getSession().getCurrentOrg().getRootFolder()
			.getSubFolder(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Outgone"))
			.getSubFolder(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("ToSign"));
	}
}
