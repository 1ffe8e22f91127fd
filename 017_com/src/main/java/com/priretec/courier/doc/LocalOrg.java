/*
 * Represents a local organisation stored through Org's DBMS object loading, owning a root folder
 * plus default and trash folders. Static finders load instances by ID, system name, user or
 * exchange agreement through named queries registered under the "LocalOrg" prefix. save and delete
 * run the root folder and the org record in one transaction. A process-wide current org lives in a
 * static field. getAbonents returns either every external org or only those linked to this org,
 * depending on toAllOrgsAccess.
 */
package com.priretec.courier.doc;

import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.util.AccessManager;
import com.priretec.util.EDBException;
import com.priretec.util.EDBObjectNotFound;

import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

public class LocalOrg extends Org {

    /**
     * Shared by all callers and null until setCurrentOrg is called.
     */
    private static LocalOrg currentOrg;
    protected RootFolder rootFolder;
    protected Folder defaultFolder;
    protected Folder trashFolder;
    private boolean locked;

    /**
     * Starts true, so a new org lists every external org as an abonent until this is cleared.
     */
    private boolean toAllOrgsAccess = true;

    static {
        // Runs once on class load, before any finder below can use the "LocalOrg" queries.
        registerQueryPrefix(LocalOrg.class, "LocalOrg", true);
    }

    public static int getLocalOrgLimit() throws Exception {
        ICourierLicense license = (ICourierLicense)getLicense();
        return license.getLocalOrgLimit();
    }

    public static Org getLocalOrg(int ID) throws SQLException {
        // Typed as Org but cast to LocalOrg, so callers can downcast without a check.
        return (LocalOrg)getDBMSObject(LocalOrg.class, ID);
    }

    public static LocalOrg getLocalOrgBySystemName(String sysname) throws
        SQLException {
        return (LocalOrg)getDBMSObject(LocalOrg.class, "BySystemName",
                                       new Object[] {sysname});
    }

    public static Vector getLocalOrgList() throws EDBException {
        return getDBMSObjectList(LocalOrg.class);
    }

    public static Vector getLocalOrgsByUser(User user) throws EDBException {
        return getDBMSObjectList(LocalOrg.class, "ByUser", new Object[] {user});
    }

    public static List getOrgsByExchangeAgreement(ExchangeAgreement ea) throws
        SQLException {
        return getDBMSObjectList(LocalOrg.class, "ByExchangeAgreement",
                                 new Object[]{ea});
    }

    public static LocalOrg getCurrentOrg() {
        return currentOrg;
    }

    public static void setCurrentOrg(LocalOrg currentOrg) {
        LocalOrg.currentOrg = currentOrg;
    }

    public LocalOrg() {
    }

    public LocalOrg(String systemName, String name, ExchangeAgreement exchangeAgreement) {
        super(systemName, name, exchangeAgreement);
    }

    public LocalOrg(String systemName, String name,
                    ExchangeAgreement exchangeAgreement,
                    RootFolder rootFolder,
                    Folder defaultFolder, Folder trashFolder) {
        super(systemName, name, exchangeAgreement);
        this.rootFolder = rootFolder;
        this.defaultFolder = defaultFolder;
        this.trashFolder = trashFolder;
        // rootFolder must not be null here; the folder is given this org as its owner.
        rootFolder.setOrgOwned(this);
    }

    protected Object loadDBMSObject(Class classObject, int ID) throws
        SQLException {
        // Folder classes are loaded through their own finders. A root folder is also linked back
        // to this org, and only other classes go through the base loader and set idExist.
        if (classObject.equals(RootFolder.class)) {
            RootFolder rf = RootFolder.getRootFolder(ID);
            rf.setOrgOwned(this);
            return rf;
        }
        else if (classObject.equals(Folder.class)) {
            return Folder.getFolder(ID);
        }
        else {
            Object obj = super.loadDBMSObject(classObject, ID);
            idExist = true;
            return obj;
        }
    }

    //Override
    public void delete() throws SQLException {
        // Deletes the org, then its root folder, in one transaction. A failure in either skips the
        // commit, and closeTransaction still runs. The default and trash folders are left in
        // place.
        db.openTransaction();
        try {
            super.delete();
            rootFolder.delete();
            //defaultFolder не удаляем
            //trashFolder не удаляем
            db.commitTransaction();
        }
        finally {
            db.closeTransaction();
        }
    }

    //Override
    public void save() throws SQLException {
        // The root folder is written before the org, in the same transaction. If either save
        // throws, nothing is committed.
        db.openTransaction();
        try {
            rootFolder.save();
            super.save();
            db.commitTransaction();
        }
        finally {
            db.closeTransaction();
        }
    }

    public void setRootFolder(RootFolder folder) {
        rootFolder = folder;
        // A null folder fails here with a NullPointerException.
        rootFolder.setOrgOwned(this);
    }

    public RootFolder getRootFolder() {
        return rootFolder;
    }

    public void setDefaultFolder(Folder defaultFolder) {
        this.defaultFolder = defaultFolder;
    }

    public Folder getDefaultFolder() {
        return defaultFolder;
    }

    public void setTrashFolder(Folder trashFolder) {
        this.trashFolder = trashFolder;
    }

    public Folder getTrashFolder() {
        return trashFolder;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isToAllOrgsAccess() {
        return toAllOrgsAccess;
    }

    public void setToAllOrgsAccess(boolean toAllOrgsAccess) {
        this.toAllOrgsAccess = toAllOrgsAccess;
    }

    public CryptoKey getCryptoKey(CryptoAlgorithm algorithm) throws SQLException {
        CryptoKey result = null;
        // Algorithms that need no keys give null without a query. Otherwise the key is looked up
        // by this org and algorithm, and a missing key is thrown again with a message naming both.
        if (algorithm.isKeysNeeded()) {
            try {
                result = (CryptoKey)getDBMSObject(CryptoKey.class, "ByOrg",
                                                  new Object[] {this, algorithm});
            } catch (EDBObjectNotFound ex) {
                String msg =
                    "Не задан ключ шифрования в организации \"" + this +
                    "\" для алгоритма \"" + algorithm + '"';
                throw new EDBObjectNotFound(msg);
            }
        }
        return result;
    }

    public int getNumOfOwnedDocs() throws Exception {
        // Counts documents below the root folder, so a root folder must be set.
        return rootFolder.countNestedDocs();
    }

    public DocDestination getDestination() {
        DocDestination result = null;

        return result;
    }

    public List getAbonentGroups() throws EDBException {
        return AbonentGroup.getAbonentGroups(this);
    }

    public void setAbonentGroups(List abonentGroups) throws SQLException {
        // Stores the group list as this org's access entries under the "LocalOrgAbonents" key.
        AccessManager.setAccess("LocalOrgAbonents", this, abonentGroups);
    }

    public List getAbonents() throws SQLException {
        // All external orgs when toAllOrgsAccess is set, otherwise only those tied to this org.
        return toAllOrgsAccess?
                 ExternalOrg.getExternalOrgList() :
                 ExternalOrg.getExternalOrgs(this);
    }
}
