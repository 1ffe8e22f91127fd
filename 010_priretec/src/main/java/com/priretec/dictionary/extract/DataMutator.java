/*
 * Receives row insertions, deletions and updates by position, together with the record concerned,
 * and is closed when the owning extraction closes.
 */
package com.priretec.dictionary.extract;

import com.priretec.dictionary.model.TableRecord;

interface DataMutator {
	void addRow(TableRecord data) throws Exception; 
	void deleteRowAt(int row, TableRecord data) throws Exception; 
	void updateRowAt(int row, TableRecord data) throws Exception; 
	void close() throws Exception;
}
