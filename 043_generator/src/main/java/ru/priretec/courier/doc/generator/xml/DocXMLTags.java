/*
 * Constants that name the XML elements and attributes of a field-list document: a typed document,
 * a fieldlist of fields with name, type and increment, and rows that map docname to tablename.
 */
package ru.priretec.courier.doc.generator.xml;

interface DocXMLTags {

  public static final String TAG_DOC = "document";
  public static final String ATTR_TYPE = "type";

  public static final String TAG_FIELD_LIST = "fieldlist";
  public static final String TAG_FIELD = "field";
  public static final String ATTR_INCREMENT = "increment";
  public static final String ATTR_FIELD_NAME = "name";

  public static final String ATTR_DOC_FIELD_NAME = "docname";
  public static final String ATTR_TABLE_FIELD_NAME = "tablename";
  public static final String TAG_TABLE_ROW = "row";

}
