/*
 * Runs a configured list of conditions against a document. init builds one Condition per child
 * element of the configuration node through Condition.getInstance. checkDoc evaluates the
 * conditions in that order and reports the field name of each failing condition through fail.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.stdproc.check.conditions.Condition;
import com.priretec.util.Msg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Описание класса процедуры проверки полей по условиям
 */
public class CheckConditions extends AbstractCheckProc {
	/**
	 * Условия проверки
	 */
	private List conditions = new ArrayList();

	public CheckConditions() {
		super("Проверка условий");
	}

	/**
	 * Возвращяет список условий проверки
	 *
	 * @return the conditions
	 * @pbean.property.name Условие
	 * @pbean.property.type com.priretec.courier.stdproc.check.conditions.Condition
	 * @pbean.property.ordered false
	 */
	public List getConditions() {
		return conditions;
	}

	/**
	 * Устанавливает условия проверки
	 *
	 * @param value the conditions to set
	 */
	public void setConditions(List value) {
		conditions = value;
	}

	public void init(Element xnode) {
		super.init(xnode);
		if (xnode.hasChildNodes() == true) {
			NodeList list = xnode.getChildNodes();
			for (int i = 0; i < list.getLength(); i++) {
				Node n = list.item(i);
				Condition cond = null;
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					// A child that cannot be turned into a condition is logged as an alert and
					// skipped, so the remaining children are still loaded.
					try {
						cond = Condition.getInstance((Element) n);
						conditions.add(cond);
					} catch (Exception ex) {
						Msg.message(Msg.ALERT, "CheckConditions: Не найден класс проверок");
						Msg.logStackTrace(ex);
					}
				}
			}
		}
	}

	/**
	 * Проводит проверку условий
	 */
	public void checkDoc(DocContent doc) throws ECheckFailed {

		// An empty list throws ECheckFailed directly rather than through fail, so a procedure with
		// no conditions is reported without any field name.
		if (conditions.size() == 0) {
			throw new ECheckFailed("Не определены условия проверки");
		}

		Iterator iter = conditions.iterator();

		while (iter.hasNext()) {
			Condition cond = (Condition) iter.next();

			if (cond.check(doc) == false) {
				// This local shadows the inherited fieldName, so the failure points at the
				// condition's own field.
				String fieldName = cond.getFieldName();
				fail(doc, fieldName);
			}
		}
	}
}
