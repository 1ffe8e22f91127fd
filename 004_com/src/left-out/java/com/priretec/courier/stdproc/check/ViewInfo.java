/*
 * A check step described as information output, whose checkDoc passes every document to fail with
 * an empty field name.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

public class ViewInfo extends AbstractCheckProc {
    public ViewInfo() {
       super("Вывод информации");
    }
    
    public void checkDoc(DocContent dc) throws ECheckFailed {
        fail(dc, "");
    }
}
