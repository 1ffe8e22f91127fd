/*
 * A process failure for one document, which holds either a plain message or the Throwable that
 * caused it.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.util.Utility;

public class DocProcessResult extends ProcessResult {
    private Throwable failCause;

    public DocProcessResult(Doc doc, String result) {
        super(doc, result);
    }

    public DocProcessResult(Doc doc, Throwable failCause) {
        this(doc, failCause, failCause.getMessage());
    }

    public DocProcessResult(Doc doc, Throwable failCause, String result) {
        this(doc, result);
        this.failCause = failCause;

        //Создаем резюме если оно не установлено по умолчанию
        if (getResume() == null) {
            // A result built from a Throwable that has no resume gets the full stack trace text as
            // its resume.
            setResume(Utility.getStackTraceAsString(failCause));
        }

    }

    public Throwable getFailCause() {
        return failCause;
    }
}
