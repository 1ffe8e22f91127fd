/*
 * Ensures a sign level exists for every name in a semicolon-separated list, creating and saving
 * each one for which the sign manager's lookup throws SQLException.
 */
package com.priretec.courier.update.tasks;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class AddSignLevel extends Task {
	
	private List<String> typeList;

	
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		// setType must run before execute. Empty pieces are dropped and names are trimmed, so "A
		// ;B" gives A and B.
		this.typeList = new ArrayList<String>();
		
		StringTokenizer st = new StringTokenizer(type, ";");
		while ( st.hasMoreTokens() ) {
			typeList.add( st.nextToken().trim() );
		}
	}
	
	@Override
	public void execute() throws UpdateException {
		
		for (String typeSign : typeList) {
			
			try {
				Session.getCoreManager().getSignManager().getSignLevelByName(typeSign);
			} catch (SQLException e) {
				SignLevel sl = new SignLevel();
				
				sl.setName(typeSign);
				
				try {
					Session.getCoreManager().save(sl);
				} catch (SQLException e1) {
					// A failed save stops the loop, but levels saved earlier stay.
					throw new UpdateException(e1);
				}
			}
		}
		
	}

}
