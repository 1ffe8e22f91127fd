/*
 * Narrows a document query to documents that have a DocField row with a given name and value, both
 * passed as bind parameters.
 */
package com.priretec.courier.view.browsetree;

import com.priretec.courier.grouping.IDocSelectCondition;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DocFieldValueEqSelectCondition implements IDocSelectCondition {

    private static final String QUERY = " AND EXISTS (SELECT 1 FROM DocField " +
            "WHERE Doc.ID=DocField.Doc " +
            "AND DocField.Name=? " +
            "AND DocField.ValueData=?)";

    private String field;
    private String value;

    public DocFieldValueEqSelectCondition(String field, String value) {
        if (field == null) {
            throw new NullPointerException("field");
        } else if (value == null) {
            throw new NullPointerException("value");
        }

        this.field = field;
        this.value = value;
    }

    /**
     * The clause starts with AND, so the incoming query must already have a WHERE condition and
     * must name the document table Doc.
     */
    public String getSelectQuery(String query) {
        return new StringBuffer(query)
                .append(QUERY)
                .toString();
    }

    /**
     * Binds field and then value starting at index, and returns the next free index: index 3 fills
     * 3 and 4 and returns 5.
     */
    public int setWhereValues(PreparedStatement stmt, int index) throws SQLException {
        int result = index;
        stmt.setString(result++, field);
        stmt.setString(result++, value);
        return result;
    }
}
