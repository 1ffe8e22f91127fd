/*
 * Copies specification property names and values, matching rows on POSNUMBERSYSTEM and NUMBERPOS.
 */
package com.priretec.courier.ext.process.protocol;

import java.util.Map;

public class CopyTableSpecificationProperty extends AbstractCopyTable{

	/**
	 * Clears the remove-not-found flag set by the superclass constructor and leaves
	 * insert-not-found true.
	 */
	public CopyTableSpecificationProperty(){
		getCopier().setRemoveNotFound(false);
	}
	@Override
	protected Map<String, String> createMapCopyColumns() {
		String[] columns = { "POSNUMBERSYSTEM","NUMBERPOS","PROPNAME","PROPVALUE"};
		return transfer(columns);
	}

	@Override
	protected Map<String, String> createMapKeyColumns() {
		String[] columns = {"POSNUMBERSYSTEM","NUMBERPOS"};
		return transfer(columns);
	}

}
