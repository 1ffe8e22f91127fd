/*
 * Checks a document's attachment count against an optional minimum and maximum read from the
 * configuration element.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import org.w3c.dom.Element;

/*
 * Проверка количества вложений документа
 */
public class CheckCountAttach extends AbstractCheckProc{
	/**
	 * A value of -1, or anything up to 0, disables a limit. For example, countMinAttach 2 with one
	 * attachment reports the minimum message.
	 */
	private int countMinAttach = -1; 
	private int countMaxAttach = -1; 

	public CheckCountAttach() {
		super("Проверка кол-ва Attach");
	}

	@Override
	public void init(Element xnode) {
		super.init(xnode);
		String buff = xnode.getAttribute("countMinAttach");
		// An absent or empty attribute keeps the default, while a non-numeric value makes
		// Integer.parseInt throw NumberFormatException.
		if( buff != null && buff.length() > 0 )
			countMinAttach = Integer.parseInt(buff);
		buff = xnode.getAttribute("countMaxAttach");
		if( buff != null && buff.length() > 0 )
			countMaxAttach = Integer.parseInt(buff);
	}

	public void checkDoc(DocContent dc) throws ECheckFailed {
		if( countMinAttach > 0 && dc.getAttaches().size() < countMinAttach )
			fail(dc,"Минимальное кол-во вложений должно быть "+countMinAttach);
		if( countMaxAttach > 0 && dc.getAttaches().size() > countMaxAttach )
			fail(dc,"Максимальное кол-во вложений может быть "+countMaxAttach);
	}
}
