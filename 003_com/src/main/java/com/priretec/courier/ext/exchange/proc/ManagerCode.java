/*
 * Import step that builds a manager code from the first two characters of the first value followed
 * by "001".
 */
package com.priretec.courier.ext.exchange.proc;

import com.priretec.courier.ext.exchange.IImportDB;
import com.priretec.courier.ext.exchange.ImportField;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Код менеджера: первые два символа значения и "001"
 */
public class ManagerCode implements IImportDB {

    public void init(Element xnode) {
    }

    public Object execute(ImportField field, List values) {
        String s = (String)values.get(0);
        // Example: "AB123" gives "AB001".
        return s.substring(0,2)+"001";
    }

}
