/*
 * Targets the "Draft" subfolder inside "Outgone" under the current organisation's root folder, and
 * returns two system names from getDeleteLinkDoc.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Folder;

import java.sql.SQLException;

public class MoveToWork extends MoveToDelayed {

	/**
	 * Builds a new array on each call, so a caller that changes it does not affect later calls.
	 */
	public String [] getDeleteLinkDoc() {
		return new String [] {"TEXTDESC", "TEXTTRANSPORTINFO"};
	}

	public Folder getFolderTo() throws SQLException {
		return Session.getSession().getCurrentOrg().getRootFolder()
			.getSubFolder(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Outgone"))
			.getSubFolder(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Draft"));
	}
}
