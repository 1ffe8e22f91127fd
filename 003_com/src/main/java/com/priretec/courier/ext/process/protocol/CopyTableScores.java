/*
 * Copies scoring criteria columns, matching target rows to source rows on MAINNUMBER and
 * SUBNUMBER, and keeps the base copier's insert and remove settings.
 */
package com.priretec.courier.ext.process.protocol;

import java.util.Map;

public class CopyTableScores extends AbstractCopyTable {

	@Override
	protected Map<String, String> createMapCopyColumns() {
		String[] columns = {"MAINNUMBER","SUBNUMBER","CRNAME","CRMEASURE","CRMINVALUE","CRMAXVALUE","CRWEIGHT"
				,"SCOREMETHOD","BORDERVALUE","BESTVALUE","CRNUMBER","BESTOFFER"};
		return transfer(columns);
	}

	@Override
	protected Map<String, String> createMapKeyColumns() {
		String[] columns = {"MAINNUMBER","SUBNUMBER"};
		return transfer(columns);
	}

}
