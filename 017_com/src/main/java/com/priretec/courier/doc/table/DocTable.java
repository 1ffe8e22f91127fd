/*
 * Table whose rows are TableRow objects and whose filter tables reuse this table's DocTableInfo.
 */
package com.priretec.courier.doc.table;

public class DocTable extends AbstractTable {

    public DocTable(DocTableInfo info) {
        super(info);
    }

    protected AbstractTable createFilterTable() {
        return new DocTable(getDocTableInfo());
    }

    protected ITableRow createTableRow(Object[] rowData) {
        return new TableRow(getDocTableInfo(), rowData);
    }
}
