/*
 * Exposes one named field of a document's content. The core DocField and its DocFieldType are
 * looked up through the container on every call instead of being cached. Values are stored as
 * strings: typed setters convert through DocFieldType.object2String or string concatenation, and
 * typed getters parse the string back. Every write goes through setFieldValue, which asks the
 * container for a veto, writes, and then fires a change event.
 */
package com.priretec.courier.ext.impl;

import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldType;
import com.priretec.courier.ext.oapi.Field;
import com.priretec.courier.ext.oapi.InternalErrorException;

import java.beans.PropertyVetoException;
import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Объект Field.
 */
public class FieldImpl extends AbstractFieldImpl implements Field
{
    private ContainerFieldsImpl container;
    private String name;
    
    FieldImpl(ContainerFieldsImpl container, String name)
    {
        this.container = container;
        this.name = name;
    }
    
    public String getName()
    {
        return name;
    }
    
    public String getType()
    {
        return getFieldType().getTypeName();
    }
    
    public Object getValue() throws Exception
    {
        return getFieldType().string2Object(getFieldValue());
    }
    
    //TODO: в некоторых случая вылетает Exception
    
    public void setValue(Object value) throws Exception
    {
        // Null clears the field to an empty string. An instance of the field's object class, or
        // any Number going into a numeric field, is converted by the type as is. A Date of another
        // class going into a date-typed field is rebuilt through that class's long constructor,
        // e.g. a java.util.Date into a Timestamp field keeps its milliseconds. Any other
        // combination writes nothing.
        if (value == null){
            setFieldValue("");
        } else {
            // Пытаемся идти от типа.
            DocFieldType type = getFieldType();
            Class<?> typeField = type.getObjectClass();
            Class<?> typeValue = value.getClass();
            if ((type.getObjectClass().isInstance(value)) ||
                    isAssignable(Number.class, typeField, typeValue))
            {
                // Полагаемся на то, что все в порядке.
                setFieldValue(type.object2String(value));
            } else
            if (isAssignable(Date.class, typeField, typeValue)) {
                if (typeField != typeValue) {
                    // привести один тип даты к другому.
                    long time = ((Date) value).getTime();
                    Constructor constructor = typeField.getConstructor(long.class);
                    value = constructor.newInstance(new Long(time));
                }
                setFieldValue(type.object2String(value));
            }
        }
    }
    
    /**
     * True only when both classes derive from the given base, e.g. an Integer value and a
     * BigDecimal field type under Number.
     */
    private boolean isAssignable(Class type, Class typeField, Class typeValue) {
        return (type.isAssignableFrom(typeField) && type.isAssignableFrom(typeValue));
    }
    
    //TODO: в некоторых случая вылетает Exception
    
    public int getIntValue() throws Exception
    {
        // Uses Integer.parseInt, so empty or decimal text such as "1.5" throws
        // NumberFormatException.
        return Integer.parseInt(getFieldValue());
    }
    
    public void setIntValue(int value) throws Exception
    {
        setFieldValue("" + value);
    }
    
    //TODO: в некоторых случая вылетает Exception
    
    public double getDoubleValue() throws Exception
    {
        return Double.parseDouble(getFieldValue());
    }
    
    public void setDoubleValue(double value) throws Exception
    {
        setFieldValue("" + value);
    }
    
    //TODO: в некоторых случая вылетает Exception
    
    public BigDecimal getNumValue() throws Exception
    {
    	BigDecimal numValue;
        String stringValue = getFieldValue();
        // Null or blank text yields null instead of an exception; any other text must be a valid
        // BigDecimal literal.
        if (stringValue == null || stringValue.trim().length() == 0) {
        	numValue = null;
        } else {
        	numValue = new BigDecimal(stringValue);
        }
        return numValue;
    }
    
    //TODO: в некоторых случая вылетает Exception
    
    public void setNumValue(BigDecimal value) throws Exception
    {
    	// Formatting always uses the Currency field type, whatever this field's own type is.
    	DocFieldType typeNumber = DocFieldType.getFieldType("Currency");
    	String text = typeNumber.object2String(value);
    	setFieldValue(text);
    }
    
    public String getStringValue() throws Exception
    {
        return getFieldValue();
    }
    
    public void setStringValue(String value) throws Exception
    {
        setFieldValue(value != null ? value : "");
    }
    
    //TODO: в некоторых случая вылетает Exception
    
    public Date getDateValue() throws Exception
    {
        // Parsing always uses the Date field type, not this field's type.
        DocFieldType type = DocFieldType.getFieldType("Date");
        return (Date) type.string2Object(getFieldValue());
    }
    
    public void setDateValue(Date value) throws Exception
    {
        if (value == null)
        {
            setFieldValue("");
        }
        else
        {
            DocFieldType type = DocFieldType.getFieldType("Date");
            setFieldValue(type.object2String(value));
        }
    }
    
    //TODO: в некоторых случая вылетает Exception
    
    public Timestamp getTimestampValue() throws Exception
    {
        DocFieldType type = DocFieldType.getFieldType("Timestamp");
        return (Timestamp) type.string2Object(getFieldValue());
    }
    
    public void setTimestampValue(Timestamp value) throws Exception
    {
        if (value == null)
        {
            setFieldValue("");
        }
        else
        {
            DocFieldType type = DocFieldType.getFieldType("Timestamp");
            setFieldValue(type.object2String(value));
        }
    }
    
    //TODO: в некоторых случая вылетает Exception
    
    public boolean getBoolValue() throws Exception
    {
        // Numeric text is true when non-zero, so "0.0" is false and "2" is true. Other text goes
        // to Boolean.valueOf, which gives true only for "true" ignoring case, so empty text is
        // false.
        String value = getFieldValue();
        
        try {
            return Double.parseDouble(value) != 0;
        } catch (NumberFormatException exc) {
            return Boolean.valueOf(value).booleanValue();
        }
    }
    
    public void setBoolValue(boolean value) throws Exception
    {
        // Numeric fields store 1 or 0, and others the text true or false; getBoolValue reads
        // either form back.
        Class<?> c = getFieldType().getObjectClass();
        
        if (Number.class.isAssignableFrom(c)) {
            setStringValue(value ? "1" : "0");
        } else {
            setStringValue(Boolean.toString(value));
        }
    }

    /**
     * Only another FieldImpl can match: either the same object, or one with an equal container and
     * the same name.
     */
    public boolean equals(Field field)
    {
        if (field instanceof FieldImpl)
        {
            FieldImpl other = (FieldImpl) field;
            if (this == other) return true;
            return container.equals(other.container) && name.equals(other.name);
        }
        return false;
    }
    
    private String getFieldValue()
    {
        return getField().getValue();
    }
    
    private void setFieldValue(String value) throws InternalErrorException
    {
        // The old value is read before the veto so that listeners get the before and after pair.
        // The change event reports the value read back after writing, not the argument.
        String oldValue = getFieldValue();
        try
        {
            container.fireVetoablePropertyChange(getName(), oldValue, value);
            getField().setValue(value);
            container.firePropertyChange(getName(), oldValue, getFieldValue());
        }
        catch (PropertyVetoException exc)
        {
            // A veto is thrown before the write, so the field keeps its old value.
            throw new InternalErrorException(Resources.getString("Field.noChangeValue", name), exc);
        }
    }
        
    private DocField getField()
    {
        return container.getContent().getWrappedField(name);
    }

    private DocFieldType getFieldType()
    {
        // The type comes from the content type's definition for this name, not from the stored
        // value.
        return container.getContent().getWrappedContent().getType().getFieldInfo(name).getType();
    }
}
