package com.priretec.courier.doc.ftype.dao;

import com.priretec.util.DBMS;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reading and writing are delegated to DBMS rather than to plain getObject and setObject.
 */
public class TypeLongStringDAO extends AbstractStringTypeDAO
{

    @Override
    public String getTypeName()
    {
        return "LongString";
    }
    /**
     * Returns the value of the designated column as a {@link java.lang.String},
     * read through the given {@link DBMS}.
     * 
     * @param rs the {@link ResultSet}
     * @param index the column index
     * @param db the {@link DBMS}
     * @return the long string value
     * @throws SQLException
     * @throws IOException 
     */
    @Override
    public Object getSQLArgument(ResultSet rs, int index, DBMS db) throws SQLException, IOException
    {
        return db.getLongString(rs, index);
    }

    @Override
    public void setSQLArgument(PreparedStatement ps, int index, Object value, DBMS dbms) throws SQLException,
            IOException
    {
        // Precondition: value is a String. Any other type throws ClassCastException.
        dbms.setLongString(ps, index, (String)value);
    }

    /**
     * Overridden empty, so no length limit is enforced for long strings.
     */
    @Override
    public void checkValue(Object value, int length) throws ECheckTypeFailed
    {
    }

}
