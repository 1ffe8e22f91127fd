package com.priretec.courier.ext.oapi.search;

/**
 * A search condition on a column of a document table.
 */
public interface FilterTable extends FilterValue {

    void setTable(String table);

    void setColumn(String column);
}
