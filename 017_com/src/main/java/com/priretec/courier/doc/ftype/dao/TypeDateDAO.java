/*
 * Date column type that binds java.util.Date values as SQL DATE; its default is the current
 * moment.
 */
package com.priretec.courier.doc.ftype.dao;

import java.sql.Types;
import java.util.Date;

public class TypeDateDAO extends AbstractTypeDAO<Date>
{

    @Override
    public String getTypeName()
    {
        return "Date";
    }

    @Override
    public Date getDefaultValue()
    {
        return new Date();
    }

    @Override
    public Class<Date> getObjectClass()
    {
        return Date.class;
    }

    @Override
    public int getSQLType()
    {
        return Types.DATE;
    }

    @Override
    public Object transferDataValueToSQLValue(Object dataValue)
    {
        // The conversion keeps the milliseconds of getTime; the parameter is then bound with type
        // DATE.
        return new java.sql.Date(((Date)dataValue).getTime());
    }

}
