package com.priretec.courier.format;

import com.priretec.courier.format.model.IExchangeFormat;
import com.priretec.util.DBMSObject;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.Vector;

/**
 * Описание внутреннего формата представления файлов обмена, использующегося для генерации
 * и обработки в системе Курьер
 */
public class DBExchangeFormat extends DBMSObject
{
    static
    {
        // Registers the "DBExchangeFormat" query prefix on class load; the lookups below depend on
        // it.
        DBMSObject.registerQueryPrefix(DBExchangeFormat.class, "DBExchangeFormat");
    }


    public static Vector getDBExchangeFormatList()
            throws EDBException
    {
        return getDBMSObjectList(DBExchangeFormat.class);
    }

    public static DBExchangeFormat getDBExchangeFormat(int dbID)
            throws SQLException
    {
        return (DBExchangeFormat)getDBMSObject(DBExchangeFormat.class, dbID);
    }

    public static DBExchangeFormat getDBExchangeFormat(String systemName)
            throws SQLException
    {
        return (DBExchangeFormat)getDBMSObject(DBExchangeFormat.class, "BySystemName", new Object[] {systemName});
    }


    private String name;
	private String className;
	private String ext;

	/**
	 * Получить наименование формата файлов
	 * @return Наименование формата
	 */
	public String getName()
	{
		return name;
	}

    /**
     * Получить стандартное расширение файлов обмена данного формата.
     * @return Стандартное расширение
     */
    public String getExtension()
    {
        return ext;
    }

    /**
     * Получить значения расширений файлов обмена данного формата.
     * @return Массив возможных расширений файлов
     */
    public String[] getExtensionList()
    {
        // Returns null, not an empty array, when no extension is stored, so callers must check. A
        // stored "xml" gives {"xml"}.
        if(ext == null || ext.length() == 0)
             return null;

        return new String[] {ext};
    }

	public String toString()
	{
		return name;
	}

    /**
     * Вернуть интерпретатор для файлов обмена данного формата
     * @return Интерпретатор в виде объекта, реализующего интерфейс {@link IExchangeFormat}
     * @throws EUnknownDocFormat Ошибка загрузки класса
     */
    public IExchangeFormat getExchangeFormat()
            throws EUnknownDocFormat
	{
		try
		{
			// Creates a new interpreter on every call through the no-argument constructor. Any
			// failure is rethrown as EUnknownDocFormat, including a missing class, a null
			// className, or a class that does not implement IExchangeFormat.
			return (IExchangeFormat)Class.forName(className).newInstance();
		}
		catch(Exception ex)
		{
			throw new EUnknownDocFormat(className, ex);
		}
	}
}
