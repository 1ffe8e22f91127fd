package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.plugin.Parameter;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * Корректировочный процессор. Предназначен для проверки значения заданного поля на соответствие 
 * регулярному выражению. Регулярное выражение задаётся в формате {@link java.util.regex.Pattern}.
 * Пустое значение поля не проверяется.
 * <p>
 * XML-описание процедуры следующее:<br>
 * 	
 * <pre>
 * 	&lt;proc class="com.priretec.courier.stdproc.check.CheckRegEx" field="{имя_поля_документа}" name="{наименование_проверки}" regex-pattern="{регулярное_выражение}"/>
 * </pre>
 * 
 */
public class 
CheckRegEx extends AbstractCheckProc {

	private String fieldValue = "";
	private String regexPattern = "(.)*";
	
	public
	CheckRegEx() {
		super ("Проверка на соответствие регулярному выражению.");
	}
	
	public void
	init(Element element) {
		super.init(element);
		// An absent or empty attribute keeps the default pattern.
		String attr = element.getAttribute("regex-pattern");
		if (attr != null && attr.length() != 0)
			regexPattern = attr;
	}

	public void
	init(ArrayList params) {
		super.init(params);

		if (params != null) {
			Object parameter = Parameter.getParameterFor(params, "regex-pattern");
			if (parameter != null) {
				// A blank parameter keeps the previous pattern.
				String spar = parameter.toString().trim();
				if (spar.length() != 0)
					regexPattern = spar;
			}
		}
	}
	
	public void
	checkDoc(DocContent doc) throws ECheckFailed {
		fieldValue = doc.getField(fieldName).getValue();
		// Empty values are accepted without matching.
		if (fieldValue.equals(""))
			return;
		// matches requires the whole value to match the pattern, not just a part of it.
		if(!fieldValue.matches(regexPattern)) {
			fail(doc, fieldName);
		}
	}
}
