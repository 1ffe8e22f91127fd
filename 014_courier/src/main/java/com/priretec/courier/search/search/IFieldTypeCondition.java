/*
 * Describes how one field type takes part in a search: a text description and display format for
 * its comparators, the SQL condition text, and binding of their values into a prepared statement
 * from a given parameter index.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.filter.IComparator;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.Format;
import java.util.List;

public interface IFieldTypeCondition
{
    public String getDescription(List<IComparator> comparators);
    public Format getFormat();
    public String getFormatPattern();
    public String getSystemName();
    public String getSelectCondition(List<IComparator> comparators, boolean isNegative, String name, String alias);
    public int prepareCondition(List<IComparator> comparators, boolean isNegative, String name, PreparedStatement pstmt, int index, String alias, String grouping) throws SQLException;
}
