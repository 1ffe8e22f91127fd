/*
 * Maps a source folder to a folder of a target organisation by its chain of names from the root.
 * createFolderTree builds that chain by walking parent links. findFolder follows the chain in the
 * target without creating anything. storeFolder creates a missing root and any missing subfolders.
 * Folder types are resolved through a locked MergeHelper, and writes run with the target session
 * as default, after which the source session is restored.
 */
package com.priretec.courier.archive.move.impl;

import com.priretec.courier.archive.move.FolderHelper;
import com.priretec.courier.archive.move.MergeHelper;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.RootFolder;
import com.priretec.util.DBMSObject;
import com.priretec.util.EDBObjectNotFound;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Помощник-исполнитель. Создание цепочки папок.
 * 
 */
public class FolderHelperImpl extends HelperImpl implements FolderHelper {

	FolderHelperImpl() {
		super(HelperType.FOLDER_HELPER);
	}

	@Override
	public Folder storeFolder(LocalOrg targetOrg, Folder sourceFolder) throws CloneNotSupportedException, SQLException {
		List<Folder> tree = createFolderTree(sourceFolder);
		return storeFolderTree(targetOrg, tree);
	}

	@Override
	public Folder findFolder(LocalOrg targetOrg, Folder sourceFolder) throws SQLException, EDBObjectNotFound {
		List<Folder> tree = createFolderTree(sourceFolder);
		Folder result = targetOrg.getRootFolder();
		// Index 0 is the source root, which stands for the target root itself, so root names are
		// never compared.
		int index = 1;
		// The walk stops at the first missing name. For the chain Root/A/B, where the target has A
		// but A has no B, result becomes null at index 2 and the method throws.
		while (result != null && index < tree.size()) {
			Folder find = result.getSubFolder(tree.get(index).getName());
			result = find;
			index++;
		}
		// Also reached when the target organisation has no root folder at all.
		if (result == null)
			throw new EDBObjectNotFound("Не найдена папка " + sourceFolder.getName());
		return result;
	}

	private List<Folder> createFolderTree(Folder sourceFolder) {
		List<Folder> tree = new ArrayList<>();
		Folder folder = sourceFolder;
		while (folder != null) {
			// Inserting at the front makes the list run from the root down to sourceFolder.
			tree.add(0, folder);
			folder = (Folder) folder.getParentFolder();
		}
		return tree;
	}

	private Folder storeFolderTree(LocalOrg targetOrg, List<Folder> tree) throws CloneNotSupportedException,
			SQLException {
		Folder result = targetOrg.getRootFolder();
		if (result == null)
			result = createRootFolder(targetOrg, (RootFolder) tree.get(0));
		for (int index = 1; index < tree.size(); index++) {
			Folder sourceFolder = tree.get(index);
			Folder find = result.getSubFolder(sourceFolder.getName());
			// Existing subfolders are reused by name, so storing the same path twice adds no
			// duplicates.
			if (find == null)
				find = createFolder(targetOrg, result, sourceFolder);
			result = find;
		}
		return result;
	}

	@Override
	public RootFolder createRootFolder(LocalOrg targetOrg, RootFolder sourceFolder) throws CloneNotSupportedException,
			SQLException {
		RootFolder result = new RootFolder();
		result.setLocalOrgId(targetOrg.getDBID());
		result.setOrgOwned(targetOrg);
		result.setDescription(sourceFolder.getDescription());
		result.setName(sourceFolder.getName());
		fillFolderType(result, sourceFolder);
		// The new root is written only when the target organisation already exists in the
		// database; otherwise it is returned unsaved.
		if (targetOrg.isExist())
			store(result);
		return result;
	}

	private Folder createFolder(LocalOrg targetOrg, Folder targetParentFolder, Folder sourceFolder)
			throws CloneNotSupportedException, SQLException {
		Folder result = new Folder();
		result.setLocalOrgId(targetOrg.getDBID());
		result.setParentFolder(targetParentFolder);
		result.setDescription(sourceFolder.getDescription());
		result.setName(sourceFolder.getName());
		fillFolderType(result, sourceFolder);
		targetParentFolder.addFolder(-1, result);
		// The new folder is persisted by saving the organisation's whole root folder, not the
		// folder alone.
		save(targetOrg.getRootFolder());
		return result;
	}

	private void fillFolderType(Folder target, Folder source) throws CloneNotSupportedException, SQLException {
		MergeHelper mergeHelper = getUtil().lockMergeHelper();
		FolderType result;
		try {
			result = mergeHelper.mergeFolderType(source.getType());
		}
		finally {
			getUtil().releaseHelper(mergeHelper);
		}
		target.setType(result);
	}

	private <T extends DBMSObject> void store(T result) throws SQLException {
		// Clearing the id and the exist flag marks the object as not yet stored before it is
		// saved.
		result.setDBID(0);
		result.setExist(false);
		save(result);
	}

	/**
	 * A folder saves itself through the connection of the current session, so the target session
	 * is current while it is written; the source session is current again afterwards.
	 */
	private void save(DBMSObject result) throws SQLException {
		changeToTargetSession();
		try {
			coreManager.save(result);
		} finally {
			changeToSourceSession();
		}
	}

}
