/*
 * An update task that copies, or with move set relocates, every certificate from a source store to
 * a destination store. Setters fill the task fields before execute runs. Execute opens both stores
 * through openStore, which resolves a name to the store configured in security properties, to a
 * store file, or to a system store. It adds each certificate to the destination and commits the
 * destination once at the end.
 */
package com.priretec.courier.update.tasks;

import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;

import java.io.File;
import java.security.ProviderException;
import java.security.Security;

/**
 * <code>CopyCertificate</code> реализует задачу, выполняющую копирование
 * сертификатов из одного хранилища в другое.
 */
public class CopyCertificate extends Task {

    /**
     * A store name that openStore maps to the store given by the MSCAPI.CertKeyStore security
     * properties.
     */
    private static final String ATTR_COURIER_STORE = "CourierStore";

    private static final String SYSTEM_STORE = "System";

    private static final String FILE_STORE = "File";

    private static final String ATTR_MY_STORE = "MY";

    /**
     * When true, a copy failure becomes an UpdateException; otherwise the failure is only logged
     * and execute returns normally.
     */
    private boolean breakOnError = true;

    private String src;

    private String dst;

    private boolean move = false;

    private boolean create = false;

    public void setBreakonerror(boolean breakOnError) {
        this.breakOnError = breakOnError;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setDst(String dst) {
        this.dst = dst;
    }

    /**
     * Only "true", case ignored, enables moving; any other text gives false, and a null argument
     * throws NullPointerException.
     */
    public void setMove(String move) {
        this.move = move.equalsIgnoreCase("true");
    }

    public void setCreate(String create) {
        this.create = create.equalsIgnoreCase("true");
    }

    /**
     * The source is opened read-only and is never created.
     */
    protected MSCertificateStore openSrcStore() {
        return openStore(src, true, false);
    }

    /**
     * The destination is writable and is created only when the create flag was set.
     */
    protected MSCertificateStore openDstStore() {
        return openStore(dst, false, create);
    }

    protected MSCertificateStore openStore(String store, boolean readOnly, boolean create) {
        MSCertificateStore msStore;
        if (store.equalsIgnoreCase(ATTR_COURIER_STORE)) {
            // If the properties are unset, they default to the system store named MY.
            String storeType = Security.getProperty("MSCAPI.CertKeyStore.Type");
            String storeName = Security.getProperty("MSCAPI.CertKeyStore.Name");
            if (storeType == null) {
                storeType = SYSTEM_STORE;
            }
            if (storeName == null) {
                storeName = ATTR_MY_STORE;
            }
            if (storeType.equalsIgnoreCase(FILE_STORE)) {
                msStore = MSCertificateStore.openFileStore(null, new File(storeName), create, readOnly);
            } else if (storeType.equalsIgnoreCase(SYSTEM_STORE)) {
                msStore = MSCertificateStore.openSystemStore(null, storeName);
            } else {
                throw new ProviderException("Неизвестный тип хранилища сертификатов: " + storeType);
            }
        } else {
            File storeFile = new File(store);
            // A path that does not exist is taken as a system store name unless the store may be
            // both created and written. For example, dst "Root" with create false opens the system
            // store Root, while a new path with create true makes a new file store.
            if (!storeFile.exists() && (!create || readOnly)) {
                try {
                    msStore = MSCertificateStore.openSystemStore(null, store);
                    if (msStore == null) {
                        // A null result is turned into the same ProviderException as a failed
                        // open.
                        throw new Exception();
                    }
                } catch (Exception ex) {
                    throw new ProviderException("Неизвестное хранилище сертификатов: " + store);
                }
            } else {
                msStore = MSCertificateStore.openFileStore(null, storeFile, create, readOnly);
            }
        }
        return msStore;
    }

    /**
     * Each source certificate is added to the destination, replacing an existing copy. The
     * destination is committed only after the loop, so a mid-way failure skips the commit.
     * With breakOnError off, the failure is only logged.
     */
    public void execute() throws UpdateException {
        MSCertificateStore srcStore = null;
        MSCertificateStore dstStore = null;
        try {
            srcStore = openSrcStore();
            dstStore = openDstStore();
            for (MSCertificate cert : srcStore.getCertificateList()) {
                dstStore.addOrReplaceCertificate(cert);
                // With move, each certificate is deleted from the source right after it has been
                // added to the destination.
                if (move) {
                    cert.deleteFromStore();
                }
            }
            srcStore.close();
            dstStore.commit();
            dstStore.close();
        } catch (Exception ex) {
            if (breakOnError) {
                throw new UpdateException("Произошла ошибка при выполнении копирования серфтификатов: " + ex, ex);
            } else {
                log("Произошла ошибка при выполнении копирования серфтификатов: " + ex.getMessage(), 1);
            }
        } finally {
            // Whatever was opened is closed here as well, including after a failure that was only
            // logged.
            if (srcStore != null) {
                srcStore.close();
            }
            if (dstStore != null) {
                dstStore.close();
            }
        }
    }
}
