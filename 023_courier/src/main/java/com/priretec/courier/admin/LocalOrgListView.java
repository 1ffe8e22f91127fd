/*
 * Keeps the administrator's list of local organizations on top of ExternalBeanListEditView,
 * supplying the add and edit dialogs, a template for new entries and a guarded delete. Opening the
 * add dialog first counts the existing organizations against the licence limit and shows a limit
 * dialog instead once the limit is reached. Delete runs a fixed chain of checks, and the first one
 * that fails stops it with a message. After that it empties the organization's network list,
 * deletes through the superclass and announces a folder tree change.
 */
package com.priretec.courier.admin;

import com.priretec.courier.admin.event.FolderTreeChangeEvent;
import com.priretec.courier.app.Session;
import com.priretec.courier.basic.IFolder;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.UserGroup;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.license.IllegalLicenseException;
import com.priretec.ui.OKCancelDlg;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;
import com.priretec.util.sum2str.Sum2Str;

import java.awt.Window;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.help.HelpBroker;
import javax.swing.JOptionPane;

public class LocalOrgListView
	extends ExternalBeanListEditView<LocalOrg>
{
	private static final long serialVersionUID = -9191832735954510077L;

	public LocalOrgListView(DBMS dbms)
		throws Exception
	{
		super(LocalOrg.class, dbms);
	}

	protected OKCancelDlg createEditDlg(Window parent, LocalOrg bean, HelpBroker HB)
			throws Exception{
		return new LocalOrgPropertyDlg(parent, bean, false,
				"com.priretec.courier.admin.LocalOrgPropertyDlg.Edit", HB);
	}

	protected OKCancelDlg createAddDlg(Window parent, LocalOrg bean, HelpBroker HB)
			throws Exception{
		try
		{
			// If the licence check throws IllegalLicenseException, the user sees the limit message
			// in OrgLimitDlg and never gets the property dialog.
			checkLicense();
		}catch(IllegalLicenseException ex){
			return new OrgLimitDlg(parent, ex.getMessage(),
					"com.priretec.courier.admin.OrgLimitDlg.1", HB);
		}
		return new LocalOrgPropertyDlg(parent, bean, true,
				"com.priretec.courier.admin.LocalOrgPropertyDlg.Add", HB);
	}

	private void checkLicense()
			throws Exception
	{
		List<LocalOrg> orgList = Session.getCoreManager().getOrgManager().getLocalOrgList();
		int limit = Session.getLicenseManager().getLocalOrgLimit();
		// With a limit of 3 and 3 organizations stored, 3 >= 3 blocks the fourth one; a null list
		// skips the check.
		if(orgList != null && orgList.size() >= limit){
			throw new IllegalLicenseException(Messages.getString("LICENSES_NUMBER_EXCEEDED", (limit)));
		}
	}

	protected LocalOrg createBean()
			throws Exception{
		return NewOrg.readXML(LocalOrg.class);
	}

	/**
	 * Reports success without writing anything in this class.
	 */
	protected boolean saveBean(LocalOrg bean)
			throws Exception
	{
		return true;

	}

	protected boolean deleteBean(LocalOrg org)
			throws Exception
	{
		boolean result;
		try{
			// Each check that fails throws ECheckFailed; its message is shown below and nothing is
			// deleted.
			checkDocs(org);
			Session.getCoreManager().getNetworkManager().setListForOrg(org, Collections.emptyList());
			result = super.deleteBean(org);
		}catch(ECheckFailed ex){
			JOptionPane.showMessageDialog(this, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
			result = false;
		}
		// After a successful delete the current user's organizations are read again, and the
		// folder tree change event carries them through StateFlags.
		if(result){
			List<LocalOrg> orgs = Session.getCoreManager().getOrgManager()
					.getLocalOrgsByUser(Session.getSession().getCurrentUser());
			StateFlags.getInstance().dataStructureChanged(new FolderTreeChangeEvent(this, orgs));
		}
		return result;
	}

	/**
	 * Checks run in this order: documents nested under the root folder, documents the organization
	 * created, rules using any folder of its tree, user group default or trash folders, and users
	 * for whom it is the only organization.
	 */
	private void checkDocs(LocalOrg org)
			throws Exception
	{
		String desc = "1,документ,документа,документов";
		int owned = Session.getCoreManager().getFolderManager().countNestedDocs(org.getRootFolder());
		if(owned > 0){
			// Sum2Str writes the count using the Russian word forms in the descriptor, and the
			// verb is singular only for exactly 1; for example 5 documents take "содержатся".
			Sum2Str sToString = Sum2Str.getInstance("1,документ,документа,документов", new Locale("ru"
					, "RU"));
			String belong = owned != 1 ? "содержатся" : "содержится";
			Object args[] ={belong, sToString.format(owned)};
			throw new ECheckFailed(Messages.getString("OWNED_DOCS_PATTERN", args));
		}
		int created = Session.getCoreManager().getOrgManager().getNumOfCreatedDocs(org);
		if(created > 0){
			Sum2Str sToString = Sum2Str.getInstance("1,документ,документа,документов", new Locale("ru"
					, "RU"));
			String belong = created != 1 ? "принадлежат" : "принадлежит";
			Object args[] ={belong, sToString.format(created)};
			throw new ECheckFailed(Messages.getString("BELONG_DOCS_PATTERN", args));
		}
		boolean usedFolder = isUsedByRule(org.getRootFolder());
		if(usedFolder)
			throw new ECheckFailed(Messages.getString("OWNED_RULES_PATTERN", org.getName()));
		boolean usedByGroups = isUsedByGroups(org);
		if(usedByGroups)
			throw new ECheckFailed(Messages.getString("OWNED_GROUPS_PATTERN", org.getName()));
	    List <User> userList = Session.getCoreManager().getUserManager().getUserList();
		for (User user : userList) {
			if(isOrgUsedByUser(user, org))
				throw new ECheckFailed(Messages.getString("OWNED_USER_PATTERN", org.getName(), user.toString()));
		}
	}


	// true when the organization is the only local organization of the user
	private static boolean isOrgUsedByUser(User currentUser, LocalOrg curOrg) throws EDBException {
		boolean result = false;
		List<LocalOrg> localOrgsByUser = Session.getCoreManager().getOrgManager().getLocalOrgsByUser(currentUser);
		// A user who belongs to this organization and one other is not counted, so only a user
		// left with no organization blocks the delete.
		if (null != localOrgsByUser && 1 == localOrgsByUser.size() && localOrgsByUser.contains(curOrg)) {
			result = true;
		}
		return result;
	}

	private static boolean isUsedByGroups(LocalOrg org)
			throws Exception
	{
		boolean result = false;
		List<UserGroup> groups = Session.getCoreManager().getUserGroupManager().getUserGroupList();
		for(UserGroup userGroup : groups) {
			Folder usrGrDefaultFolder = userGroup.getDefaultFolder();
			if (null != usrGrDefaultFolder) {
				// The loop breaks on the first match, so a later folder cannot reset a true result
				// to false.
				result = usrGrDefaultFolder.getLocalOrgId() == org.getDBID();
				if (result)
					break;
			}
			Folder usrGrTrashFolder = userGroup.getTrashFolder();
			if (null != usrGrTrashFolder) {
				result = usrGrTrashFolder.getLocalOrgId() == org.getDBID();
				if (result)
					break;
			}
		}
		return result;
	}

	/**
	 * Checks the folder with the rule manager first and goes down into subfolders only when it is
	 * not used, depth first.
	 */
	private static boolean isUsedByRule(Folder folder)
			throws Exception
	{
		boolean result = Session.getCommonManager().getRuleManager().isUsageFolder(folder);
		if(!result){
			List<IFolder> subFolders = folder.getSubFolders();
			if(null != subFolders && !subFolders.isEmpty()){
				for(Iterator<IFolder> iter = subFolders.iterator(); iter.hasNext();){
					Folder subFolder = (Folder)iter.next();
					// Once result is true, || skips the recursive call, so the remaining
					// subfolders are passed over without any more rule queries.
					result = result || isUsedByRule(subFolder);
				}
			}
		}
		return result;
	}
}
