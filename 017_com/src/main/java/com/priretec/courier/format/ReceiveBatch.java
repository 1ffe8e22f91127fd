/*
 * Database record of one received exchange file between a sender and a recipient organisation,
 * together with links to the documents it carried. A batch built from sender, recipient and file
 * name stays new until save inserts it under an ID drawn from the "ReceivePacket" counter. The
 * no-argument constructor marks the object as already stored, so save updates it instead.
 * addDocument and delete use the stored ID, so a new batch must be saved first. delete removes the
 * document links, then the batch row, then the file in the route directory between the two
 * organisations.
 */
package com.priretec.courier.format;

import com.priretec.courier.app.DBCounterFactory;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.util.DBMSObject;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ReceiveBatch extends DBMSObject
{
    static
    {
        DBMSObject.registerQueryPrefix(ReceiveBatch.class, "ReceivePacket", true);
    }


    public static ReceiveBatch getReceiveBatch(int dbID)
            throws SQLException
    {
        return (ReceiveBatch)getDBMSObject(ReceiveBatch.class, dbID);
    }

    public static ReceiveBatch getReceiveBatchByFile(Org from, Org to, String fileName)
            throws SQLException
    {
        return (ReceiveBatch)getDBMSObject(ReceiveBatch.class, "ByFile", new Object[] {from, to, fileName});
    }

    public static ReceiveBatch getReceiveBatchByDoc(Doc doc)
        throws SQLException
    {
        return (ReceiveBatch)getDBMSObject(ReceiveBatch.class, "ByDoc", new Object[] {doc});
    }

    private Org from;
    private Org to;
    private String fileName;
    /**
     * True once dbID names a stored row; transient, so the flag is not serialized.
     */
    private transient boolean idCreated;

    public ReceiveBatch()
    {
        idCreated = true;
    }

    public ReceiveBatch(Org from, Org to, String fileName)
    {
        idCreated = false;
        this.from = from;
        this.to = to;
        this.fileName = fileName;
    }

    public String getFileName()
    {
        return fileName;
    }

    public String toString()
    {
        return fileName;
    }

    public Org getFrom()
    {
        return from;
    }

    public Org getTo()
    {
        return to;
    }

    /**
     * Resolves a referenced object by class and ID: organisations come from Org.getOrg, and any
     * other class goes through the generic DBMSObject lookup.
     */
    protected Object loadDBMSObject(Class cls, int dbID)
            throws SQLException
    {
        if(cls.equals(Org.class))
            return Org.getOrg(dbID);

        return getDBMSObject(cls, dbID);
    }


    protected int createDBID(String name)
        throws SQLException
    {
        // Returns the next value of the named counter on this object's DBMS.
        return DBCounterFactory.getInstance().getNextValue(getDBMS(), name);
    }

    public void save() throws SQLException
    {

        db.openTransaction();
        try
        {
            int dbID = this.dbID;
            PreparedStatement springsps;
            if(!idCreated)
            {
                // A new ID is drawn only for a batch not yet stored. For example, if the counter
                // yields 42, the row is inserted with ID 42.
                dbID = createDBID("ReceivePacket");
                // Добавление нового объекта
                springsps = db.getStatement("ReceivePacket.add");
            }
            else
            {
                // Обновление существующего объекта
                springsps = db.getStatement("ReceivePacket.update");
            }

            try
            {
                springsps.setString(1, fileName);
                springsps.setInt(2, from.getDBID());
                springsps.setInt(3, to.getDBID());
                // Both the add and the update statement take the same four parameters in this
                // order, with the ID last, so one binding block serves both.
                springsps.setInt(4, dbID);
                springsps.executeUpdate();
            }
            finally
            {
                db.recycle(springsps);
            }

            // The ID and the flag change only after executeUpdate has returned. A failed insert
            // therefore leaves the batch new, and the next save draws a fresh ID.
            this.dbID = dbID;
            idCreated = true;

            db.commitTransaction();
        }
        finally
        {
            db.closeTransaction();
        }
    }

    public void addDocument(Doc doc) throws SQLException
    {
        db.openTransaction();
        try
        {
            PreparedStatement ps = db.getStatement("ReceivePacket.addDocument");
            try
            {
                // Uses this batch's stored ID, which a new batch receives only from save.
                ps.setInt(1, dbID);
                ps.setInt(2, doc.getDBID());
                ps.executeUpdate();
            }
            finally
            {
                db.recycle(ps);
            }
            db.commitTransaction();
        }
        finally
        {
            db.closeTransaction();
        }
    }

    public void delete() throws SQLException
    {
        db.openTransaction();
        try
        {
            // Document links are cleared first, so no link row is left pointing to a batch row
            // that is gone.
            PreparedStatement springsps = db.getStatement("ReceivePacket.clearDocuments");
            try
            {
                springsps.setInt(1, dbID);
                springsps.executeUpdate();
            }
            finally
            {
                db.recycle(springsps);
            }

            springsps = db.getStatement("ReceivePacket.delete");
            try
            {
                springsps.setInt(1, dbID);
                springsps.executeUpdate();
            }
            finally
            {
                db.recycle(springsps);
            }

            db.commitTransaction();

            // Удалить файл
            File exchangeDir = Session.getRouteDirForExchange(from, to);
            // The file is removed only after the commit, so a failure in either SQL step leaves
            // the file on disk.
            File file = new File(exchangeDir, fileName);
            file.delete();
        }
        finally
        {
            db.closeTransaction();
        }
    }
}
