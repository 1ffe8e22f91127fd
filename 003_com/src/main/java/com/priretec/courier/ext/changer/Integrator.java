/*
 * Writes the sum of a source field into a target field, with an optional integer multiplier and
 * floor rounding. init reads the two field names from child elements and the optional scale and
 * multiply attributes. execute sums the field through Calculation and then applies multiply and
 * scale to the result.
 */
package com.priretec.courier.ext.changer;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.ext.stdproc.Calculation;
import com.priretec.util.xml.XMLTools;

import java.math.BigDecimal;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 *
 * Записывает сумму поля в целевое поле, с необязательным умножением
 * и округлением:
 *
 *  <pre>
 * <processing>
 * 		<param name="Integrator" scale="точность округления" multiply="множитель">
 *			<targetfield>поле, в которое будет записан результат</targetfield>
 *			<sourcefield>поле, сумма которого будет записываться</sourcefield>
 *		</param>
 * </processing>
 * </pre>
 *
 */
public class Integrator extends AbstractChanger {
	String targetFieldName;
	String sourceFieldName;
	int scale;
	int multiply;

	boolean isScale  = false;
	boolean isMultiply = false;

	public Integrator() {
	}

	/**
	 * Загрузка параметров
	 */
	public void init(Element xnode) {
		targetFieldName = getNameField(xnode, "targetfield");
		sourceFieldName = getNameField(xnode, "sourcefield");

		try {
			// A missing or non-numeric attribute makes parseInt throw, and the exception is
			// swallowed. isScale then stays false, and the same holds for multiply below.
			scale = Integer.parseInt(xnode.getAttribute("scale"));
			isScale = true;
		} catch (Exception exc) {
		}
		
		try {
			multiply = Integer.parseInt(xnode.getAttribute("multiply"));
			isMultiply = true;
		} catch (Exception exc) {
		}
	}

	/**
	 * Выполняет действие
	 */
	public void execute(DocContent doc) throws Exception {
		DocField targetFld = doc.getField(targetFieldName);
				
		// Nothing is written when the document has no target field.
		if (targetFld != null) {
			Calculation calcer = isScale ? new Calculation(scale) : new Calculation();
			String v = calcer.calcSum(doc, sourceFieldName);
			targetFld.setValue(multiplyAndScale(v));
		}
	}

	private String multiplyAndScale(String value) {
		// Example: sum "12.345", multiply 100 and scale 0 give 1234.5, which is floored to 1234.
		// ROUND_FLOOR rounds toward negative infinity, so -1234.5 would become -1235.
		if (isMultiply || isScale) {
			try {
				BigDecimal nValue = new BigDecimal(value);
				if (isMultiply) {
					nValue = nValue.multiply(new BigDecimal(multiply));
				}
				if (isScale) {
					nValue = nValue.setScale(scale, BigDecimal.ROUND_FLOOR);
				}
				// If the value is null or not a number, the exception is ignored and the sum is
				// returned unchanged.
				value = nValue.toString();	
			} catch (Exception ignoreExc) {
				
			}
		}
		return value;
	}
	
	
	private String getNameField(Element xnode, String tag) {
		NodeList xlist = xnode.getElementsByTagName(tag);
		String fld = null;
		// getElementsByTagName searches all descendants and the first match wins. With no such tag
		// the name stays null.
		if (xlist.getLength() > 0) {
			Element xfld = (Element) xlist.item(0);
			fld = XMLTools.getNodeText(xfld);
		}
		return fld;
	}


}
