/*
 * Fails the document unless at least one of its attachments has an attach type system name equal,
 * case-sensitively, to the configured typeAttach attribute. The failure carries an empty message.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * Проверка на наличие у документа аттача необходимого типа
 */
public class CheckExistTypeAttach extends AbstractCheckProc {
    // тип аттача для проверки
    private String typeAttach;
    // для отладки
    private boolean debug;

    public CheckExistTypeAttach() {
        super("Проверка наличия у документа аттача необходимого типа");
    }

    @Override
    public void init(Element xnode) {
        super.init(xnode);
        typeAttach = xnode.getAttribute("typeAttach");
        // A missing attribute reads as an empty string from DOM getAttribute, so debug stays
        // false.
        debug = xnode.getAttribute("debug").equalsIgnoreCase("true");
    }

    public void checkDoc(DocContent dc) throws ECheckFailed {
        boolean ok = false;
        // The loop does not stop at a match, so with debug on every attachment's type is printed.
        for (Iterator iterator = dc.getAttaches().iterator(); iterator.hasNext(); ) {
            DocAttach att = (DocAttach) iterator.next();
            String strTypeAtt = att.getAttachType().getSystemName();
            if (debug) System.out.println("typeAttach from Doc = " + strTypeAtt);
            if (strTypeAtt.equals(typeAttach)) {
                ok = true;
            }
        }
        // An empty attachment list leaves ok false and fails.
        if (!ok)
            fail(dc, "");
    }
}
