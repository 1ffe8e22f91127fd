/*
 * Behaves exactly like NumericArgumentSet, since the constructor only delegates to it.
 */
package com.priretec.courier.view.docview.form.field;

import java.util.List;

public class NoArgumentSet extends NumericArgumentSet {
	public NoArgumentSet(List<String> args) {
		super(args);
	}
}
