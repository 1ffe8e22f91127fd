package com.priretec.courier.stdproc.check.conditions;

import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldInfo;
import com.priretec.courier.doc.DocFieldType;
import com.priretec.util.StringTools;

import org.w3c.dom.Element;

/**
 * Equality: strings are compared after optional trimming and space removal; other types are parsed
 * by the field type and compared with equals.
 */
public class Eq extends Condition{
	//Учитывать регистр
	protected boolean useCase = false;
	//Убирать пробелы с обоих концов
	protected boolean alltrim = false;
	//Убирать двойные пробелы
	protected boolean doubleSpaces = false;
	public static final String USECASE_ID = "usecase";
	public static final String ALLTRIM_ID = "alltrim";
	public static final String DOUBLESPACES_ID = "removedblspaces";
	public void init(Element el){
		super.init(el);
		// Only the exact text "true" turns a flag on; a missing or other attribute gives false.
		useCase = el.getAttribute(USECASE_ID).equals("true");
		alltrim = el.getAttribute(ALLTRIM_ID).equals("true");
		doubleSpaces = el.getAttribute(DOUBLESPACES_ID).equals("true");
	}
	public boolean check(DocField dfield,DocFieldInfo dinfo,Object dval,boolean isString){
		String docValue = dfield.getValue();
		// A null check value compares as an empty string.
		String aval = (dval == null)?"":dval.toString();
		boolean match; 
		if (isString){
			docValue = applyRestrictions(docValue);
			aval = applyRestrictions(aval);
			// Case is ignored unless useCase is set.
			match = useCase?docValue.equals(aval):docValue.equalsIgnoreCase(aval);
		}else{
			try{
				DocFieldType ftype = dinfo.getType();
				// Both sides go through the same field type; a parse failure or a null document
				// value ends in the catch and yields false.
				Object ovalue = ftype.string2Object(docValue);
				Object odval = ftype.string2Object(aval);
				match = ovalue.equals(odval);
			}catch(Exception ex){
				match = false;
			}	
		}
		return match;
	}
	private String applyRestrictions(String value){
		// Trimming runs before double spaces are removed.
		if (alltrim )value = value.trim();
		if (doubleSpaces)value = StringTools.removeSpaces(value);
		return value;
	}
	/**
	 * Getter for property alltrim.
	 * @return Value of property alltrim.
	 */
	public boolean isAlltrim() {
		return alltrim;
	}

	/**
	 * Setter for property alltrim.
	 * @param alltrim New value of property alltrim.
	 */
	public void setAlltrim(boolean alltrim) {
		this.alltrim = alltrim;
	}
	
	/**
	 * Getter for property doubleSpaces.
	 * @return Value of property doubleSpaces.
	 */
	public boolean isDoubleSpaces() {
		return doubleSpaces;
	}

	/**
	 * Setter for property doubleSpaces.
	 * @param doubleSpaces New value of property doubleSpaces.
	 */
	public void setDoubleSpaces(boolean doubleSpaces) {
		this.doubleSpaces = doubleSpaces;
	}
	
	/**
	 * Getter for property useCase.
	 * @return Value of property useCase.
	 */
	public boolean isUseCase() {
		return useCase;
	}
	
	/**
	 * Setter for property useCase.
	 * @param useCase New value of property useCase.
	 */
	public void setUseCase(boolean useCase) {
		this.useCase = useCase;
	}
	
}
