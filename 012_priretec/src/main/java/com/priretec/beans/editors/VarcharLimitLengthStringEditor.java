/*
 * Fixes the length limit of the inherited string editor at 255.
 */
package com.priretec.beans.editors;

public class VarcharLimitLengthStringEditor extends LimitLengthStringEditor {
	
	public VarcharLimitLengthStringEditor() {
		super(255);
	}
	
}
