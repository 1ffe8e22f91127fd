/*
 * Import step that pads the first value with trailing zeros up to seven characters.
 */
package com.priretec.courier.ext.exchange.proc;

import com.priretec.courier.ext.exchange.IImportDB;
import com.priretec.courier.ext.exchange.ImportField;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Приведение кода к длине 7
 */
public class ChangeCodeOKDP implements IImportDB {
    int scale = 0;
    int multiply = 100;

    public void init(Element xnode) {
    }

    public Object execute(ImportField field, List values) {
        String s = values.get(0).toString();
        int i = s.length();
        // Empty strings stay empty, and strings of seven or more characters pass through
        // unchanged; "1234" becomes "1234000".
        while (i > 0 && i < 7) {
            s = s + "0";
            i++;
        }
        return s;
    }

}
