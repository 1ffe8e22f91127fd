/*
 * Installs or removes one document form, chosen by the action attribute compared
 * case-insensitively. Both actions first rebuild the attachment-type and document-type lists from
 * the update properties. "remove" only deletes the form's document type and touches no files.
 * "add" first copies the form's current files from the destination into a backup folder, then
 * copies the new files over them. Last, it makes sure a document type with the form's system name
 * exists and grants it the listed sign variants and user groups.
 */
package com.priretec.courier.update.tasks;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocTypePermission;
import com.priretec.courier.doc.DocTypePermissionCollection;
import com.priretec.courier.doc.EUnknownDocType;
import com.priretec.courier.doc.UserGroup;
import com.priretec.courier.doc.attach.AttachTypeEx;
import com.priretec.courier.doc.sign.SignVariant;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;
import com.priretec.rupdate.pd.task.tasks.Copy;
import com.priretec.rupdate.pd.task.tasks.Mkdir;
import com.priretec.util.AccessManager;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObject;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

public class UpdateFormFile extends Task {
	private static String ADD_ACTION = "add";
	private static String REMOVE_ACTION = "remove";

	private String currentAction;

	private String formName;
	private String description;
	private ArrayList signVariantsNames;
	private ArrayList userGroupNames;

	/**
	 * copyTask installs from src to dest, and bakUpTask copies from that same dest into the backup
	 * folder, so the backup must run before the copy.
	 */
	private Copy copyTask = new Copy();
	private Copy bakUpTask = new Copy();

	public void setSystemname(String name)
	{
		formName = name;
	}

	public void setDescription(String _description)
	{
		description = _description;	
	}

	public void setAction(String action) 
	{
		currentAction = action;
	}

	public void setSrc(String src)
	{
		copyTask.setSrc(src);
	}

	public void setDest(String dest)
	{
		bakUpTask.setSrc(dest);
		copyTask.setDest(dest);
	}

	public void setOverwrite(boolean overwrite)
	{
		copyTask.setOverwrite(overwrite);
	}

	public void setSignvariants(String _signVariants)
	{
		signVariantsNames = getList(_signVariants);
	}

	public void setUsergroups(String _userGroupNames)
	{
		userGroupNames = getList(_userGroupNames);
	}

	private ArrayList getList(String _str)
	{
		ArrayList list = new ArrayList();
		// Splits on commas and trims each piece; StringTokenizer yields no empty tokens, so "A,
		// B,,C" gives [A, B, C].
		StringTokenizer st = new StringTokenizer(_str, ",");
		while (st.hasMoreTokens() ) list.add(st.nextToken().trim());
		return list;
	}

	public void execute() throws UpdateException
	{
		DBMS db = (DBMS) project.getUserBean("courier.database");
		DBMSObject.setDBMS(db);

		try {
			Properties prop = project.getUpdateProperties();
			AttachTypeEx.buildAttachTypeList(prop, db);
			DocType.createTypeList(prop);
		} catch(Exception e) {
			throw new UpdateException(e);
		}


		try {
			if (currentAction.equalsIgnoreCase(REMOVE_ACTION)) {
				removeFormFromDB();
				// Returns before any file work, so removal leaves the form's files in place.
				return;
			} else
			if (!currentAction.equalsIgnoreCase(ADD_ACTION) ) {
				throw new UpdateException("Неизвестный параметр "+currentAction);
			}

			bakUpTask.setProject(project);
			String upgradeDir = project.getProperty("upgrade.dir");
			// Keeps the last segment of upgrade.dir together with its leading separator, giving
			// each upgrade its own subfolder under backup.dir.
			String currBakUpDir = upgradeDir.substring(upgradeDir.lastIndexOf(File.separator));
			String bakUpDir = project.getProperty("backup.dir") + File.separator + currBakUpDir;
			if (!((new File(bakUpDir)).isDirectory()))
			{
				Mkdir makeDirTask = new Mkdir();
				makeDirTask.setDir(bakUpDir);
				makeDirTask.setProject(project);
				makeDirTask.execute();
			}
			
			StringBuffer includes = new StringBuffer(formName);
			includes.append(".*,").append(formName).append(File.separator).append("**");

			bakUpTask.setDest(bakUpDir);
			bakUpTask.setIncludes(includes.toString());
			bakUpTask.execute();

			copyTask.setProject(project);
			copyTask.setIncludes(includes.toString());
			copyTask.execute();
			// Database changes come only after both copies have succeeded.
			updateDB();
		} catch (SQLException sqlEx) {
			throw new UpdateException("Ошибка при обновлении записей в базе данных", sqlEx);
		}
	}

	private void removeFormFromDB() throws SQLException {
		DocType dType = null;
		try {
			dType = DocType.getTypeForSystem(formName);
		} catch (EUnknownDocType e) {
			// An unknown form is only logged, not raised, so a removal can be repeated.
			log("Не удалось найти форму с именем: " + formName, 0);
			return;
		}
		dType.delete();	
	}

	private void updateDB() throws SQLException {
		DocType dType = null;
		try {
			dType = DocType.getTypeForSystem(formName);
		} catch (EUnknownDocType e) {
			// A missing type is created with the description as its display name; an existing type
			// keeps its name.
			dType = new DocType();
			dType.setSystemName(formName);
			dType.setName(description);
			dType.save();
		}

		if ( (signVariantsNames != null) && (signVariantsNames.size()>0)) {	
			ArrayList sVarList = new ArrayList();
			String sName = null;
			try {
				// The loop stops at the first name that fails; variants found before it are still
				// applied below, and later ones are dropped.
				for (Iterator it=signVariantsNames.iterator(); it.hasNext(); )
				{
					sName = (String)it.next();
					sVarList.add(SignVariant.getSignVariantByName(sName));
				}
			} catch (Exception e) {
				log("Не удалось найти вариант подписи: " +sName, 0);
			}  
			// Called even when the first lookup failed, in which case the list is empty.
			AccessManager.setAccess("SignVariant", dType, sVarList);
		}

		if ( (userGroupNames != null) && (userGroupNames.size()>0)) {
			UserGroup userGroup;
			DocTypePermissionCollection coll;
			String ugName = null;
			try {	
				for (Iterator it=userGroupNames.iterator(); it.hasNext(); )
				{
					ugName = (String)it.next();
					userGroup = UserGroup.getUserGroupByName(ugName);
					coll = userGroup.getDocTypePermissions();
					// Each group is saved as soon as its permission is added, so groups before a
					// failing name keep the grant and later ones are skipped.
					coll.add(new DocTypePermission(dType, false));
					userGroup.save();
				}
			} catch (Exception e) {
				log("Не удалось найти группу пользователей: " + ugName, 0);
			}
		}
	}

}
