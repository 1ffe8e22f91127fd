package com.priretec.courier.ext.process.ved.requirements;

import com.priretec.courier.doc.table.IDocTable;

/**
 * Reorganizes a new document's table for a given document type and reports the messages it
 * collected.
 */
public interface Sorter {

   void setDocumentType(String name);

   void sortTable(IDocTable newTable);

   String getMessage();
}
