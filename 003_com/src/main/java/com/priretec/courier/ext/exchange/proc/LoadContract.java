/*
 * Import step that decodes contract values and writes the results straight into the document. init
 * collects the field attribute of each column element in document order; execute pairs these names
 * with values by position and sets a derived code on the document field of the same name,
 * returning null itself.
 */
package com.priretec.courier.ext.exchange.proc;

import com.priretec.courier.ext.exchange.IImportDB;
import com.priretec.courier.ext.exchange.ImportField;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Загрузка данных контракта (на размещение)
 * с расшифровкой кода
 */
public class LoadContract implements IImportDB {

	String[] fieldName = null;
    public void init(Element xnode) {
        NodeList xlist = xnode.getElementsByTagName("column");
        int n = xlist.getLength();
        fieldName = new String[n];
        for (int i = 0; i < n; i++) {
            Element node = (Element) xlist.item(i);
            fieldName[i] = node.getAttribute("field");
        }
    }

    public Object execute(ImportField field, List values) {
        for (int i = 0; i < fieldName.length; i++) {
			String u = (String) values.get(i);
        	String t = u.toLowerCase();
			String fn = fieldName[i];
			String v = null;
			if (fn.equalsIgnoreCase("IDManager")) {
				v = u.substring(0,2);
			} else if (fn.equalsIgnoreCase("CodeCurr")) {
				// Keywords are tested in order on the lowercased text and the first match wins;
				// text with no keyword leaves v null.
				if      (t.indexOf("руб")>=0) { v = "810"; }
				else if (t.indexOf("сша")>=0)  { v = "840"; }
				else if (t.indexOf("немец")>=0 ) { v = "280"; }
			} else if (fn.equalsIgnoreCase("IDModePlacing")) {
				if        (t.indexOf("закрытый")>=0) { v = "2"; } 
				else if  (t.indexOf("запрос")>=0) { v = "3"; }
				else if  (t.indexOf("открытый")>=0) { v = "1"; }
				else if  (t.indexOf("источник")>=0) { v = "4"; }
			}
			// Fields that are not recognised, or that gave no code, keep their current document
			// value.
			if (v != null) {
				field.getDoc().getField(fn).setValue(v);
			}
		}

        return null;
    }

}
