/*
 * Fill procedure that writes a ProjectPlanCounter value into the given field. init keeps the
 * non-empty customer, docname, orgname and year attributes. fillDoc passes the values of the
 * document fields named by year and customer, and the docname text as written, to the shared
 * generator before reading its value.
 */
package com.priretec.courier.ext.fill;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.tools.ProjectPlanCounter;
import com.priretec.courier.proc.fill.AbstractFillProc;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class FillProjectPlanCounter extends AbstractFillProc {

	private ProjectPlanCounter generator = new ProjectPlanCounter();
	private Map<String,String> property = new HashMap<String,String>();
	
	public FillProjectPlanCounter() {
		super("Заполнение системного номера документа");
	}
	
	public void init(Element xnode) {
		super.init(xnode);
		addProperty("customer", xnode);
		addProperty("docname", xnode);
		addProperty("orgname", xnode);
		addProperty("year", xnode);
	}

	private void addProperty(String name, Element xnode) {
		String value = xnode.getAttribute(name);
		// Empty attributes are not stored, so fillDoc's lookups return null for them and the
		// matching setters are skipped.
		if (value != null && value.length() > 0)
			property.put(name, value);
	}
	
	public void fillDoc(DocContent dc, String fieldName) throws Exception {
		// year
		String paramFieldName = property.get("year");
		// The generator lives as long as this object, so a setter skipped here leaves whatever
		// value an earlier call or the generator's own default set.
		if (!isEmpty(paramFieldName))
			generator.setYear(dc.getField(paramFieldName).getValue());
		// docname
		String paramDocName = property.get("docname");
		if (!isEmpty(paramDocName))
			generator.setDocName(paramDocName);
		// customer
		String paramCustomer = property.get("customer");
		if (!isEmpty(paramCustomer))
			generator.setCustomer(dc.getField(paramCustomer).getValue());
		dc.getField(fieldName).setValue(generator.getValue());
	}
	
	private boolean isEmpty(String text) {
		return (text == null || text.length() == 0);
	}
}
