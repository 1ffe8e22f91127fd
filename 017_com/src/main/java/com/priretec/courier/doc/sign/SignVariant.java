/*
 * Models a named signature-set variant with an "any signature" flag, loaded through DBMSObject.
 * Static finders return all variants, the variants for a document type, or one variant by name.
 * The name doubles as the display text.
 */
package com.priretec.courier.doc.sign;

import com.priretec.courier.doc.DocType;
import com.priretec.util.DBMSObject;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.Vector;

public class SignVariant extends DBMSObject  {

  static {
    registerQueryPrefix(SignVariant.class, "SignVariant", true);
  }
    
  public static Vector getSignVariantList() throws EDBException {
    return getDBMSObjectList(SignVariant.class);
  }
    
  public static Vector getSignVariantsByDocType(DocType docType) throws EDBException {
    // The query receives the document type's database id wrapped as an Integer, not the DocType
    // object.
    return getDBMSObjectList(SignVariant.class, "ByDocType", new Object[] { new Integer(docType.getDBID()) });
  }
    
  public static SignVariant getSignVariantByName(String variantName) throws SQLException {
    // Looks up a single record through the "ByName" query instead of scanning the list.
    return (SignVariant)getDBMSObject(SignVariant.class, "ByName", new Object[] { variantName });
  }
  
  private String name;
  private boolean anySign;

  public SignVariant() 
  {
  }
    
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public boolean isAnySign() {
    return anySign;
  }

  public void setAnySign(boolean anySign) {
    this.anySign = anySign;
  }

  public String toString() {
    return name;
  }
}
