/*
 * Stores rule titles, each with a name, description and hotkey, as database objects. The full
 * list, sorted by name, is cached behind a SoftReference, so the garbage collector may drop it and
 * the next request reloads it from the database. Lookups by id and by name turn SQLException into
 * EUnknownRule, while save and delete keep the cached list in step.
 */
package com.priretec.courier.rule;

import com.priretec.util.DBMSObject;
import com.priretec.util.EDBException;
import com.priretec.util.ICreationAccess;
import com.priretec.util.Msg;

import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Vector;

//-----------------------------------------------------------------------------------------
public class RuleTitle extends DBMSObject implements Comparable, ICreationAccess
{
private static SoftReference rules = null;
private String name;
private String description;
private String hotkey;

//-----------------------------------------------------------------------------------------
static
{
	registerQueryPrefix(RuleTitle.class, "RuleTitle", true);
}

public static Vector getListRules()
{
	// The result is null either when the list has never been loaded or when its memory was
	// reclaimed.
	Vector result = (rules != null) ? (Vector)rules.get() : null;
	if (result == null)
	{
    Vector listTypes;
		try
		{
			listTypes = DBMSObject.getDBMSObjectList(RuleTitle.class);
			Collections.sort(listTypes);
		}
		catch (EDBException ex)
		{
			// On a load failure an alert is shown, the cache stays empty and an empty vector is
			// returned, so the next call tries to load again.
			Msg.logStackTrace(ex);
			Msg.message(Msg.ALERT, "Ошибка загрузки списка названий операций: " + ex);
			rules = null;
			return new Vector(0);
		}
		rules = new SoftReference(listTypes);
		result = listTypes;
	}
	return result;
}

public static RuleTitle getRuleTitle(int id) throws EUnknownRule
{
	try
	{
		return (RuleTitle)getDBMSObject(RuleTitle.class, id);
	}
	catch (SQLException ex)
	{
		throw new EUnknownRule("Неверный ID операции (" + id + ')', ex);
	}
}

public static RuleTitle getRuleTitleByName(String name) throws EUnknownRule
{
	try
	{
        return (RuleTitle)getDBMSObject(RuleTitle.class, "ByName", new Object[] { name });
	}
	catch (SQLException ex)
	{
		throw new EUnknownRule("Неправильное название операции \"" + name + '"', ex);
	}
}


    public String getName()
    {
        return name;
    }

    public void setName(String newName)
    {
        name = newName;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String newDesc)
    {
        description = newDesc;
    }

    public String getHotkey()
    {
        return hotkey;
    }

    public void setHotkey(String newValue)
    {
        hotkey = newValue;
    }

    public String toString()
    {
        return name;
    }

    public void save() throws SQLException
    {
    // Captured before saving, so a title inserted by this call can be told apart from an update
    // afterwards.
    boolean newObject = !idExist;

    	// An empty description is stored as null.
    	if (description != null && description.length() == 0)
    		description = null;
        super.save();
        Vector cached = (rules != null) ? (Vector)rules.get() : null;
        if (newObject && cached != null)
        {
    		// Only new titles join the cached list when it is loaded, which is then re-sorted by name.
    		cached.add(this);
    	    Collections.sort(cached);
        }
    }

    public void delete() throws SQLException
    {
    	super.delete();
		// Removal goes through getListRules, which reloads the list from the database first if the
		// cache was reclaimed.
		getListRules().remove(this);
    }

    public int compareTo(Object o)
    {
        // Orders titles by name through toString, and any title sorts after null.
        return o != null ? toString().compareTo(o.toString()) : 1;
    }
}
//-----------------------------------------------------------------------------------------
