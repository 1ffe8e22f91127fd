/*
 * Matches documents on a column of a named table: isFilter scans every row of the loaded
 * Document's table and succeeds on the first cell that equalValue accepts. getCondition builds an
 * EXISTS subquery over that table's database table, found through the document type, joined to the
 * outer Doc and restricted by CoName, which is bound to the table name ahead of the value
 * placeholders.
 */
package com.priretec.courier.ext.impl.search;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableColumn;
import com.priretec.courier.ext.oapi.search.FilterTable;
import com.priretec.courier.ext.oapi.search.FilterValue;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class FilterTableImpl extends AbstractFilter implements FilterTable {

    private String tableName;
    private String columnName;

    public FilterTableImpl() {
    }

    @Override
    public void setTable(String table) {
        this.tableName = table;
    }

    @Override
    public void setColumn(String column) {
        this.columnName = column;
    }

    @Override
    public boolean isFilter(Document document) {
        Table table = document.getTable(this.tableName);
        // A document without the table or the column never matches, and a table with zero rows
        // also gives false.
        if (table == null) {
            return false;
        }
        TableColumn column = table.getColumn(this.columnName);
        if (column == null) {
            return false;
        }
        int count = table.getCountRows();
        for (int row=0; row<count; row++) {
            Object value = column.getCell(row);
            if (this.equalValue(value)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public QueryCondition getCondition() {
        return new TableCondition(this);
    }

    private class TableCondition extends AbstractQueryCondition {
        TableCondition(FilterValue filter) {
            super(filter);
        }
        protected CharSequence getFieldDBMS() {
            // The column name goes straight into the SQL text under alias T, so it must be a real
            // column of that database table.
            return "T." + FilterTableImpl.this.columnName;
        }
        protected CharSequence getQueryBegin() throws Exception {
            // Needs the document type to be set on this filter; it selects which DocType supplies
            // the physical table name.
            DocType docType = Session.getCoreManager().getDocTypeManager().getTypeForSystem(FilterTableImpl.this.getDocumentType());
            String tableInDBMS = docType.getTableInfo(FilterTableImpl.this.tableName).getContent().getDBTable();
            return "EXISTS (SELECT T.Doc FROM " + tableInDBMS + " T WHERE T.Doc=Doc.ID AND T.CoName=? AND ";
        }
        protected int beforeWhereValues(PreparedStatement stmt, int index) throws SQLException {
            stmt.setString(index++, FilterTableImpl.this.tableName);
            return super.beforeWhereValues(stmt, index);
        }
        protected CharSequence getQueryEnd() throws Exception {
            return ")";
        }
    }
}
