/*
 * Column descriptor made of a name and its position in a row.
 */
package com.priretec.courier.doc.table;

public interface ITableColumn {

    String getName();

    int getIndex();
}
