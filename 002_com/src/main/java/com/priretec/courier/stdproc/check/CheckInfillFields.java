/*
 * Applies fill rules to configured document fields, but only when every key field passes its gate;
 * the first gate that does not pass ends the check without failing. init builds both maps from the
 * keyfields and fields child elements. checkDoc tests the gates first, then each field's rule,
 * counting blank or zero Currency fields for the mandatoryFilled test.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Проверяет поля на заполнение
 * 
 */
public class CheckInfillFields extends AbstractCheckProc {

	/**
	 * Each list holds the accepted-values text at index 0, and at index 1 either "!" or the value
	 * of the attribute named by the conditions attribute.
	 */
	private Map<String, List<String>> keyfields; // Список полей-условий с проверкой конкретных значений
	private String delimiter;
	private Map<String, String> fields; // Проверяемое поле и применимость параметра fill
	private boolean mandatoryFilled;
	
	public CheckInfillFields() {
		super("Проверка полей на заполнение");
	}

	public void init(Element element) {
		super.init(element);
		
		keyfields = new HashMap<String, List<String>>(1);
		fields = new HashMap<String, String>(1);
		
		mandatoryFilled = element.getAttribute("mandatoryFilled").equals("true");
		delimiter = element.getAttribute("delimiter");
		
		NodeList xlist = element.getElementsByTagName("keyfields"); 
		
		for(int i = 0; i < xlist.getLength(); i++) {
			Element xdict = (Element) xlist.item(i); 
			List<String> attribText = new ArrayList<String>(1);
			attribText.add(xdict.getAttribute("text"));
			if ((xdict.getAttribute("conditions") != null) && (xdict.getAttribute("conditions").length() != 0))
				attribText.add(xdict.getAttribute(xdict.getAttribute("conditions")));
			else attribText.add("!");
			keyfields.put(xdict.getAttribute("field"), attribText);
		}
		

		xlist = element.getElementsByTagName("fields");
		for(int i = 0; i < xlist.getLength(); i++) {
			Element xdict = (Element) xlist.item(i); 
			fields.put(xdict.getAttribute("field"), xdict.getAttribute("fill"));
		}
		
	}

	public void checkDoc(DocContent dc) throws ECheckFailed {
		
		String missingNames = "";
		int missingCount = 0;
		
		Set<String> keySet = keyfields.keySet();
		for (String key : keySet) {
			boolean check = false;
			
			String text = keyfields.get(key).get(0);

			String value = dc.getField(key).getValue();
			if(delimiter!=null) {
				// The text is split on the delimiter and each token is trimmed. With text "1; 2",
				// delimiter ";" and value "2", check becomes true; text with no tokens, such as an
				// empty string, matches only an equal value.
				StringTokenizer st = new StringTokenizer(text, delimiter);
				if (st.countTokens() != 0) {
					while(st.hasMoreElements()) {	  
						String currentvalue = ((String)st.nextElement()).trim();		
						if(currentvalue.equals(value))
							check = true;
					}
				}
				else
					if(text.equals(value))
						check = true;
			}

			// With "!", the later checks run only when the field matched; otherwise they run only
			// when it did not match.
			if(keyfields.get(key).get(1).equals("!")) {
				if(!check) return;
			}
			else {
				
				if (check) return;	
			}
		}

		keySet = fields.keySet();
		for (String key : keySet) {
			String value = dc.getField(key).getValue();
			String fill = fields.get(key); 
			
			if (dc.getType().getFieldType(key).getTypeName().equals("Currency")) {
				// f starts at 1, so a non-blank value that does not parse, like "abc", is not
				// counted as missing, while "" or "0.00" is.
				float f = 1;
				try {
					f = Float.parseFloat(value);					
				} catch (NumberFormatException e) {}
				
				if ((value.trim().length() == 0) || (f == 0)) {
					missingNames += " \"" + dc.getType().getFieldInfo(key) + "\"; ";					
					missingCount += 1;
				}
			} else {
				// For non-Currency fields, fill "true" requires a non-blank value, fill "false"
				// requires a blank one, and any other fill value skips the field.
				if (fill.equals("true")) {
					if ((value == null) || (value.trim().length() == 0))
						fail(dc, "Необходимо заполнить поле: "+dc.getType().getFieldInfo(key)+" .");
				} else {
					if (fill.equals("false")) {
						if ((value != null) && (value.trim().length() != 0))
							fail(dc, "Поле: "+dc.getType().getFieldInfo(key)+" должно быть не заполнено.");
					}
				}
			}
		}
		
		// Only Currency fields add to missingCount, so this fails only when every configured field
		// is a blank or zero Currency field.
		if (mandatoryFilled && (fields.size() == missingCount))
			fail(dc, "Необходимо заполнить одно из полей: " + missingNames);		
	}

}
