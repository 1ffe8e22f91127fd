/*
 * Builds EDocRepeated exceptions from an earlier document ID and a folder of either folder type,
 * turning the folder into a backslash-separated path first; getInstance lazily creates one shared
 * factory.
 */
package com.priretec.courier.ext.message;

import com.priretec.courier.doc.Folder;

public class MessageFactory {
	private static MessageFactory
	instance = null;

	public static MessageFactory getInstance() {
		if (instance == null) {
			instance = new MessageFactory();
		}
		return instance;
	}

	MessageFactory() {}

	public EDocRepeated createEDocRepeat
	(int prevDocID, Folder folder) {
		return new EDocRepeated(
			prevDocID, getPathName(folder)
		);
	}

	public EDocRepeated createEDocRepeat
	(String message, int prevDocID, Folder folder) {
		return new EDocRepeated(
			message, prevDocID, getPathName(folder)
		);
	}

	public EDocRepeated createEDocRepeat
	(int prevDocID, com.priretec.courier.ext.oapi.Folder folder) {
		return new EDocRepeated(
			prevDocID, getPathName(folder)
		);
	}

	public EDocRepeated createEDocRepeat
	(String message, int prevDocID, com.priretec.courier.ext.oapi.Folder folder) {
		return new EDocRepeated(
			message, prevDocID, getPathName(folder)
		);
	}

	private String getPathName(Folder f) {
		StringBuffer name = new StringBuffer();
		// Climbs toward the root, prepending each name, and never adds the top folder (the one
		// with no parent). For root > A > B, passing B gives "A\B"; passing the root gives an
		// empty string.
		while (f.getParentFolder() != null) {
			if (name.length() > 0)
				name.insert(0, '\\');
			name.insert(0, f.getName());
			f = (Folder) (Object) f.getParentFolder();
		}
		return name.toString();
	}

	private String getPathName(com.priretec.courier.ext.oapi.Folder f) {
		StringBuffer name = new StringBuffer();
		while (f.getParent() != null) {
			if (name.length() > 0)
				name.insert(0, '\\');
			name.insert(0, f.getName());
			f = f.getParent();
		}
		return name.toString();
	}

}
