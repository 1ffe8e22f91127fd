/*
 * Checks that a dd.MM.yyyy date field, moved forward by a configured number of days, is not
 * earlier than a second date field, or, when chkfield is System, than the moment checkDoc started.
 * init builds the field list, checkDoc fixes that moment, and checkRow records any failure against
 * the first date field.
 */
package com.priretec.courier.ext.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.tools.ContentFieldInfo;
import com.priretec.courier.ext.tools.FieldInfo;
import com.priretec.courier.proc.check.ECheckFailed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Element;

public class CheckDateDiff extends AbstractBeforeCheck {
    private SimpleDateFormat df=new SimpleDateFormat("dd.MM.yyyy");
    private ContentFieldInfo valueFields=new ContentFieldInfo();
    private FieldInfo fieldA;
    private FieldInfo fieldB;

    private Date currentDate;
    private boolean system;

    Calendar calA=Calendar.getInstance();
    Calendar calB=Calendar.getInstance();

    private int days; //количество дней



    public CheckDateDiff() {
        super("Проверка разности дат");
    }

    public void init(Element xnode) {
        super.init(xnode);
        String chkfield = xnode.getAttribute("chkfield");
        try {
            // A missing or non-numeric days attribute falls back to 0, so the dates are compared
            // unshifted.
            days = Integer.parseInt(xnode.getAttribute("days"));
        } catch (NumberFormatException exc) {
            days = 0;
        }
        system = chkfield.equalsIgnoreCase("System");
        if (!system)
            valueFields.add(fieldB =new FieldInfo(chkfield));
        valueFields.add(fieldA =new FieldInfo(fieldName));
        addContent(valueFields);
    }

    public void checkDoc(DocContent dc) throws ECheckFailed {
        // Taken once per document so every row is compared against the same instant.
        currentDate=new Date();
        super.checkDoc(dc);
    }

    public int getRowCount() {
        return valueFields.getRowCount();
    }

    public void checkRow(DocContent dc, int row) throws ECheckFailed {
        boolean failed=false;
        try{
            calA.setTime(df.parse(fieldA.getStringValue()));
            calA.add(Calendar.DAY_OF_MONTH,days);
            calB.setTime(system?currentDate:df.parse(fieldB.getStringValue()));
            // With days=10 and fieldA on the 1st, calA becomes the 11th; a fieldB on the 15th is
            // later, so the row fails.
            failed=calA.before(calB);
        }catch (Exception e){
            failed=true;
        }
        if(failed)
            msg.fail(errorDesc,fieldA);
    }
}
