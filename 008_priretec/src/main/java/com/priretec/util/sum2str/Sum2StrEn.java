/*
 * English formatter; setValute also builds the three-digit unit group from the valute's unit name.
 */
package com.priretec.util.sum2str;

public class Sum2StrEn extends Sum2Str
{
	public void setValute(Valute val)
	{
		super.setValute(val);
		valGroup = new GroupEn(val.getUnitCardinal());
	}
}
