package com.priretec.courier.view.docview.form.field;

import java.util.List;

/**
 * Набор аргументов для полей типов FieldType.Radio.
 *
 *
 * @see         ArgumentSet
 * @see         FieldViewRadio
 */

public class RadioArgumentSet extends ArgumentSet {

	public RadioArgumentSet(List<String> args) {
		List<String> argList = createList();

		// Fall-through maps argument 0 to slot 13, 1 to slot 1 and 2 to slot 0. Other counts keep
		// the defaults.
		switch (args.size()) {
		case 3:
			argList.set(0, args.get(2));

		case 2:
			argList.set(1, args.get(1));

		case 1:
			argList.set(13, args.get(0));
			break;
		}
		fillData(argList);
	}

}
