/*
 * Keeps the list of folder names an object applies to and stores it as XML: a folders element
 * holding one folder element per name. An empty list means the object is compatible with every
 * folder. The copy constructor and updateObject both copy the list, so later changes to one
 * object's list leave the other's unchanged.
 */
package com.priretec.courier.filter;

import com.priretec.util.Msg;

import java.io.File;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

abstract public class FolderedObject extends SavedObject
{
	private Vector folders = new Vector();

	static final String FOLDERS_TAG = "folders";
	static final String FOLDER_TAG = "folder";

	public FolderedObject() {
	}

	public FolderedObject(File file) {
		super(file);
	}

	protected FolderedObject(FolderedObject anotherObject) {
		super(anotherObject);
		folders = (Vector) anotherObject.folders.clone();
	}

	public void updateObject(Object anotherObject) {
		super.updateObject(anotherObject);
		FolderedObject anotherFolderedObject = (FolderedObject) anotherObject;
		folders = (Vector) anotherFolderedObject.folders.clone();
	}

	/**
	 * Returns the live vector, not a copy, so changes made by the caller alter this object.
	 */
	public Vector getCompatibleFolders() {
		return folders;
	}

	public void setCompatibleFolders(List list) {
		folders.removeAllElements();
		folders.addAll(list);
	}

	/**
	 * Matches with exact equals, so a list holding "Inbox" rejects "inbox".
	 */
	public boolean compatibleWith(String folderName) {
		if (folders.isEmpty()) {
			return true;
		}

		return folders.indexOf(folderName) >= 0;
	}

	/**
	 * Adds to the current list without clearing it and walks the matches backwards, so the names
	 * end up in reverse document order. A folder element with no child node throws, and that
	 * failure is logged and skipped.
	 */
	protected void loadObject(Element e) throws Exception {
		NodeList list = e.getElementsByTagName(FOLDER_TAG);

		for (int n = list.getLength() - 1; n >= 0; n--) {
			try {
				Element element = (Element) list.item(n);
				String type = element.getFirstChild().getNodeValue();

				if (type != null && !type.equals("")) {
					folders.add(type);
				}
			}
			catch (Exception ex) {
				Msg.logStackTrace(ex);
				Msg.message(Msg.WARNING, ex.toString());
			}
		}
	}

	protected void saveObject(Element root, Document xdoc) throws Exception {
		Element foldersItem = xdoc.createElement(FOLDERS_TAG);

		Enumeration fold = folders.elements();
		while (fold.hasMoreElements()) {
			Element item = xdoc.createElement(FOLDER_TAG);
			String nm = (String) fold.nextElement();
			item.appendChild(xdoc.createTextNode(nm));
			foldersItem.appendChild(item);
		}

		root.appendChild(foldersItem);
	}

}
