/*
 * Stores a document handler type in the database: a name, the class name of its executor, and a
 * description. Records are fetched by id or by name through DBMSObject lookups. The full list is
 * cached, sorted by name, behind a soft reference that the garbage collector may clear, after
 * which getListTypes reloads it. save and delete keep the cache in step, and getHandler creates
 * the executor by reflection.
 */
package com.priretec.courier.rule;

import com.priretec.courier.process.DocProcess;
import com.priretec.util.DBMSObject;
import com.priretec.util.EDBException;
import com.priretec.util.ICreationAccess;
import com.priretec.util.Msg;

import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Vector;

/**
 * <p>Тип обработчика документа в операции.</p>
 * Объект определяет класс java, который будет исполнять обработку.
 * 
 * {@link RouteHandler} - оболочка для обработчика.
 */
public class RouteType extends DBMSObject implements Comparable, ICreationAccess
{
	/**
	 * Null until the first successful load, and reset to null after a failed one.
	 */
	private static SoftReference types = null;

	public static Vector getListTypes()
	{
		Vector result = types != null ? (Vector)types.get() : null;
		if (result == null)
		{
			Vector listTypes;
			try
			{
				listTypes = getDBMSObjectList(RouteType.class);
				Collections.sort(listTypes);
			}
			catch (EDBException exc)
			{
				Msg.logMessage("Ошибка загрузки списка типов обработчиков операций. " + exc.getMessage());
				types = null;
				// The empty result is not cached, so the next call retries the database.
				return new Vector(0);
			}
			types = new SoftReference(listTypes);
			result = listTypes;
		}
		return result;
	}

	public static RouteType getType(int id) throws EDBException
	{
		try
		{
			return (RouteType)getDBMSObject(RouteType.class, id);
		}
		catch (SQLException exc)
		{
			// The SQLException is replaced by an EDBException whose message carries only the id.
			throw new EDBException("Неверный ID типа обработчика операций (" + id + ")");
		}
	}

	public static RouteType getTypeByName(String name) throws EDBException
	{
		try
		{
			return (RouteType)getDBMSObject(RouteType.class, "ByName", new Object[]{name});
		}
		catch (SQLException exc)
		{
			throw new EDBException("Неправильное название типа обработчика операций (" + name + ")");
		}
	}

	static
	{
		// Registers the query prefix at class load, before any static lookup here can run.
		registerQueryPrefix(RouteType.class, "RouteType", true);
	}

	private String name;
	private String executor;
	private String description;

	public String getName()
	{
		return name;
	}

	public void setName(String newName)
	{
		name = newName;
	}

	public String getExecutor()
	{
		return executor;
	}

	public void setExecutor(String newExec)
	{
		executor = newExec;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String newDesc)
	{
		description = newDesc;
	}

	public String toString()
	{
		return name != null ? name : "Тип обработчика";
	}

	public void save() throws SQLException
	{
		// Read before super.save(), so it records whether the record existed before this save.
		boolean newObject = !idExist;
		// An empty description is stored as null.
		if (description != null && description.length() == 0)
			description = null;
		super.save();
		Vector cached = (types != null) ? (Vector)types.get() : null;
		if (newObject && cached != null)
		{
			// A new type joins the cached list only while it is loaded; the list is re-sorted by name.
			cached.add(this);
			// Re-sorting keeps the cached list ordered by name after the append.
			Collections.sort(cached);
		}
	}

	public void delete() throws SQLException
	{
		super.delete();
		// getListTypes reloads the list if the soft reference was cleared, and then this type is
		// removed from it.
		getListTypes().remove(this);
	}

	public int compareTo(Object o)
	{
		// Unnamed types compare by the placeholder text that toString returns.
		return o != null ? toString().compareTo(o.toString()) : 1;
	}

	/**
	 * Возвращает экземпляр класса исполнителя.
	 */
	public DocProcess getHandler() throws Exception
	{
		if (executor != null && executor.length() > 0)
		{
			try
			{
				// The executor must name a class with an accessible no-argument constructor that
				// implements DocProcess; other reflection failures propagate to the caller.
				return (DocProcess)Class.forName(executor).newInstance();
			}
			catch (ClassNotFoundException exc)
			{
				// classNotFound always throws, so null is returned only when executor is null or
				// empty.
				classNotFound(exc);
			}
		}
		return null;
	}

	private void classNotFound(Exception exc) throws Exception
	{
		Msg.logStackTrace(exc);
		// Placeholder indices follow the array order: {0} name, {1} description, {2} executor, so
		// the class name is {2} although it appears second in the text.
		String msg = MessageFormat.format("Не найден обработчик [{0}]\nКласс: {2}\nОписание: {1}", new Object[]{
			name,
			description,
			executor
		});
		throw new Exception(msg);
	}
}
