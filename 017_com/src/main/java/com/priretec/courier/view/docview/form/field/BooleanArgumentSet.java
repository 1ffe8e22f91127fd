package com.priretec.courier.view.docview.form.field;

import java.util.List;

/**
 * аргументы не используются
 */
public class BooleanArgumentSet extends ArgumentSet{

	/**
	 * Ignores args and never calls fillData, so only the field defaults apply.
	 */
	public BooleanArgumentSet(List <String> args) {
		//кроме каментов - ничего не даем  
	}
}
