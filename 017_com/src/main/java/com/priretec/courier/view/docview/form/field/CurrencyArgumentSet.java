/*
 * Builds the currency field argument set by laying up to seven positional arguments over the
 * createList defaults before calling fillData.
 */
package com.priretec.courier.view.docview.form.field;

import java.util.List;

public class CurrencyArgumentSet  extends ArgumentSet{
	
	/**  
	 * вызываем осоновной конструктор с 1 -> 7 аргументами 
	 * */
	public CurrencyArgumentSet(List <String> args) { 
		List<String> argList = createList();
		
		// The cases fall through in reverse, so three arguments set only LEN, FRACT and FLAG, and
		// more than seven set none.
		switch (args.size()) {
			case 7: argList.set(VSIZE_X, args.get(6));
			case 6: argList.set(GR_LEN, args.get(5));
			case 5: argList.set(GR_C, args.get(4));
			case 4: argList.set(FRACT_C, args.get(3));
			case 3: argList.set(FLAG, args.get(2));
			case 2: argList.set(FRACT, args.get(1));
			case 1: argList.set(LEN, args.get(0));
		}
		fillData(argList);
	}
}
