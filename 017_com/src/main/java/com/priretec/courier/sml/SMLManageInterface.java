package com.priretec.courier.sml;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.sml.event.SMLSessionListener;
import com.priretec.sml.interfaces.DocLockedException;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import javax.jms.MessageListener;

/**
 * Contract for SML document locking, messaging and user sessions. It extends SMLManagerSettings so
 * implementations see the configuration keys. Each lockCounter call must be paired with
 * unLockCounter for the same id, as SMLDBCounter does in a finally block.
 */
public interface SMLManageInterface extends SMLManagerSettings {

    /**
     * False for EmptySMLManager, where every other method does nothing, reports documents as
     * unlocked, or returns an empty list.
     */
    public abstract boolean isWorkWithSML();

    /**
     * Checks if document locked in SML by identifier
     * @param LID
     * @return
     */
    public abstract boolean checkDocumentLockingByID(int LID);

    /**
     * Checks if document locs in SML
     * @param doc
     * @return
     */
    public abstract boolean checkDocumentLocking(Doc doc);
    
    /**
     * Checks if document exists and locked
     * by diferent user.
     * @param docId document identifier
     * @return true if locked by diferent user
     */
    boolean isDocLockedByDifferentUser(int docId);

    /**
     * Checks if any document exists and locked
     * by diferent user.
     * @param documentsID document identifiers
     * @return true if locked by diferent user
     */
    boolean isAnyDocLockedByDifferentUser(int[] documentsID);

    /**
     * Lock document in SML
     * @param doc
     */
    public abstract void lockDocument(Doc doc) throws DocLockedException;
    
	/**
     * @param collection
     */
    public List lockDocumentList(Collection collection);

    /**
     * @param mrPrDocument
     */
    public abstract void unlockDocument(Doc mrPrDocument, boolean onClose);

    /**
     * @param collection Collection of Doc
     */
    public abstract void unlockDocumentList(Collection collection, boolean onClose);

    /**
     * @param jmsMess
     */
    public abstract void publishMessage(Serializable jmsMess);

    /**
     * @return
     */
    public abstract Collection getAllUserDocuments() throws Exception;

    /**
     * упрощенное спасение документов
     */
    public abstract void releaseCrashedUserDocs();

    /**
     * @param lyssearch
     */
    public abstract void setMessageListener(
            MessageListener lyssearch);

    /**
     * @throws Exception
     */
    public abstract void registerUser() throws Exception;

    /**
     * @throws Exception
     */
    public abstract void reLockUser() throws Exception;

    /**
     * @throws Exception
     */
    public abstract void reLockUserDocuments() throws Exception;

    /**
     * @throws Exception
     */
    public abstract void closeSession() throws Exception;

    /**
     * EmptySMLManager returns an immutable empty list here, never null.
     */
    public abstract Collection getRegisteredUsers();

    /**
     * @param listener
     */
    public abstract void addSessionErrorListener(final SMLSessionListener listener);

    /**
     * @param listener
     */
    public abstract void removeSessionErrorListener(final SMLSessionListener listener);

    public abstract void checkSessionSaver();
    
    /**
     * блокировка нумератора чтобы два пользователя не добавили в базу записи с одинаковыми ID
     * @param Id
     * @throws Exception
     */
    public void lockCounter(String Id) throws Exception;
    /**
     * @param Id
     * @throws Exception
     */
    public void unLockCounter(String Id)throws Exception;

    /**
     * Counterpart to registerUser; EmptySMLManager implements both as no-ops.
     */
    public abstract void uregisterUser();
}
