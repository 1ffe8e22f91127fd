/*
 * Exposes a document's attributes as string-named properties, with a larger set for reading than
 * for writing. getProperty maps a name constant to a getter on the Doc or on its type, folder,
 * org, owner or state, turning ids into decimal strings and dates into text through a default
 * date-time format. An unknown name yields null. setProperty accepts only the folder (by path or
 * id), the state id and the owner (by system name, id or display name), resolving each through the
 * session's core managers, and ignores any other name.
 */
package com.priretec.courier.ext.tools;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.User;

import java.text.DateFormat;
import java.util.Date;

public class DocProperties {
	// общие
	public final static String PROPERTY_ID = "ID";
	// создание
	public final static String PROPERTY_ORG = "Org";
	public final static String PROPERTY_ORG_ID = "Org.ID";
	/**
	 * Selects the org's display name, while PROPERTY_ORG selects its system name.
	 */
	public final static String PROPERTY_ORG_NAME = "Org.Name";
	public final static String PROPERTY_ORGOWNED = "OrgOwned";
	public final static String PROPERTY_ORGOWNED_ID = "OrgOwned.ID";
	public final static String PROPERTY_ORGOWNED_NAME = "OrgOwned.Name";
	public final static String PROPERTY_OWNER = "Owner";
	public final static String PROPERTY_OWNER_ID = "Owner.ID";
	public final static String PROPERTY_OWNER_NAME = "Owner.Name";
	public final static String PROPERTY_FOLDER = "Folder";
	public final static String PROPERTY_FOLDER_ID = "Folder.ID";
	public final static String PROPERTY_STATE="State";
	public final static String PROPERTY_TYPE = "Type";
	public final static String PROPERTY_TYPE_ID = "Type.ID";
	public final static String PROPERTY_TYPE_NAME = "Type.Name";
	public final static String PROPERTY_CREATOR_ID = "CreatorID";
	public final static String PROPERTY_CREATEDATE = "CreateDate";
	public final static String PROPERTY_LASTMODIFYDATE = "LastModifyDate";
	public final static String PROPERTY_LASTPRINTDATE = "LastPrintDate";
	public final static String PROPERTY_LASTEXPORTDATE = "LastExportDate";
	public final static String PROPERTY_REGISTERDATE = "RegisterDate";

	/**
	 * Default-locale date-time style, one instance per DocProperties object.
	 */
	private DateFormat df = DateFormat.getDateTimeInstance();
	private Doc doc;
	
	public DocProperties(Doc doc) {
		this.doc = doc;
	}
	
	public String getProperty(String name) throws Exception {
		String value = null;
		// Tested outside the else-if chain; for "ID" none of the later branches match, so the
		// value set here is kept.
		if (PROPERTY_ID.equals(name)) {
			value = int2str(doc.getDBID());
		}
		if (PROPERTY_CREATOR_ID.equals(name)) {
			value = int2str(doc.getDBCreatorID());
		} else if (PROPERTY_TYPE.equals(name)) {
			value = doc.getType().getSystemName();
		} else if (PROPERTY_TYPE_ID.equals(name)) {
			value = int2str(doc.getType().getDBID());
		} else if (PROPERTY_TYPE_NAME.equals(name)) {
			value = doc.getType().getName();
		} else if (PROPERTY_FOLDER.equals(name)) {
			// Folder is returned as a path from FolderTools, the same form setupFolderByPath
			// accepts.
			value = new FolderTools().getPathFromFolder(doc.getFolder());
		} else if (PROPERTY_FOLDER_ID.equals(name)) {
			value = int2str(doc.getFolder().getDBID());
		} else if (PROPERTY_ORG.equals(name)) {
			value = doc.getOrg().getSystemName();
		} else if (PROPERTY_ORG_ID.equals(name)) {
			value = int2str(doc.getOrg().getDBID());
		} else if (PROPERTY_ORG_NAME.equals(name)) {
			value = doc.getOrg().getName();
		} else if (PROPERTY_ORGOWNED.equals(name)) {
			value = doc.getOrgOwned().getSystemName();
		} else if (PROPERTY_ORGOWNED_ID.equals(name)) {
			value = int2str(doc.getOrgOwned().getDBID());
		} else if (PROPERTY_ORGOWNED_NAME.equals(name)) {
			value = doc.getOrgOwned().getName();
		} else if (PROPERTY_OWNER.equals(name)) {
			value = doc.getOwner().getSystemName();
		} else if (PROPERTY_OWNER_ID.equals(name)) {
			value = int2str(doc.getOwner().getDBID());
		} else if (PROPERTY_OWNER_NAME.equals(name)) {
			value = doc.getOwner().getName();
		} else if (PROPERTY_STATE.equals(name)) {
			// State is exposed as its DB id, the same form that setProperty("State", ...) parses.
			value = int2str(doc.getState().getDBID());
		} else if (PROPERTY_CREATEDATE.equals(name)) {
			value = date2str(doc.getCreateDate());
		} else if (PROPERTY_LASTMODIFYDATE.equals(name)) {
			value = date2str(doc.getLastModifyDate());
		} else if (PROPERTY_LASTPRINTDATE.equals(name)) {
			value = date2str(doc.getLastPrintDate());
		} else if (PROPERTY_LASTEXPORTDATE.equals(name)) {
			value = date2str(doc.getLastExportDate());
		} else if (PROPERTY_REGISTERDATE.equals(name)) {
			value = date2str(doc.getRegisterDate());
		}
		// Null for an unrecognized name; date properties give "" instead of null when unset.
		return value;
	}

	public void setProperty(String name, String value) throws Exception {
		// There is no return value or exception, so a read-only or unknown name has no effect.
		if (PROPERTY_FOLDER.equals(name)) {
			setupFolderByPath(value);
		} else if (PROPERTY_FOLDER_ID.equals(name)) {
			setupFolderByID(value);
		} else if (PROPERTY_STATE.equals(name)) {
			setupState(value);
		} else if (PROPERTY_OWNER.equals(name) || PROPERTY_OWNER_ID.equals(name) || PROPERTY_OWNER_NAME.equals(name)) {
			setupOwner(name, value);
		} else {
			// другие свойства НЕЛЬЗЯ
		}
	}
	
	private String date2str(Date date) {
		return date!=null ? df.format(date) : "";
	}
	
	private String int2str(int num) {
		return Integer.toString(num);
	}
	
	private int str2int(String value) {
		// Non-numeric text throws NumberFormatException to the caller.
		return Integer.parseInt(value);
	}

	private void setupFolderByPath(String path) throws Exception {
		doc.setFolder(new FolderTools().getFolderFromPath(path));
	}

	private void setupFolderByID(String value) throws Exception {
		// Non-numeric text throws before the folder manager is consulted.
		doc.setFolder(Session.getCoreManager().getFolderManager().getFolder(Integer.parseInt(value)));
	}

	private void setupState(String value) throws Exception {
		doc.setState(Session.getCoreManager().getStateManager().getDocStateByID(Integer.parseInt(value)));
	}
	
	private void setupOwner(String type, String value) throws Exception {
		if (PROPERTY_OWNER.equals(type)) {
			doc.setOwner(Session.getCoreManager().getUserManager().getUserBySystemName(value));
		} else if (PROPERTY_OWNER_ID.equals(type)) {
			doc.setOwner(Session.getCoreManager().getUserManager().getUser(str2int(value)));
		} else if (PROPERTY_OWNER_NAME.equals(type)) {
			// TODO для минимизации проблем можно вывести список соответствий и выбрать один вариант
			for(User user: Session.getCoreManager().getUserManager().getUserList()) {
				// Case-insensitive match; the first user in list order wins, and with no match the
				// owner stays unchanged.
				if(user.getName().equalsIgnoreCase(value)) {
					doc.setOwner(user);
					break;
				}
			}
		}
	}
}
