/*
 * Holds one row mapping from a field of a source document to a column of a table, and copies that
 * field's value into a given row of the table.
 */
package ru.priretec.courier.doc.generator.xml;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.table.IDocTable;

class ExtractionFieldHolder {

  String tableName;
  String docName;

  ExtractionFieldHolder(String docName, String tableName) {
    this.tableName = tableName;
    this.docName = docName;
  }

  void setTableValue(IDocTable iDocTable, int rowIndex, Doc tableDoc) {
    Object tableValue = getTableValue(tableDoc);
    iDocTable.setValue(tableValue, rowIndex, tableName);
  }

  /**
   * Looks up the field by docName in the given document and returns its raw value without
   * conversion.
   */
  private Object getTableValue(Doc doc) {
    DocField field = doc.getField(docName);
    return field.getValue();
  }

}
