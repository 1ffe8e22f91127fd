/*
 * Abstract source of a unit name that varies with count. Subclasses load their words from a
 * tokenizer in init and pick the form in getName(unit, attr).
 */
package com.priretec.util.sum2str;

import java.util.StringTokenizer;

public abstract class Cardinal
{
	public static final int ZERO = 0;
	public static final int ONE = 1;
    public static final int MANY = 2;
    
	public abstract void init(StringTokenizer st);
    public abstract String getName(int unit, CardinalAttr attr);
	public String getName(int unit)
	{
		CardinalAttr attr = new CardinalAttr();
		attr.setUnit(unit);
		return getName(unit, attr);
	}
}
