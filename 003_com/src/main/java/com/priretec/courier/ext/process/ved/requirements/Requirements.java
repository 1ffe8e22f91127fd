package com.priretec.courier.ext.process.ved.requirements;

/**
 * Supplies the names of the document type, tables, link type, fields and columns one requirements
 * variant uses, plus the sorter for its table.
 */
public interface Requirements
{

   String getNewDocType();

   String getTableNewDoc();

   String getLinkType();

   String getFieldSum();

   String getColumnSum();

   String getFieldClientCode();

   String getFieldClientName();

   String getFieldReceiverCode();

   String getFieldReceiverName();

   String getTableReadDoc();

   String getColumnClientCode();

   String getColumnClientName();

   String getColumnReceiverCode();

   String getColumnReceiverName();

   String getColumnRowNumber();

   Sorter getSorter();
   
}
