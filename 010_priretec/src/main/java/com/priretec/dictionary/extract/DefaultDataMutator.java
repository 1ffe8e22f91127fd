/*
 * Handles each row change only by logging a TableModifyEvent of the matching type, for the table
 * and record, to the history strategy. The row index is ignored and close does nothing.
 */
package com.priretec.dictionary.extract;

import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.history.HistoryRecordStrategyFactory;

class DefaultDataMutator implements DataMutator {
	/**
	 * The table named in every logged event.
	 */
	protected Table table;

	public DefaultDataMutator(Table table) {
		this.table = table;
	}

	public void addRow(TableRecord data) throws Exception {
		HistoryRecordStrategyFactory.getInstance().logEvent(new TableModifyEvent(TableEventTypes.InsertRecord, table, data));
	}

	public void close() throws Exception {
	}

	public void deleteRowAt(int row, TableRecord data) throws Exception {
		HistoryRecordStrategyFactory.getInstance().logEvent(new TableModifyEvent(TableEventTypes.DeleteRecord, table, data));
	}

	public void updateRowAt(int row, TableRecord data) throws Exception {
		HistoryRecordStrategyFactory.getInstance().logEvent(new TableModifyEvent(TableEventTypes.UpdateRecord, table, data));
	}
}
