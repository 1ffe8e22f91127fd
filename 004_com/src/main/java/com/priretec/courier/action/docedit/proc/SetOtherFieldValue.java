/*
 * Reacts to an edit of a document field: when the field named by columnName currently holds the
 * configured value, it writes a fixed set of values into other fields of the same document. init
 * reads the trigger value and the field-to-value pairs from an XML element, and invoke later
 * applies them to the DocContent.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 Осуществляет постановку значения другим полям, если и только если текущее поле имеет
 определенное значение.
 */
public class SetOtherFieldValue extends AbstractEditProc {

	/** поле на изменении которого срабатывает действие */
	public String field;

	/** определенное значение поля */
	public String value;

	/** куда будет установлено значение (поля со значениями) */
	public Map<String, String> destination = new HashMap<String, String>();

	public SetOtherFieldValue() {
		super("Установка значения поля");
	}

	@Override
	public void init(Element xnode) {
		super.init(xnode);

		field = xnode.getAttribute("field");
		value = xnode.getAttribute("value");

		// getElementsByTagName matches dest elements at any depth below xnode, and a field listed
		// twice keeps the value of the later element because put overwrites.
		NodeList xlist = xnode.getElementsByTagName("dest");
		int n = xlist.getLength();
		for (int i = 0; i < n; i++) {
			destination.put(((Element)xlist.item(i)).getAttribute("field"),
                            ((Element)xlist.item(i)).getAttribute("value"));
		}
	}

	public void invoke(IEditActionAccess acc, DocContent dc, String columnName) {

		// Calling equals on the configured value means a null field value simply fails the match.
		if (value.equals(dc.getField(columnName).getValue())) {
			Iterator it = destination.keySet().iterator();
			String otherField;
			String otherValue;

			while (it.hasNext()) {
				otherField = (String)it.next();
				otherValue = destination.get(otherField);

				// Fields are written in HashMap iteration order, which is unspecified.
				dc.getField(otherField).setValue(otherValue);
			}
		}
	}
}
