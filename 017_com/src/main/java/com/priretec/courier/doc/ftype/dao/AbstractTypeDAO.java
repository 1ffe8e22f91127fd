/*
 * Default JDBC binding for document field types, where values pass through unchanged unless a
 * subclass overrides the two transfer hooks. Reading applies the SQL-to-data hook to non-null
 * columns only. Writing applies the data-to-SQL hook and binds with getSQLType.
 * setWhereSQLArgument adds null handling around writing and shows an alert when binding fails.
 */
package com.priretec.courier.doc.ftype.dao;

import com.priretec.courier.Messages;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

abstract class AbstractTypeDAO<T> implements ITypeDAO<T>
{
    public abstract String getTypeName();
    public abstract Class<T> getObjectClass();
    public abstract int getSQLType();
    public abstract T getDefaultValue();
    public Object transferSQLValueToDataValue(Object sqlValue)
    {
        return sqlValue;
    }
    public Object transferDataValueToSQLValue(Object dataValue)
    {
        return dataValue;
    }
    @Override
    public Object getSQLArgument(ResultSet rs, int index, DBMS dbms) throws SQLException, IOException
    {
        Object sqlValue = rs.getObject(index);
        // A null column skips the hook, so overriding hooks see no null on read.
        return (sqlValue!=null) ? transferSQLValueToDataValue(sqlValue) : sqlValue;
    }
    @Override
    public void setSQLArgument(PreparedStatement ps, int index, Object value, DBMS dbms) throws SQLException, IOException
    {
        Object sqlValue = transferDataValueToSQLValue(value);
        ps.setObject(index, sqlValue, getSQLType());
    }
    @Override
    public void setWhereSQLArgument(PreparedStatement ps, int index, Object value, DBMS dbms, boolean columnNullable) throws Exception
    {
        String messageKey = null;
        try
        {
            // For a non-nullable column a null becomes the type's default, so the statement gets
            // for example 0 or "" instead of NULL.
            Object objectValue = value == null  &&  !columnNullable ? getDefaultValue() : value;
            if (objectValue != null)
            {
                // The key is set before each bind so the alert names the step that failed.
                messageKey = "DocFieldType.error_setValueSQL";
                setSQLArgument(ps, index, objectValue, dbms);
            }
            else
            {
                messageKey = "DocFieldType.error_setNullSQL";
                ps.setNull(index, getSQLType());
            }
        }
        catch (SQLException e)
        {
            // The alert names the Java class and the numeric java.sql.Types code of this type.
            String text = Messages.getString(messageKey, getObjectClass(), new Integer(getSQLType()));
            Msg.message(Msg.ALERT, text);
            throw e; // rethrow the exception to notice upper
        }
    }
    @Override
    public void checkValue(Object value, int length) throws ECheckTypeFailed
    {
    }
}
