/*
 * Holds one attachment description: the constructor sets type, name and the sign flag, while ID
 * and document-type ID are set afterwards; toString shows only the type.
 */
package com.priretec.courier.doc;

public class AttachInfo {
  public String type;
  public String name;
  public boolean sign;
  private int ID;
  private int docTypeID;

  public AttachInfo() {
  }

  public AttachInfo(String _type, String _name, boolean b) {
    type = _type;
    name = _name;
    sign = b;
  }

  public int getID() {
    return ID;
  }

  public void setID(int ID) {
    this.ID = ID;
  }

  public int getDocTypeID() {
    return docTypeID;
  }

  public void setDocTypeID(int docTypeID) {
    this.docTypeID = docTypeID;
  }

  public String toString() {
    return type;
  }
}
