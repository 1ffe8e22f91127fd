/*
 * Names of the XML elements and attributes used when documents are written as SAX events, plus the
 * two SimpleDateFormat patterns for sign timestamps. The values are part of the written format, so
 * renaming one changes the output.
 */
package com.priretec.courier.format.xml;

interface DocXMLTags {
    String TAG_DOC_LIST              = "doclist";
    String TAG_DOC                   = "document";
    String ATTR_DOC_TYPE             = "type";
    String ATTR_DOC_ID               = "id";
    String ATTR_DOC_CREATOR          = "creator";
    String ATTR_DOC_CREATED          = "created";

    String TAG_FIELD_LIST            = "fieldlist";
    String TAG_FIELD                 = "field";
    String ATTR_FIELD_NAME           = "name";
    String TAG_TABLE_ROW             = "row";

    String TAG_ATTACH                = "attach";
    /**
     * Same literal as ATTR_DOC_TYPE; the two are told apart only by the element they sit on.
     */
    String ATTR_ATTACH_TYPE          = "type";
    String TAG_ATTACH_DATA           = "attdata";
    String ATTR_BIN_TO_ASCII         = "bin2ascii";

    String TAG_SIGN                  = "sign";
    String TAG_SIGN_KEY              = "signkey";
    String ATTR_SIGNKEY_ALG          = "algorithm";
    String ATTR_SIGNKEY_PROVIDER     = "provider";
    String ATTR_SIGNKEY_KEYID        = "keyid";
    String TAG_SIGN_FORMAT           = "signformat";
    String TAG_SIGN_TIMESTAMP        = "timestamp";
    String TAG_SIGN_TIMESTAMP_DATE   = "date";
    String TAG_SIGN_TIMESTAMP_TIME   = "time";
    String SIGN_TIMESTAMP_DATE_PATTERN = "yyyyMMdd";
    /**
     * Gives 24-hour time, milliseconds with at least two digits and a numeric zone offset, as in
     * 14:05:09:123 +0300.
     */
    String SIGN_TIMESTAMP_TIME_PATTERN = "HH:mm:ss:SS Z";
    String TAG_SIGN_BLOCK            = "signblock";
    String TAG_FIRST_LINE            = "firstline";
    String TAG_SIGN_DATA             = "signdata";

    String TAG_LINK                  = "link";
}
