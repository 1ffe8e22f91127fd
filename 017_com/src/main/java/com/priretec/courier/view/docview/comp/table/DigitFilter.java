/*
 * Configures MapFilter with the character range '0' to '9' and the given length.
 */
package com.priretec.courier.view.docview.comp.table;

public class DigitFilter extends MapFilter {

	public DigitFilter(int len) {
		super('0', '9', len);
	}

}
