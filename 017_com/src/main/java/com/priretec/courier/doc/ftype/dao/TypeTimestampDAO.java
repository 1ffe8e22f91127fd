/*
 * Timestamp column type that turns any java.util.Date into a java.sql.Timestamp before binding,
 * with the current time as default.
 */
package com.priretec.courier.doc.ftype.dao;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

public class TypeTimestampDAO extends AbstractTypeDAO<Timestamp>
{
    @Override
    public Timestamp getDefaultValue()
    {
        return new Timestamp(new Date().getTime());
    }

    @Override
    public Class<Timestamp> getObjectClass()
    {
        return Timestamp.class;
    }

    @Override
    public int getSQLType()
    {
        return Types.TIMESTAMP;
    }

    @Override
    public String getTypeName()
    {
        return "Timestamp";
    }

    @Override
    public Object transferDataValueToSQLValue(Object dataValue)
    {
        // Only the milliseconds from getTime are kept, so a Timestamp input loses any nanoseconds
        // below one millisecond.
        return new Timestamp(((Date)dataValue).getTime());
    }

}
