/*
 * Maps up to five positional arguments onto fixed slots of the list from createList, then passes
 * that list to fillData.
 */
package com.priretec.courier.view.docview.form.field;

import java.util.List;

public class FloatArgumentSet extends ArgumentSet {

	public FloatArgumentSet(List<String> args) {
		List<String> argList = createList();

		// The cases fall through, so five arguments fill slots 4, 8, 5, 9 and 2, while any other
		// count outside one to five sets nothing.
		switch (args.size()) {
		case 5:
			argList.set(4, args.get(4));

		case 4:
			argList.set(8, args.get(3));

		case 3:
			argList.set(5, args.get(2));

		case 2:
			argList.set(9, args.get(1));

		case 1:
			argList.set(2, args.get(0));
			break;
		}
		fillData(argList);
	}

}
