/*
 * Turns one bean property descriptor into a table column. The property type becomes the column
 * class, with primitives swapped for their wrapper classes. The display name and short description
 * become the header text and tooltip. Cell reads and writes go through the descriptor's reflected
 * getter and setter.
 */
package com.priretec.beans;

import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

/**
 *  По бину создает описатель которое используется классом таблицы TableModel
 */
public class BeanColumnInfo<T> implements IEditableColumnInfo<T> {
    /**
     * Maps each of the eight value primitives to its wrapper class, because the table needs a
     * reference class for a column.
     */
    private final static Map<Class<?>, Class<?>> PRIM_WRAP = new HashMap<Class<?>, Class<?>>(8);
    static{
        PRIM_WRAP.put(Boolean.TYPE, Boolean.class);
        PRIM_WRAP.put(Character.TYPE, Character.class);
        PRIM_WRAP.put(Byte.TYPE, Byte.class);
        PRIM_WRAP.put(Short.TYPE, Short.class);
        PRIM_WRAP.put(Integer.TYPE, Integer.class);
        PRIM_WRAP.put(Long.TYPE, Long.class);
        PRIM_WRAP.put(Float.TYPE, Float.class);
        PRIM_WRAP.put(Double.TYPE, Double.class);
    }

    final private PropertyDescriptor pd;            // Описатель свойства
    public BeanColumnInfo(PropertyDescriptor pd){
        this.pd = pd;
    }
    public Class<?> getColumnClass() {
       Class<?> type = pd.getPropertyType();
       if (type.isPrimitive()){
           Class<?> subtype = PRIM_WRAP.get(type);
           // For an int property, type starts as int.class and becomes Integer.class. A primitive
           // missing from the map, such as void, falls back to Object.
           type = (subtype != null)? subtype : Object.class;
       }
       return type;
    }
    public String getColumnName() {
        return pd.getDisplayName();
    }
    public String getColumnToolTip() {
        return pd.getShortDescription();
    }
    public Icon getHeaderIcon() {
        return null;
    }
    public Icon getIcon() {
        return null;
    }
    public Object getValue(T o) {
        try {
            return pd.getReadMethod().invoke(o);
        } catch (Exception ex) {
            // Any reflection failure, including an exception thrown by the getter itself, is
            // rethrown unchecked with the original exception as its cause.
            throw (RuntimeException)new RuntimeException(ex.toString()).initCause(ex);
        }
    }
    public boolean isColumnEditable() {
        boolean result = false;
        if (pd.getWriteMethod() != null) {
            Boolean cr = (Boolean) pd.getValue("CreationOnly");
            // A column is editable only when a setter exists and the descriptor carries
            // CreationOnly explicitly set to false. A missing flag leaves the column read-only.
            result = (cr != null) ? !cr : false;
        }
        return result;
    }
    public void setValueAt(Object obj, Object rowValue) {
        try {
            pd.getWriteMethod().invoke(obj, rowValue);
        } catch (Exception ex) {
            throw (RuntimeException)new RuntimeException(ex.toString()).initCause(ex);
        }
    }
    public PropertyDescriptor getPropertyDescriptor() {
        return pd;
    }
    
    public boolean isSorting() {
        return true;
    }
}
