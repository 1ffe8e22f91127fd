/*
 * Import step that splits a long registry number from the first value into dot-separated groups.
 */
package com.priretec.courier.ext.exchange.proc;

import com.priretec.courier.ext.exchange.IImportDB;
import com.priretec.courier.ext.exchange.ImportField;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Приведение кода к виду 99.999.99.<остаток>
 */
public class ChangeReestrNum implements IImportDB {
    int scale = 0;
    int multiply = 100;

    public void init(Element xnode) {
    }

    public Object execute(ImportField field, List values) {
        String s = values.get(0).toString();
        if (s.length() > 8) {
            s = s.substring(0, 2) + '.' + s.substring(2, 5) + '.' + s.substring(5, 7) + '.' + s.substring(7);
        }
        return s;
    }

}
