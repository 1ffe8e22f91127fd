/*
 * Represents an external correspondent organization and supplies static finders for it. The static
 * initializer registers the class under a query prefix. Each finder then hands the class, a named
 * query suffix and its arguments to the inherited getDBMSObject or getDBMSObjectList helpers. Two
 * methods run their own named statements instead: they lock the shared db connection, then close
 * the result set, recycle the statement and release the connection in reverse order. Instances add
 * flags for document logging and for thick- and thin-client exchange, plus a bit mask that blocks
 * incoming and outgoing documents.
 */
package com.priretec.courier.doc;

import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.util.EDBException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

// Тип организации - внешняя

public class ExternalOrg extends Org{
	static Class externalOrgClass;
	static{
		// Runs when the class is initialized, so the prefix is registered before any static finder
		// below can execute. The class reference comes through the same lazy cache the finders
		// use.
		registerQueryPrefix(externalOrgClass==null?(externalOrgClass=loadClass("com.priretec.courier.doc.ExternalOrg")):externalOrgClass, "ExternalOrg", true);
	}

	public static int getExternalOrgLimit()throws Exception{
		// Casts the inherited license object to ICourierLicense; a license of any other type fails
		// here with ClassCastException.
		return ((ICourierLicense) getLicense()).getExternalOrgLimit();
	}

	public static ExternalOrg getExternalOrg(int id)throws SQLException{
		return (ExternalOrg)getDBMSObject(externalOrgClass==null?(externalOrgClass=loadClass("com.priretec.courier.doc.ExternalOrg")):externalOrgClass, id);
	}

	public static ExternalOrg getExternalOrgBySystemName(String sysname)throws SQLException{
		return (ExternalOrg)getDBMSObject(externalOrgClass==null?(externalOrgClass=loadClass("com.priretec.courier.doc.ExternalOrg")):externalOrgClass, "BySystemName", new Object[]{sysname});
	}

	public static List getOrgsByExchangeAgreement(ExchangeAgreement agreement)throws SQLException{
		return getDBMSObjectList(externalOrgClass==null?(externalOrgClass=loadClass("com.priretec.courier.doc.ExternalOrg")):externalOrgClass, "ByExchangeAgreement", new Object[]{agreement});
	}

	public static List getOrgsByFolderType(FolderType folderType)throws SQLException{
		return getDBMSObjectList( externalOrgClass==null?(externalOrgClass=loadClass("com.priretec.courier.doc.ExternalOrg")):externalOrgClass, "ByFolderType", new Object[]{folderType});
	}
	public static Vector getExternalOrgList() throws EDBException {
		return getDBMSObjectList(externalOrgClass==null?(externalOrgClass=loadClass("com.priretec.courier.doc.ExternalOrg")):externalOrgClass);
	}
	public static List getThickExternalOrgList() throws EDBException {
		return getDBMSObjectList(externalOrgClass==null?(externalOrgClass=loadClass("com.priretec.courier.doc.ExternalOrg")):externalOrgClass, "ByUsesThickClient", null);
	}
	public static List getThinExternalOrgList() throws EDBException {
		return getDBMSObjectList(externalOrgClass==null?(externalOrgClass=loadClass("com.priretec.courier.doc.ExternalOrg")):externalOrgClass, "ByUsesThinClient", null);
	}
	/**
	 * Returns true when the named statement yields at least one row for the user group's database
	 * id; the row contents are never read.
	 */
	public static boolean isWEExchangeAvailable( UserGroup ug ) throws SQLException {
		boolean result = false;
		// The connection is locked before a statement is taken and released in the outermost
		// finally, so it is freed even when binding or the query throws.
		db.lockConnection();
		try{
			PreparedStatement stmt = db.getStatement("ExternalOrg.isWEExchangeAvailable");
			stmt.setInt(1, ug.getDBID());
			try{
				ResultSet rs = stmt.executeQuery();
				try{
					result = rs.next();
				} finally {
					rs.close();
				}
			} finally {
				db.recycle(stmt);
			}
		} finally {
			db.releaseConnection();
		}
		return result;
	}

	public static Vector getFilteredExternalOrgList( String cond ) throws EDBException {
		// cond must not be null. An empty condition returns the unfiltered list. Otherwise the
		// same string fills both query arguments, so "abc" is passed as {"abc", "abc"}.
		if(cond.equals("")) {
			return getDBMSObjectList(externalOrgClass==null?(externalOrgClass=loadClass("com.priretec.courier.doc.ExternalOrg")):externalOrgClass);
		} else {
			return getDBMSObjectList(externalOrgClass==null?(externalOrgClass=loadClass("com.priretec.courier.doc.ExternalOrg")):externalOrgClass, "ByCondition", new Object[]{cond, cond});
		}
	}
	static List getExternalOrgs(LocalOrg lo) throws EDBException{
		return getDBMSObjectList(externalOrgClass==null?(externalOrgClass=loadClass("com.priretec.courier.doc.ExternalOrg")):externalOrgClass, "ByLocalOrg", new Object[]{lo});
	}
	static List getExternalOrgs(AbonentGroup _ag) throws EDBException{
		return getDBMSObjectList(externalOrgClass==null?(externalOrgClass=loadClass("com.priretec.courier.doc.ExternalOrg")):externalOrgClass, "ByAbonentGroup", new Object[]{_ag});
	}
	static List getExternalOrgs(UserGroup ug) throws EDBException{
		return getDBMSObjectList(externalOrgClass==null?(externalOrgClass=loadClass("com.priretec.courier.doc.ExternalOrg")):externalOrgClass, "ByUserGroup", new Object[]{ug});
	}
	static List getExternalOrgs(RecipientList recipientList) throws EDBException{
		return getDBMSObjectList(externalOrgClass==null?(externalOrgClass=loadClass("com.priretec.courier.doc.ExternalOrg")):externalOrgClass, "ByRecipientList", new Object[]{recipientList});
	}
	static List getExternalOrgs(RecipientList recipientList, UserGroup ug) throws EDBException{
		return getDBMSObjectList(externalOrgClass==null?(externalOrgClass=loadClass("com.priretec.courier.doc.ExternalOrg")):externalOrgClass, "ByRecipientListAndUserGroup", new Object[]{recipientList, ug});
	}
// Возвращает true, если в БД лишь одна внешняя организация
	static boolean isOnlyOneExternalOrg() throws SQLException {
		// True only for exactly one; zero, or two and more, give false.
		return (getNumOfExternalOrgs() == 1);
	}
	/**
	 * Returns the first column of the first row, or 0 when the query yields no rows. The return
	 * inside the try still runs every finally, so the result set is closed, the statement recycled
	 * and the connection released.
	 */
	private static int getNumOfExternalOrgs() throws SQLException {
		db.lockConnection();
		try{
			PreparedStatement stmt = db.getStatement("ExternalOrg.getNumOfExternalOrgs");
			try{
				ResultSet rs = stmt.executeQuery();
				try{
					if(rs.next()) {
						return rs.getInt(1);
					} else {
						return 0;
					}
				} finally {
					rs.close();
				}
			} finally {
				db.recycle(stmt);
			}
		} finally {
			db.releaseConnection();
		}
	}


	/**
	 * A new instance defaults to sending the document log and to thick-client exchange, with
	 * thin-client exchange off and a blocking state of 0.
	 */
	private boolean sendDocLog = true;
	private boolean usesThickClient = true;
	private boolean usesThinClient;
	private int docBlockingState;

public ExternalOrg(){}

public ExternalOrg(String _systemName, String _name, ExchangeAgreement _exchangeAgreement){
	super(_systemName, _name, _exchangeAgreement);
}

public boolean isSendDocLog(){return sendDocLog;}
public void setSendDocLog(boolean _sendDocLog){sendDocLog = _sendDocLog;}

	public boolean isUsesThickClient(){return usesThickClient;}
	public void setUsesThickClient(boolean _usesThickClient){usesThickClient = _usesThickClient;}

	public boolean isUsesThinClient(){return usesThinClient;}
	public void setUsesThinClient(boolean _usesThinClient){usesThinClient = _usesThinClient;}

	// бит 1 - блокировка входящих документов, бит 2 - исходящих
	public boolean isIncomeDocsBlocking(){
		// For example, a state of 3 blocks both directions, 2 blocks only outgoing documents and 0
		// blocks neither; bits above the lowest two are ignored by both tests.
		return (docBlockingState & 1) == 1;
	}

	public boolean isOutgoingDocsBlocking(){
		return (docBlockingState & 2) == 2;
	}

	/**
	 * Stored as given, with no range check; only the two lowest bits have meaning to the getters.
	 */
	public void setDocBlockingState( int docBlockingState ) {
		this.docBlockingState = docBlockingState;
	}

	public DocDestination getDestination(){
		// Builds a new DocDestination on every call rather than caching one.
		return new DocDestination(this);
	}

	public List getAbonentGroups()throws EDBException{
		return AbonentGroup.getAbonentGroups(this);
	}

	/**
	 * A missing class becomes NoClassDefFoundError, and rethrow lets any Throwable leave unchecked
	 * without a throws clause.
	 */
	static Class loadClass(String className) {try{try{
		return Class.forName(className);
	} catch ( ClassNotFoundException e ) {
		throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
	}}catch(Throwable t){throw rethrow(t);} }
	private static<T extends Throwable> RuntimeException rethrow( Throwable thrown )throws T {throw (T)thrown;}
}
