/*
 * Base result of a native call, carrying its integer return code for subclasses.
 */
package ru.priretec.pens;

public class Result {

	private int returnValue;

	public Result(int returnValue) {
		this.returnValue = returnValue;
	}

	public int getReturnValue() {
		return returnValue;
	}
}
