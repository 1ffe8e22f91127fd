/*
 * Names the attributes for document fields beyond the base format, used by MultiDocBackUpSAXDriver
 * when it writes each document element; changing a value changes the attribute name in the XML it
 * writes.
 */
package ru.priretec.backup.xml;

/**
 * Расширенные теги XML формата документа
 */
interface ExtendedDocXMLTags {

    String ATTR_DOC_DBID = "dbID";

    String ATTR_DOC_STATE = "state";

    String ATTR_DOC_FOLDER = "folder";

    String ATTR_DOC_OWNER = "owner";

    String ATTR_DOC_ORG_OWNED = "orgOwned";

    String ATTR_DOC_LASTMODIFY = "lastModify";

    String ATTR_DOC_LASTCHECK = "lastCheck";

    String ATTR_DOC_LASTPRINT = "lastPrint";

    String ATTR_DOC_LASTEXPORT = "lastExport";

    String ATTR_DOC_ARCHDATE = "archDate";

    String ATTR_DOC_CHECKED = "checked";

    String ATTR_DOC_PRINTED = "printed";

    String ATTR_DOC_EXPORTED = "exported";

    String ATTR_DOC_IMPORTED = "imported";

    String ATTR_DOC_HASATTACH = "hasAttach";

    String ATTR_DOC_SIGNED = "signed";

    String ATTR_DOC_ALLSIGNED = "allSigned";

    String ATTR_DOC_SEALED = "sealed";

    String ATTR_DOC_STATEREASON = "stateReason";

    String ATTR_DOC_NAME = "name";

    String ATTR_DOC_LINKED = "linked";

    /**
     * Holds the database ID of the receive batch linked to the document, written only when that
     * lookup succeeds.
     */
    String ATTR_DOC_RESEIVEPACKET = "reseivePacket";

    String ATTR_DOC_READONLY = "readOnly";

}
