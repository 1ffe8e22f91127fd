/*
 * XML element and attribute names for a results document of document changes: a root tag, a
 * per-document tag with its attributes, and tags for external attributes and change comments.
 */
package com.priretec.courier.doc.results;

public interface DocChangeXMLTags
{
  String TAG_ROOT = "results";


  String TAG_DOC_CHANGE_FACT = "doc";

  String ATTRIBUTE_DOC_ID = "ID";

  String ATTRIBUTE_DOC_STATE = "State";

  String ATTRIBUTE_DOC_EXT_STATE = "ExtState";

  String ATTRIBUTE_DOC_CHANGE_DATE = "TimeDate";

  String ATTRIBUTE_DOC_CHANGE_COMMENT = "Comments";


  String TAG_EXTERNAL_ATTRIBUTE = "ExtAttribute";

  String ATTRIBUTE_EXT_ATTRIBUTE_NAME = "ExternalAttributeName";

  String TAG_CHANGE_COMMENT = "change-comment";
}
