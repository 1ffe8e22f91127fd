/*
 * DocAttach module for ordinary file attachments with two string parameters, file name and
 * comment. register builds the shared parameter list once per class, and equality compares the
 * text of those two parameters.
 */
package com.priretec.courier.doc.attach;

import com.priretec.courier.doc.DocAttach;

/**
 * Бинарное вложение.
 */
public class BinaryFileAttach extends DocAttach {
    private static AttachParam[] params;

    public BinaryFileAttach() {
    }

    public static void register() {
        // This guard stops repeat calls from adding the parameters again.
        if (params != null) return;

        // The order matters: toString reads params[0] as the file name.
        params = new AttachParam[]{
                AttachParam.addParam("FileName",
                        stringClass == null
                                ? (stringClass = classForName("java.lang.String"))
                                : stringClass,
                        "Файл", "Имя файла"),
                AttachParam.addParam("Comment",
                        stringClass == null
                                ? (stringClass = classForName("java.lang.String"))
                                : stringClass,
                        "Комментарий", "Комментарий")
        };
    }

    public AttachParam[] getParamTypes() {
        return params;
    }

    public BinaryFileAttach(AttachData d) {
        super(d);
    }

    public String toString() {
        // Requires register to have run first; otherwise params is null and this throws.
        return "Файл " + this.data.getParam(params[0]);
    }

    /**
     * True only when other is a DocAttach whose FileName and Comment texts equal this one's. A
     * null argument, another type, an exception or a null own text all give false.
     */
    public boolean equals(Object other) {
        boolean result = false;
        DocAttach otherAttach;
        String otherFileName;
        String otherComment;
        try {
            otherAttach = (DocAttach) other;
            try {
                otherFileName = otherAttach.getTextFromParam("FileName");
                otherComment = otherAttach.getTextFromParam("Comment");

                result = getTextFromParam("FileName").equals(otherFileName) &&
                        getTextFromParam("Comment").equals(otherComment);
            } catch (Exception e) {
            }
        } catch (ClassCastException e) {
        }

        return result;

    }

    /**
     * Same helper as in AttachType: a missing class becomes NoClassDefFoundError.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (java.lang.ClassNotFoundException x) {
            throw (java.lang.NoClassDefFoundError) new java.lang.NoClassDefFoundError().initCause(x);
        }
    }

    static Class stringClass;
}
