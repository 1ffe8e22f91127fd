/*
 * Checks that a document field holds a decimal number within optional inclusive bounds, and fails
 * the document through the inherited fail call when it does not. init reads the bounds and the
 * empty-value flag from XML attributes, and a missing bound becomes null and is then skipped.
 * checkDoc parses the field value on each call and compares it with whichever bounds are set.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.math.BigDecimal;

import org.w3c.dom.Element;

/**
 * Проверка суммы на диапазон 
 */
public class CheckCurrencyRange extends AbstractCheckProc {

    /**
     * Zero until init or setFrom replaces it; a null value turns the lower check off, and the same
     * holds for to.
     */
    private BigDecimal from = new BigDecimal(0.00);
    private BigDecimal to   = new BigDecimal(0.00);
    private boolean allowEmpty = false;
    
    public CheckCurrencyRange() {
        super("Проверка суммы на диапазон");
    }

    public void init(Element xnode) {
        super.init(xnode);
        String s = xnode.getAttribute("from");
        from = s.length() == 0 ? null : new BigDecimal(s);
        s = xnode.getAttribute("to");
        to = s.length() == 0 ? null : new BigDecimal(s);
        // Only the exact string "true" turns the flag on; "TRUE" or a missing attribute leaves it
        // false.
        allowEmpty = xnode.getAttribute("allowEmpty").equals("true");
    }

    public void checkDoc(DocContent doc) throws ECheckFailed {
        BigDecimal val = null;
        try {
            val = new BigDecimal(doc.getField(fieldName).getValue());
        }
        catch (Exception ex) {
            // An empty value passes only when allowEmpty is set; any other unparsable text, such
            // as "12,5", goes to fail.
            if (allowEmpty && doc.getField(fieldName).getValue().length() == 0) return;
            fail(doc,fieldName);
        }
        // Both bounds are inclusive: with from=10 and to=100, 10 and 100 pass, while 9.99 and
        // 100.01 fail. compareTo ignores scale, so "10.00" equals from=10.
        if (from != null && val.compareTo(from) == -1) fail(doc,fieldName);
        if (to != null && val.compareTo(to) == 1) fail(doc,fieldName);
    }

    public boolean isAllowEmpty() {
        return allowEmpty;
    }

    public void setAllowEmpty(boolean allowEmpty) {
        this.allowEmpty = allowEmpty;
    }

    public BigDecimal getFrom() {
        return from;
    }

    public void setFrom(BigDecimal from) {
        this.from = from;
    }

    public BigDecimal getTo() {
        return to;
    }

    public void setTo(BigDecimal to) {
        this.to = to;
    }

}
