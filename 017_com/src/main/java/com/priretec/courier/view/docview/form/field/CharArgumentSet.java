/*
 * Builds the argument set for character fields by copying up to three positional arguments over
 * the default list from createList, then handing it to fillData.
 */
package com.priretec.courier.view.docview.form.field;

import java.util.List;

public class CharArgumentSet  extends ArgumentSet{
	
	//вызываем осоновной конструктор с 1...3 аргументами 
	public CharArgumentSet(List <String> args) {
		List<String> argList = createList();
		// The cases fall through, so three arguments set INMASK, VSIZE_X and LEN, while zero or
		// more than three change nothing.
		switch (args.size()) {
		case 3: argList.set(INMASK, args.get(2));
		case 2: argList.set(VSIZE_X, args.get(1));
		case 1: argList.set(LEN, args.get(0));
		}
		fillData(argList);
	}

}
