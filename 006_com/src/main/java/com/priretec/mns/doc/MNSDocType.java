/*
 * Holds the string system names of document types used by this module and turns any such name into
 * a DocType object. The constants are plain keys. fromSystemName hands its argument to the
 * document type manager, which it reaches through the current Session's core manager. Lookups
 * therefore depend on that session state being available when called.
 */
package com.priretec.mns.doc;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocType;

public class MNSDocType {
    public static final String TEXT = "MNS_TEXT";
    public static final String MESSAGE = "MNS_MESSAGE";
    public static final String MSG501 = "MNS_MESSAGE501";
    public static final String MAILING = "MNS_MAILING";
    public static final String TEXTDESC = "MNS_TEXTDESC";
    public static final String TEXTENCLOSURE = "MNS_TEXTENCLOSURE";
    public static final String ENCLOSURE501 = "MNS_ENCLOSURE501";
    public static final String MAILINGENCLOSURE = "MNS_MAILINGENCLOSURE";
    public static final String DOV = "MNS_DOV";
    public static final String REPORT = "MNS_REPORT";
    public static final String DESCREPORT = "MNS_DESCREPORT";
    public static final String DELIVERYADVICE = "MNS_DELIVERYADVICE";
    public static final String ERROR = "MNS_ERROR";
    public static final String NDFL2_PROTOCOL = "MNS_PROTOCOL_INPUT_2NDFL";
    public static final String NDFL2_REESTR = "MNS_REESTR_2NDFL";
    /**
     * NDFL2, NDFL2_PROTOCOL and NDFL2_REESTR map to unrelated strings, so the constant name does
     * not predict its value; always use the constant rather than rebuilding the string.
     */
    public static final String NDFL2 = "MNS_2NDFL";
    public static final String DECLARATION = "MNS_DECLARATION";
    
    
    public static final String QUERY_ANSWER = "MNS_QUERY_ANSWER";
    public static final String QUERYION = "MNS_QRY_ION";
    public static final String QUERY = "MNS_QUERY";
    public static final String QUERYIONOFF = "MNS_QRY_ION_OFF";
    public static final String ZAPR = "MNS_ZAPR";
    public static final String OBR_NP = "MNS_OBRNP";
    public static final String SO = "MNS_SO";
    public static final String SO5 = "MNS_SO5";
    /**
     * Unlike most values here, this one has no MNS_ prefix. ON_DOV, DECLENCLOSURE, DESCRIPTION_DOC
     * and DESCRIPTION_DOC_ANSWER_READER also lack it, so a lookup must use the exact string.
     */
    public static final String NOSRCHIS = "NO_SRCHIS";

    public static final String DESCRIPTION_DOC = "DESCRIPTION_DOC";
    /**
     * DESCRIPTION_DOC and MNS_DESCRIPTION_DOC are two distinct keys and can resolve to different
     * document types.
     */
    public static final String MNS_DESCRIPTION_DOC = "MNS_DESCRIPTION_DOC";
    public static final String NOTICECORRECT = "MNS_NOTICE_CORRECT";
    public static final String NOTICEINPUT = "MNS_NOTICE_INPUT";
    public static final String NOTICEREFUSE = "MNS_NOTICE_REFUSE";
    public static final String MNS_FREEFORMATDOC_ANSWER_READER = "MNS_FREEFORMATDOC_ANSWER_READER";
    public static final String DESCRIPTION_DOC_ANSWER_READER = "DESCRIPTION_DOC_ANSWER_READER";

    public static final String ZVLRPOK = "MNS_ZVLRPOK";
    public static final String ZVLRPOK_OTZYV = "MNS_ZVLRPOK_OTZYV";
    public static final String ZVLRPOK_PROV = "MNS_ZVLRPOK_PROV";
    public static final String ZVLRPOK_NESOOTV = "MNS_ZVLRPOK_NESOOTV";
    
    public static final String DOC = "MNS_DOC";
    public static final String DOCENCLOSURE = "MNS_DOCENCLOSURE";
    public static final String DOCCONFIRMATION = "MNS_DOCCONFIRMATION";
    public static final String CONFIRMATION = "MNS_CONFIRMATION";
    /**
     * The _OUT variants are separate keys from NOTICEREFUSE, NOTICECORRECT and ERROR. Swapping
     * them changes which DocType is resolved.
     */
    public static final String NOTICE_REFUSE_OUT = "MNS_NOTICE_REFUSE_OUT";
    public static final String NOTICE_CORRECT_OUT = "MNS_NOTICE_CORRECT_OUT";
    public static final String PRESENTATION = "MNS_PRESENTATION";
    public static final String PRESENCLOSURE = "MNS_PRESENCLOSURE";
    public static final String ON_DOV = "ON_DOV";
    public static final String ERROR_OUT = "MNS_ERROR_OUT";
    
    public static final String DECLENCLOSURE = "DECLENCLOSURE";
    

    /**
     * Does no checking or caching of its own. What comes back for an unknown or null name is
     * whatever getDocTypeBySystemName returns.
     */
    public static DocType fromSystemName(String systemName) {
        return Session.getCoreManager().getDocTypeManager().getDocTypeBySystemName(systemName);
    }
}
