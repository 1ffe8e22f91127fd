/*
 * DocAttach module for the attachment of the document processing journal. It registers a file name
 * parameter plus the organization system name and organization id, the last two passed an extra
 * true flag. The public constants name the type, the file and the parameter keys.
 */
package com.priretec.courier.doc.attach;

import com.priretec.courier.doc.DocAttach;

/**
 * Приложение к журналу обработки документов.
 */
public class ResultsAttach extends DocAttach {
    private static AttachParam[] params;
    public static final String RESULTS_TYPE="Results";
    public static final String RESULTS_FILE_NAME="results.xml";
    public static final String ORG_SYSTEM_NAME="OrgSystemName";
    public static final String ORG_ID="OrgId";

    
    public static void register()
    {
        // This guard makes register run its body only once, so parameters are never added twice.
        if( null != params ) return;

        params = new AttachParam[]{
	    AttachParam.addParam("FileName", 
				  stringClass == null
				  ? (stringClass = classForName("java.lang.String"))
				  : stringClass,
				  "Файл", "Имя файла"),
            AttachParam.addParam(ORG_SYSTEM_NAME,
				 stringClass == null
				 ? (stringClass = classForName("java.lang.String"))
				 : stringClass,
				 "Организация", "Системное имя организации", true
				 ),
            AttachParam.addParam(ORG_ID,
				 integerClass == null
				 ? (integerClass = classForName("java.lang.Integer"))
				 : integerClass,
				 "ИД организации", "ИД организации", true),
        };
    }

    /**
     * Returns null until register has run.
     */
    public AttachParam[] getParamTypes() { return params; }

    public ResultsAttach( AttachData d ){
	super( d );
    }

    /**
     * The label is fixed and does not depend on the attachment's data.
     */
    public String toString()
    { return "Приложение к Журналу обработки документов"; }

    static Class classForName(String className) {
	try { return Class.forName(className); }
	catch (java.lang.ClassNotFoundException x) {
	    throw (java.lang.NoClassDefFoundError) new java.lang.NoClassDefFoundError().initCause(x);
	}
    }

    static Class stringClass;
    static Class integerClass;
}
