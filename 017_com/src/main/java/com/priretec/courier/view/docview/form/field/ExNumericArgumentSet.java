/*
 * A numeric argument set that passes its argument list unchanged to NumericArgumentSet.
 */
package com.priretec.courier.view.docview.form.field;

import java.util.List;

public class ExNumericArgumentSet extends NumericArgumentSet {
	
	public ExNumericArgumentSet(List<String> args) {	
		super(args);	
	}
	
}
