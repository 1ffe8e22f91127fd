/*
 * Implements the SML management interface without keeping any state or having any effect. Every
 * boolean query returns false. Every lock, unlock, registration, session, packed-action and
 * messaging call returns without doing anything. Every method that returns a collection, list or
 * operation info returns null. Since no method reads a field or calls another, calls may come in
 * any order.
 */
package com.priretec.courier.sml.db;

import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.event.DocChangeEvent;
import com.priretec.courier.process.ProcessResult;
import com.priretec.courier.sml.Operations;
import com.priretec.courier.sml.SMLManageInterface;
import com.priretec.sml.interfaces.DocLockedException;
import com.priretec.sml.interfaces.Operation;
import com.priretec.sml.interfaces.OperationLockedException;
import com.priretec.util.ConfigProp;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public class DBSMLManager implements SMLManageInterface 
{
	public void init(ConfigProp configProps) 
	{
	}

	@Override
	public void init(IMultiDocActionAccess access) 
	{
	}

	@Override
	public boolean checkDocumentLocking(Doc doc) 
	{
		// The argument is never read, so a null doc also gives false.
		return false;
	}

	@Override
	public boolean checkDocumentLockingByID(int doc) 
	{
		return false;
	}

	@Override
	public void closeSession() throws Exception 
	{
	}

	@Override
	public Collection<com.priretec.sml.interfaces.Doc> getAllUserDocuments() throws Exception 
	{
		// Callers get null rather than an empty collection, so iterating the result without a null
		// check throws NullPointerException.
		return null;
	}

	@Override
	public Collection<User> getRegisteredUsers() 
	{
		return null;
	}

	@Override
	public boolean isAnyDocLockedByDifferentUser(int[] docID) 
	{
		// The array is not read, so null or empty input also returns false.
		return false;
	}

	@Override
	public boolean isDocLockedByDifferentUser(int docID) 
	{
		return false;
	}

	@Override
	public boolean isOperationLockedByDifferentUser(Operations operation) {
		return false;
	}

	@Override
	public boolean isWorkWithSML() 
	{
		return false;
	}

	@Override
	public void lockCounter(String countersName) throws Exception 
	{
	}

	@Override
	public void lockDocument(Doc doc) throws DocLockedException {
	}

	@Override
	public List<ProcessResult> lockDocumentList(Collection<Doc> docs) 
	{
		// Returns null, not one result per document, so callers that iterate it need a null check.
		return null;
	}

	@Override
	public void lockOperation(Operations operation) throws OperationLockedException {
	}

	@Override
	public void publishMessage(Serializable message) 
	{
	}

	@Override
	public void reLockUser() throws Exception 
	{
	}

	@Override
	public void reLockUserDocuments() throws Exception 
	{
	}

	@Override
	public void reLockUserOperations() {
	}

	@Override
	public void registerUser(User user) throws Exception {
	}

	@Override
	public void unLockCounter(String countersName) throws Exception {
	}

	@Override
	public void unLockOperation(Operations operation) {
	}

	@Override
	public void unlockDocument(Doc doc, boolean force) 
	{
	}

	@Override
	public void unlockDocumentList(Collection<Doc> docs, boolean force) {
	}

	@Override
	public void uregisterUser(User user) 
	{
	}

	@Override
	public void docChanged(DocChangeEvent event) 
	{
	}

	@Override
	public void beginPackedAction() throws Exception {
	}

	@Override
	public void endPackedAction() throws Exception {
	}

	@Override
	public Operation getOperationInfoByOpType(Operations operationList) 
	{
		// Returns null for every operation type, including null.
		return null;
	}

}
