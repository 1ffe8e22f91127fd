/*
 * Integer column type that uses the pass-through binding of AbstractTypeDAO, so a null WHERE
 * argument on a non-nullable column is bound as 0.
 */
package com.priretec.courier.doc.ftype.dao;

import java.sql.Types;

public class TypeIntegerDAO extends AbstractTypeDAO<Integer>
{

    @Override
    public Integer getDefaultValue()
    {
        return new Integer(0);
    }

    @Override
    public Class<Integer> getObjectClass()
    {
        return Integer.class;
    }

    @Override
    public int getSQLType()
    {
        return Types.INTEGER;
    }

    @Override
    public String getTypeName()
    {
        return "Integer";
    }

}
