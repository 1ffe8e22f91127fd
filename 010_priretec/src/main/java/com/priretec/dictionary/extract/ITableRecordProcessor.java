/*
 * Callback that Extraction.iterateAllTableRecords calls once for each record it reads.
 */
package com.priretec.dictionary.extract;

import com.priretec.dictionary.model.TableRecord;

import org.xml.sax.SAXException;

public interface ITableRecordProcessor {
	void proceedWithNextTableRecord(TableRecord tableRecord) throws SAXException, Exception;
}
