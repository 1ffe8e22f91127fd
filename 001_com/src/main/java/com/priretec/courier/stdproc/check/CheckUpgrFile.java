/*
 * Check procedure that fails a document whose TEXTCATEGORY value equals "Обновление" while its ND
 * or DD value is null, empty or only whitespace; documents of any other category pass without
 * checks.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import org.w3c.dom.Element;

/** Проверка заполнения полей номер обновления и дата обновления у документов
*/
public class CheckUpgrFile extends AbstractCheckProc {

    public CheckUpgrFile() {
        super("Заполнение полей дата и номер обновления");
    }

    public void init(org.w3c.dom.Element xnode) {
        super.init(xnode);
    }

    public void checkDoc(DocContent dc) throws ECheckFailed {
        // проверяем тип документа - "Обновление"
        String str = dc.getField("TEXTCATEGORY").getValue();
        if (str.equals("Обновление")) {
            String nd = dc.getField("ND").getValue();
            String dd = dc.getField("DD").getValue();
            if ((nd == null) || (dd == null) || (nd.trim().length() == 0) || (dd.trim().length() == 0)) {
                // The failure is reported against the TEXTCATEGORY field, not against the empty ND
                // or DD field.
                fail(dc, "TEXTCATEGORY");
            }
        }
    }
}
