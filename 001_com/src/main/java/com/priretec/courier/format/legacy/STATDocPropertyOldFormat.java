/*
 * Loads every row of the STATDocPropertyOldFormat table into a static list the first time the
 * class is used, and answers lookups over it by file name pattern, attachment type, document type,
 * direction or ID. Rows are 16-element Object arrays of Strings addressed by the index constants.
 * Lookups scan in query order and return the first match, with an empty array, false or ""
 * standing for no match. The load holds a lock on the system connection while it runs.
 */
package com.priretec.courier.format.legacy;

import com.priretec.courier.util.StatUtils;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class STATDocPropertyOldFormat {
/**
 * The positions in this select list give the index constants below their meaning.
 */
private static final String ATTR_QUERY = 
    "SELECT ID, FilePattern, AttachType, SignNeeded, DocType, Extention, AnswerDocTypeID, AnswerCopySign, AnswerCopyAttach, " +
    "AnswerNotCopyExtentionForAtt, AnswerDocState, OriginalDocCopySign, OriginalDocState, InputOutput, " + 
    "ExtendedDocAttributesFieldDate, FileFormatClassName FROM STATDocPropertyOldFormat";

/**
 * Raw list of Object[] rows; every reader casts each element back to Object[].
 */
private static final List property = new ArrayList();
private static final int ATTR_NUMBER_OBJECTS = 16;
public static final int ID = 0;
public static final int FILE_PATTERN = 1; 
public static final int ATTACH_TYPE = 2;
public static final int SIGN_NEEDED = 3; 
public static final int DOCTYPE = 4;
public static final int EXTENTION = 5;
public static final int ANSWER_DOCTYPE_ID = 6;
public static final int ANSWER_COPY_SIGN = 7; 
public static final int ANSWER_COPY_ATTACH = 8;
public static final int ANSWER_NOT_COPY_EXTENTION_FOR_ATTACH = 9;
public static final int ANSWER_DOCSTATE = 10; 
public static final int ORIGINAL_DOC_COPY_SIGN = 11;
public static final int ORIGINAL_DOCSTATE = 12;
public static final int INPUT_OUTPUT = 13;
public static final int EXTENDEDDOCATTRIBUTES_FIELD_DATE = 14;
public static final int FILEFORMAT_CLASSNAME = 15;

public static final int IN_OUT = 0;
public static final int INPUT = 1;
public static final int OUTPUT = 2;

public static final String IS_SIGN_YES = "1";

static {
    // A database error here is reported, not thrown, so the class still initialises, with an empty
    // cache.
    reloadProperty();
}

public static void reloadProperty() {
    if(property.size()>0) {
        property.clear();
    }
    
    DBMS db=DBMS.getSystemDBMS();
    try {
        // The connection is locked before the statement is prepared and released in the outer
        // finally, so it is freed even if preparing, executing or reading fails.
        db.lockConnection();
        try {
            PreparedStatement stmt = db.prepareStatement(ATTR_QUERY);
            try {
                ResultSet rs = stmt.executeQuery();
                try {
                    while(rs.next()) {
                        Object [] obj = new Object[ATTR_NUMBER_OBJECTS];
                        for(int i=0; i<ATTR_NUMBER_OBJECTS; i++) {
                            String value = rs.getString(i+1);
                            // "" replaces SQL NULL so every cell can be compared with equals.
                            if(value == null)
                                value = "";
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
        } finally {
            db.releaseConnection();
        }
    } catch (Exception ex) {
        // Any error ends the load; rows read before it stay in the list and the user sees a
        // dialog.
        Msg.logMessage("Ошибка при получении свойств !");
        Msg.logStackTrace(ex);
        
        JOptionPane.showMessageDialog(null, "Ошибка при получении свойств документов!\n"+ex.getMessage());
    }
}

/**
 * Hands out the cache itself, so a later reloadProperty changes the list the caller holds.
 */
public static List getAllProperty() {
    return property;
}
/**
 * No direction filter here. Attach and document types ignore case, and the file name is tested
 * with StatUtils.isPattern.
 */
public static Object[] getPropertyByAttachTypeFileNameDocType(String attachType, String fileName, String docType) {
    Iterator iterator=property.iterator();
    while(iterator.hasNext()) {
        Object[] obj = (Object[])iterator.next();
	String attType = (String)obj[ATTACH_TYPE];
	String dType = (String)obj[DOCTYPE];
        String filePattern = (String)obj[FILE_PATTERN];
	if(attachType.equalsIgnoreCase(attType) && StatUtils.isPattern(fileName, filePattern) && docType.equalsIgnoreCase(dType)) {
            return obj;
	}
    }
    return new Object[0];
}
/**
 * A null or empty type yields an empty array without scanning.
 */
public static Object[] getPropertyByDocType(String docType,int typeInputOutput) {
    if(docType == null || docType.length() == 0)
        return new Object[0];
    
    String type = Integer.toString(typeInputOutput);
    Iterator iterator=property.iterator();
    while(iterator.hasNext()) {
        Object prop[] = (Object[])iterator.next();
	String docTypeValue = (String)prop[DOCTYPE];
        String ioValue = (String)prop[INPUT_OUTPUT];
	if(docType.equalsIgnoreCase(docTypeValue) && ioValue.equals(type)) {
            return prop;
	}
    }
    return new Object[0];
}
/**
 * Base lookup for the column getters and the pattern sign check. Direction is matched as text, so
 * INPUT is compared with "1".
 */
public static Object[] getPropertyByFileNamePattern(String fileNamePattern,int typeInputOutput) {
    String type = Integer.toString(typeInputOutput);
    Iterator iterator=property.iterator();
    while(iterator.hasNext()) {
        Object prop[] = (Object[])iterator.next();
	String filePattern = (String)prop[FILE_PATTERN];
	if(StatUtils.isPattern(fileNamePattern, filePattern) && prop[INPUT_OUTPUT].equals(type)) {
            return prop;
	}
    }
    return new Object[0];
}
/**
 * Returns false both when no row matches and when the matching row's SignNeeded is not "1".
 */
public static boolean getIsSignByAttachTypeFileNameDocType(String attachType, String fileName, String docType, int typeInputOutput) {
    String type = Integer.toString(typeInputOutput);
    Iterator iterator=property.iterator();
    while(iterator.hasNext()) {
        Object prop[] = (Object[])iterator.next();
	String attType = (String)prop[ATTACH_TYPE];
	String dType = (String)prop[DOCTYPE];
        String io = (String)prop[INPUT_OUTPUT];
        String filePattern = (String)prop[FILE_PATTERN];
	if(attachType.equalsIgnoreCase(attType) && StatUtils.isPattern(fileName, filePattern) && docType.equalsIgnoreCase(dType) && io.equals(type)) {
            return prop[SIGN_NEEDED].equals(IS_SIGN_YES);
	}
    }
    return false;
}
public static boolean getIsSignByFilePattern(String fileNamePattern,int typeInputOutput) {
    String type = Integer.toString(typeInputOutput);
    Iterator iterator=property.iterator();
    while(iterator.hasNext()) {
        Object prop[] = (Object[])iterator.next();
	String filePattern = (String)prop[FILE_PATTERN];
	if(StatUtils.isPattern(fileNamePattern, filePattern) && prop[INPUT_OUTPUT].equals(type)) {
            return prop[SIGN_NEEDED].equals(IS_SIGN_YES);
	}
    }
    return false;	
}
/**
 * Returns "" when no row matches the name and direction.
 */
public static String getDocTypeByFileName(String fileName, int typeInputOutput) { 
	Object[] obj = getPropertyByFileNamePattern(fileName,typeInputOutput); 
	return (obj.length == 0)?"":(String)obj[DOCTYPE];
}
public static String getAttachTypeByFileName(String fileName, int typeInputOutput) {
	Object[] obj = getPropertyByFileNamePattern(fileName,typeInputOutput); 
	return (obj.length == 0)?"":(String)obj[ATTACH_TYPE];
}
public static String getExtByFileName(String fileName, int typeInputOutput) { 
	Object[] obj = getPropertyByFileNamePattern(fileName,typeInputOutput); 
	return (obj.length == 0)?"":(String)obj[EXTENTION];
}
/**
 * Removes everything from the last occurrence of ext, wherever it falls: "doc.txt.sig" with ".sig"
 * gives "doc.txt", and with "txt" gives "doc.".
 */
public static String getOriginalFileName(String fileName, String ext) {
    String fName;
    int index = -1;
    if(ext!=null && ext.length()>0 && (index=fileName.lastIndexOf(ext)) != -1)
        fName = fileName.substring(0,index);
    else
        fName = fileName;
    return fName;
}

/**
 * Joins the first two non-empty dot-separated tokens, so "x.y.z" gives "x.y". When there is no
 * token at all, nextToken throws.
 */
public static String getOriginalFileNameFirst(String fileName) {
	StringTokenizer st = new StringTokenizer(fileName, ".");
	StringBuffer sb = new StringBuffer();
	sb.append(st.nextToken());

	if(st.hasMoreTokens())
		sb.append(".").append(st.nextToken());

	return sb.toString();
}
/**
 * Removes the last dot and what follows, so "x.y.z" gives "x.y".
 */
public static String getOriginalFileNameParent(String fileName) {
	int i=-1;
	String retValue;
	if ((i = fileName.lastIndexOf('.')) >= 0)
		retValue = fileName.substring(0,i);
	else
		retValue = fileName;
	return retValue;
}
/**
 * Looks up the configured extension by name and direction, then strips it; unmatched names come
 * back unchanged.
 */
public static String getOriginalFileName(String fileName,int typeInputOutput) {
	String ext = getExtByFileName(fileName,typeInputOutput);
        return getOriginalFileName(fileName, ext);
}
/**
 * Returns the EXTENDEDDOCATTRIBUTES_FIELD_DATE column of the first matching row, or "".
 */
public static String getFieldNameForExtendedDocAttributes(String fileName,int typeInputOutput) { 
	Object[] obj = getPropertyByFileNamePattern(fileName,typeInputOutput); 
	return (obj.length == 0)?"":(String)obj[EXTENDEDDOCATTRIBUTES_FIELD_DATE];
}
/**
 * Compares IDs exactly; a null id throws NullPointerException as soon as any row exists.
 */
public static Object[] getPropertyByID(String id) {
    Iterator iterator=property.iterator();
    while(iterator.hasNext()) {
        Object obj[] = (Object[])iterator.next();
        String _id = (String)obj[ID];
        if(id.equals(_id)) {
            return obj;
        }
    }
    return new Object[0];
}
}
