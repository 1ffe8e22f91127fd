/*
 * Describes one extra document attribute that is mapped to a database column, and moves its value
 * between JDBC and Java according to a type string. Reading goes through getValueFromResultSet,
 * which branches on the type directly. Writing goes through setValue, which takes a shared
 * per-type strategy from a static map and stamps the type into it for error messages. The strategy
 * then binds the value, a null or a parsed string to a PreparedStatement parameter. Type names are
 * the four constants Char, Date, Boolean and Integer.
 */
package com.priretec.courier.doc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ExtendedDocAttribute {
	/**
	 * The map is built during class initialization. The type constants it keys on are compile-time
	 * constants, so they are usable here even though they are declared further down. One strategy
	 * instance per type is shared by every attribute of that type.
	 */
	private static Map strategiesMap = initStratagiesMap();
	private static Map initStratagiesMap() {
		strategiesMap = new HashMap();
		strategiesMap.put(CHAR_TYPE, new CharTypeStrategy());
		strategiesMap.put(DATE_TYPE, new DateTypeStrategy());
		strategiesMap.put(BOOLEAN_TYPE, new BooleanTypeStrategy());
		strategiesMap.put(INTEGER_TYPE, new IntegerTypeStrategy());
		return strategiesMap;
	}

	private String name;
	private String columnName;
	/**
	 * Should hold one of the four type constants below. A null type fails with
	 * NullPointerException in getValueFromResultSet and with the unknown-type exception in
	 * setValue, since the map has no null key.
	 */
	private String type;
	static final String CHAR_TYPE = "Char";
	static final String DATE_TYPE = "Date";
	static final String BOOLEAN_TYPE = "Boolean";
	static final String INTEGER_TYPE = "Integer";

	public String getName() {
		return name;
	}

	public void setName( String _name ) {
		this.name = _name;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName( String _columnName ) {
		this.columnName = _columnName;
	}

	public String getType() {
		return type;
	}

	public void setType( String _type ) {
		this.type = _type;
	}
	/**
	 * Reads the column named by columnName: Char as a string, Date as a Timestamp, and Boolean
	 * wrapped as a Boolean, which is false when the column is SQL NULL because rs.getBoolean
	 * returns false then. Any other type, Integer included, reaches the unknown-type exception.
	 * SQL errors from the reads propagate unchanged.
	 */
	public Object getValueFromResultSet( ResultSet rs ) throws Exception {
		if (type.equals(CHAR_TYPE)) {
			return rs.getString( getColumnName() );
		}
		try{
			if (type.equals(DATE_TYPE)) {
				return rs.getTimestamp( getColumnName() );
			}
			if (type.equals(BOOLEAN_TYPE)) {
				return new Boolean(rs.getBoolean(getColumnName()));
			}
		} catch (Exception e) {
			throw e;
		}
		throw new RuntimeException("Неизвестный тип параметра - "+type+"!");
	}
	public void setValue( PreparedStatement stmt, int index, Object value ) throws Exception {
		AbstractTypeStrategy strategy = getStrategy(type);
		// The strategy object is shared, so this overwrites the type label it puts into its
		// IllegalValueException message for this call.
		strategy.type = this.type;
		strategy.proceedWithValue(stmt, index, value);
	}
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Attribute: ").append(name);
		sb.append(", Database column: ").append(columnName);
		sb.append(", Type: ").append(type);
		return sb.toString();
	}
	static AbstractTypeStrategy getStrategy(String type){
		// A type with no registered strategy throws a RuntimeException naming it, before anything
		// is bound.
		AbstractTypeStrategy result = (AbstractTypeStrategy) strategiesMap.get(type);
		if(result == null) {
			throw new RuntimeException("Неизвестный тип параметра - \""+type+"\" !");
		}
		return result;
	}

	static class WrongTypeException extends RuntimeException {
		public WrongTypeException (String message ) {
			super(message);
		}
	}
	static class IllegalValueException extends IllegalArgumentException {
		public IllegalValueException(String s){
			super(s);
		}
	}
	// локальные классы для реализации паттерна "стратегия" (при установке значения в соотв. месте будет использоваться
	// только одна из них)
	abstract static class AbstractTypeStrategy {
		private String type = "Неустановленный тип";
		/**
		 * Binds one parameter. Null becomes setNull with the strategy's SQL type, a value whose
		 * class is exactly the Java type is bound directly, and a String is parsed into that type
		 * first. Anything else throws IllegalValueException. The class test is an exact match, so
		 * subclasses of the Java type are not bound directly.
		 */
		void proceedWithValue( PreparedStatement statement, int index, Object value ) throws SQLException {
			if(value == null) {
				statement.setNull(index, getSqlType());
			} else {
				if(value.getClass() == getJavaType()) {
					fillStatement(statement, index, value);
				} else if( value.getClass() == (stringClass==null?(stringClass=loadClass("java.lang.String")):stringClass) ) {
					// преобразуем строку в тип параметра, если это возможно
					Object parsingResult = tryToConvertString((String)value);
					// Failed parsing comes back as null. For example, the Integer strategy turns
					// "42" into 42 and binds it with setInt, while "4x" raises
					// NumberFormatException, returns null and ends in IllegalValueException.
					if(parsingResult != null) {
						fillStatement(statement, index, parsingResult);
					} else {
						throwIllegalValueException(value, type);
					}
				} else {
					throwIllegalValueException(value, type);
				}
			}
		}

		private void throwIllegalValueException(Object value, String type) {
			throw new IllegalValueException("Не удалось обработать значение \""+value+"\" типа "+type);
		}

		/**
		 * Any RuntimeException from convertString is swallowed and reported as null, so the caller
		 * sees an unparseable string only as the IllegalValueException.
		 */
		private Object tryToConvertString(String value) {
			Object result = null;
			try{
				result = convertString(value);
			}catch(RuntimeException e) {
			}
			return result;
		}

		abstract Class getJavaType();
		abstract int getSqlType();
		abstract void fillStatement(PreparedStatement statement, int index, Object value) throws SQLException ;
		abstract Object convertString(String value);
	}
	/**
	 * Resolves a class by name and wraps a ClassNotFoundException in NoClassDefFoundError with the
	 * original as cause. The outer catch passes every Throwable on unchecked. The static Class
	 * fields below cache the results lazily on first use.
	 */
	static Class loadClass(String className) {try{try{
		return Class.forName(className);
	} catch ( ClassNotFoundException e ) {
		throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
	}}catch(Throwable t){throw rethrow(t);} }
	/**
	 * The unchecked cast to T lets a checked Throwable leave without being declared; the
	 * RuntimeException return type only lets callers write throw in front of the call.
	 */
	private static<T extends Throwable> RuntimeException rethrow( Throwable thrown )throws T {throw (T)thrown;}
	static Class stringClass;
	static Class dateClass;
	static Class booleanClass;
	static Class integerClass;

	static class CharTypeStrategy extends AbstractTypeStrategy{
		Class getJavaType() { return (stringClass==null?(stringClass=loadClass("java.lang.String")):stringClass); }
		int getSqlType() {return Types.VARCHAR;}
		void fillStatement( PreparedStatement statement, int index, Object value ) throws SQLException {
			String stringValue = ((String)value);
			statement.setString(index, stringValue);
		}
		/**
		 * proceedWithValue never reaches this, since a String already matches this strategy's Java
		 * type and is bound directly.
		 */
		Object convertString( String value ) {
			return value;
		}
	}
	static class DateTypeStrategy extends AbstractTypeStrategy{
		int getSqlType() {return Types.TIMESTAMP;}
		void fillStatement( PreparedStatement statement, int index, Object value ) throws SQLException {
			// Copies the millisecond time into a Timestamp. A parsed string value is already a
			// Timestamp, which is a Date, so the cast holds on both paths.
			Timestamp timeStampValue = new Timestamp(((Date)value).getTime());
			statement.setTimestamp(index, timeStampValue);
		}
		Class getJavaType() { return (dateClass==null?(dateClass=loadClass("java.util.Date")):dateClass); }
		Object convertString( String value ) {
			// Accepts only the JDBC escape form yyyy-[m]m-[d]d hh:mm:ss[.f...]. Other text raises
			// IllegalArgumentException, which tryToConvertString turns into null.
			return Timestamp.valueOf(value);
		}
	}
	static class BooleanTypeStrategy extends AbstractTypeStrategy {
		int getSqlType() {return Types.BOOLEAN;}
		void fillStatement( PreparedStatement statement, int index, Object value ) throws SQLException {
			boolean booleanValue = ((Boolean)value).booleanValue();
			statement.setBoolean(index, booleanValue);
		}
		Class getJavaType() { return (booleanClass==null?(booleanClass=loadClass("java.lang.Boolean")):booleanClass); }
		Object convertString( String value ) {
			// Never fails: "true" in any letter case gives true, and every other string, such as
			// "yes", gives false.
			return Boolean.valueOf(value);
		}
	}
	static class IntegerTypeStrategy extends AbstractTypeStrategy {
		int getSqlType() {return Types.INTEGER;}
		void fillStatement( PreparedStatement statement, int index, Object value )
				throws SQLException {
			int intValue = ((Integer)value).intValue();
			statement.setInt(index, intValue);
		}
		Class getJavaType() { return (integerClass==null?(integerClass=loadClass("java.lang.Integer")):integerClass); }
		Object convertString( String value ) {
			return new Integer(value);
		}
	}
}
