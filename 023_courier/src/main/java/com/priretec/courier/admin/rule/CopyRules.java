package com.priretec.courier.admin.rule;

import com.priretec.courier.app.Session;
import com.priretec.courier.basic.IFolder;
import com.priretec.courier.basic.IFolderType;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.rule.IRuleInfo;
import com.priretec.courier.view.foldertree.FolderSelectionDlg;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.util.EDBException;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.help.HelpBroker;
import javax.swing.JComponent;

/**
 * Copies rules to a folder the user picks and re-maps each rule's folder-after relative to the new
 * folder-before. changedRules is never cleared, so use one instance per copy.
 */
class CopyRules<T extends IRuleInfo> {
	private String stateName;
	private Properties state;
	private Window parent;
	private Collection<T> oldRules = new ArrayList<T>();
	private Collection<T> changedRules = new ArrayList<T>();
	private T rule;
	private Folder newFolder;
	private final HelpBroker helpBroker;
	
	public CopyRules(HelpBroker helpBroker) {
		this.helpBroker = helpBroker;
	}
	
	void setState (Properties state){
		this.state = state;
	}
	
	void setStateName(String stateName){
		this.stateName = stateName;
	}
	
	void setComponent (JComponent parent){
		this.parent = UITools.getComponentOwner(parent);
	}

	void setRules(Collection<T> beans) throws EDBException {
		this.oldRules = beans;
		// The folder dialog opens here. A cancelled dialog leaves newFolder null, and copy then
		// returns null.
		this.newFolder = selectFolder();
	}

	private Folder selectFolder () throws EDBException{
		List<LocalOrg> orgs = Session.getCoreManager().getOrgManager().getLocalOrgsByUser(Session.getSession().getCurrentUser());
		FolderSelectionDlg dlg = new FolderSelectionDlg (parent, orgs, "com.priretec.courier.view.foldertree.FolderSelectionDlg.1", helpBroker);
		// State is optional here. When present, the dialog layout is kept under stateName +
		// ".FolderSelectionDlg".
		if (state != null)
			dlg.restoreState(state, stateName +".FolderSelectionDlg");
		dlg.setVisible(true);
		if (state != null)
			dlg.saveState(state, stateName +".FolderSelectionDlg");
		// папка возвращается, только если выбор подтверждён
		if (dlg.getReturnStatus() != OKCancelDlg.RET_OK) return null;
		return dlg.getSelectedFolder();
	}

	/**
	 * Returns null, never a partial list, in three cases: no folder was chosen, any rule's
	 * folder-before already equals the chosen folder, or the confirmation dialog is cancelled.
	 */
	Collection<T> copy() throws CloneNotSupportedException, EDBException {
		Collection<T> newRules = new ArrayList<T>();
		for (IRuleInfo oldRule : oldRules) {
			// если не была выбрана папка или папки до одинаковы
			if (newFolder == null || newFolder.equals(oldRule.getFolderBefore())) {
				return null;
			}
			// The clone must be stored in rule first, because changeFoldersBeforeAndAfter writes
			// into this field.
			rule = (T) oldRule.clone();
			changeFoldersBeforeAndAfter(oldRule, newFolder);
			newRules.add(rule);
		}
		// Confirmation is asked only when more than one rule is copied and at least one of them
		// kept its old folder-after.
		if (newRules.size() > 1 && changedRules.size() > 0) {
			// если было изменение начальной или назначенной папки переносимых маршрутов
			RulesFolderDialog dlg = new RulesFolderDialog(parent, changedRules, "com.priretec.courier.admin.rule.RulesFolderDialog.1", helpBroker);
			dlg.restoreState(state, stateName +".ChangeFolder");
			dlg.setVisible(true);
			dlg.saveState(state, stateName +".ChangeFolder");
			if (dlg.getReturnStatus() != OKCancelDlg.RET_OK) return null;
		}
		return newRules;
	}
	
	/**
	 * Looks one level below each direct child of root, so the match is a grandchild of root. The
	 * first one found in iteration order is returned.
	 */
	private Folder getSubFolderByType(Folder root, IFolderType tp) {
		Iterator<IFolder> it = root.getSubFolders().iterator();
		while (it.hasNext()) {
			Folder folder = (Folder) it.next();
			folder = folder.getSubFolder((FolderType) tp);
			if (folder != null)
				return folder;
		}
		return null;
	}

	
	/**
	 * Returns the lowest ancestor of before (or before itself) that also lies on after's parent
	 * chain. Returns null if the two chains never meet.
	 */
	private Folder getOldFolderX(Folder oldFolderBefore, Folder oldFolderAfter){
		for (Folder folderB = oldFolderBefore; folderB != null; folderB = (Folder)folderB.getParentFolder()){
			for (Folder folderA = oldFolderAfter; folderA != null; folderA = (Folder)folderA.getParentFolder()){
				if (folderA.equals(folderB)){
					return folderB ; // если один из верхних уровней папки "после" и "до" совпадают
				}
			}
		}
		return null;
	}
	
	/**
	 * Climbs from the new folder-before as many levels as before sat below X. Example: the old
	 * before path [B, A, X] has size 3, so it climbs 2 levels. Climbing stops at null.
	 */
	private Folder getNewFolderX(Folder newFolderBefore, List<Folder> oldPathBefore) { 
		Folder newFolderX = newFolderBefore;
		if (oldPathBefore.size() > 1)
			// устанавливается папка Х в новом пути до
			for (int i = 0; i < oldPathBefore.size() - 1; i++) {
				if (newFolderX != null)
					newFolderX = (Folder) newFolderX.getParentFolder();
			}
		return newFolderX;
	}
	
	/**
	 * The path runs upward from oldFolder and excludes X, then X is appended, so X is always last.
	 * Example: D under C under X gives [D, C, X]. If either argument is null, the list is just
	 * [oldFolderX].
	 */
	private List<Folder> getOldPath(Folder oldFolder, Folder oldFolderX){
		List<Folder> oldPath = new ArrayList<Folder>();
		Folder folder = oldFolder;
		if(folder != null && oldFolderX != null)
		while (!folder.equals(oldFolderX)){
			oldPath.add(folder);
			folder = (Folder)folder.getParentFolder();
		}
		//добавляется папка Х в список пути
		oldPath.add(oldFolderX);
		return oldPath;
	}
	
	/**
	 * Descends from the new X by names taken in reverse path order, skipping X. For [D, C, X]
	 * (n=3) it reads index 1 (C), then index 0 (D). The result is null if any name is missing.
	 */
	private Folder getNewFolderAfterByName(Folder newFolderX, List<Folder> oldPathAfter) {
		Folder newFolderAfterByName = newFolderX;
		final int n = oldPathAfter.size();
		if (oldPathAfter.size() > 1) {
			for (int i = 0; i < n - 1; i++) {
				if (newFolderAfterByName != null)
					newFolderAfterByName = newFolderAfterByName.getSubFolder(oldPathAfter.get(n - i - 2).toString());
			}
		}
		return newFolderAfterByName;
	}
	
	/**
	 * Same walk as by name, but each step matches on type and goes two levels down through
	 * getSubFolderByType.
	 */
	private Folder getNewFolderAfterByType(Folder newFolderX, List<Folder> oldPathAfter) {
		Folder newFolderAfterByType = newFolderX;
		final int n = oldPathAfter.size();
		if (oldPathAfter.size() > 1) {
			for (int i = 0; i < n - 1; i++) {
				if (newFolderAfterByType != null)
					newFolderAfterByType = getSubFolderByType(newFolderAfterByType, oldPathAfter.get(n - i - 2).getType());
			}
		}
		return newFolderAfterByType;
	}

	
	/**
	 * A name match is tried first, then a type match. Each needs both the new after and the new
	 * before to match the old ones. Otherwise the old folder-after is kept and the rule is queued
	 * for confirmation.
	 */
	private void changeFoldersBeforeAndAfter(IRuleInfo oldRule, Folder newFolderBefore) {
		Folder oldFolderAfter = oldRule.getFolderAfter();
		Folder oldFolderBefore = oldRule.getFolderBefore();
		// новая папка до - выбранная в окне
		rule.setFolderBefore(newFolderBefore);
		// папка одна из исходных папок Х, вверх до которой равны исходные пути до и после
		Folder oldFolderX = getOldFolderX(oldFolderBefore, oldFolderAfter);
		// исходный путь от после до Х по папкам
		List<Folder> oldPathAfter = getOldPath(oldFolderAfter, oldFolderX);
		// исходный путь от до до Х по папкам
		List<Folder> oldPathBefore = getOldPath(oldFolderBefore, oldFolderX);
		// папка Х в новом пути
		Folder newFolderX = getNewFolderX(newFolderBefore, oldPathBefore);
		// путь от папки Х до папки после с совпадающими названиями папок
		Folder newFolderAfterByName = getNewFolderAfterByName(newFolderX, oldPathAfter);
		// путь от папки Х до папки после с совпадающими типами папок
		Folder newFolderAfterByType = getNewFolderAfterByType(newFolderX, oldPathAfter);
		
		// проверка существования в новом пути подобных по имени папок
		if (equalsFolderByName(newFolderAfterByName, oldFolderAfter)
				&& equalsFolderByName(newFolderBefore, oldFolderBefore)) {
			rule.setFolderAfter(newFolderAfterByName);
		} else {// если хотя бы одной папки с подобным именем нет
			// проверка существования в новом пути подобных по типу папок
			if (equalsFolderByType(newFolderAfterByType, oldFolderAfter)
					&& equalsFolderByType(newFolderBefore, oldFolderBefore)) {
				rule.setFolderAfter(newFolderAfterByType);
			} else {// если хотя бы одной папки с подобным именем или типом нет
				rule.setFolderAfter(oldFolderAfter);
				if (rule.getFolderAfter() != null)
					// для папки После какого-то маршрута назначается
					// специальная
					changedRules.add(rule);
			}
		}
	}
	
	/**
	 * A null on either side counts as not equal.
	 */
	private boolean equalsFolderByType(Folder first, Folder second) {
		if (first != null && second != null && second.getType().equals(first.getType()))
			return true;
		return false;
	}

	/**
	 * Names are compared through toString. A null on either side counts as not equal.
	 */
	private boolean equalsFolderByName(Folder first, Folder second) {
		if (first != null && second != null && second.toString().equals(first.toString()))
			return true;
		return false;
	}
	
	
}
