/*
 * Checks an incoming request against the organisation's registration record and its paid request
 * counter. The received batch file name is split on underscores into type, INN, KPP and UID. The
 * UID selects an EGRUL_ORG_PROPERTY row, and an INN or KPP mismatch puts the document into the
 * error state and stops. Otherwise FIELD_COUNT is read for the organisation: zero or less also
 * sets the error state, and a positive count leaves the document unchanged.
 */
package com.priretec.courier.stdproc.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.proc.process.AbstractProcessProc;
import com.priretec.courier.util.EgrulUtils;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class ProcessEGRULRequest extends AbstractProcessProc {

	public ProcessEGRULRequest() {
		super("Обработка запросов");
	}

	public void processDoc(Doc doc) throws Exception {

		String packet = Session.getCoreManager().getReceiveBatchManager()
				.getReceiveBatchByDoc(doc).getFileName();

		String docType = "";
		String inn = "";
		String kpp = "";
		String uid = "";

		// StringTokenizer drops empty tokens, so two adjacent underscores shift the later fields
		// left. A name with fewer than four tokens ends the parse early, and the fields not
		// reached keep their empty defaults.
		StringTokenizer token = new StringTokenizer(packet, "_");
		try {
			
//		1.	doc type
			docType = token.nextToken();
			
			if (!docType.equalsIgnoreCase(EgrulUtils.docTypeEGRUL) &&
					 !docType.equalsIgnoreCase(EgrulUtils.docTypeEGRIP) ){
				docType = "";
			} 
			
//		2.	INN 
			inn = token.nextToken();
	
//		3.	KPP 	
			kpp = token.nextToken();
			
//		4.	UID
			uid = token.nextToken();
			
			
		} catch (NoSuchElementException e){	
			
		}
		
		String innEgrulProp = null;
		String kppEgrulProp = null;

		DBMS db = Session.getCommonManager().getDBMS();
		String query = "SELECT * FROM EGRUL_ORG_PROPERTY WHERE UID=?";

		PreparedStatement stmt = db.prepareStatement(query);
		ResultSet rs = null;
		try {
			// With no row for this UID, the expected INN and KPP stay null and never match.
			stmt.setString(1, uid);
			rs = stmt.executeQuery();
			if (rs.next()) {
				innEgrulProp = rs.getString("INN");
				kppEgrulProp = rs.getString("KPP");
			}
		}
		finally {
			if (rs!= null){
				rs.close();
			}
			stmt.close();
		}
		
		if (!inn.equals(innEgrulProp) || !kpp.equals(kppEgrulProp)){
			doc.setState(Session.getCoreManager().getStateManager()
					.getDocStateByID(EgrulUtils.STATE_ERROR),
					"Несоответствие ИНН/КПП в поступившем документе данным регистрации");
			return;
		}
		
		// When the organisation has no EGRUL_COUNT row, count stays 0 and the limit check below
		// rejects the document.
		int count=0;
		
		stmt = db.prepareStatement("SELECT * FROM EGRUL_COUNT "
				+ "WHERE ID=" + doc.getOrgID());
		rs = null;
		try {
			rs = stmt.executeQuery();
			if (rs.next()) {
				count = rs.getInt("FIELD_COUNT");
			}
		}
		finally {
			if (rs!= null){
				rs.close();
			}
			stmt.close();
		}
		
		// Проверка на превышение лимита
		if (count<=0){
			doc.setState(Session.getCoreManager().getStateManager()
					.getDocStateByID(EgrulUtils.STATE_ERROR),
					"Превышен лимит оплаченных запросов");
			return;
		}
	}



}
