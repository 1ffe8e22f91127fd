/*
 * Checks that a document's attachment count lies within optional bounds read from the
 * configuration node. init must run before checkDoc, since it sets both bounds, and a bound that
 * is absent, empty or not above zero turns off its side of the check.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import org.w3c.dom.Element;

public class CheckCountAttach extends AbstractCheckProc {
	private int countMinAttach;
	private int countMaxAttach;

	public CheckCountAttach() {
		super("Проверка кол-ва Attach");
	}

	@Override
	public void init(final Element xnode) {
		super.init(xnode);
		// An empty attribute stores -1, which skips the bound; a non-numeric value makes parseInt
		// throw out of init.
		String buff = xnode.getAttribute("countMinAttach");
		if (buff != null && buff.length() > 0)
			this.countMinAttach = Integer.parseInt(buff);
		else
			this.countMinAttach = -1;
		buff = xnode.getAttribute("countMaxAttach");
		if (buff != null && buff.length() > 0)
			this.countMaxAttach = Integer.parseInt(buff);
		else
			this.countMaxAttach = -1;
	}

	public void checkDoc(final DocContent dc) throws ECheckFailed {
		// With countMinAttach 2 and one attachment, 1 < 2 fails the document; 0 acts like unset.
		if (this.countMinAttach > 0) {
			if (dc.getAttaches().size() < this.countMinAttach) {
				this.fail(dc, "Минимальное кол-во вложений должно быть "+this.countMinAttach);
			}
		}
		if (this.countMaxAttach > 0)
			if (dc.getAttaches().size() > countMaxAttach)
				this.fail(dc, "Максимальное кол-во вложений может быть "+this.countMaxAttach);
	}
}
