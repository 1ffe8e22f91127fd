/*
 * Asks the database whether a document carries all required signatures and stores the answer on
 * the document. Two flags choose whose signatures are checked: outgoing mode checks the document's
 * owning organization, and incoming mode, the default, checks the sender of the batch it was
 * received in. The setters keep the flags opposite, so exactly one mode is active.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.ReceiveBatch;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class CheckDocAllSigns extends DocProcess {
	private boolean outcomingCall;
	private boolean incomingCall;

	public CheckDocAllSigns(){
		setIncomingCall(true);
	}

	public boolean execute(Doc doc) throws Exception {
		boolean result = checkAllSigned(doc);
		doc.setAllSigned(result);
		// The outcome is stored with setAllSigned, not returned; execute returns true every time.
		return true;
	}

	public boolean isOutcomingCall(){
		return outcomingCall;
	}

	public void setOutcomingCall(boolean outcomingCall){
		this.outcomingCall = outcomingCall;
		incomingCall = !outcomingCall;
	}

	public boolean isIncomingCall(){
		return incomingCall;
	}

	public void setIncomingCall(boolean incomingCall){
		this.incomingCall = incomingCall;
		outcomingCall = !incomingCall;
	}

	public boolean checkAllSigned(Doc doc)throws Exception{
		boolean result = true;
		// Since the flags are always opposite, only one of these two lines runs, and result is
		// that single query's answer.
		if (isOutcomingCall()) result = checkAllSigned(doc, getOrgThis(doc));
		if (isIncomingCall()) result&= checkAllSigned(doc, getOrgFrom(doc));
		return result;
	}

	private boolean checkAllSigned(Doc doc, Org org)throws SQLException{

		DBMS db=doc.getDBMS();
		db.lockConnection();
		try{
			PreparedStatement stmt = db.getStatement("Doc.isAllSigned");
			try {
				stmt.setInt(1, doc.getDBID());
				stmt.setInt(2, org.getDBID());
				ResultSet rs = stmt.executeQuery();
				try {
					// Any row from the Doc.isAllSigned query counts as fully signed; an empty
					// result means not all signed.
					return rs.next();
				} finally {
					rs.close();
				}
			} finally {
				db.recycle(stmt);
			}
		}
		finally{
			db.releaseConnection();
		}
	}

	private Org getOrgFrom(Doc doc)throws Exception{
		Org result;
		try{
			result = ReceiveBatch.getReceiveBatchByDoc(doc).getFrom();
		}
		catch(Exception e){
			// Any failure to find the receive batch falls back to the owning organization.
			result=getOrgThis(doc);
		}

		return result;
	}

	private Org getOrgThis(Doc doc)throws Exception{
			return doc.getOrgOwned();
	}
}
