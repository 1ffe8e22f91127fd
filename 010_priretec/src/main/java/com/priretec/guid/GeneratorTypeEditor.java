/*
 * Offers the known generator types in a select editor, with null inserted as the first choice.
 */
package com.priretec.guid;

import com.priretec.beans.editors.SelectEditor;

import java.util.Vector;

public class GeneratorTypeEditor
	extends SelectEditor {

	public GeneratorTypeEditor() {
		super();
		Vector<GeneratorType> types = new Vector<GeneratorType>(GeneratorType.getTypes());
		types.add(0, null);
		setList(types);
	}
}
