/*
 * Converts a folder hierarchy to and from DOM elements. read builds a new RootFolder of system
 * type "Root" from the element's name and desc attributes, then walks child elements recursively,
 * making each one a Folder under its parent. write emits the tree back as nested folder elements
 * carrying type, name and desc. Draft and Trash folders met while reading are remembered for the
 * getters, which return null until read runs or when no such folder occurs.
 */
package com.priretec.courier.admin;

import com.priretec.courier.app.Session;
import com.priretec.courier.basic.IFolder;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.RootFolder;

import java.util.ArrayList;
import java.util.Vector;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FoldersTemplate {

  public static final String TAG_ROOTFOLDER = "RootFolder";
  public static final String TAG_FOLDER = "folder";

  public static final String ATTRIBUTE_NAME = "name";
  public static final String ATTRIBUTE_DESCRIPTION = "desc";
  public static final String ATTRIBUTE_TYPE = "type";

  private RootFolder rootFolder; // Корень структуры
  private Folder defaultFolder; // Черновик по-умолчанию
  private Folder trashFolder; // Корзина

  public FoldersTemplate() {}

  public FoldersTemplate(RootFolder xRootFolder) {
    rootFolder = xRootFolder;
  }

  public void read(Element xRootFolder) throws Exception {
    String name = xRootFolder.getAttribute(ATTRIBUTE_NAME);
    String desc = xRootFolder.getAttribute(ATTRIBUTE_DESCRIPTION);

    rootFolder = new RootFolder(name, desc, 0,
                                Session.getCoreManager().getFolderManager().getFolderTypeBySystemName(
        "Root"), new Vector());

    processChilds(xRootFolder.getChildNodes(),rootFolder);
  }

  private void processChilds(NodeList nodeList, Folder parent) throws Exception {
    Node xNode;
    Element xFolder;
    String strType;

    Folder child = null;

    for (int i = 0; i < nodeList.getLength(); i++) {
      xNode = nodeList.item(i);

      // Every element child counts as a folder whatever its tag name; text and comment nodes are
      // skipped.
      if (xNode.getNodeType() == Node.ELEMENT_NODE) {
        String name, desc;
        xFolder = (Element) xNode;
        // DOM getAttribute returns an empty string for a missing attribute, so an element without
        // type becomes a Default folder.
        strType = xFolder.getAttribute(ATTRIBUTE_TYPE);
        if (strType.equals("") ) {
          strType = "Default";
        }
        name = xFolder.getAttribute(ATTRIBUTE_NAME);
        desc = xFolder.getAttribute(ATTRIBUTE_DESCRIPTION);
        child = new Folder(name, desc,parent, 0,
                              Session.getCoreManager().getFolderManager().getFolderTypeBySystemName(strType),
                              new Vector());
        parent.addFolder(-1, child);
        // Matched case-insensitively; if several folders have one of these types, the last one
        // read is kept.
        if (strType.equalsIgnoreCase("Draft")) {
          defaultFolder = child;
        }
        if (strType.equalsIgnoreCase("Trash")) {
          trashFolder = child;
        }

        if (xNode.hasChildNodes()) {
          processChilds(xNode.getChildNodes(),child);
        }
      }
    }
  }

  public RootFolder getRootFolder() {
    return rootFolder;
  }

  public Folder getDefaultFolder() {
    return defaultFolder;
  }

  public Folder getTrashFolder() {
    return trashFolder;
  }

  public void write(Document xDoc, Element xRootFolder) throws Exception {
    // The root element gets a fixed type, name and empty description, not the values held by
    // rootFolder.
    writeFolderInfo(xRootFolder, "Root",
                    "Папки Новой организации", "");
    writeSubFolders(xDoc, xRootFolder, rootFolder);
  }

  private void writeSubFolders(Document xDocument, Element xFolder,
                               Folder f) {
    List<IFolder> subFolders = f.getSubFolders();
    Folder child;
    Iterator<IFolder> i = subFolders.iterator();
    while (i.hasNext()) {
      child = (Folder)i.next();
      Element xChild = xDocument.createElement(TAG_FOLDER);
      // The type is written as its system name, the same key that read resolves through
      // getFolderTypeBySystemName, so written output reads back with the same types.
      writeFolderInfo(xChild, child.getType().getSystemName(),
                      child.getName(), child.getDescription());
      xFolder.appendChild(xChild);
      writeSubFolders(xDocument, xChild, child);
    }
  }

  private void writeFolderInfo(Element xFolder, String type,
                               String name, String desc) {
    xFolder.setAttribute(ATTRIBUTE_TYPE, type);
    xFolder.setAttribute(ATTRIBUTE_NAME, name);
    xFolder.setAttribute(ATTRIBUTE_DESCRIPTION, desc);

  }

}
