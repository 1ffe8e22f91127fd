package com.priretec.dictionary.extract;

import com.priretec.dictionary.model.TableRecord;

/**
 * Отличается от DataMutator, например, наличием метода delete по условию
 */
public interface RestoreDataMutator {

	void insertRecord(TableRecord data) throws Exception;

	/**
	 * Deletes by condition rather than by row index, so no loaded row is needed.
	 */
	void deleteRecord(ExtractCondition condition) throws Exception;

	void updateRecord(TableRecord data, ExtractCondition condition) throws Exception;

	void close() throws Exception;

}
