/*
 * Links a sign variant to a set of sign levels. execute gets or creates the variant and reads the
 * levels already linked to it. It then gets or creates a level for each semicolon-separated name
 * and appends it. Finally it writes the whole list through AccessManager.setAccess under
 * "SignLevel".
 */
package com.priretec.courier.update.tasks;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.courier.doc.sign.SignVariant;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;
import com.priretec.util.AccessManager;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class AddSignVariant extends Task {
	
	private List<String> typeList;
	private String signVariant;
	
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		// Replaces any earlier list; empty pieces are dropped and names trimmed, as in
		// AddSignLevel. setType must run before execute.
		this.typeList = new ArrayList<String>();
		
		StringTokenizer st = new StringTokenizer(type, ";");
		while ( st.hasMoreTokens() ) {
			typeList.add( st.nextToken().trim() );
		}
	}
	/**
	 * @param signVariant the signVariant to set
	 */
	public void setSignvariant(String signVariant) {
		this.signVariant = signVariant;
	}

	@Override
	public void execute() throws UpdateException {
		
		SignVariant sv		= getSignVariant();
		List<SignLevel>	variantLevelList		= null;
		
		try {
			variantLevelList	= Session.getCoreManager()
							.getSignManager().getSignLevelsBySignVariant(sv);
		} catch (EDBException e1) {
			throw new UpdateException(e1);
		}
	
		for (String typeSign : typeList) {
			
			SignLevel signLevel = null;
			
			try {
				signLevel = Session.getCoreManager().getSignManager().getSignLevelByName(typeSign);
			} catch (SQLException e) {
				signLevel = new SignLevel();
				
				signLevel.setName(typeSign);
				
				try {
					Session.getCoreManager().save(signLevel);
				} catch (SQLException e1) {
					throw new UpdateException(e1);
				}
			}
			
			// Each level is appended without a check against the levels already linked.
			variantLevelList.add(signLevel);
		}
		
		try {
			// The full list, existing levels plus those added here, goes to setAccess in one call.
			AccessManager.setAccess(DBMS.getSystemDBMS(), "SignLevel", sv, variantLevelList);
		} catch (SQLException e) {
			throw new UpdateException(e);
		}
				
	}
	
	public SignVariant getSignVariant() throws UpdateException {
		
		SignVariant sv = null;
		
		try {
			// An SQLException from the name lookup leads to a new variant with that name being
			// saved.
			sv = Session.getCoreManager()
				.getSignManager().getSignVariantByName(signVariant);
		} catch (SQLException e) {
			sv = new SignVariant();
			
			sv.setName(signVariant);
			
			try {
				Session.getCoreManager().save(sv);
			} catch (SQLException e1) {
				throw new UpdateException(e1);
			}
		}
		
		return sv;
		
	}

}
