/*
 * Wraps one Copier configured at construction with key and copy column maps supplied by
 * subclasses; fillTable binds a target and source table to it and runs the copy.
 */
package com.priretec.courier.ext.process.protocol;

import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.table.Copier;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractCopyTable {
	
	private Map<String, String> mapCopyColumns;
	private Map<String, String> mapKeyLot;

	private Copier copier;
	
	/**
	 * The abstract create methods run here, inside the superclass constructor, so they cannot rely
	 * on subclass fields; subclasses change the true flags through getCopier afterwards.
	 */
	public AbstractCopyTable() {
		copier = new Copier();
		copier.setInsertNotFound(true);
		copier.setRemoveNotFound(true);
		copier.setKeyColumns(getMapKeyColumns());
		copier.setCopyColumns(getMapCopyColumns());
	}
	
	protected Copier getCopier() {
		return copier;
	}
	
	public void fillTable(Table targetTable, Table sourceTable) throws Exception {
		copier.setTargetTable(targetTable);
		copier.setSourceTable(sourceTable);
		copier.execute();
	}
	
	
	/**
	 * Maps each column to itself, so {A,B} gives A to A and B to B; a duplicate name keeps one
	 * entry.
	 */
	protected Map<String, String> transfer(String[] columns) {
		Map<String, String> result = new HashMap<String, String>(columns.length, 1);
		for (int i=0; i<columns.length; i++) {
			result.put(columns[i], columns[i]);
		}
		return result;
	}

	private Map<String, String> getMapCopyColumns() {
		if (mapCopyColumns == null) {
			mapCopyColumns = createMapCopyColumns();
		}
		return mapCopyColumns;
	}

	private Map<String, String> getMapKeyColumns() {
		if (mapKeyLot == null) {
			mapKeyLot = createMapKeyColumns();
		}
		return mapKeyLot;
	}

	protected abstract Map<String, String> createMapCopyColumns();
	
	protected abstract Map<String, String> createMapKeyColumns();

}
