/*
 * Builds a MapFilter from the characters plus and minus, with 1.
 */
package com.priretec.courier.view.docview.comp.table;

public class SignFilter extends MapFilter {

	private static final char[] pt = new char[] { '+', '-' };

	public SignFilter() {
		super(pt, 1);
	}

}
