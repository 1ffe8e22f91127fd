/*
 * For an "add" action, copies a form's files through an embedded Copy task, then makes sure a
 * document type named after the form exists and grants it the configured sign variants and
 * user-group permissions; for "remove", deletes that document type. The setters receive the task's
 * attribute values and must run before transactionExecute: src, dest and overwrite pass straight
 * to the Copy task, while signvariants and usergroups are comma lists. Any SQLException from the
 * database steps is rethrown as UpdateException.
 */
package com.priretec.courier.update.tasks;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocTypePermission;
import com.priretec.courier.doc.DocTypePermissionCollection;
import com.priretec.courier.doc.EUnknownDocType;
import com.priretec.courier.doc.UserGroup;
import com.priretec.courier.doc.sign.SignVariant;
import com.priretec.courier.manager.DocTypeManager;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.tasks.Copy;
import com.priretec.util.AccessManager;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class UpdateFormFile extends AbstractDBUpdateTask {

	/**
	 * Compared with equalsIgnoreCase, so "ADD" also matches.
	 */
	private static String ADD_ACTION = "add";
	private static String REMOVE_ACTION = "remove";
	
	private String formName;
	private String currentAction;
	
	private List<String> signVariantsNames;
	private List<String> userGroupNames;

	/**
	 * Configured by setSrc, setDest and setOverwrite; transactionExecute adds the project and the
	 * include patterns just before running it.
	 */
	private Copy copyTask = new Copy();
	
	public void setSystemname(String name){
		this.formName = name;
	}
	public void setAction(String action){
		this.currentAction = action;
	}
	
	public void setSrc(String src){
		copyTask.setSrc(src);
	}
	public void setDest(String dest){
		copyTask.setDest(dest);
	}
	public void setOverwrite(boolean overwrite){
		copyTask.setOverwrite(overwrite);
	}
	
	public void setSignvariants(String _signVariants){
		this.signVariantsNames = getList(_signVariants);
	}
	public void setUsergroups(String _userGroupNames){
		this.userGroupNames = getList(_userGroupNames);
	}
	/**
	 * Splits on commas and trims each token; StringTokenizer skips empty tokens, so "a, b,,c"
	 * yields [a, b, c].
	 */
	private List<String> getList(String _str){
		ArrayList<String> list = new ArrayList<String>(); 
		for (StringTokenizer st = new StringTokenizer(_str, ","); st.hasMoreTokens();){
			list.add(st.nextToken().trim());
		}
		return list;
	}

	public void transactionExecute() throws Exception {
		try {
			if(currentAction.equalsIgnoreCase(REMOVE_ACTION)){
				removeFormFromDB();
			}else if (currentAction.equalsIgnoreCase(ADD_ACTION)){
				StringBuffer includes = new StringBuffer(formName);
				includes.append(".*,").append(formName).append(File.separator).append("**");
				copyTask.setProject(project);
				copyTask.setIncludes(includes.toString());
				copyTask.execute();
				
				updateDB();
			}else{
				throw new UpdateException("Неизвестный параметр " + currentAction);
			}
		}catch (SQLException sqlEx) {
			throw new UpdateException("Ошибка при обновлении записей в базе данных", sqlEx);
		}
	}
	private void removeFormFromDB() throws SQLException{
		DocTypeManager docTypeManager = Session.getCoreManager().getDocTypeManager();
		docTypeManager.deleteDocType(formName);
	}

	private void updateDB() throws SQLException{
		DocTypeManager docTypeManager = Session.getCoreManager().getDocTypeManager();
		DocType dType;
		try{
			dType = docTypeManager.getTypeForSystem(formName);
		}catch (EUnknownDocType e){
			dType = docTypeManager.createDocType(formName, description);
			Session.getCoreManager().save(dType);
		}
		updateSignVariants(dType);
		updateUserGroups(dType);
	}
	
	private void updateUserGroups(DocType dType){
		if(userGroupNames != null && userGroupNames.size() > 0){
			String ugName = null; 
			try{
				for(Iterator<String> it = userGroupNames.iterator(); it.hasNext();){
					ugName = it.next(); 
					UserGroup userGroup = Session.getCoreManager().getUserGroupManager().getUserGroupByName(ugName);
					// Loads the group's existing permission collection, adds this type with a
					// false flag, and saves it back for the same group.
					DocTypePermissionCollection coll = DocTypePermissionCollection.getGroupPermissions(userGroup);
					coll.add(new DocTypePermission(dType.getDBID(), dType.getSystemName(), false));
					coll.save(userGroup);
		        }
			}catch(Exception e){
				log("Не удалось найти группу пользователей: " + ugName, 0);
			}
		}
	}
	private void updateSignVariants(DocType dType)throws SQLException{
		if(signVariantsNames != null && signVariantsNames.size() > 0){
			ArrayList<SignVariant> sVarList = new ArrayList<SignVariant>();
			String sName = null;
			try{
		        for (Iterator<String> it = signVariantsNames.iterator(); it.hasNext();) {
		        	sName = it.next();
		            sVarList.add(Session.getCoreManager().getSignManager().getSignVariantByName(sName));
		        }
			}catch(Exception e){
				log("Не удалось найти вариант подписи: "  + sName, 0);
			}
			// Called with whatever variants were collected; an SQLException here propagates to
			// transactionExecute.
			AccessManager.setAccess(db, "SignVariant", dType, sVarList);
		}
	}
}
