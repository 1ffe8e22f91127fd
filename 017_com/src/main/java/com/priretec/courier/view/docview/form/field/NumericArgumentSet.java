/*
 * Places numeric-field arguments into createList slots and passes them to fillData.
 */
package com.priretec.courier.view.docview.form.field;

import java.util.List;

public class NumericArgumentSet extends ArgumentSet {

	public NumericArgumentSet(List<String> args) {
		List<String> argList = createList();
		// A lone argument goes to slot 14 and returns early. For example, four arguments fill
		// slots 2, 14, 8 and 12.
		if (args.size() == 1) {
			argList.set(14, args.get(0));
			fillData(argList);
			return;
		}

		switch (args.size()) {
		case 4:
			argList.set(2, args.get(3));

		case 3:
			argList.set(14, args.get(2));

		case 2:
			argList.set(8, args.get(1));

		case 1:
			argList.set(12, args.get(0));
			break;
		}
		fillData(argList);
	}

}
