/*
 * Default-value fill procedure that only supplies its display name; subclasses can pass another
 * name through the protected constructor.
 */
package com.priretec.courier.stdproc.fill;

import com.priretec.courier.proc.fill.AbstractDefaultValue;

public class DefaultValue extends AbstractDefaultValue
{
    public DefaultValue()
    {
        super("Значение по умолчанию");
    }

    protected DefaultValue(String s) {
    	super(s);
	}
}
