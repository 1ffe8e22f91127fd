/*
 * Uses the same slot mapping as LongCharArgumentSet but without mask detection, filling a
 * createListL list for fillData.
 */
package com.priretec.courier.view.docview.form.field;

import java.util.List;

public class LongStringArgumentSet extends ArgumentSet {

	public LongStringArgumentSet(List<String> args) {
		List<String> argList = createListL();

		// Pads two arguments to three with a leading empty one, and this changes the caller's list
		// in place.
		if (args.size() == 2)
			args.add(0, "");

		argList.set(5, "false");
		switch (args.size()) {
		case 6:
			argList.set(6, args.get(5));

		case 5:
			argList.set(7, args.get(4));

		case 4:
			argList.set(5, args.get(3));

		case 3:
			argList.set(3, args.get(2));

		case 2:
			argList.set(4, args.get(1));

		case 1:
			argList.set(2, args.get(0));
			break;
		}
		fillData(argList);
	}

}
