/*
 * A check procedure that compares one document field with a value taken from a map, where the map
 * key is the dictionary field name. checkDoc does nothing; the work is done in check, which
 * returns an empty string when the values match and the document field name when they do not.
 * String fields are compared as text after StringTools.removeSpaces, and the comparison is
 * case-sensitive only when useCase is set. Fields of other types are converted with the field
 * type's string2Object and compared with equals.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocFieldInfo;
import com.priretec.courier.doc.DocFieldType;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.StringTools;

import java.util.Map;

import org.w3c.dom.Element;

public class
FieldCondition extends AbstractCheckProc {
	private boolean useCase = false;
	private String docField = "";
	private String dictField = "";
	
	public
	FieldCondition() {
		super ("Соответствие полей");
	}
	
	public
	FieldCondition(Element xnode) {
		super ("Соответствие полей");
		this.docField = xnode.getAttribute("doc");
		// The dictionary field name is upper-cased here, so map lookups in check use the
		// upper-case key. setDictField stores its argument unchanged.
		this.dictField = xnode.getAttribute("dict").toUpperCase();
		// Only the exact string "true" turns on case-sensitive comparison. Any other value, or a
		// missing attribute, leaves it off.
		this.useCase = xnode.getAttribute("usecase").equals("true");
	}

    /**
     * The callback is left empty, so callers must use check with a map to get a result.
     */
    public void
    checkDoc(DocContent doc) throws ECheckFailed { }
	
	String
	check(DocContent doc, Map rsmap) throws ECheckFailed {
            DocFieldInfo fi = doc.getType().getFieldInfo(this.docField);
            DocFieldType type = fi.getType();
            boolean res = true;

            // The String class is looked up once and cached in the static stringClass field, which
            // later calls reuse.
            boolean stringType = (type.getObjectClass().equals((stringClass == null) ? stringClass = classForName("java.lang.String") : stringClass));
            String value = doc.getField(this.docField).getValue();
            Object dictval = rsmap.get(this.dictField);

            // A missing map entry is compared as an empty string, so an empty field matches an
            // absent entry.
            String dval = (dictval == null) ? "" : dictval.toString();
            if (stringType) {
                value = StringTools.removeSpaces(value);
                dval = StringTools.removeSpaces(dval);
                res = useCase ? value.equals(dval) : value.equalsIgnoreCase(dval);
            } else {
                try {
                    Object ovalue = type.string2Object(value);
                    Object odval = type.string2Object(dval);
                    res = ovalue.equals(odval);
                } catch (Exception ex) {
                    // Any exception here counts as a mismatch. This covers a failed conversion and
                    // a null result from converting the field value.
                    res = false;
                }
            }

            return res ? "" : this.docField;
	}
	
	public String
	getDictField() {
		return dictField;
	}
	
	public void
	setDictField(String dictField) {
		this.dictField = dictField;
	}
	
	public String
	getDocField() {
		return docField;
	}
	
	public void
	setDocField(String docField) {
		this.docField = docField;
	}
	
	public boolean
	isUseCase() {
		return useCase;
	}
	
	public void
	setUseCase(boolean useCase) {
		this.useCase = useCase;
	}

    
    static Class stringClass;
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
