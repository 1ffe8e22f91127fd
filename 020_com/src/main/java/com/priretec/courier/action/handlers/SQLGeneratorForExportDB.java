/*
 * Turns the current row of a ResultSet into an INSERT statement for tableName, taking column names
 * from metaData, and records the values that must be bound as parameters. generateSQL must run
 * before setTimeDateParameters, which binds the recorded values, in placeholder order, to a
 * PreparedStatement made from the returned SQL.
 */
package com.priretec.courier.action.handlers;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;

public class SQLGeneratorForExportDB
{
    protected StringBuffer  sqlRequest          = new StringBuffer();
    /**
     * Timestamp values as strings, in the order their placeholders appear.
     */
    protected ArrayList     timeDateParameters  = new ArrayList();
    /**
     * One entry per placeholder: the text to bind, or null where the next timestamp goes.
     */
    private   final ArrayList textParameters    = new ArrayList();
    protected ResultSet     data;
    protected ArrayList     metaData;
    protected String        tableName;

    public SQLGeneratorForExportDB(final ResultSet data, final ArrayList metaData, final String tableName)
    {
        this.data = data;
        this.metaData = metaData;
        this.tableName = tableName;
    }

    public String generateSQL()  throws SQLException
    {
        sqlRequest = new StringBuffer("INSERT INTO ").append(tableName).append(" (");
        boolean flag = false;
        Object temp;
        final ArrayList row = new ArrayList();

        // столбцы со значением NULL пропускаются
        for (int i = 0; i < metaData.size(); i++)
        {
            // Each listed column is read by name from the row the ResultSet currently points at.
            // Null columns are left out of both the column list and the values, so a row with
            // every column null gives "INSERT INTO T () VALUES ()".
            if ((temp = data.getObject((String)metaData.get(i))) != null)
            {
                row.add(temp);
                if (flag)
                    sqlRequest.append(", ");
                sqlRequest.append((String)metaData.get(i));
                flag = true; // первый элемент
            }
        }

        sqlRequest.append(") VALUES (");
        flag = false;
        for (int i = 0; i < row.size(); i++)
        {
            Object value = row.get(i);

            if (flag)
                sqlRequest.append(", ");

            // Booleans and Integers become literals and everything else becomes a placeholder. For
            // a row with A=true, B=a timestamp, C="x" and D=5, the result is "INSERT INTO T (A, B,
            // C, D) VALUES (1, ?, ?, 5)", with textParameters [null, "x"] and one timestamp
            // string.
            if (Boolean.FALSE.equals(value))
            {
                sqlRequest.append(0);
                flag = true;
            }
            else if (Boolean.TRUE.equals(value))
            {
                sqlRequest.append(1);
                flag = true;
            }
            else if (value.getClass().equals(cachedTimestampClass == null
                                            ? (cachedTimestampClass = classForName("java.sql.Timestamp"))
                                            : cachedTimestampClass))
            {
                timeDateParameters.add(value.toString());
                textParameters.add(null);
                value = "?";
                sqlRequest.append(value);
                flag = true;
            }
            else if(value.getClass().equals(cachedIntegerClass == null
                                            ? (cachedIntegerClass = classForName("java.lang.Integer"))
                                            : cachedIntegerClass))
            {
                sqlRequest.append(value);
                flag = true;
            }
            else
            {
                // текстовое значение передается параметром запроса
                textParameters.add(String.valueOf(value));
                sqlRequest.append("?");
                flag = true;
            }
        }
        sqlRequest.append(")");

        return sqlRequest.toString();
    }

    protected PreparedStatement setTimeDateParameters(PreparedStatement stmt) throws SQLException, ParseException
    {
        int j = 1;
        final Iterator i = timeDateParameters.iterator();
        // Walks the placeholders in order with a 1-based index. In the example above, index 1 gets
        // the timestamp and index 2 gets "x".
        for (final Iterator k = textParameters.iterator(); k.hasNext();  )
        {
            final String text = (String)k.next();
            if (text != null)
            {
                stmt.setString(j++, text);
                continue;
            }

            final String timeDate = (String)i.next();
            // Timestamp.toString produces the format that Timestamp.valueOf parses, so the stored
            // string turns back into a Timestamp.
            stmt.setTimestamp(j++, Timestamp.valueOf(timeDate));
        }

        return stmt;
    }

    static Class cachedTimestampClass;

     static Class cachedIntegerClass;

    /**
     * Resolves a class by name and turns ClassNotFoundException into NoClassDefFoundError; it
     * fills each cached class field on first use.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
