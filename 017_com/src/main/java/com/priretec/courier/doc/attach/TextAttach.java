/*
 * DocAttach module for text attachments. Only the Comment parameter is registered, and FileName is
 * always reported as the fixed "textMessage.txt". Two attachments are equal when their comments
 * match and the CRC32 sums of their data contents agree.
 */
package com.priretec.courier.doc.attach;

import com.priretec.courier.Messages;
import com.priretec.courier.doc.DocAttach;
import com.priretec.util.Msg;

import java.util.zip.CRC32;

public class TextAttach
    extends DocAttach
{
    /**
     * toString passes this looked-up string to Messages.getString together with the comment.
     */
    private static final String NAME_TXT = Messages.getString("TextAttach.NAME_TXT"); //$NON-NLS-1$

    private static AttachParam[] params;
    final static String FILE_NAME_PREF="textMessage.txt";
    
    public TextAttach(AttachData d) 
    { super(d); }

    public static void register() {
	if( null == params ) {
	    params = new AttachParam[]{
		AttachParam.addParam( "Comment",
				      stringClass == null
				      ? (stringClass = classForName("java.lang.String"))
				      : stringClass,
				      "Комментарий","Комментарий" )
	    };
	}
    }

    public AttachParam[] getParamTypes() {
	return params;
    }

    public boolean equals(Object other) {
	boolean result = false;
	// Null and objects of other classes give false without any lookup.
	if (other instanceof TextAttach) {
		final TextAttach otherAttach = (TextAttach) other;
	    try {
		final String comment = this.getTextFromParam("Comment");
		final String otherComment = otherAttach.getTextFromParam("Comment");
		result = comment.equals(otherComment);
		if (result) {
		    // The CRC comparison runs only when the comments match; two different contents with
		    // the same CRC32 sum still count as equal.
		    final CRC32 curDFileCRC = calculateCRC(this.getData().getDataContent(-1));
		    final CRC32 otherDFileCRC = calculateCRC(otherAttach.getData().getDataContent(-1));
		    result = null != curDFileCRC && null != otherDFileCRC
			    && curDFileCRC.getValue() == otherDFileCRC.getValue();
		}
	    } catch (Exception e) {
            // Errors are logged and shown to the user instead of being thrown from equals.
            Msg.logStackTrace(e);
            Msg.message(Msg.ALERT, e.getMessage());
	    }
	}
	return result;
    }

    public String toString() {
	// params[0] is Comment; a null comment value throws NullPointerException.
	final String param = data.getParam( params[ 0 ] ).toString();
	return Messages.getString(NAME_TXT, new String[] { param }); 
    }
    
    public String getTextFromParam(String name) throws Exception {
    	String textFromParam;
        // The check ignores case, so "filename" also gets the fixed name.
        if ("FileName".equalsIgnoreCase(name)) {
            textFromParam = FILE_NAME_PREF;
        } else {
            textFromParam = super.getTextFromParam(name);
        }
        return textFromParam;
    }

    private CRC32 calculateCRC(byte[] content) {
	final CRC32 result = new CRC32();
	// A null content makes update throw, and equals catches that.
	result.update(content);
	return result;
    }

    static Class classForName(String className) {
	try { 
		return Class.forName(className); 
	} catch (java.lang.ClassNotFoundException x) {
		throw (java.lang.NoClassDefFoundError) new java.lang.NoClassDefFoundError().initCause(x);
	}
    }

    static Class stringClass;
}
