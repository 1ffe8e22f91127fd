/*
 * Fixes the length at 15 digits, so OGRNChecker divides by 13 for the check digit.
 */
package com.priretec.mns.formatchecker.mask;

/*
 * 15 digits
 */
public class OGRNIPChecker extends OGRNChecker
{
	public OGRNIPChecker()
	{
		super(15,false);
		mask = "Корректный ОГРНИП";
	}

	public OGRNIPChecker(boolean allowEmpty)
	{
		super(15,allowEmpty);
		mask = "Корректный ОГРНИП";
	}
}
