/*
 * Parses arguments exactly as DateArgumentSet does, since the constructor only delegates.
 */
package com.priretec.courier.view.docview.form.field;

import java.util.List;

public class TimestampArgumentSet extends DateArgumentSet {

	public TimestampArgumentSet(List<String> args) {
		super(args);
	}

}
