/*
 * Gives extension code typed access to one table cell, addressed by column name and row number,
 * with the value kept in the wrapped table. Typed setters turn their value into text and parse it
 * back through the column's DocFieldType before storing it, and typed getters read the value as
 * text formatted by that type. A write grows the table when the row lies past its end, then
 * announces the change to the table's container, first as a vetoable event and then as a plain
 * one.
 */
package com.priretec.courier.ext.impl;

import com.priretec.courier.doc.DocFieldType;
import com.priretec.courier.ext.oapi.Cell;
import com.priretec.courier.ext.oapi.Field;
import com.priretec.courier.ext.oapi.InternalErrorException;

import java.beans.PropertyVetoException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Date;

/**
 * Реализация OAPI ячейки таблицы
 */
public class CellImpl extends AbstractFieldImpl implements Cell {

    /**
     * Таблица-владелец ячейки
     */
    private TableImpl table;

    /**
     * Имя колонки
     */
    private String column;

    /**
     * Номер строки
     */
    private int row;

    /**
     * Only the column is checked here; the row may lie past the table's current end and is handled
     * on read or write.
     */
    CellImpl(TableImpl table, String column, int row) {
        this.table = table;
        this.column = column;
        this.row = row;

        // проверка, что колонка существует
        table.checkColumnName(column);
    }

    @Override
    public Object getValue() throws Exception {
        return getColumnValue();
    }

    @Override
    public void setValue(Object value) throws Exception {
        setColumnValue(value);
    }

    /**
     * This name also builds the event property name, so column amount and row 2 in a table t give
     * t.cell(amount,2).
     */
    public String getName() {
        return "cell(" + column + ',' + row + ')';
    }

    @Override
    public int getIntValue() throws Exception {
        return Integer.parseInt(getColumnStringValue());
    }

    @Override
    public void setIntValue(int value) throws Exception {
        setColumnStringValue("" + value);
    }

    @Override
    public double getDoubleValue() throws Exception {
        return Double.parseDouble(getColumnStringValue());
    }

    @Override
    public void setDoubleValue(double value) throws Exception {
        setColumnStringValue("" + value);
    }

    @Override
    public BigDecimal getNumValue() throws Exception {
        String stringValue = getColumnStringValue();
        BigDecimal numValue;
        // Blank or whitespace-only text gives null instead of a NumberFormatException.
        if (stringValue == null || stringValue.trim().length() == 0) {
            numValue = null;
        }
        else {
            numValue = new BigDecimal(getColumnStringValue());
        }
        return numValue;
    }

    @Override
    public void setNumValue(BigDecimal value) throws Exception {
        // Any BigDecimal is formatted with the Currency field type before the column's own type
        // parses it.
        DocFieldType typeNumber = DocFieldType.getFieldType("Currency");
        String text = typeNumber.object2String(value);
        setColumnStringValue(text);
    }

    @Override
    public String getStringValue() throws Exception {
        return getColumnStringValue();
    }

    @Override
    public void setStringValue(String value) throws Exception {
        setColumnStringValue(value != null ? value : "");
    }

    public Date getDateValue() throws Exception {
        DocFieldType typeDate = DocFieldType.getFieldType("Date"); //$NON-NLS-1$
        return (Date)typeDate.string2Object(getColumnStringValue());
    }

    @Override
    public void setDateValue(Date value) throws Exception {
        if (value == null) {
            setColumnStringValue(""); //$NON-NLS-1$
        }
        else {
            DocFieldType typeDate = DocFieldType.getFieldType("Date"); //$NON-NLS-1$
            setColumnStringValue(typeDate.object2String(value));
        }
    }

    public Timestamp getTimestampValue() throws Exception {
        DocFieldType typeDate = DocFieldType.getFieldType("Timestamp"); //$NON-NLS-1$
        return (Timestamp)typeDate.string2Object(getColumnStringValue());
    }

    public void setTimestampValue(Timestamp value) throws Exception {
        if (value == null) {
            setColumnStringValue(""); //$NON-NLS-1$
        }
        else {
            DocFieldType typeDate = DocFieldType.getFieldType("Timestamp"); //$NON-NLS-1$
            setColumnStringValue(typeDate.object2String(value));
        }
    }

    /**
     * Numeric text is true when not zero, so 2 is true and 0.0 false; other text goes to
     * Boolean.valueOf, so TRUE is true while empty text and yes are false.
     */
    public boolean getBoolValue() throws Exception {
        String value = getColumnStringValue();
        try {
            return Double.parseDouble(value) != 0;
        }
        catch (NumberFormatException exc) {
            return Boolean.valueOf(value);
        }
    }

    @Override
    public void setBoolValue(boolean value) throws Exception {
        // Numeric columns get 1 or 0, all others true or false.
        Class<?> c = getFieldType().getObjectClass();
        if (Number.class.isAssignableFrom(c)) {
            setColumnStringValue(value ? "1" : "0"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        else {
            setColumnStringValue(new Boolean(value).toString());
        }
    }

    public String getType() {
        return getFieldType().getTypeName();
    }

    public boolean equals(Field field) {
        if (field instanceof CellImpl) {
            CellImpl cell = (CellImpl)field;
            // Cells are equal only when they share table, row and column.
            return table.equals(cell.table) && (row == cell.row)
                    && column.equals(cell.column);
        }
        return false;
    }

    private Object getColumnValue() throws Exception {
        // Reading past the last row gives null and does not grow the table.
        if (table.getCountRows() <= row) {
            return null;
        }
        Object value = table.getWrappedTable().getValue(row, column);
        if (value instanceof String) {
            // Stored text is parsed into the column's object type, so callers see typed values.
            value = getFieldType().string2Object((String)value);
        }
        return value;
    }

    private void setColumnValue(Object value) throws Exception {
        if (table.getCountRows() <= row) {
            // For example, row 5 in a three-row table grows it to six rows, so the write has a
            // place.
            table.setCountRows(row + 1);
        }
        Object oldValue = getColumnValue();
        String propertyName = table.getName() + '.' + getName();
        try {
            // The vetoable event comes before the write so a listener can block it; the plain
            // event after it carries the value read back from the table.
            table.getContainer().fireVetoablePropertyChange(propertyName,
                    oldValue, value);
            table.getWrappedTable().setValue(value, row, column);
            table.getContainer().firePropertyChange(propertyName, oldValue,
                    getColumnValue());
        }
        catch (PropertyVetoException exc) {
            // изменение запрещено
            MessageFormat msg = new MessageFormat(Resources
                    .getString("Cell.noChangeValue")); //$NON-NLS-1$
            // A veto becomes an InternalErrorException whose message names the blocked property.
            throw new InternalErrorException(msg.format(new Object[] {
                propertyName
            }), exc);
        }
    }

    private String getColumnStringValue() throws Exception {
        Object value = getColumnValue();
        DocFieldType type = getFieldType();
        // Values already of the column's object class are formatted by the type; anything else is
        // converted with toString, and null gives empty text.
        if (type.getObjectClass().isInstance(value)) {
            return type.object2String(value);
        }
        else {
            return value != null ? value.toString() : ""; //$NON-NLS-1$
        }
    }

    private void setColumnStringValue(String value) throws Exception {
        setColumnValue(getFieldType().string2Object(value));
    }

    private DocFieldType getFieldType() {
        return table.getType().getColumn(column);
    }
}
