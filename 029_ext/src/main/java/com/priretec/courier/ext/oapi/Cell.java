/*
 * Declares the value interface of a table cell, as returned by Table.cell and TableColumn.cell.
 * Cell extends Field, and each method it declares is also declared in Field with the same
 * signature, so it adds no members of its own.
 */
package com.priretec.courier.ext.oapi;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Extension object model: Cell, as 029's implementation and its callers use it.
 */
public interface Cell extends Field {

    Object getValue() throws Exception;
    void setValue(Object value) throws Exception;
    String getName();
    int getIntValue() throws Exception;
    void setIntValue(int value) throws Exception;
    double getDoubleValue() throws Exception;
    void setDoubleValue(double value) throws Exception;
    BigDecimal getNumValue() throws Exception;
    void setNumValue(BigDecimal value) throws Exception;
    String getStringValue() throws Exception;
    void setStringValue(String value) throws Exception;
    Date getDateValue() throws Exception;
    void setDateValue(Date value) throws Exception;
    void setTimestampValue(Timestamp value) throws Exception;
    boolean getBoolValue() throws Exception;
    void setBoolValue(boolean value) throws Exception;
    String getType();
    /**
     * equals(Field) is an overload, not an override of Object.equals. Which of the two runs
     * depends on the static type of the argument.
     */
    boolean equals(Field field);
}
