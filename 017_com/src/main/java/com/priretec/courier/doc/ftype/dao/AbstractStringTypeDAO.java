/*
 * Shared base for text column types: values bind as VARCHAR, the default is an empty string, and
 * values longer than the column are rejected.
 */
package com.priretec.courier.doc.ftype.dao;

import java.sql.Types;

public abstract class AbstractStringTypeDAO extends AbstractTypeDAO<String>
{

    @Override
    public String getDefaultValue()  {return "";}

    @Override
    public Class<String> getObjectClass()
    {
        return String.class;
    }

    @Override
    public int getSQLType()
    {
        return Types.VARCHAR;
    }
    
    @Override
    public void checkValue(Object value, int length) throws ECheckTypeFailed
    {
        if (value!=null)
        {
            // Length is the char count of toString: a 12-char value against length 10 throws with
            // 12, and null always passes.
            int textLength = value.toString().length();
            if (textLength > length)
                throw new ECheckTypeFailed(textLength);
        }
    }

}
