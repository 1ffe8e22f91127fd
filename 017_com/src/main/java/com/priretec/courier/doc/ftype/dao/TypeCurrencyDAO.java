package com.priretec.courier.doc.ftype.dao;

import com.priretec.util.DBMS;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Maps to NUMERIC; a non-nullable column receives 0 when the value is null.
 */
class TypeCurrencyDAO extends AbstractTypeDAO<BigDecimal>
{

    @Override
    public String getTypeName()
    {
        return "Currency";
    }

    @Override
    public BigDecimal getDefaultValue()
    {
        return new BigDecimal("0");
    }

    @Override
    public Class<BigDecimal> getObjectClass()
    {
        return BigDecimal.class;
    }

    @Override
    public int getSQLType()
    {
        return Types.NUMERIC;
    }

    @Override
    public void setSQLArgument(PreparedStatement ps, int index, Object value, DBMS dbms) throws SQLException,
            IOException
    {
        // A null value is bound as NULL. The exponent check is on toString, so 1E+3 is bound as
        // the string "1000" through toPlainString.
        String stringValue = String.valueOf(value);
        if (stringValue.indexOf('E')<0  &&  stringValue.indexOf('e')<0)
            super.setSQLArgument(ps, index, value, dbms);
        else// values in exponent notation are passed as a plain string
            ps.setString(index, ((BigDecimal)value).toPlainString());
    }

}
