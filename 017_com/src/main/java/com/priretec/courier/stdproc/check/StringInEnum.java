package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.ECheckFailed;

import org.w3c.dom.Element;

/**
	Проверяет, что значение поля (без начальных и конечных пробелов) совпадает с одной
	из заданных строк.
	<p/>
	Формат описания следующий:
	<pre>
	&lt;CorrectionProc class="com.priretec.courier.stdproc.check.StringInEnum" name="..." field=" _DOC_FIELD" usecase="true">
		&lt;text>...&lt;/text>
		&lt;text>...&lt;/text>
	&lt;/CorrectionProc>
	</pre>
	Здесь <i>_DOC_FIELD</i> - имя поля в документе, которое проверяется.
	<p>
    В секциях <b>text</b> задаются строки, с которыми надо сравнить значение. Атрибут <b>usecase</b>
	со значением <b>true</b> включает учёт регистра при сравнении.
*/
public class 
StringInEnum extends FieldInEnum {

	// учитывать ли регистр
	private boolean useCase = false;
	
	public
	StringInEnum() {
		super("Проверка присутствия строки в списке");
	}
	
    public void
	init(Element xnode) {
		super.init(xnode);
    	// Only the exact string "true" enables case-sensitive comparison.
    	useCase = xnode.getAttribute("usecase").equals("true");
    }

    public void
    checkDoc(DocContent doc) throws ECheckFailed {
        // Only the field value is trimmed. List entries are compared as written, so an entry with
        // surrounding spaces never matches.
        String value = doc.getField(fieldName).getValue().trim();
        
        // Plain string comparison with no conversion to the field type, unlike FieldInEnum.
        for (int i = 0; i < values.size(); ++i) {
            if (useCase) {
                if (value.equals((String) values.get(i))) return;
            } else {
                if (value.equalsIgnoreCase((String) values.get(i))) return;
            }
        }
        // Reached when nothing matches, including when the list is empty.
        fail(doc, fieldName);                    
    } // checkDoc(DocContent)
    
	public boolean 
	isUseCase() {
		return useCase;
	}
	
	public void
	setUseCase(boolean useCase) {
		this.useCase = useCase;
	}
}
