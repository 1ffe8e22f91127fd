package com.priretec.courier.action.backup;

import com.priretec.courier.arch.ArchiveableFoldersSelectCondition;
import com.priretec.courier.basic.IFolder;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;

import java.util.ArrayList;
import java.util.List;

/**
 * Selects archiveable folders, limited to the configured folder list.
 */
public class ArchiveableFoldersSelectConditionExt extends ArchiveableFoldersSelectCondition {

    /**
     * Empty means no folder is selected at all.
     */
    private final List<FolderInfo> foldersInfo;

    public ArchiveableFoldersSelectConditionExt(LocalOrg org,
            List<FolderInfo> folderInfo) {
        super();
        foldersInfo = folderInfo;
        init(org);
    }

    public ArchiveableFoldersSelectConditionExt(LocalOrg org) {
        super();
        this.foldersInfo = new ArrayList<FolderInfo>(0);
        init(org);
    }

    /**
     * Collects the database ids of every listed folder anywhere below rootFolder. Unlisted folders
     * are still descended into, so a listed folder under an unlisted one is found.
     */
    protected List<Integer> getFoldersIdentificators(Folder rootFolder) {
        List<IFolder> subFolders = rootFolder.getSubFolders();
        List<Integer> result = new ArrayList<Integer>(0);
        if (foldersInfo.isEmpty()) {
            return result;
        }
        for (IFolder subFolder : subFolders) {
            Folder folder = (Folder) subFolder;
            for (FolderInfo folderInfo : this.foldersInfo) {
                if (folderInfo.getFolder().equals(folder)) {
                    result.add(folder.getDBID());
                    // Several entries can name the same folder, one per org. Stopping here adds
                    // its id only once.
                    break;
                }
            }
            result.addAll(getFoldersIdentificators(folder));

        }

        return result;
    }

}
