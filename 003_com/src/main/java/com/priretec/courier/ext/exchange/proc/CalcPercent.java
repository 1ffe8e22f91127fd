/*
 * Import step that turns the first value into a percentage string by multiplying it by 100,
 * treating a missing value as zero.
 */
package com.priretec.courier.ext.exchange.proc;

import com.priretec.courier.ext.exchange.IImportDB;
import com.priretec.courier.ext.exchange.ImportField;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Расчет 100% от первого поля
 */
public class CalcPercent implements IImportDB {
    int scale = 0;
    int multiply = 100;

    public void init(Element xnode) {
    }

    public Object execute(ImportField field, List values) {
        String s = values.get(0) == null ? null : values.get(0).toString();
        // Null or empty input counts as zero, which gives "0.0".
        if(s == null || s.length()==0) {
           s="0";
        }
        Double n = Double.valueOf(s);
        // Example: "0.25" yields the string "25.0".
        double mult = n * 100 + 0;
        Double m = new Double(mult);
        s=m.toString();
        return s;
    }

}
