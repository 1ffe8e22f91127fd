/*
 * Each implementation serves one field type, found by getTypeName, and reads or binds values at a
 * JDBC column or parameter index with the help of a DBMS object.
 */
package com.priretec.courier.doc.ftype.dao;

import com.priretec.util.DBMS;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Contains methods for working with JDBC.
 * Transfers values between data and SQL objects.
 */
public interface ITypeDAO<T>
{
    Object getSQLArgument(ResultSet rs, int index, DBMS dbms) throws SQLException, IOException;
    void setSQLArgument(PreparedStatement ps, int index, Object value, DBMS dbms) throws SQLException, IOException;
    /**
     * columnNullable chooses whether a null is bound as NULL or replaced by getDefaultValue, as
     * AbstractTypeDAO does.
     */
    void setWhereSQLArgument(PreparedStatement ps, int index, Object value, DBMS dbms, boolean columnNullable) throws Exception;
    /**
     * Throws when the value does not fit the given length.
     */
    void checkValue(Object value, int length) throws ECheckTypeFailed;
    Object transferDataValueToSQLValue(Object dataValue);
    Object transferSQLValueToDataValue(Object sqlValue);
    int getSQLType();
    T getDefaultValue();
    Class<T> getObjectClass();
    String getTypeName();
}
