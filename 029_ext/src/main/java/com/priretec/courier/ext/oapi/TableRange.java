/*
 * Declares a block of named columns over rows getFirstRow to getLastRow of one Table, on which one
 * value can be set or from which another range can be copied.
 */
package com.priretec.courier.ext.oapi;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * Extension object model: TableRange, as 029's implementation and its callers use it.
 */
public interface TableRange {

    Table getTable();
    Collection<String> getColumns();
    int getFirstRow();
    int getLastRow();
    /**
     * Each setter declares Exception and takes a single value for the whole range.
     */
    void setValue(Object value) throws Exception;
    void setIntValue(int value) throws Exception;
    void setDoubleValue(double value) throws Exception;
    void setNumValue(BigDecimal value) throws Exception;
    void setStringValue(String value) throws Exception;
    void setDateValue(Date value) throws Exception;
    void setBoolValue(boolean value) throws Exception;
    void copy(TableRange source) throws Exception;
    void copy(TableRange source, String columns) throws Exception;
    void copy(TableRange source, Collection<String> columns) throws Exception;
    /**
     * The copy overloads restrict or map columns by a String, a collection of names, or a map from
     * one column name to another.
     */
    void copy(TableRange source, Map<String, String> mapColumns) throws Exception;
}
