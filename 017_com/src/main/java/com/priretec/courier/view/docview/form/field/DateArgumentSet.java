package com.priretec.courier.view.docview.form.field;

import java.util.List;

public class DateArgumentSet  extends ArgumentSet{
	
	/** аргументы: длина, шаблон (он же маска вывода), видимый размер по X */
	public DateArgumentSet(List<String> args) {
		// A null pattern leaves PATTERN, INMASK and OUTMASK empty. A second argument sets the
		// pattern and output mask alike, while the input mask stays null.
		List<String> argList = createList(null);
		switch (args.size()) {
		case 3: argList.set(VSIZE_X, args.get(2));
		case 2: {
			String o = args.get(1);   
			argList.set(PATTERN, o);
			argList.set(OUTMASK, o);
		}
		case 1: argList.set(LEN, args.get(0));
		}
		fillData(argList);
	}
}
