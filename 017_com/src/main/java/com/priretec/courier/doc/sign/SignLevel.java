/*
 * Models a named signature level stored through the DBMSObject base class, whose only own state is
 * the name, which also serves as its text form. Static methods load one level by id, one by name,
 * all levels, or the levels tied to a given SignVariant. The static block registers the class with
 * a query prefix before any of these calls run.
 */
package com.priretec.courier.doc.sign;

import com.priretec.util.DBMSObject;
import com.priretec.util.EDBException;
import com.priretec.util.EDBObjectNotFound;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class SignLevel extends DBMSObject {
    private String name;

    static
    {
        // Runs once when the class is first loaded, so the "SignLevel" prefix is set before any
        // lookup below uses it.
        registerQueryPrefix(SignLevel.class, "SignLevel", true);
    }

    public static SignLevel getSignLevelByID (int id) throws SQLException
    {
        return (SignLevel) getDBMSObject(SignLevel.class, id);
    }

    public static SignLevel getSignLevelByName (String name) throws SQLException
    {
        // Finds the level by a linear scan of the full list. The first match wins if names repeat.
        // A null argument never matches, so it ends in the exception below.
        List signLevels = getSignLevelList();
        for(Iterator i=signLevels.iterator(); i.hasNext();)
        {
            SignLevel level = (SignLevel)i.next();
            if (level.name.equals(name))
                return level;
        }
        throw new EDBObjectNotFound("Не найден объект в SignLevel.getSignLevelByName("+name+")");
    }

    public static Vector getSignLevelList() throws EDBException
    {
        return getDBMSObjectList(SignLevel.class);
    }

    public static Vector getSignLevelsBySignVariant(SignVariant variant) throws EDBException
    {
        // Unlike the doc-type query in SignVariant, the variant object itself is passed as the
        // query argument, not its id.
        return getDBMSObjectList(SignLevel.class, "BySignVariant", new Object[]{variant});
    }

    public SignLevel() {}

    public String getName() { return name; }
    public void setName(String _name) { name=_name; }

    /**
     * Returns null until setName is called.
     */
    public String toString() { return name; }
}
