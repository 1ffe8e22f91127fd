/*
 * Offers a selection editor over every stored SignFormat, loaded once in the constructor.
 */
package com.priretec.courier.format;

import com.priretec.beans.editors.SelectEditor;

import java.util.Vector;

public class SignFormatEditor extends SelectEditor {
	public SignFormatEditor() throws Exception {
		super(new Vector(SignFormat.getSignFormatList()));
	}
}
