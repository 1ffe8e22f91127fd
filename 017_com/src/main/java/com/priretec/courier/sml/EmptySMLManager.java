/*
 * Implements every SMLManager operation as a no-op, for runs where the lock server is not used:
 * SMLManager.getInstance creates it when the WorkWithSML property is false or absent. Every query
 * answers false or an empty list. Every lock, unlock, registration, messaging and listener method
 * returns without doing anything or throwing, so callers can run the same locking code whether or
 * not the server is enabled. The operation-lock methods inherited from SMLManager likewise take
 * and release nothing.
 */
package com.priretec.courier.sml;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.sml.event.SMLSessionListener;
import com.priretec.sml.interfaces.DocLockedException;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.jms.MessageListener;

/**
 * Keeps no state, so one instance can serve every caller; no argument is read, so null arguments
 * are accepted everywhere.
 */
public class EmptySMLManager extends SMLManager {

    /* (non-Javadoc)
     * @see com.priretec.courier.sml.SMLManageInterface#isWorkWithSML()
     */
    public boolean isWorkWithSML() {
        // False is how callers learn that locking is off, which matches the reason getInstance
        // picked this class.
        return false;
    }

    /* (non-Javadoc)
     * @see com.priretec.courier.sml.SMLManageInterface#closeSession()
     */
    public void closeSession() throws Exception {
    }

    /* (non-Javadoc)
     * @see com.priretec.courier.sml.SMLManageInterface#checkDocumentLockingByID(int)
     */
    public boolean checkDocumentLockingByID(int LID) {
        // No document is ever recorded as locked here, so every identifier, valid or not, reports
        // false.
        return false;
    }

    /* (non-Javadoc)
     * @see com.priretec.courier.sml.SMLManageInterface#checkDocumentLocking(com.priretec.courier.doc.Doc)
     */
    public boolean checkDocumentLocking(Doc doc) {
        // Answers false without touching doc, so a null document is accepted.
        return false;
    }

    /* (non-Javadoc)
     * @see com.priretec.courier.sml.SMLManageInterface#lockDocument(com.priretec.courier.doc.Doc)
     */
    public void lockDocument(Doc doc) throws DocLockedException {
    }

    /* (non-Javadoc)
     * @see com.priretec.courier.sml.SMLManageInterface#unlockDocument(com.priretec.courier.doc.Doc, boolean)
     */
    public void unlockDocument(Doc doc, boolean onClose) {
    }

    /* (non-Javadoc)
     * @see com.priretec.courier.sml.SMLManageInterface#unlockDocumentList(java.util.Collection, boolean)
     */
    public void unlockDocumentList(Collection documentsList, boolean onClose) {
    }

    /* (non-Javadoc)
     * @see com.priretec.courier.sml.SMLManageInterface#getAllUserDocuments()
     */
    public Collection getAllUserDocuments() throws Exception {
        // Collections.EMPTY_LIST is a shared immutable list, so a caller that tries to add to or
        // remove from the result gets UnsupportedOperationException.
        return Collections.EMPTY_LIST;
    }

    /* (non-Javadoc)
     * @see com.priretec.courier.sml.SMLManageInterface#setMessageListener(javax.jms.MessageListener)
     */
    public void setMessageListener(MessageListener newMsgListener) {
    }

    /* (non-Javadoc)
     * @see com.priretec.courier.sml.SMLManageInterface#publishMessage(java.io.Serializable)
     */
    public void publishMessage(Serializable messageContent) {
    }

    /* (non-Javadoc)
     * @see com.priretec.courier.sml.SMLManageInterface#registerUser()
     */
    public void registerUser() throws Exception {
    }

    /* (non-Javadoc)
     * @see com.priretec.courier.sml.SMLManageInterface#uregisterUser()
     */
    public void uregisterUser() {
    }

    /* (non-Javadoc)
     * @see com.priretec.courier.sml.SMLManageInterface#getRegisteredUsers()
     */
    public Collection getRegisteredUsers() {
        // With no server session no user is registered, so the same shared immutable empty list is
        // returned.
        return Collections.EMPTY_LIST;
    }

    /* (non-Javadoc)
     * @see com.priretec.courier.sml.SMLManageInterface#reLockUser()
     */
    public void reLockUser() throws Exception {
    }

    /* (non-Javadoc)
     * @see com.priretec.courier.sml.SMLManageInterface#reLockUserDocuments()
     */
    public void reLockUserDocuments() throws Exception {
    }

    /* (non-Javadoc)
     * @see com.priretec.courier.sml.SMLManageInterface#isDocLockedByDifferentUser(int)
     */
    public boolean isDocLockedByDifferentUser(int id) {
        // No other user can hold a lock when nothing is locked, so any id gives false.
        return false;
    }

    /* (non-Javadoc)
     * @see com.priretec.courier.sml.SMLManageInterface#isAnyDocLockedByDifferentUser(int[])
     */
    public boolean isAnyDocLockedByDifferentUser(int[] documentsID) {
        // The array is not read, so null, empty and non-empty arrays all give false.
        return false;
    }

    /* (non-Javadoc)
     * @see com.priretec.courier.sml.SMLManageInterface#lockDocumentList(java.util.Collection)
     */
    public List lockDocumentList(Collection DocList) {
        // Nothing is locked and no entry is reported for any input, including null; the result is
        // the shared immutable empty list.
        return Collections.EMPTY_LIST;
    }

    /* (non-Javadoc)
     * @see com.priretec.courier.sml.SMLManageInterface#releaseCrashedUserDocs()
     */
    public void releaseCrashedUserDocs() {
    }

    /* (non-Javadoc)
     * @see com.priretec.courier.sml.SMLManageInterface#addSessionErrorListener(com.priretec.courier.sml.event.SMLSessionListener)
     */
    public void addSessionErrorListener(SMLSessionListener listener) {
    }

    /* (non-Javadoc)
     * @see com.priretec.courier.sml.SMLManageInterface#removeSessionErrorListener(com.priretec.courier.sml.event.SMLSessionListener)
     */
    public void removeSessionErrorListener(SMLSessionListener listener) {
    }

    /* (non-Javadoc)
     * @see com.priretec.courier.sml.SMLManageInterface#checkSessionSaver()
     */
    public void checkSessionSaver() {
    }

    /* (non-Javadoc)
     * @see com.priretec.courier.sml.SMLManageInterface#lockCounter(java.lang.String)
     */
    public void lockCounter(String id) throws Exception {
    }

    /* (non-Javadoc)
     * @see com.priretec.courier.sml.SMLManageInterface#unLockCounter(java.lang.String)
     */
    public void unLockCounter(String id) throws Exception {
    }

}
