/*
 * Raised when a digit group holds a non-digit; the message ends with the offending three
 * characters.
 */
package com.priretec.util.sum2str;

import com.priretec.util.Messages;

public class EBadGroup extends Exception
{
	public EBadGroup(String s)
	{
        super(Messages.getString("EBadGroup.incorrectValueForTransformation")+s);
	}
}
