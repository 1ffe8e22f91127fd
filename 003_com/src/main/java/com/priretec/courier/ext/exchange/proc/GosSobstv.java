/*
 * Import step that returns the name from the second value, or a fixed label when the name is
 * missing and the first value reads as true.
 */
package com.priretec.courier.ext.exchange.proc;

import com.priretec.courier.ext.exchange.IImportDB;
import com.priretec.courier.ext.exchange.ImportField;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Форма собственности: если наименование не задано, а признак установлен - "Малое предприятие"
 */
public class GosSobstv implements IImportDB {
    int scale = 0;
    int multiply = 100;

    public void init(Element xnode) {
    }

    public Object execute(ImportField field, List values) {
        Object boolGosSobs = values.get(0);
        Object namePredpr = values.get(1);
        // The flag is compared by its string form, so both Boolean.TRUE and the text "true" match;
        // otherwise a null name becomes "".
        if (    (namePredpr == null || namePredpr.toString().length()==0) &&
                    boolGosSobs.toString().equals("true") ) {
           return "Малое предприятие";
        } else {
            return namePredpr == null ? "" : namePredpr.toString();
        }
    }

}
