package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocFieldInfo;
import com.priretec.courier.doc.DocFieldType;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.xml.XMLTools;

import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
	Процедура контроля присутствия значения поля документа в заданном наборе значений.
	Значение поля и значения набора сравниваются после преобразования к типу поля.
	<p>
	XML-описание процедуры следующее:<br>
	<pre>
	&lt;CorrectionProc class="com.priretec.courier.stdproc.check.FieldInEnum" field=" имя_поля_документа " name="...">
		&lt;text>...&lt;/text>
		&lt;text>...&lt;/text>
	&lt;/CorrectionProc>
	</pre>
	В секциях <b>text</b> задаются значения, с которыми надо сравнивать значение поля, в формате типа поля.
	Для поля типа дата значение <b>System</b> означает текущую дату.
	<p>
*/
public class 
FieldInEnum extends AbstractCheckProc {

	protected ArrayList values = new ArrayList();
	
	/**
	 * For subclasses that supply their own check title.
	 */
	protected
	FieldInEnum(String cos) {
		super(cos);
	}
	
	public
	FieldInEnum() {
		super("Проверка присутствия поля в списке");
	}


        public void
	init(Element xnode) {
		super.init(xnode);               
		
		NodeList xlist = xnode.getElementsByTagName("text");
		int n = xlist.getLength();
                
		// Each init replaces the list. Text elements are taken in document order at any nesting
		// depth.
		values = new ArrayList();
		for (int i = 0; i < n; ++i) 
                    values.add(XMLTools.getNodeText((Element)xlist.item(i)));
	} // init(Element)
        
	public void
	checkDoc(DocContent doc) throws ECheckFailed {
            DocFieldInfo fi = doc.getType().getFieldInfo(fieldName);
            DocFieldType type = fi.getType();
            String value = doc.getField(fieldName).getValue();
            
            Comparable val = null;
            try {
                // A value that cannot be converted to the field type fails the check.
                val = (Comparable) type.string2Object(value);
            } catch (Exception exc) {
                fail(doc, fieldName);
            }
            // Only date fields get the special handling of the word System below.
            boolean dateFlag = type.getObjectClass().equals((dateClass == null) ? dateClass = classForName("java.util.Date") : dateClass);

            try {
                for (int i = 0; i < values.size(); ++i) {
                    String s = (String) values.get(i);
                    if (dateFlag && s.equalsIgnoreCase("System")) {
                        // The current date goes through the field's own string format and back, so
                        // it is compared at that format's precision.
                        s = type.object2String(new Date());
                    }
                    Object o = type.string2Object(s);
                    // compareTo, not equals, decides the match.
                    if (val.compareTo(o) == 0) 
                        return;
                }
            } catch (Exception exc) {
                // Any list entry that fails to convert aborts with a description error instead of
                // a normal failure.
                throw new ECheckFailed("Неверное описание проверки");
            }
            // Reached when no entry matches, including when the list is empty.
            fail(doc, fieldName);                    
	} // checkDoc(DocContent)
	
        public ArrayList
        getValues() {
            return values;
        }
        
        public void
        setValues(ArrayList values) {
            this.values = values;        
        }

    static Class dateClass;
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
