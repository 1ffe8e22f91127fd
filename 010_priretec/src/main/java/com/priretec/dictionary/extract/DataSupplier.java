/*
 * Gives indexed access to the rows of an extraction and is closed along with it.
 */
package com.priretec.dictionary.extract;

import com.priretec.dictionary.model.TableRecord;

interface DataSupplier {
	int getRowCount();
	TableRecord getRowAt(int row) throws Exception;
	void close() throws Exception;
}
