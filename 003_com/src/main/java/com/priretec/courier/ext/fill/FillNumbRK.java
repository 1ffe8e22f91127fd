/*
 * Fills the given field with a number from a GeneratorContractNumber, which init configures from
 * the same XML element and fillDoc points at the current document before asking for
 * getValue(false).
 */
package com.priretec.courier.ext.fill;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.contract.GeneratorContractNumber;
import com.priretec.courier.proc.fill.AbstractFillProc;

import org.w3c.dom.Element;

public class FillNumbRK extends AbstractFillProc {

	private GeneratorContractNumber generator = new GeneratorContractNumber();
	
	public FillNumbRK() {
		super("Заполнение регистрационного номера");
	}
	
	public void init(Element xnode) {
		super.init(xnode);
		generator.init(xnode);
	}
	
	public void fillDoc(DocContent dc, String fieldName) throws Exception {
		generator.setContent(dc);
		dc.getField(fieldName).setValue(generator.getValue(false));
	}
	
}
