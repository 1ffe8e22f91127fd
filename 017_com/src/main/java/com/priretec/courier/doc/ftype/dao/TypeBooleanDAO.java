/*
 * Stores booleans in an INTEGER column as 1 or 0, reads them back leniently, and defaults to
 * false.
 */
package com.priretec.courier.doc.ftype.dao;

import java.sql.Types;

class TypeBooleanDAO extends AbstractTypeDAO<Boolean>
{

    @Override
    public String getTypeName()
    {
        return "Boolean";
    }

    @Override
    public Boolean getDefaultValue()
    {
        return Boolean.FALSE;
    }

    @Override
    public Class<Boolean> getObjectClass()
    {
        return Boolean.class;
    }

    @Override
    public int getSQLType()
    {
        return Types.INTEGER;
    }

    @Override
    public Object transferDataValueToSQLValue(Object dataValue)
    {
        // Anything other than Boolean.TRUE, null included, is written as 0.
        int result = Boolean.TRUE.equals(dataValue) ? 1 : 0;
        return new Integer(result);
    }

    @Override
    public Object transferSQLValueToDataValue(Object sqlValue)
    {
        if (sqlValue==null)
            return null;
        if (sqlValue instanceof Boolean)
            return sqlValue;
        // Other values go by their text: "0" and empty text read as false, and any other text such
        // as "1" or "2" reads as true.
        String text = sqlValue.toString();
        return text.length()>0  &&  !"0".equals(text);
    }

}
