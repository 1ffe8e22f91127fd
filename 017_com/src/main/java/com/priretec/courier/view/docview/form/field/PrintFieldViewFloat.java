/*
 * Prints float fields through the currency print view, using the default-locale general number
 * format.
 */
package com.priretec.courier.view.docview.form.field;

import java.text.NumberFormat;

public class PrintFieldViewFloat extends PrintFieldViewCurrency {
	public PrintFieldViewFloat() {
		super(NumberFormat.getNumberInstance());
	}
}
