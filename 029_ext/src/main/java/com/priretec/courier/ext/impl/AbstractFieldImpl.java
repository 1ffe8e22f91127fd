package com.priretec.courier.ext.impl;

import com.priretec.courier.ext.oapi.Field;

import java.math.BigDecimal;

/**
 * Класс для реализации некоторых методов OAPI Field
 */
abstract class AbstractFieldImpl
    implements Field
{
    /**
     * Returns the default both when the field is empty and when reading or parsing fails, because
     * any exception from getIntValue is swallowed.
     */
    public int getIntValue(int defaultValue) {
        if (isNull()) {
            return defaultValue;
        }
        try {
            return getIntValue();
        }
        catch (Exception ignore) {
            // значение по умолчанию
        }
        return defaultValue;
    }

    public double getDoubleValue(double defaultValue) {
        if (isNull()) {
            return defaultValue;
        }
        try {
            return getDoubleValue();
        }
        catch (Exception ignore) {
            // значение по умолчанию
        }
        return defaultValue;
    }

    public BigDecimal getNumValue(double defaultValue) {
        // new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
        // 0.1000000000000000055511151231257827...; the String overload keeps the text as written.
        return getNumValue(new BigDecimal(defaultValue));
    }

    public BigDecimal getNumValue(String defaultValue) {
        return getNumValue(new BigDecimal(defaultValue));
    }

    public BigDecimal getNumValue(Number defaultValue) {
        return getNumValue(new BigDecimal(defaultValue.doubleValue()));
    }

    /**
     * A null from getNumValue also falls back to the default. For a cell, null means blank text.
     */
    public BigDecimal getNumValue(BigDecimal defaultValue) {
        BigDecimal result;
        if (isNull()) {
            result = defaultValue;
        }
        else {
            try {
                result = getNumValue();
                if (result == null) {
                    result = defaultValue;
                }
            }
            catch (Exception ignore) {
                // значение по умолчанию
                result = defaultValue;
            }
        }
        return result;
    }

    public void setNumValue(double value) throws Exception {
        setNumValue(new BigDecimal(value));
    }

    public void setNumValue(String value) throws Exception {
        setNumValue(new BigDecimal(value));
    }

    public void setNumValue(Number value) throws Exception {
        setNumValue(new BigDecimal(value.doubleValue()));
    }

    /**
     * If reading fails, the field counts as not empty. The typed getters then try to read and fall
     * back to the default on their own exception.
     */
    public boolean isNull() {
        try {
            Object value = getValue();
            return value == null;
        }
        catch (Exception ignore) {
            // при ошибке чтения значение не считается пустым
        }
        return false;
    }

}
