/*
 * Builds a checkbox argument set: the first argument becomes the text and the optional second the
 * icon, and missing values keep the createList defaults.
 */
package com.priretec.courier.view.docview.form.field;

import java.util.List;

/**
 * для чекбоксов нужны только текст и иконка
 */
public class CheckArgumentSet extends ArgumentSet{

	public CheckArgumentSet(List <String> args) {
		List<String> argList = createList();
		switch (args.size()) {
		case 2: argList.set(ICON, args.get(1));
		case 1: argList.set(TEXT, args.get(0));
		}
		fillData(argList);
	}
}
