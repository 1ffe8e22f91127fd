/*
 * Wraps native certificate-store handles as Java objects and keeps one process-wide list of stores
 * opened from security properties. Static factories open system, file or memory stores through
 * native calls and wrap the int handle they return. openStores() fills the shared list once from
 * getStoreConfig(), and closeStores() closes and empties it so that the next call reopens the
 * stores. Instance methods pass the handle to native find, add, save and chain functions, and
 * several of them hold the same per-store lock as close(). A handle of 0 marks a closed store.
 */
package com.priretec.crypto.jca.provider.mscapi;

import com.priretec.util.StringTools;

import java.io.File;
import java.security.ProviderException;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**********************************************************
 * <p> Windows Certificate Store
 * 
 * 
 **********************************************************/

public final class MSCertificateStore
{
    /**
     * Process-wide list filled by openStores(). Collections.synchronizedList locks on the list
     * itself, so the synchronized(openStores) blocks below share that lock with the list's own
     * methods.
     */
    private static final List<MSCertificateStore> openStores = Collections.synchronizedList(new ArrayList<MSCertificateStore>());

    // store names
    public static final String MY = "My";
    public static final String STORE_ADDRESSBOOK = "addressbook";
    public static final String STORE_USER_DS = "UserDS";
    public static final String STORE_ROOT = "Root";
    public static final String STORE_TRUST = "Trust";
    public static final String STORE_TRUSTED_PUBLISHER = "TrustedPublisher";
    public static final String STORE_TRUSTED_PEOPLE = "TrustedPeople";
    public static final String STORE_CA = "CA";
    public static final String STORE_SPC = "SPC";
    public static final String STORE_DISALLOWED = "Disallowed";
    public static final String STORE_AUTH_ROOT = "AuthRoot";
    public static final String STORE_ACRS = "ACRS";
    public static final String STORE_REQUEST = "REQUEST";


    public static final String SST_MIME_TYPE = "application/vnd.ms-pki.certstore";
    public static final String P7B_MIME_TYPE = "application/x-pkcs7-certificates";
    
    public static final String SYSTEM_STORE = "System";
    public static final String FILE_STORE = "File";
    public static final String LDAP_STORE = "LDAP";

    
    // SST file format
    static final int SST_FORMAT = 0;
    // PKCS7 file format
    static final int PKCS7_FORMAT = 1;

    /**
     * Calls PriretecMSCAPI.initJNI() once, when the class is initialized, so it runs before any
     * native method of this class can be reached.
     */
    static 
    {
        PriretecMSCAPI.initJNI();
    }


    /**
     * Every store-level native call takes the int handle held by an instance. The open calls take
     * a context handle, and 0 is passed there when no MSProviderContext is given.
     */
    private native static List<String> CertEnumSystemStore();
    private native static int CertOpenSystemStore(int ctxHandle, String storeName);
    private native static int CertOpenMemoryStore(int ctxHandle);

    private native static int CertOpenFileNameStore(int ctxHandle, String fileName, boolean creatable, boolean readOnly);
    
    private native static void CertCloseStore(int storeHandle);
    private native static void CommitStore(int storeHandle);
    private native static void ReloadStore(int storeHandle);
    private native static int  StoreSize(int storeHandle);

    private native static String CryptFindLocalizedName(String name);
    private native static String CertGetStoreLocalizedName(int storeHandle);
    private native static void   CertSetStoreLocalizedName(int storeHandle, String name);

    private native static List<MSCertificate> CertEnumCertificatesInStore(int storeHandle);

 
    private native static MSCertificate findCertificateByID(
            int storeHandle,
            int findType,
            byte[] id);

    private native static List<MSCertificate> findCertificateChainByID(
            int storeHandle,
            int findType,
            byte[] certID,
            boolean checkOnly,
            long engineOptions,
            long chainOptions);
    
 
    private native static MSCertificate CertAddCertificateContextToStore(
            int  storeHandle,
            int  certContext,
            boolean overwriteExisting);

    private native static MSCertificate CertAddSerializedElementToStore(
            int  storeHandle,
            byte[] buffer,
            boolean overwriteExisting);

    private native static void CertSaveStore(int storeHandle, String fileName, int format);

    private native static MSCertificate CertfindCertificateByIssuerAndSN(
            int  storeHandle,
            byte[] issuer,
            byte[] sn);


    public static String getLocalizedName(String storeName)
    {
        // Looks up a display name from a store name without opening a store. The instance
        // getLocalizedName() uses the same lookup as its second fallback.
        return CryptFindLocalizedName(storeName);
    }

    public static List<String> getSystemStoresList()
    {
        return CertEnumSystemStore();
    }

    public static boolean isStoresOpen()
    {
        // getStoreConfig() always yields at least the default entry, so after a successful
        // openStores() this stays true until closeStores() runs.
        return !openStores.isEmpty();
    }
 
    public static List<MSCertificateStore> openStores()
    {
        synchronized(openStores)
        {
            // The emptiness check and the fill run under one lock, so concurrent first callers
            // open the configured stores only once. If openStore throws partway through, the
            // stores already added stay in the list.
            if(!isStoresOpen())
            {
                List<StoreConfig> configList = getStoreConfig();
                for(StoreConfig cfg : configList)
                {
                    openStores.add(openStore(cfg));
                }
            }
        }
        // Returns the live shared list, not a copy, so a later closeStores() empties it under the
        // caller.
        return openStores;
    }
    
    // close all open stores
    public static void closeStores()
    {
        // Closes each store and then empties the list. close() does nothing on an already closed
        // handle, and the next openStores() reads the configuration again and opens fresh stores.
        synchronized(openStores)
        {
            for(MSCertificateStore store : openStores)
            {
                store.close();
            }
            openStores.clear();
        }
    }
    
    /**
     * get handlers of open stores list for internal
     * Certificate finders
     * 
     * @return handles of the open stores
     */
    public static int[] getOpenStoreHandlers()
    {
        // Goes through openStores(), so asking for handles opens the configured stores when none
        // are open. The array follows the list order, with the default store first.
        List<MSCertificateStore> stores = openStores();
        int[] res = new int[stores.size()];
        int i = 0;
        for(MSCertificateStore store : stores)
        {
            res[i++] = store.getHandle();
        }
        return res;
    }
    
    public static MSCertificateStore openDefaultStore()
    {
        return openDefaultStore(true);
    }

    public static MSCertificateStore openDefaultStore(boolean readOnly)
    {
        // Resolves the type and name the same way as the first entry of getStoreConfig(), but
        // opens a separate store object that is not added to the shared list.
        return openStore(getDefaultStoreConfig(),readOnly);
    }
    
    public static MSCertificateStore openStore(StoreConfig conf)
    {
        return openStore(conf,true);
    }
    
    /**
     * open base store
     * 
     * @param conf     store type and name
     * @param readOnly open store read only
     * @return opened store
     */
    public static MSCertificateStore openStore(StoreConfig conf, boolean readOnly)
    {
        // The store type is matched case-insensitively against "File" and "System"; any other
        // value throws ProviderException.
        MSCertificateStore store = null;
        // file store
        if(MSCertificateStore.FILE_STORE.equalsIgnoreCase(conf.getStoreType()))
        {
            File file = new File(conf.getStoreName());
            // A file is created only when the store is writable and the file is missing. For
            // example, readOnly=false with no file gives create=true, while a read-only open of a
            // missing file passes creatable=false and leaves the outcome to the native open.
            boolean create = !readOnly && !file.exists();
            store = MSCertificateStore.openFileStore(null,file,create,readOnly);
        }
        // system store
        else if(MSCertificateStore.SYSTEM_STORE.equalsIgnoreCase(conf.getStoreType()))
        {
            // Only the file branch uses readOnly; the system store is opened from its name alone,
            // with no provider context.
            store = MSCertificateStore.openSystemStore(null,conf.getStoreName());
        }
        else
        {
            throw new ProviderException("Unknown store type: " + conf.getStoreType());
        }
        return store;
    }

    static List<StoreConfig> getStoreConfig()
    {
        // Builds the ordered list with the default entry first, followed by the numbered entries
        // read from security properties.
        List<StoreConfig> result = new ArrayList<StoreConfig>(2);
        StoreConfig defconf = getDefaultStoreConfig();
        result.add(defconf);
        // Scanning starts after the index the default came from, so an entry already used as the
        // default is not added twice. With only MSCAPI.CertKeyStore.Type.1 and .Name.1 set, the
        // default gets index 1 and the scan starts at .2. With the unnumbered Type and Name set,
        // the scan starts at .1.
        int index = defconf.getIndex() + 1;
        String storeType;
        String storeName;
        while(true)
        {
            storeType = Security.getProperty("MSCAPI.CertKeyStore.Type." + index);
            storeName = Security.getProperty("MSCAPI.CertKeyStore.Name." + index);
            // The scan stops at the first index whose type or name is missing or empty. So if .2
            // is unset but .3 is set, .3 and every later entry are never read.
            if(storeType == null || storeType.length() == 0
               || storeName == null || storeName.length() == 0)
            {
                break;
            }
            result.add(new StoreConfig(index, storeType,storeName));
            index++;
        }
        return result;
    }
    
    static StoreConfig getDefaultStoreConfig()
    {
        // Index 0 means the default type came from the unnumbered property or from the built-in
        // fallback; index 1 means it came from the .1 property.
        int index = 0;
        String storeType = Security.getProperty("MSCAPI.CertKeyStore.Type");
        if(storeType == null || storeType.length() == 0)
        {
            storeType = Security.getProperty("MSCAPI.CertKeyStore.Type.1");
            if(storeType != null && storeType.length() != 0)
            {
                index = 1;
            }
        }
        
        // When neither type property is set, the default type is the system store.
        if(storeType == null || storeType.length() == 0)
        {
            storeType = MSCertificateStore.SYSTEM_STORE;
        }
        
        String storeName = Security.getProperty("MSCAPI.CertKeyStore.Name");
        // The name falls back to .1 only when the unnumbered name is absent (null). An empty
        // unnumbered name skips .1 and becomes "My" below. The index above is set from the type
        // properties alone.
        if(storeName == null)
        {
            storeName = Security.getProperty("MSCAPI.CertKeyStore.Name.1");
        }
        if(storeName == null || storeName.length() == 0)
        {
            storeName = MSCertificateStore.MY;
        }
        
        return new StoreConfig(index, storeType, storeName);
    }
    


    public static MSCertificateStore openSystemStore(MSProviderContext context, String storeName)
    {
        // A null context is sent as handle 0. The store name also becomes the object's name, which
        // later feeds the localized-name lookup.
        int context_handle = context != null ? context.getHandle() : 0;
        int store_handle = CertOpenSystemStore(context_handle,storeName);
        return new MSCertificateStore(store_handle, storeName);
    }
    
    public static MSCertificateStore openFileStore(
            MSProviderContext context,
            File file,
            boolean creatable,
            boolean readOnly)
    {
        String filePath = file.getPath();
        int contextPtr = context != null ? context.getHandle() : 0;
        // The path exactly as File.getPath() gives it is passed to the native open and kept as the
        // store's name.
        int store_handle = CertOpenFileNameStore(contextPtr,filePath,creatable,readOnly);
        return new MSCertificateStore(store_handle,filePath);
    }
    
    public static MSCertificateStore openMemoryStore(MSProviderContext context)
    {
        int context_handle = context != null ? context.getHandle() : 0;
        int store_handle = CertOpenMemoryStore(context_handle);
        // Memory stores get the fixed name "Memory", which getLocalizedName() falls back to when
        // no localized name is found.
        return new MSCertificateStore(store_handle, "Memory");
    }
    

    /**
     * Native store handle. close() sets it to 0, and 0 is what any later native call on this
     * object receives.
     */
    private int handle; 
    private String name;
    private String localizedName;
    /**
     * Guards the handle in close() and the lazily filled localizedName. Being reentrant, it can be
     * taken again by the thread that already holds it.
     */
    private final Lock lock = new ReentrantLock();

    MSCertificateStore(int storeHandle, String name)
    {
        this.handle = storeHandle;
        this.name = name;
    }
    
    public void close()
    {
        // Holding the lock keeps close() from running between another locked method's read of the
        // handle and its native call. The check for 0 makes repeated close() calls do nothing.
        lock.lock();
        try
        {
            if(handle != 0)
            {
                CertCloseStore(handle);
                handle = 0;
            }
        }
        finally
        {
            lock.unlock();
        }
    }
    
    
    @Override
    public String toString()
    {
        // May reach native code on first use, because getLocalizedName() fills its cache lazily.
        return getLocalizedName();
    }
    
    int getHandle()
    {
        return handle;
    }

    String getLocalizedName()
    {
        lock.lock(); 
        try
        {
            // The cache is filled at most once per store. The first source tried is the name
            // property stored on the store itself.
            if(localizedName == null)
            {
                localizedName = CertGetStoreLocalizedName(handle);
            }
            // If the store has no such name, it is looked up by store name and, when found,
            // written onto the store for later reads. Otherwise the plain name is used, so the
            // result is non-null whenever name is.
            if(localizedName == null)
            {
                localizedName = CryptFindLocalizedName(name);
                if(localizedName != null)
                {
                    CertSetStoreLocalizedName(handle, localizedName);
                }
                else
                {
                    localizedName = name;
                }
            }
        }
        finally
        {
            lock.unlock();
        }
        return localizedName;
    }
    
    public List<MSCertificate> getCertificateList()
    {
        lock.lock(); 
        try
        {
            // The lock is held only for the native enumeration; the returned list is used
            // afterwards without it.
            return CertEnumCertificatesInStore(handle);
        }
        finally
        {
            lock.unlock();
        }
    }
    
    /**
     * Find Certificate in store
     * 
     * @param certID - HEX fingerprint, SKI or ID(subject + SN)
     *                      ID scheme: #HEX IssuerDN: HEX SN
     *                          EQ schemeID: ##XXXX XXXX HEX IssuerDN: HEX SN
     *                         SKI scheme: #XXXX XXXX 
     *                            MD5 or SHA1 Thumbprint: XXXX XXXX
     *                         
     * @return found Certificate or null 
     */
    public MSCertificate findCertificateByID(String certID)
    {
        MSCertificate cert = null;
        lock.lock(); 
        try
        {
            // 0- id, sha1, skid
            // 1- equivalent id
            int findType = 0;
            String id = null; 
            // Spaces decide the find type. An ID with no space is sent unchanged as type 1
            // (equivalent ID). An ID with spaces has them removed and is sent as type 0 (ID, SHA-1
            // or SKID). For example, "AB CD" becomes "ABCD" with type 0, while "ABCD" is sent with
            // type 1.
            if(certID.indexOf(' ') < 0)
            {
                findType = 1;
                id = certID;
            }
            else
            {
                id = StringTools.removeAllSpaces(certID);
            }
            
            // The hex text is converted to raw bytes, which the native search uses together with
            // findType against this store's handle.
            byte[] bid = StringTools.fromHexString(id);
            cert = findCertificateByID(this.handle,findType,bid);
        }
        finally
        {
            lock.unlock();
        }
        return cert;
    }
    
    /**
     * add Certificate
     * 
     * @param cert certificate to add
     * @return added certificate
     */
    public MSCertificate addCertificate(MSCertificate cert)
    {
        // Adds a certificate by its native context handle and returns what the native add reports.
        // false means an existing matching certificate is not overwritten. The add, commit, reload
        // and save methods run without the store lock.
        return CertAddCertificateContextToStore(this.handle,cert.getHandle(),false);
    }
    
    public MSCertificate addOrReplaceCertificate(MSCertificate cert)
    {
        // Same as addCertificate, but passes overwriteExisting=true.
        return CertAddCertificateContextToStore(this.handle,cert.getHandle(),true);
    }
    
    public MSCertificate addSerializedCertificate(byte[] serializedData)
    {
        // Adds from serialized bytes instead of a certificate handle, without overwriting.
        return CertAddSerializedElementToStore(this.handle,serializedData,false);
    }
    
    public MSCertificate addOrReplaceSerializedCertificate(byte[] serializedData)
    {
        return CertAddSerializedElementToStore(this.handle,serializedData,true);
    }
    
    public void commit()
    {
        // Passes the handle to native code without taking the lock; reload() below does the same.
        CommitStore(this.handle);
    }

    public void reload()
    {
        ReloadStore(this.handle);
    }
    
    
    public int getSize()
    {
        int size = 0;
        lock.lock(); 
        try
        {
            // Reads the count under the lock; the count can change afterwards through the add
            // methods or reload().
            size = StoreSize(this.handle);
        }
        finally
        {
            lock.unlock();
        }
        return size;
    }
    
    public void saveTo(File file)
    {
        // Plain save: SST format, with no private-key links copied.
        saveToSST(file,false);
    }
    
    public void saveToPKCS7(File file)
    {
        CertSaveStore(this.handle,file.getPath(),PKCS7_FORMAT);
    }

    public void saveToSST(File file, boolean saveLinks)
    {
        // The store is written first; the links step then reopens the file that was just written.
        CertSaveStore(this.handle,file.getPath(),SST_FORMAT);
        if(saveLinks)
        {
            // Opened writable but not creatable, because the save above has already produced the
            // file.
            MSCertificateStore sst = openFileStore(null,file,false,false);
            try
            {
                copyLinks(sst);
            }
            finally
            {
                // The temporary file store is closed even if copying a link throws.
                sst.close();
            }
        }
    }
    
    private void copyLinks(MSCertificateStore toStore)
    {
        // Each certificate here that has a private-key link is looked up in the target by its ID,
        // and the match receives that link. Certificates without a link, or without a match in the
        // target, are skipped.
        List<MSCertificate> certList = getCertificateList();
        for(Iterator<MSCertificate> ci = certList.iterator(); ci.hasNext(); )
        {
            MSCertificate cert = ci.next();
            MSCertificate.PrivateKeyLink link = cert.getPrivateKeyLink();
            if(link != null)
            {
                // cert.getID() goes through the target's findCertificateByID(String), so the
                // spaces in that ID string decide the find type there.
                MSCertificate target = toStore.findCertificateByID(cert.getID());
                if(target != null)
                {
                    target.setPrivateKeyLink(link);
                }
            }
        }
    }
    
    /**
     * Find certificate chain from STORE
     * 
     * @param certID                    Certificate ID, SKID, SHA1, MD5
     * @return                              certificate chain
     */
    public List<MSCertificate> findCertificateChainByID(String certID)
    {
        lock.lock(); 
        List<MSCertificate> chain = null;
        try
        {
            // 0- id, sha1, skid
            // 1- equivalent id
            int findType = 0;
            // Spaces are removed, but the find type is decided from the original string: no space
            // gives type 1, otherwise type 0, the same rule as findCertificateByID.
            String hsid = StringTools.removeAllSpaces(certID);
            if(certID.indexOf(' ') < 0)
            {
                findType = 1;
            }
            byte[] bid = StringTools.fromHexString(StringTools.removeAllSpaces(hsid));
            // Builds the full chain (checkOnly=false) with the global engine options and no
            // chain-check options.
            chain = findCertificateChainByID(this.handle,findType,bid,false,
                    MSCertificateChain.getChainEngineOptions(),0L);
        }
        finally
        {
            lock.unlock();
        }
        return chain;
    }

    public boolean checkCertificateChainByID(String certID)
    {
        boolean result = true;
        lock.lock(); 
        try
        {
            // 0- id, sha1, skid
            // 1- equivalent id
            int findType = 0;
            String hsid = StringTools.removeAllSpaces(certID);
            // This method picks the find type by a leading '#', which is stripped before hex
            // conversion. An empty or all-space ID makes charAt(0) throw
            // StringIndexOutOfBoundsException.
            if(hsid.charAt(0) == '#')
            {
                hsid = hsid.substring(1);
                findType = 1;
            }
            byte[] bid = StringTools.fromHexString(StringTools.removeAllSpaces(hsid));
            // Runs a check-only chain build with both engine and certificate-chain options. The
            // returned list is ignored, and the method reports true unless MSCertChainCryptoError
            // is thrown.
            findCertificateChainByID(this.handle,findType,bid,true,
                    MSCertificateChain.getChainEngineOptions(), 
                    MSCertificateChain.getCertificateChainOptions());
        }
        catch (MSCertChainCryptoError ce)
        {
            // Only chain errors turn into false, with the message and code printed to standard
            // output. Any other exception propagates once the lock is released.
            System.out.println(ce.getMessage() + ", " + ce.getErrorCode());
            result = false;
        }
        finally
        {
            lock.unlock();
        }
        return result;
    }
    
    public MSCertificate findCertificateByIssuerAndSN(byte[] issuer, byte[] serialNumber)
    {
        // Looks up by raw issuer and serial-number bytes, without the store lock.
        return CertfindCertificateByIssuerAndSN(this.handle,issuer,serialNumber);
    }

}
