/*
 * Accepts digit strings of length 20 or 7 under the KBK mask text.
 */
package com.priretec.mns.formatchecker.mask;

public class KBKChecker extends NumMaskChecker
{
	public KBKChecker()
	{
		super(20,7,false);
		mask = "Корректный КБК";
	}
	public KBKChecker( boolean allowEmpty)
	{
		super(20,7,allowEmpty);
		mask = "Корректный КБК";
	}
}
