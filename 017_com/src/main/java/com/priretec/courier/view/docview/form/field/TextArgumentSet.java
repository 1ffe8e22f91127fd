/*
 * Copies up to four arguments into createList slots for fillData.
 */
package com.priretec.courier.view.docview.form.field;

import java.util.List;

/**
 * Набор аргументов для полей типов FieldType.Char и FieldType.String.
 *
 *
 * @see         ArgumentSet
 */
public class TextArgumentSet extends ArgumentSet {
	public TextArgumentSet(List<String> args) {
		List<String> argList = createList();

		// Case 5 falls straight into case 4, so a fifth argument is ignored. Four arguments fill
		// slots 4, 3, 7 and 6.
		switch (args.size()) {
		case 5:
		case 4:
			argList.set(4, args.get(3));

		case 3:
			argList.set(3, args.get(2));

		case 2:
			argList.set(7, args.get(1));

		case 1:
			argList.set(6, args.get(0));
			break;
		}
		fillData(argList);
	}

}
