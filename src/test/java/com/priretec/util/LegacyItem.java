/*
 * Registers a stored object by prefix on the shared TestItem table, with the cache flag on. It
 * wraps the static lookup and list calls, and counts how often the load hook fills an instance.
 */
package com.priretec.util;

/** A stored object registered the older way, by registerQueryPrefix (same table as TestItem). */
public class LegacyItem extends DBMSObject {
    static {
        // Runs when the class is initialised, so the registration exists before get or list first
        // touches LegacyItem.
        registerQueryPrefix(LegacyItem.class, "TestItem", true);
    }

    String name;
    int amount;
    boolean active;
    /**
     * Transient, so it is not stored. It counts load calls on this instance only.
     */
    transient int loads;

    static LegacyItem get(int id) throws java.sql.SQLException {
        return (LegacyItem) getDBMSObject(LegacyItem.class, id);
    }

    static java.util.Vector list() throws EDBException {
        return getDBMSObjectList(LegacyItem.class);
    }

    @Override
    public void load(int id, ResultSetIterator rsIter) throws EDBException {
        // The base load fills the stored fields first, and only then is the call counted.
        super.load(id, rsIter);
        loads++;
    }
}
