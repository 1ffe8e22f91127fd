/*
 * Ensures that a named recipient list exists and is linked to abonent groups given as one
 * semicolon-separated string. execute first gets or creates the recipient list and reads its
 * current groups. It then appends each named group not yet present, creating missing groups, and
 * stores the combined list with setAbonentGroups. Existing links are kept and nothing is removed.
 */
package com.priretec.courier.update.tasks;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.RecipientList;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class AddAbonentGroup extends Task {
	
	private String 			recipient;
	private List<String> 	abonentGroup;

	/**
	 * @param recipient the recipient to set
	 */
	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	/**
	 * @param abonentGroups the abonentGroups to set
	 */
	public void setAbonentgroups(String abonentGroups) {
		// Each call replaces the earlier list. StringTokenizer drops empty pieces, so "A; B;;C"
		// yields A, B and C. setAbonentgroups must run before execute.
		this.abonentGroup = new ArrayList<String>();
		
		StringTokenizer st = new StringTokenizer(abonentGroups, ";");
		while ( st.hasMoreTokens() ) {
			abonentGroup.add( st.nextToken().trim() );
		}
		
	}
	
	@Override
	public void execute() throws UpdateException {
		
		RecipientList		rl 				= getRecipientList();
		List<AbonentGroup>	abonentGroupList= null;
		
		try {
			abonentGroupList = Session.getCoreManager().
								getOrgManager().getAbonentGroups(rl);
		} catch (EDBException e1) {
			throw new UpdateException(e1);
		}
		
		for (String groupName : abonentGroup) {
			AbonentGroup group = getAbonentGroup(groupName);
			// Groups that compare equal to one already linked are not added again, so rerunning
			// the task leaves the list as it was.
			if (!abonentGroupList.contains(group)) {
				abonentGroupList.add(group);
			}
		}
		
		try {
			Session.getCoreManager().getOrgManager().setAbonentGroups(rl, abonentGroupList);
		} catch (SQLException e) {
			throw new UpdateException(e);
		}
				
	}
	
	private AbonentGroup getAbonentGroup(String groupName) throws UpdateException {
		
		AbonentGroup group = null;
		
		try {
			group = Session.getCoreManager().
							getOrgManager().getAbonentGroup(groupName);
		} catch (SQLException e) {
			group = new  AbonentGroup();
			group.setName(groupName);
			try {
				Session.getCoreManager().save(group);
			} catch (SQLException e1) {
				throw new UpdateException(e1);
			}
		}
		
		return group;
		
	}
	
	public RecipientList getRecipientList() throws UpdateException {
		
		RecipientList rl = null;
		
		try {
			List<RecipientList> recipientLists = Session.getCoreManager()
				.getOrgManager().getRecipientLists();
			
			// The loop does not stop at a match, so when several lists share the name the last one
			// wins. With no match, a new list is saved under the recipient name.
			for (RecipientList recipientList : recipientLists) {
				if (recipientList.getName().equals(recipient)) {
					rl = recipientList;
				}
			}
		} catch (EDBException e) {
			throw new UpdateException(e);
		}
		
		if (rl == null) {
			rl = new  RecipientList();
			rl.setName(recipient);
			try {
				Session.getCoreManager().save(rl);
			} catch (SQLException e) {
				throw new UpdateException(e);
			}
		}
		
		return rl;
	}

}
