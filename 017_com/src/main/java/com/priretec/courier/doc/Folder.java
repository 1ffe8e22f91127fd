/*
 * Represents a folder in a tree of document folders stored in the database, with its type, sibling
 * order, owning organisation and nested-interval bounds. Loading walks the subfolder tree
 * recursively, and every loaded folder is registered in a static cache keyed by database id;
 * getFolder reads only that cache, which keeps a separate map for each DBMS connection. save
 * writes a folder and then its whole subtree inside one transaction. Document lists and counts
 * come from a FolderSelectCriteria that is created once per folder. Structure changes go to this
 * folder's listeners, and content changes go to these listeners and to the session's folder
 * manager.
 */
package com.priretec.courier.doc;

import com.priretec.courier.basic.AbstractFolder;
import com.priretec.courier.doc.event.FolderChangeEvent;
import com.priretec.courier.doc.event.FolderChangeListener;
import com.priretec.courier.doc.event.FolderStructureChangeEvent;
import com.priretec.courier.doc.event.FolderStructureChangeListener;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.grouping.FolderSelectCriteria;
import com.priretec.util.DBCounter;
import com.priretec.util.EDBException;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.Msg;
import com.priretec.util.profiling.Stopwatch;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.event.EventListenerList;

public class Folder extends AbstractFolder {

    /**
     * Prefix for the named statements used by save, and registered for this class in the static
     * block.
     */
    private static String QUERY_PREFIX = "Folder";

    /**
     * A single backslash; getFolderByName first turns forward slashes into it, so either slash
     * works in a path.
     */
    public static final String PATH_SEPARATOR = "\\";

    /**
     * Maps an Integer database id to a Folder. updateSubFolders, readSubFolders and addSubFolder
     * fill it, and removeSubFolders clears a subtree from it.
     */
    protected static Map folderCache;

    protected FolderType type;

    /**
     * Position among siblings, bound by save as the fourth statement parameter.
     */
    protected int orderNumber;

    /**
     * Локальная организация, которой принадлежит папка (пишется менеджером папок по корневой папке).
     */
    protected int localOrgId;

    /**
     * Границы вложенного интервала папки в дереве: интервал папки строго содержит интервалы
     * всех ее подпапок.
     */
    protected int firstIndex;

    protected int lastIndex;

    /**
     * Cached result of the last count, valid only once docCountReaded is true; setDocCount sets
     * that flag.
     */
    protected transient int docCount;
    private transient boolean docCountReaded;
    /**
     * Shared by getDocuments and updateDocCount for timing at debug level only.
     */
    private final transient Stopwatch watch = new Stopwatch();
    /**
     * Created on first use by getFolderSelectCriteria and then kept.
     */
    private transient FolderSelectCriteria folderSelectCriteria;

    /**
     * Consults only the cache for the current connection, never the database, so a folder that was
     * never loaded, or was dropped by removeSubFolders, raises EDBObjectNotFound.
     */
    public static Folder getFolder(int id) throws EDBException {
        Folder f = (Folder)folderCache.get(new Integer(id));
        if (f == null)
            throw new EDBObjectNotFound("Неверный ID папки (" + id + ')');
        return f;
    }

    /**
     * Text before the first separator names the organisation; without a separator the current
     * organisation is used. Example: "A/B/C" becomes "A\B\C", pos is 1, the organisation is looked
     * up by "A", and "B\C" is resolved below that organisation's root folder.
     */
    public static Folder getFolderByName(String name)
    throws SQLException {
        LocalOrg org = LocalOrg.getCurrentOrg();
        name = name.replace('/', '\\');
        int pos = name.indexOf(PATH_SEPARATOR);
        if (pos != -1) {
            String orgName = name.substring(0, pos);
            org = LocalOrg.getLocalOrgBySystemName(orgName);
        }
        // With no separator pos is -1, so substring(0) keeps the whole name.
        String folderName = name.substring(pos + 1);
        Folder folder = org.getRootFolder().getSubFolder(folderName);
        if (folder == null)
            throw new EDBObjectNotFound(name);
        return folder;
    }

    /**
     * Starts with an empty subfolder list, so the recursive walks below can run on a folder built
     * this way at once.
     */
    public Folder() {
           subFolders = new Vector(5);
     }

    /**
     * Marks the id as existing, so a later save takes the update path instead of inserting.
     */
    public Folder(int dbID) {
        this();
        this.dbID = dbID;
        idExist = true;
    }

    /**
     * Does not call this(), so subFolders is exactly the Vector passed in, and the parent's own
     * list is not told about this child.
     */
    public Folder(String name, String description, Folder parent,
        int orderNumber, FolderType type, Vector subFolders) {
        this.name = name;
        this.description = description;
        this.parent = parent;
        this.type = type;
        this.subFolders = subFolders;
        this.orderNumber = orderNumber;
    }

    public Folder(
        String name,
        String description, Folder parent,
        int orderNumber) {
        this(name, description, parent, orderNumber, null, new Vector(1));
    }

    public Folder(String name, String description, FolderType type,
        int orderNumber, Vector subFolders) {
        this(name, description, (Folder)null, orderNumber, type, subFolders);
    }

    /**
     * Needs a type; a folder built with a null type throws here.
     */
    public boolean isSystem() {
        return type.isSystem();
    }

    /**
     * Returns null when fetching fails; the exception is logged.
     */
    public Collection getDocuments() {
        // Stays null if getting the criteria or the list throws, and in that case the debug timing
        // is not logged.
        Collection result = null;
        try {
            if (Msg.isDebugLevel())
                watch.start();
            FolderSelectCriteria criteria = getFolderSelectCriteria();
            result = criteria.getDocList();
            if (Msg.isDebugLevel()) {
                watch.stop();
                StringBuffer sb =
                    new StringBuffer("Folder.getDocuments(");
                sb.append(this);
                sb.append(") in ");
                sb.append(watch);
                Msg.message(Msg.DEBUG, sb.toString());
            }
        } catch (Exception e) {
            Msg.logStackTrace(e);
            Msg.message(Msg.ALERT, "getDocuments(): " + e);
        }
        return result;
    }
    
    /**
     * Unlike getDocuments, this lets errors propagate to the caller.
     */
    public DocIterator getDocumentIterator() throws Exception {
        FolderSelectCriteria criteria = getFolderSelectCriteria();
        return criteria.getDocIDIterator(false);
    }

    public void setName(String newName) {
        name = newName;
    }

    public void setDescription(String newDesc) {
        description = newDesc;
    }

    public void setType(FolderType newType) {
        type = newType;
    }

    public FolderType getType() {
        return type;
    }

    public String toString() {
        return name;
    }

    /**
     * Counts on the first call only, then returns the cached value until updateDocCount or
     * setDocCount replaces it.
     */
    public int getDocCount() {
        if (!docCountReaded)
            updateDocCount();
        return docCount;
    }

    public void setDocCount(int newValue) {
        docCountReaded = true;
        if (docCount != newValue) {
            docCount = newValue;
        }
    }

    public Folder getParent() {
        return (Folder)parent;
    }

    public void setParent(Folder parent) {
        this.parent = parent;
    }

    public void setParentFolder(Folder parent) {
        setParent(parent);
    }

    public int getLocalOrgId() {
        return localOrgId;
    }

    public void setLocalOrgId(int localOrgId) {
        this.localOrgId = localOrgId;
    }

    public int getFirstIndex() {
        return firstIndex;
    }

    public void setFirstIndex(int firstIndex) {
        this.firstIndex = firstIndex;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    public void setSubFolders(Vector newList) {
        subFolders = newList;
    }

    /**
     * Returns a shallow copy: callers may change the Vector itself, but the folders in it are the
     * same objects.
     */
    public Vector getSubFolders() {
        return new Vector(this.subFolders);
    }

    /**
     * Resolves a backslash path one level at a time, matching names exactly and case-sensitively;
     * the first matching child wins, and null means some level had no match. Example: "B\C" takes
     * "B", finds it among the direct children and recurses into it with "C".
     */
    public Folder getSubFolder(String folderName) {
        String subFolderName;
        int pos = folderName.indexOf(PATH_SEPARATOR);
        if (pos == -1)
            subFolderName = folderName;
        else
            subFolderName = folderName.substring(0, pos);
        for (Iterator it = subFolders.iterator(); it.hasNext();) {
            Folder sf = (Folder)it.next();
            if (sf.getName().equals(subFolderName)) {
                if (pos == -1)
                    return sf;
                else
                    return sf.getSubFolder(folderName.substring(pos + 1));
            }
        }
        return null;
    }

    /**
     * Searches depth-first, testing this folder before its children, and returns the first folder
     * whose type equals tp.
     */
    public Folder getSubFolder(FolderType tp) {
        if (type.equals(tp))
            return this;
        for (Iterator it = subFolders.iterator(); it.hasNext();) {
            Folder f = ((Folder)it.next()).getSubFolder(tp);
            if (f != null)
                return f;
        }
        return null;
    }

    /**
     * Re-registers this folder, removes the old subtree from the cache, reloads it and only then
     * notifies structure listeners. Removal must run before the reload, because readSubFolders
     * replaces subFolders and the old children would no longer be reachable.
     */
    public void updateSubFolders() throws EDBException {
        Integer keyDBID = new Integer(getDBID());
        folderCache.put(keyDBID, this);
        removeSubFolders();
        readSubFolders();
        fireFolderStructureChanged(new FolderStructureChangeEvent(this));
    }

    /**
     * Loads the direct children with the "Sub" list query, then caches, links and recurses into
     * each, so one query runs for every folder in the subtree.
     */
    protected void readSubFolders() throws EDBException {
        Vector v =
            getDBMSObjectList(
                Folder.class,
                "Sub",
                new Object[] { this });
        for (Enumeration e = v.elements(); e.hasMoreElements();) {
            Folder f = (Folder)e.nextElement();
            folderCache.put(new Integer(f.getDBID()), f);
            f.setParent(this);
            f.readSubFolders();
        }
        // The new list is assigned only after every child has loaded, so an exception midway
        // leaves the old subFolders in place, although some children may already be in the cache.
        idExist = true;
        subFolders = v;
    }

    /**
     * Uncaches only the descendants, not this folder itself, and leaves the subFolders list
     * unchanged.
     */
    public void removeSubFolders() {
        if (subFolders == null || subFolders.isEmpty())
            return;
        for (Iterator it = subFolders.iterator(); it.hasNext();) {
            Folder folder = (Folder)it.next();
            folderCache.remove(
                new Integer(folder.getDBID()));
            folder.removeSubFolders();
        }
    }

    /**
     * A folder whose id is still 0 is listed but not cached, since the cache is keyed by id.
     */
    public void addSubFolder(Folder f) {
        if (subFolders == null)
            subFolders = new Vector(5);
        subFolders.add(f);
        if (f.getDBID() != 0)
            folderCache.put(new Integer(f.getDBID()), f);
    }

    /**
     * Equal on identity or on the same positive database id, so a folder with id 0 or less equals
     * only itself; a non-Folder ends in the caught ClassCastException and gives false.
     */
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        try {
            Folder f = (Folder)o;
            if ((f.dbID == dbID) && (dbID > 0))
                return true;
        } catch (ClassCastException e) {
        }
        return false;
    }

    /**
     * True when f is this folder or lies anywhere below it, using the id-based equals at each
     * level.
     */
    public boolean equalsOrParentFor(Folder f) {
        if (f == null)
            return false;
        if (equals(f))
            return true;
        for (Iterator it = subFolders.iterator(); it.hasNext();) {
            if (((Folder)it.next()).equalsOrParentFor(f))
                return true;
        }
        return false;
    }

    /**
     * If counting throws, the count becomes 0 and is still marked as read, so getDocCount does not
     * retry until this method is called again.
     */
    public synchronized void updateDocCount() {
        int count = 0;
        if (Msg.isDebugLevel())
            watch.start();
        try {
            FolderSelectCriteria criteria = getFolderSelectCriteria();
            count = criteria.getDocCount();
        } catch (Exception ex) {
            Msg.logStackTrace(ex);
            Msg.message(Msg.ALERT, "updateDocCount(): " + ex);
        } finally {
            if (Msg.isDebugLevel()) {
                watch.stop();
                Msg.message(
                    Msg.DEBUG,
                    new StringBuffer("Folder.readDocCount(").
                        append(this).
                        append(")= ").
                        append(watch).
                        toString());
            }
        }
        this.setDocCount(count);
    }

    /**
     * Created on the first call and reused by every later listing and count.
     */
    public FolderSelectCriteria getFolderSelectCriteria()
    throws SQLException {
        if (folderSelectCriteria == null)
            folderSelectCriteria = new FolderSelectCriteria(this);
        return folderSelectCriteria;
    }

    /**
     * Adds this folder's direct count to the recursive counts of all subfolders; unlike
     * updateDocCount, it leaves the cached docCount alone and lets errors propagate.
     */
    synchronized int countNestedDocs() throws Exception {
        int n = getFolderSelectCriteria().getDocCount();
        for (Iterator it = subFolders.iterator(); it.hasNext();)
            n += ((Folder)it.next()).countNestedDocs();
        return n;
    }

    /**
     * This folder's own listeners are notified before the folder manager.
     */
    void docAdded(Doc doc){
        fireFolderContentChanged(
            new FolderChangeEvent(this, FolderChangeEvent.DOC_ADDED, doc));
        // the program-wide listeners (ListenerManager) hear of the added document too
        com.priretec.courier.app.Session.getCoreManager().getFolderManager().fireFolderContentChanged(this, doc, FolderChangeEvent.DOC_ADDED);
    }

    void docDeleted(Doc doc){
        fireFolderContentChanged(
            new FolderChangeEvent(this, FolderChangeEvent.DOC_DELETED, doc));
        com.priretec.courier.app.Session.getCoreManager().getFolderManager().fireFolderContentChanged(this, doc, FolderChangeEvent.DOC_DELETED);
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    /**
     * Returns the number of direct children, or 0 when the list is null; this is a count, not the
     * largest orderNumber.
     */
    public int getMaxChildNumber() {
        int maxNumber = 0;
        if (subFolders != null)
            maxNumber = subFolders.size();

        return maxNumber;
    }

    /**
     * An id of 0 or less marks the folder as not stored, so the next save draws a new id and
     * inserts.
     */
    public void setDBID(int id) {
        super.dbID = id;
        super.idExist = id > 0;
    }

    /**
     * New folders first get an id from the "FolderID" counter. Both statements bind the same six
     * parameters in the same order, with this folder's id last. The parent must be set, because
     * its id is bound. Subfolders are saved recursively before the commit.
     */
    public void save() throws SQLException {
    
        db.openTransaction();
        try {
            PreparedStatement stmt;
            if (!idExist) {
                dbID = DBCounter.nextValue(db, "FolderID");
                stmt =
                    db.getStatement(QUERY_PREFIX + ".add");
            } else {
                stmt = db.getStatement(QUERY_PREFIX + ".save");
            }
            try {
                stmt.setString(1, name);
                stmt.setString(2, description);
                stmt.setInt(3, type.getDBID());
                stmt.setInt(4, orderNumber);
                stmt.setInt(5, ((Folder)parent).getDBID());
                stmt.setInt(6, dbID);
                stmt.executeUpdate();
            } finally {
                db.recycle(stmt);
            }
            // Set before the children are saved; each child binds this folder's id as its parent
            // id.
            idExist = true;
            if (subFolders != null)
                for (Iterator it = subFolders.iterator(); it.hasNext();) {
                    Folder sf = (Folder)it.next();
                    sf.save();
                }
            db.commitTransaction();
        } finally {
            db.closeTransaction();
        }
        
    }
    
    /**
     * Writes the new parent id and order straight to the database; the in-memory parent,
     * orderNumber and subfolder lists are not changed.
     */
    public void changeOrder(int newParent, int newOrder)
    throws SQLException {
        db.lockConnection();
        try {
            PreparedStatement stmt = 
                db.getStatement("Folder.changeFolderOrder");
            try {
                stmt.setInt(1, newParent);
                stmt.setInt(2, newOrder);
                stmt.setInt(3, dbID);
                stmt.executeUpdate();
            } finally {
                db.recycle(stmt);
            }
        } finally {
            db.releaseConnection();
        }
    }
    
    /**
     * In this class the method never returns an organisation itself: it asks the parent, so a
     * result can come only from an ancestor whose class overrides it. A folder with no parent that
     * gets no result throws.
     */
    public LocalOrg getOrgOwned() throws Exception {
        if (getParent() != null){
            LocalOrg localOrg = getParent().getOrgOwned();
            if (localOrg != null)
                return localOrg;
        }
        throw new Exception("Не найдена организация, владеющая папкой [" 
                                            + dbID + ',' + name + ']');
    }

    static {
        registerQueryPrefix(Folder.class, QUERY_PREFIX);
        // Created at class load, so the cache exists before any folder is read; one cache per
        // connection of the stored objects (the archive reads its folders from a second database).
        folderCache = new HashMap(20) {
            // Connections are weak keys, so a connection's map can be dropped once its DBMS object
            // is no longer referenced elsewhere.
            private final Map byDBMS = new java.util.WeakHashMap();
            // getDBMS() is evaluated on every access, so each lookup uses the map of the
            // connection current at that moment. Only get, put and remove are redirected; other
            // HashMap methods act on the outer map, which stays empty.
            private Map current() {
                Map m = (Map) byDBMS.get(getDBMS());
                if (m == null) {
                    byDBMS.put(getDBMS(), m = new HashMap(20));
                }
                return m;
            }
            public Object get(Object key) { return current().get(key); }
            public Object put(Object key, Object value) { return current().put(key, value); }
            public Object remove(Object key) { return current().remove(key); }
        };
    }

    
    /**
     * Holds both listener kinds in one list, told apart by their class key.
     */
    protected transient EventListenerList listenerList =
        new EventListenerList();

    public void addFolderChangeListener(FolderChangeListener listener) {
        listenerList.add(FolderChangeListener.class, listener);
    }

    public void removeFolderChangeListener(FolderChangeListener listener) {
        listenerList.remove(FolderChangeListener.class, listener);
    }

    /**
     * Calls listeners synchronously on the caller's thread; a listener that throws stops the ones
     * after it.
     */
    public void fireFolderContentChanged(FolderChangeEvent e) {
        Object[] listeners = listenerList.getListeners(FolderChangeListener.class);
        for (int i = 0; i < listeners.length; i++) {
            ((FolderChangeListener)listeners[i]).folderContentChanged(e);
        }
    }

    public void addFolderStructureChangeListener(FolderStructureChangeListener l) {
        listenerList.add(FolderStructureChangeListener.class, l);
    }

    public void removeFolderStructureChangeListener(FolderStructureChangeListener l) {
        listenerList.remove(FolderStructureChangeListener.class, l);
    }

    /**
     * Fired by updateSubFolders once the subtree has been reloaded; a listener that throws stops
     * the ones after it.
     */
    public void fireFolderStructureChanged(FolderStructureChangeEvent e) {
        Object[] listeners = listenerList.getListeners(FolderStructureChangeListener.class);
        for (int i = 0; i < listeners.length; i++) {
            ((FolderStructureChangeListener) listeners[i]).folderStructureChanged(e);
        }
    }
}
