package com.priretec.courier.doc;

import com.priretec.courier.Messages;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

//***********************************************************************************
//* class DocFieldType
//***********************************************************************************

/**
 * This class represets types of document fields.
 */
public abstract class DocFieldType<T>
{
	/** document field type base */
	private static final String FIELD_TYPE = "com.priretec.courier.doc.ftype.FieldType";

	/** map of all document field types */
	private static final Map TYPES = new HashMap(8);

	/**
	 * Get field type by passed name.
	 * @param type - field type name
	 * @return document field type 
	 */
	public static DocFieldType getFieldType(String type)
	{
		// For example, type "Date" resolves to class com.priretec.courier.doc.ftype.FieldTypeDate,
		// which needs an accessible no-argument constructor.
		String name = new StringBuffer()
							.append(FIELD_TYPE)
							.append(type)
							.toString();
		// The cache is keyed by the short type name. Only types that are found are stored; a
		// failed lookup swallows the exception, returns null and is tried again on the next call.
		DocFieldType result = (DocFieldType) TYPES.get(type);
		if (result == null)
		{
			try
			{
				result = (DocFieldType) Class.forName(name).newInstance();
				TYPES.put(type, result);
			}
			catch (Exception ignore)
			{
			}
		}
		return result;
	}

	/**
	 * Used to convert database value back to java
	 */
	public Object getSQLArgumentFrom(java.sql.ResultSet rs, int index, DBMS db) throws Exception
	{
		return rs.getObject(index);
	}

	/**
	 * Used to set value of this type as a where argument.
	 * @param ps PreparedStatement with sql query
	 * @param index index of setting argument
	 * @param value object that will be transferred asSQL argument
	 * @param db database management system
	 */
	public void setWhereSQLArgument
		(PreparedStatement ps, int index, Object value, DBMS db) throws Exception
	{
		// The key is set before each JDBC call so the catch can report whether binding a value or
		// binding a null failed.
		String messageKey = null;
		try
		{
			if (value != null)
			{
				messageKey = "DocFieldType.error_setValueSQL";
				Object o = transferObjectValueToSQLType(value);
				ps.setObject(index, o);
			}
			else
			{
				messageKey = "DocFieldType.error_setNullSQL";
				// Nulls are bound with getSQLType, so a subclass stored in a non-text column must
				// override it.
				ps.setNull(index, getSQLType());
			}
		}
		catch (SQLException e)
		{
			String text = Messages.getString
				(messageKey, new Object[] { getObjectClass(), new Integer(getSQLType()) });
			Msg.message(Msg.ALERT, text);
			// Only SQLException is reported and rethrown here; other exceptions pass through
			// without a message.
			throw e;
		}
	}

	/**
	 * Gets object value from its string representation.
	 * @param value string value
	 * @return object represented by given string
	 */
	public abstract Object string2Object(String value) throws Exception;

	/**
	 * Gets string representation of given object.
	 * @param value object value
	 * @return string representation of object value
	 */
	public abstract String object2String(Object value);

	/**
	 * Gets class of object according to this type.
	 * @return class of object
	 */
	public abstract Class getObjectClass();

	/**
	 * Gets descriptive name of field type.
	 * @return descriptive name of type
	 */
	public abstract String getTypeName();


	/**
	 * Compares two types.
	 * By default, field types are equal if their classes are equal.
	 * Inherited classes can change this behavior.
	 * @param anotherObject object to be compared with
	 * @return <code>true</code> if objects are equal
	 */
	public boolean equals(Object anotherObject)
	{
		// True for an instance of this object's class or of a subclass, and false for null. A
		// subclass type therefore equals its base type, but not the other way round.
		return getClass().isInstance(anotherObject);
	}

	/**
	 * This method is used to change object type used in database query.
	 * The default behaviour hereby doesn't make a difference.
	 * @param value object wich type is need to be transferred
	 * @return object of type that should be set in SQL statement
	 */
	public Object transferObjectValueToSQLType(Object value)
	{
		return value;
	}
	
	/**
	 * Gets type of field from java.sql.Types
	 * @return type of sql type from java.sql.Types
	 * @see java.sql.Types
	 */
	public int getSQLType()
	{
		return Types.VARCHAR;
	}
}
