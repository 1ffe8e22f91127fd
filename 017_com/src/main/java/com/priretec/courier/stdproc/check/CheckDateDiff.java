/*
 * Compares a date field of the document, shifted by a number of days, with a reference date, and
 * fails the document when the shifted date lies on the wrong side. The reference is the current
 * moment when chkfield is "System"; otherwise it is another field's value, or chkfield itself read
 * as a date. init sets the reference, day count, direction and pattern from XML attributes. Any
 * exception raised during a check is swallowed, so the check passes.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Element;

/**
 * проверяет разность между двумя датами
 */
public class CheckDateDiff extends AbstractCheckProc {

    /**
     * Kept in step with format only by setFormat; setDateFormat replaces this formatter and leaves
     * format unchanged.
     */
    private SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
    private String format = "dd.MM.yyyy";
    private boolean before = false;
    private String chkfield = "System";
    private int days = 0;

    public CheckDateDiff() {
        super("Проверка разности дат");
    }

    public void init(Element xnode) {
        super.init(xnode);
        if (xnode.getAttribute("chkfield").length() > 0) chkfield = xnode.getAttribute("chkfield");
        // The days attribute must hold an integer, because an empty or non-numeric value makes
        // parseInt throw NumberFormatException from init. A negative value shifts the field date
        // backwards.
        days = Integer.parseInt(xnode.getAttribute("days"));
        // Boolean.valueOf accepts "true" in any case; anything else, including a missing
        // attribute, means false.
        before = Boolean.valueOf(xnode.getAttribute("before")).booleanValue();
        String format = xnode.getAttribute("format");
        if (format.length() > 0) setFormat(format);
    }

    public void checkDoc(DocContent doc) throws ECheckFailed {
        boolean failed = false;
        try {
            Date fvalue = df.parse(doc.getField(fieldName).getValue());
            // The "System" reference includes the current time of day, while parsed dates fall at
            // midnight, so a shifted date equal to today counts as before the reference.
            Date chkvalue = chkfield.equalsIgnoreCase("System") ? new Date() :
                            df.parse(getCheckValue(chkfield, doc));
            Calendar fcal = Calendar.getInstance();
            fcal.setTime(fvalue);
            fcal.add(Calendar.DATE, days);
            Calendar ccal = Calendar.getInstance();
            ccal.setTime(chkvalue);
            // With field 01.03.2020, days 10 and reference 05.03.2020, the shifted date is
            // 11.03.2020. before=true fails it because it is after the reference, and before=false
            // passes it; equal dates pass in both modes.
            if (before) {
                failed = fcal.after(ccal);
            } else {
                failed = fcal.before(ccal);
            }
        } catch (Exception ignore) {
          ;
        }
        if (failed) fail(doc, fieldName);
    }

    public String getDateFormat() {
      return df.toPattern();
    }

    public void setDateFormat(String pattern) {
      df = new SimpleDateFormat(pattern);
    }

    public String getCheckField() {
        return chkfield;
    }

    public void setCheckField(String field) {
        this.chkfield = field;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String _format) {
        this.format = _format;
        this.df = new SimpleDateFormat(format);
    }

    /**
     * A name that is not a field of the document is returned unchanged, so a literal date such as
     * "31.12.2020" can serve as the reference.
     */
    private String getCheckValue(String chkfield, DocContent dc) {
        return dc.getFields().have(chkfield) ? dc.getField(chkfield).getValue() :
               chkfield;
    }

}
