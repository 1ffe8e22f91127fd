/*
 * Turns positional arguments into a createListL list for fillData, after first pulling off a
 * trailing mask.
 */
package com.priretec.courier.view.docview.form.field;

import java.util.List;

public class LongCharArgumentSet extends ArgumentSet {

	public LongCharArgumentSet(List<String> args) {
		List<String> argList = createListL();

		int size = args.size();
		if (size > 0) {
			// A last argument that does not start with a digit counts as a mask: it is removed
			// from args, which must therefore be mutable, and handed to setMask.
			Object o = args.get(size - 1);
			if (o != null && o.toString().length() > 0) {
				String s = o.toString().trim();
				if (!Character.isDigit(s.charAt(0))) {
					args.remove(size - 1);
					setMask(s);
				}
			}
		}

		// Two arguments get an empty first slot, so they line up with the three-argument layout.
		if (args.size() == 2)
			args.add(0, "");

		// Slot 5 stays "false" unless a fourth argument overwrites it.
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
