/*
 * Stores the update settings in the UpdateTransportProperty table. save turns an UpdateProperty
 * into bytes with Java serialization, then, in one transaction, deletes every row and inserts a
 * single row holding those bytes and the property's name. load reads the Transport column back and
 * deserializes it. getLastArchDate and setLastArchDate read and write the LastDate column of the
 * same table. Every method works on the shared system DBMS: readers bracket it with
 * lockConnection/releaseConnection, writers with openTransaction/closeTransaction.
 */
package ru.priretec.courier.util.update;

import com.priretec.util.DBMS;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class UpdateTransportProperty
{
    private static final String QUERY_LOAD_ALL = "SELECT Transport FROM UpdateTransportProperty";
    private static final String QUERY_LOAD_ARCH_LAST_DATE = "SELECT LastDate FROM UpdateTransportProperty";
    private static final String QUERY_DELETE = "DELETE FROM UpdateTransportProperty";
    private static final String QUERY_INSERT = "INSERT INTO UpdateTransportProperty (Transport, TransportName) VALUES (?,?)";
    private static final String QUERY_UPDATE_ARCH_LAST_DATE = "UPDATE UpdateTransportProperty SET LastDate=?";

    /**
     * Binds each parameter by position starting at 1, because JDBC indexes are 1-based. Strings go
     * through setString; anything else is cast to byte[] for db.setByteArray, so another type
     * fails with ClassCastException, and a null value, even for a text column, takes the
     * byte-array path. The statement is closed in the finally block even when execute throws.
     */
    private static void runSql (DBMS db, String query, Object... params) throws SQLException
    {
        PreparedStatement stmt = db.prepareStatement(query);
        try
        {
            for (int i = 0; i < params.length; i++)
            {
                Object param = params[i];
                if (param instanceof String)
                    stmt.setString(i+1, (String) param);
                else
                    db.setByteArray(stmt, i+1, (byte[]) param);
            }
            stmt.execute();
        }
        finally
        {
            stmt.close();
        }
    }

    public static void save(UpdateProperty updateProperty) throws IOException, SQLException
    {
        DBMS db =  DBMS.getSystemDBMS();
        // Groups the delete and the insert so they are committed together.
        db.openTransaction();
        try
        {
            // Clearing the table first leaves it with exactly one row after the insert. The insert
            // does not set LastDate, so any value written by setLastArchDate is not carried into
            // the new row.
            runSql(db, QUERY_DELETE);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            try
            {
                oos.writeObject(updateProperty);
            }finally
            {
                // Closing the object stream flushes it, so baos holds the complete serialized form
                // before toByteArray is called below.
                oos.close();
            }
            runSql(db, QUERY_INSERT, baos.toByteArray(), updateProperty.getName());
            // Reached only when both statements succeeded; on an exception the commit is skipped,
            // and closeTransaction still runs.
            db.commitTransaction();
        }
        finally
        {
            db.closeTransaction();
        }
    }

    /**
     * Returns the deserialized property, or null when the table is empty. The returns inside the
     * loop still pass through the finally blocks, which close the result set and the statement and
     * release the connection.
     */
    public static UpdateProperty load() throws SQLException, ClassNotFoundException, IOException
    {
        DBMS db =  DBMS.getSystemDBMS();
        UpdateProperty retValue = null;
        db.lockConnection();
        try
        {
            PreparedStatement stmt = db.prepareStatement(QUERY_LOAD_ALL);
            {
                UpdateProperty updateProperty = null;
                try
                {
                    ResultSet rs = stmt.executeQuery();
                    try
                    {
                        // Each row overwrites retValue, so with several rows the last one readable
                        // wins.
                        while (rs.next())
                        {
                            byte[] bytes = db.getByteArray(rs, 1);
                            // A NULL column stops the scan and returns what the earlier rows
                            // produced, which is null if this is the first row.
                            if (bytes == null)
                                return retValue;
                            // An empty byte array returns null even if an earlier row already
                            // produced a value.
                            if (bytes.length == 0)
                                return null;
                            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
                            try
                            {
                                // A stored object of any other class fails here with
                                // ClassCastException.
                                updateProperty = (UpdateProperty)ois.readObject();
                            }finally
                            {
                                ois.close();
                            }
                            retValue = updateProperty;
                        }
                    }
                    finally
                    {
                        rs.close();
                    }
                }
                finally
                {
                    stmt.close();
                }
            }
            return retValue;
        }
        finally
        {
            db.releaseConnection();
        }
    }


    /**
     * Returns LastDate of the first row as text, or null when the table has no rows.
     */
    public static String getLastArchDate() throws Exception {
        DBMS db =  DBMS.getSystemDBMS();
        db.lockConnection();
        try
        {
            PreparedStatement stmt = db.prepareStatement(QUERY_LOAD_ARCH_LAST_DATE);
            {
                try
                {
                    ResultSet rs = stmt.executeQuery();
                    try
                    {
                        if (rs.next())
                            return rs.getString(1);
                    }
                    finally
                    {
                        rs.close();
                    }
                }
                finally
                {
                    stmt.close();
                }
            }
            return null;
        }
        finally
        {
            db.releaseConnection();
        }
    }

    public static void setLastArchDate(String lastDate) throws Exception {
        DBMS db =  DBMS.getSystemDBMS();
        db.openTransaction();
        try
        {
            PreparedStatement stmt = db.prepareStatement(QUERY_UPDATE_ARCH_LAST_DATE);
            try
            {
                stmt.setString(1, lastDate);
                // The UPDATE has no WHERE clause, so it writes every row; on an empty table it
                // changes nothing and the date is not stored.
                stmt.execute();
            }finally
            {
                stmt.close();
            }
            db.commitTransaction();
        }
        finally
        {
            db.closeTransaction();
        }
    }
}
