/*
 * Rebuilds valGroup from the currency's unit cardinal whenever a currency is set.
 */
package com.priretec.util.sum2str;

public class Sum2StrRu extends Sum2Str {
	@Override
	public void setValute(Valute val) {
		super.setValute(val);
		valGroup = new GroupRu((CardinalRu)val.getUnitCardinal());
	}
}
