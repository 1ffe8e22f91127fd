/*
 * Copies specification position columns, matching rows on POSNUMBERSYSTEM, LOTNUMBERSYSTEM and
 * NUMBERPOS.
 */
package com.priretec.courier.ext.process.protocol;

import java.util.Map;

public class CopyTableSpecificationPosition extends AbstractCopyTable{

	/**
	 * Overrides the remove-not-found flag that the superclass constructor set to true;
	 * insert-not-found stays true.
	 */
	public CopyTableSpecificationPosition(){
		getCopier().setRemoveNotFound(false);
	}
	@Override
	protected Map<String, String> createMapCopyColumns() {
		String[] columns = { "POSNUMBERSYSTEM","LOTNUMBERSYSTEM","NUMBERPOS","RSVDP1","RSVDP1NAME"
				,"NOMENCODE","NOMENNAME","ISEQUIVALENT","NAMEEQUIVALENT","RSVDP2","VOLUME","LIMITSUM"
				,"UNITPRICE","DELIVERYDATE","DELIVERYADDRESS","CODEMEAS","OKP" };
		return transfer(columns);
	}

	@Override
	protected Map<String, String> createMapKeyColumns() {
		String[] columns = {"POSNUMBERSYSTEM","LOTNUMBERSYSTEM","NUMBERPOS" };
		return transfer(columns);
	}

}
