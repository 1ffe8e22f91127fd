/*
 * Loads every row of MNSDocPropertyOldFormat into a static in-memory list when the class is
 * initialised. Lookups answer from that list without touching the database again until
 * reloadProperty runs. Each row is an Object[] of 21 strings whose positions are given by the
 * index constants, with NULL columns stored as empty strings. The lookup methods scan the list in
 * load order and return the first row whose doc type, attach type, file pattern (checked through
 * CommonUtils.isPattern) and direction match; a row with direction IN_OUT matches both input and
 * output. A miss gives a zero-length array or an empty string rather than null, and the Doc-based
 * methods choose a row from a document's attaches.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.model.CommonUtils;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import ru.priretec.core.Log;

public class MNSDocumentPropertyOldFormat {
    /**
     * Column order here must match the index constants below: column n of the result is stored at
     * index n - 1, so FilePattern (column 2) lands at FILE_PATTERN = 1.
     */
    private static final String ATTR_QUERY = "SELECT ID, FilePattern, AttachType, SignNeeded, Subject, DocType, " +
                                             "Extention, AnswerDocTypeID, AnswerCopySign, AnswerCopyAttach, " +
                                             "AnswerNotCopyExtentionForAtt, AnswerDocState, OriginalDocCopySign, " +
                                             "OriginalDocState, Mail_X_TAX_TYPE, InputOutput, " +
                                             "ExtendedDocAttributesFieldDate, FileFormatClassName, " +
                                             "Mail_X_TAX_RECEIVER,AnswerCreateInfo, Mail_X_TAX_SENDER " +
                                             "FROM MNSDocPropertyOldFormat";
    
    /**
     * Shared cache of all rows, one Object[] per row, read by every lookup and cleared and
     * refilled by reloadProperty. The same list object is always kept, so a reference obtained
     * from getAllProperty sees later reloads.
     */
    private static final List<Object[]> property = new ArrayList<Object[]>(1);
    
    // количество полей в строке свойств
    private static final int ATTR_NUMBER_OBJECTS = 21;
    
    // индексы полей
    public static final int ID = 0;
    public static final int FILE_PATTERN = 1;
    public static final int ATTACH_TYPE = 2;
    public static final int SIGN_NEEDED = 3;
    public static final int SUBJECT = 4;
    public static final int DOCTYPE = 5;
    public static final int EXTENTION = 6;
    public static final int ANSWER_DOCTYPE_ID = 7;
    public static final int ANSWER_COPY_SIGN = 8;
    public static final int ANSWER_COPY_ATTACH = 9;
    public static final int ANSWER_NOT_COPY_EXTENTION_FOR_ATTACH = 10;
    public static final int ANSWER_DOCSTATE = 11;
    public static final int ORIGINAL_DOC_COPY_SIGN = 12;
    public static final int ORIGINAL_DOCSTATE = 13;
    public static final int MAIL_X_TAX_TYPE = 14;
    public static final int INPUT_OUTPUT = 15;
    public static final int EXTENDEDDOCATTRIBUTES_FIELD_DATE = 16;
    public static final int FILEFORMAT_CLASSNAME = 17;
    public static final int MAIL_X_TAX_RECEIVER = 18;
    public static final int ANSWER_CREATEINFO = 19;
    public static final int MAIL_X_TAX_SENDER = 20;
    
    /**
     * Values of the InputOutput column, compared as strings: direction 1 is matched against "1",
     * and a row holding "0" (IN_OUT) accepts either direction.
     */
    public static final int IN_OUT = 0;
    public static final int INPUT = 1;
    public static final int OUTPUT = 2;
    
    /**
     * SIGN_NEEDED requires a signature only when it equals this string; any other value, including
     * a NULL column read as "", counts as no signature.
     */
    public static final String IS_SIGN_YES = "1";
    
    static {
        // Runs the first load during class initialisation, so any static lookup sees the table
        // without an explicit call.
        reloadProperty();
    }
    
    /**
     * Replaces the cache with the current table contents. Rows are appended as they are read, so a
     * failure midway leaves the rows read so far in the cache. The error is shown in a dialog and
     * logged, not rethrown, so callers cannot tell a failed load from an empty table.
     */
    public static void reloadProperty() {
        if (property.size() > 0) {
            property.clear();
        }
        
        DBMS db = DBMS.getSystemDBMS();
        try {
            PreparedStatement stmt = db.prepareStatement(ATTR_QUERY);
            try {
                ResultSet rs = stmt.executeQuery();
                try {
                    while (rs.next()) {
                        Object[] obj = new Object[ATTR_NUMBER_OBJECTS];
                        for (int i = 0; i < obj.length; i++) {
                            // Column i + 1 goes to index i; NULL becomes "" so lookups can cast
                            // and call equals on any field without null checks.
                            String value = rs.getString(i + 1);
                            if (value == null) {
                                value = "";
                            }
                            obj[i] = value;
                        }
                        property.add(obj);
                    }
                    
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
        } catch (Exception ex) {
            String msg = new StringBuilder("Ошибка при получении свойств документов!\n").append(ex.getLocalizedMessage()).toString();
            // The dialog has no parent component and blocks the calling thread until it is
            // dismissed.
            JOptionPane.showMessageDialog(null, msg);
            Log.error(msg, ex);
        }
    }
    
    /**
     * Returns the live cache list itself, raw-typed; its elements are the Object[] rows.
     */
    public static List getAllProperty() {
        return property;
    }
    
    /**
     * Matches attach type and doc type ignoring case, the file name against FilePattern, and the
     * direction (rows for both directions match either). The first row in list order wins.
     */
    public static Object[] getPropertyByAttachTypeFileNameDocType(String attachType, String fileName, String docType, int typeInputOutput) {
        for (Iterator iterator = property.iterator(); iterator.hasNext();) {
            Object[] obj = (Object[]) iterator.next();
            
            String attType = (String) obj[ATTACH_TYPE];
            String dType = (String) obj[DOCTYPE];
            String filePattern = (String) obj[FILE_PATTERN];
            String io = (String) obj[INPUT_OUTPUT];
            
            if (attachType.equalsIgnoreCase(attType) && CommonUtils.isPattern(fileName, filePattern) && docType.equalsIgnoreCase(dType)
                && (io.equals(Integer.toString(typeInputOutput)) || io.equals(Integer.toString(IN_OUT))))
                return obj;
        }
        
        // No match gives a zero-length array, so callers test its length before indexing.
        return new Object[0];
    }
    
    public static Object[] getPropertyByDocType(String docType, int typeInputOutput) {
        // A null or empty docType is treated as a miss without scanning the list.
        if (docType == null || docType.length() == 0) {
            return new Object[0];
        }
        
        String type = Integer.toString(typeInputOutput);
        
        for (Iterator iterator = property.iterator(); iterator.hasNext();) {
            Object[] obj = (Object[]) iterator.next();
            String str = (String) obj[DOCTYPE];
            String _type = (String) obj[INPUT_OUTPUT];
            // For typeInputOutput = 2, a row matches when its direction is "2" or "0"; the doc
            // type is compared ignoring case.
            if (docType.equalsIgnoreCase(str) && (_type.equals(type) || _type.equals(Integer.toString(IN_OUT))))
                return obj;
        }
        
        return new Object[0];
    }
    
    /**
     * Checks only the file name and the direction; attach type and doc type are ignored. Every
     * get...ByFileName accessor below goes through this method, so they all read from the same
     * first matching row.
     */
    public static Object[] getPropertyByFileNamePattern(String fileNamePattern, int typeInputOutput) {
        String type = Integer.toString(typeInputOutput);
        
        for (Iterator iterator = property.iterator(); iterator.hasNext();) {
            Object[] obj = (Object[]) iterator.next();
            
            String str = (String) obj[FILE_PATTERN];
            if (CommonUtils.isPattern(fileNamePattern, str) &&
                (obj[INPUT_OUTPUT].equals(type) || obj[INPUT_OUTPUT].equals(Integer.toString(IN_OUT)))) {
                
                return obj;
            }
        }
        
        return new Object[0];
        
    }
    
    /**
     * Returns only the SIGN_NEEDED flag of the first row that matches attach type, file pattern,
     * doc type and direction. Returns false when no row matches.
     */
    public static boolean getIsSignByAttachTypeFileNameDocType(String attachType, String fileName, String docType, int typeInputOutput) {
        String type = Integer.toString(typeInputOutput);
        
        for (Iterator iterator = property.iterator(); iterator.hasNext();) {
            Object[] obj = (Object[]) iterator.next();
            
            String attType = (String) obj[ATTACH_TYPE];
            String dType = (String) obj[DOCTYPE];
            String io = (String) obj[INPUT_OUTPUT];
            
            String filePattern = (String) obj[FILE_PATTERN];
            if (attachType.equalsIgnoreCase(attType) && CommonUtils.isPattern(fileName, filePattern) && docType.equalsIgnoreCase(dType)) {
                if (io.equals(type) || io.equals(Integer.toString(IN_OUT))) {
                    return obj[SIGN_NEEDED].equals(IS_SIGN_YES);
                }
            }
        }
        
        return false;
    }
    
    /**
     * Same as the method above, but it matches only the file pattern and the direction.
     */
    public static boolean getIsSignByFilePattern(String fileNamePattern, int typeInputOutput) {
        String type = Integer.toString(typeInputOutput);
        
        for (Iterator iterator = property.iterator(); iterator.hasNext();) {
            Object[] obj = (Object[]) iterator.next();
            
            String str = (String) obj[FILE_PATTERN];
            
            if (CommonUtils.isPattern(fileNamePattern, str)) {
                if (obj[INPUT_OUTPUT].equals(type) || obj[INPUT_OUTPUT].equals(Integer.toString(IN_OUT))) {
                    return obj[SIGN_NEEDED].equals(IS_SIGN_YES);
                }
            }
        }
        
        return false;
    }
    
    /**
     * Each accessor from here on finds its row by file pattern and direction. It returns "" on a
     * miss and the stored string, which may itself be "", on a hit.
     */
    public static String getDocTypeByFileName(String fileName, int typeInputOutput) {
        Object[] obj = getPropertyByFileNamePattern(fileName, typeInputOutput);
        return obj.length == 0 ? "" : (String) obj[DOCTYPE];
    }
    
    public static String getSubjectByFileName(String fileName, int typeInputOutput) {
        Object[] obj = getPropertyByFileNamePattern(fileName, typeInputOutput);
        return obj.length == 0 ? "" : (String) obj[SUBJECT];
    }
    
    public static String getAttachTypeByFileName(String fileName, int typeInputOutput) {
        Object[] obj = getPropertyByFileNamePattern(fileName, typeInputOutput);
        return obj.length == 0 ? "" : (String) obj[ATTACH_TYPE];
    }
    
    public static String getMail_X_TAX_TYPE_By_FileName(String fileName, int typeInputOutput) {
        Object[] obj = getPropertyByFileNamePattern(fileName, typeInputOutput);
        return obj.length == 0 ? "" : (String) obj[MAIL_X_TAX_TYPE];
    }
    
    public static String getMail_X_TAX_SENDER_By_FileName(String fileName, int typeInputOutput) {
        Object[] obj = getPropertyByFileNamePattern(fileName, typeInputOutput);
        return obj.length == 0 ? "" : (String) obj[MAIL_X_TAX_SENDER];
    }
    
    public static String getMail_X_TAX_RECEIVER_By_FileName(String fileName, int typeInputOutput) {
        Object[] obj = getPropertyByFileNamePattern(fileName, typeInputOutput);
        return obj.length == 0 ? "" : (String) obj[MAIL_X_TAX_RECEIVER];
    }
    
    /**
     * Gives the EXTENTION column, the suffix that getOriginalFileName(String, int) strips.
     */
    public static String getExtByFileName(String fileName, int typeInputOutput) {
        Object[] obj = getPropertyByFileNamePattern(fileName, typeInputOutput);
        return obj.length == 0 ? "" : (String) obj[EXTENTION];
    }
    
    /**
     * Cuts at the last occurrence of ext in the name, not only at the end. "a.xml.sig"
     * with ".xml" gives "a". A null or empty ext returns the name unchanged.
     */
    public static String getOriginalFileName(String fileName, String ext) {
        String fName;
        int index;
        if (ext != null && ext.length() > 0 && (index = fileName.lastIndexOf(ext)) != -1) {
            fName = fileName.substring(0, index);
        } else {
            fName = fileName;
        }
        
        return fName;
    }
    
    /**
     * Keeps the first two dot-separated tokens: "a.b.c.d" gives "a.b" and "a" gives "a".
     * StringTokenizer skips empty tokens, so ".a..b" also gives "a.b", and a name that is empty or
     * made only of dots throws NoSuchElementException.
     */
    public static String getOriginalFileNameFirst(String fileName) {
        StringTokenizer st = new StringTokenizer(fileName, ".");
        StringBuffer sb = new StringBuffer().append(st.nextToken());
        if (st.hasMoreTokens()) {
            sb.append(".").append(st.nextToken());
        }
        
        return sb.toString();
    }
    
    /**
     * Drops only the last extension: "a.xml.sig" gives "a.xml". A name without a dot is returned
     * unchanged.
     */
    public static String getOriginalFileNameParent(String fileName) {
        String retValue;
        int i;
        if ((i = fileName.lastIndexOf('.')) >= 0) {
            retValue = fileName.substring(0, i);
        } else {
            retValue = fileName;
        }
        return retValue;
    }
    
    /**
     * Looks up the row's extension for this name and cuts at its last occurrence. With no matching
     * row the extension is "", so the name comes back unchanged.
     */
    public static String getOriginalFileName(String fileName, int typeInputOutput) {
        String ext = getExtByFileName(fileName, typeInputOutput);
        
        return getOriginalFileName(fileName, ext);
    }
    
    /**
     * Returns the ExtendedDocAttributesFieldDate column of the row matched by file name.
     */
    public static String getFieldNameForExtendedDocAttributes(String fileName, int typeInputOutput) {
        Object[] obj = getPropertyByFileNamePattern(fileName, typeInputOutput);
        return obj.length == 0 ? "" : (String) obj[EXTENDEDDOCATTRIBUTES_FIELD_DATE];
    }
    
    /**
     * Looks up the file name of each attach whose base system name is MNS. Each such attach
     * overwrites the result, so the last MNS attach decides, even when its lookup misses. A
     * document without MNS attaches gives a zero-length array.
     */
    public static Object[] getPropertyByDoc(Doc doc, int typeInputOutput) throws Exception {
        Object[] obj = new Object[0];
        
        DocAttachContent attaches = doc.getContent().getAttaches();
        for (DocAttach docAttach : attaches) {
            if (!docAttach.getAttachType().getBaseSystemName().equals("MNS"))
                continue;
            
            String fName = docAttach.getData().getTextParam(AttachParam.getParam(AttachParams.FileName));
            
            obj = getPropertyByFileNamePattern(fName, typeInputOutput);
            
        }
        
        return obj;
    }
    
    /**
     * Considers only MNSNotSign attaches. For each one, the attach type, file name and document
     * type are checked for a row that requires a signature; when one does, the row is then fetched
     * by file name alone. The last such attach wins, and attaches that need no signature leave the
     * previous result in place.
     */
    public static Object[] getPropertyIsSignByDoc(Doc doc, int typeInputOutput) throws Exception {
        Object[] obj = new Object[0];
        
        DocAttachContent attaches = doc.getContent().getAttaches();
        for (DocAttach docAttach : attaches) {
            if (!docAttach.getAttachType().getBaseSystemName().equals("MNSNotSign"))
                continue;
            
            String fName = docAttach.getData().getTextParam(AttachParam.getParam(AttachParams.FileName));
            boolean sign = MNSDocumentPropertyOldFormat.getIsSignByAttachTypeFileNameDocType(docAttach.getAttachType().getSystemName(), fName, doc.getType().getSystemName(), typeInputOutput);
            if (sign) {
                obj = MNSDocumentPropertyOldFormat.getPropertyByFileNamePattern(fName, typeInputOutput);
            }
        }
        
        return obj;
    }
    
    /**
     * Mirrors the previous method but walks every attach except the MNSNotSign ones.
     */
    public static Object[] getPropertyIsSignByDocChecksForFileName(Doc doc, int typeInputOutput, String fileName) {
        Object[] obj = new Object[0];
        
        DocAttachContent attaches = doc.getContent().getAttaches();
        for (DocAttach docAttach : attaches) {
            if (docAttach.getAttachType().getBaseSystemName().equals("MNSNotSign"))
                continue;
            
            String fName = docAttach.getData().getTextParam(AttachParam.getParam(AttachParams.FileName));
            boolean sign = MNSDocumentPropertyOldFormat.getIsSignByAttachTypeFileNameDocType(docAttach.getAttachType().getSystemName(), fName, doc.getType().getSystemName(), typeInputOutput);
            if (sign) {
                // The attach name is upper-cased before the prefix test while fileName is used as
                // given, so only an upper-case prefix can match. On a match the row is taken by
                // attach type, file name and the content's type; otherwise it is taken by file
                // name alone.
                if (fName.toUpperCase().startsWith(fileName)) {
                    obj = getPropertyByAttachTypeFileNameDocType(docAttach.getAttachType().getSystemName(), fName, doc.getContent().getType().getSystemName(), typeInputOutput);
                } else {
                    obj = MNSDocumentPropertyOldFormat.getPropertyByFileNamePattern(fName, typeInputOutput);
                }
            }
        }
        
        return obj;
    }
    
    /**
     * Compares the ID column exactly and case-sensitively, and returns the first equal row.
     */
    public static Object[] getPropertyByID(String id) {
        for (Iterator iterator = property.iterator(); iterator.hasNext();) {
            Object[] obj = (Object[]) iterator.next();
            String _id = (String) obj[ID];
            if (id.equals(_id))
                return obj;
        }
        
        return new Object[0];
    }
}
