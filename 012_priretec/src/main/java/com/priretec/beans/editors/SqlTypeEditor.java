/*
 * Lets a java.sql.Types code be chosen by its display name. A static table alternates codes and
 * names. The constructor offers only the names, setValue turns a code into its name before storing
 * it, and getValue turns the selected name back into its code.
 */
package com.priretec.beans.editors;

import java.sql.Types;
import java.util.Vector;

public class SqlTypeEditor extends SelectEditor {
    
    /**
     * Even index i holds a code and i + 1 holds its name, so both lookups step by two.
     */
    private static Object[] types = {
	new Integer(Types.VARCHAR), "Строка"
	, new Integer(Types.CHAR), "Строка фиксированной длины"
	, new Integer(Types.DATE), "Дата"
	, new Integer(Types.TIME), "Время"
	, new Integer(Types.TIMESTAMP), "Дата и время"
	, new Integer(Types.NUMERIC), "Число"
	, new Integer(Types.INTEGER), "Целое число"
	, new Integer(Types.SMALLINT), "Короткое целое число"
	, new Integer(Types.BIGINT), "Длинное целое число"
	, new Integer(Types.DECIMAL), "Вещественное число"
	, new Integer(Types.REAL), "Вещественное число с плавающей точкой"
	, new Integer(Types.FLOAT), "Короткое вещественное число с плавающей точкой"
	, new Integer(Types.DOUBLE), "Длинное вещественное число с плавающей точкой"
	, new Integer(Types.BOOLEAN), "Логическое значение"
    };
    
    /**
     * The VARCHAR code, used for null or unknown input.
     */
    private static Object defaultValue = types[0];
    
    public SqlTypeEditor() {
	super();
	Vector list = new Vector();
	for (int i = 1; i < types.length; i += 2)
	    list.add(types[i]);
	setList(list);
    }
    
    public void setValue(Object value) {
	if (value == null) value = defaultValue;
	super.setValue(getName(value));
    }
    
    public Object getValue() {
	return getType(super.getValue());
    }
    
    private Object getName(Object type) {
	for (int i = 0; i < types.length; i += 2)
	    if (types[i].equals(type)) return types[i + 1];
	// Unknown codes fall back to the VARCHAR name; defaultValue is in the table, so the recursion
	// ends after one call.
	return getName(defaultValue);
    }
    
    private Object getType(Object name) {
	for (int i = 1; i < types.length; i += 2)
	    if (types[i].equals(name)) return types[i - 1];
	return defaultValue;
    }
}
