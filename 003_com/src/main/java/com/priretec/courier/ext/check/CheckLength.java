/*
 * Checks that one document field's string value has exactly the configured number of characters,
 * subject to conditions read from the same XML node. init reads the conditions and the length
 * attribute once, and checkDoc binds the conditions to each document, reads the field and compares
 * lengths.
 */
package com.priretec.courier.ext.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.tools.CheckConditions;
import com.priretec.courier.ext.tools.ContentFieldInfo;
import com.priretec.courier.ext.tools.FieldInfo;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import org.w3c.dom.Element;

public class CheckLength extends AbstractCheckProc {

    private final String ATTR_LENGTH = "length";

    private CheckConditions checker = new CheckConditions();
    private int length;

    public CheckLength() {
        super("Проверка длины строки");
    }

    @Override
    public void init(Element xnode) {
        super.init(xnode);
        
        checker.init(xnode);

        try {
            // A missing or non-numeric attribute makes parseInt throw, so length becomes -1;
            // because the comparison below runs only for length > 0, zero or negative values turn
            // the length test off.
            length = Integer.parseInt(xnode.getAttribute(ATTR_LENGTH));
        } catch (Exception exc) {
            length = -1;
        }
    }
    
    @Override
    public void checkDoc(DocContent doc) throws ECheckFailed {
        checker.setDocContent(doc);

        ContentFieldInfo content = new ContentFieldInfo(doc);
        FieldInfo field = new FieldInfo(fieldName);
        content.add(field);

        // These are tri-state Booleans. Ignore is tested before error, and error before good, so
        // an ignored document never reports a condition error.
        Boolean good = checker.getGood();
        Boolean ignore = checker.getIgnore();
        Boolean error = checker.getError();

        if (Boolean.TRUE.equals(ignore))
            return;

        if (Boolean.TRUE.equals(error))
            throw new ECheckFailed(checker.getMessageError());
        
        // Only an explicit FALSE skips the test, so a null good still compares. Example: length 10
        // and value "12345" gives 5 != 10, which calls fail.
        if (!Boolean.FALSE.equals(good)) {
            if (length > 0)
                if (length != field.getStringValue().length())
                    fail(doc, fieldName);
        }
    }

}
