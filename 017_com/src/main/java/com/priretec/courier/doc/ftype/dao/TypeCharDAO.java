/*
 * Char column type that turns an empty string into NULL in WHERE arguments for nullable columns.
 */
package com.priretec.courier.doc.ftype.dao;

import com.priretec.util.DBMS;

import java.sql.PreparedStatement;

public class TypeCharDAO extends AbstractStringTypeDAO
{
    @Override
    public String getTypeName()
    {
        return "Char";
    }

    @Override
    public void setWhereSQLArgument(PreparedStatement ps, int index, Object value, DBMS dbms, boolean columnNullable) throws Exception
    {
        Object valueToSet = value;
        // For a non-nullable column the empty string is kept, and it is also the default that
        // would replace a null.
        if (columnNullable  &&  valueToSet != null  &&  valueToSet.toString().length() == 0)
            valueToSet = null;
        super.setWhereSQLArgument(ps, index, valueToSet, dbms, columnNullable);
    }

}
