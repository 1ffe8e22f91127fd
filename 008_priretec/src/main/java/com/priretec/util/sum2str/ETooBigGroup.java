/*
 * Raised when a number has more digits than the configured groups can name; the message states
 * that maximum digit count.
 */
package com.priretec.util.sum2str;

import com.priretec.util.Messages;

import java.text.MessageFormat;

public class ETooBigGroup extends Exception
{
	public ETooBigGroup(int max)
	{
        super(MessageFormat.format(Messages.getString("ETooBigGroup.tooBigCapacity"), (Object[])new String[] { String.valueOf(max) }));
	}
}
