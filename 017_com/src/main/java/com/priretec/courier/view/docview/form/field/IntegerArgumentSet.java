/*
 * Maps up to three positional arguments onto slots of the list from createList, then passes it to
 * fillData.
 */
package com.priretec.courier.view.docview.form.field;

import java.util.List;

public class IntegerArgumentSet extends ArgumentSet {

	public IntegerArgumentSet(List<String> args) {
		List<String> argList = createList();

		// The cases fall through, so three arguments set slots 4, 5 and 2, and any other count
		// sets none.
		switch (args.size()) {
		case 3:
			argList.set(4, args.get(2));

		case 2:
			argList.set(5, args.get(1));

		case 1:
			argList.set(2, args.get(0));
			break;
		}
		fillData(argList);
	}

}
