/*
 * Loads a root folder and rebuilds its subfolder tree from a flat list. In that list, each
 * folder's FirstIndex..LastIndex interval lies strictly inside its parent's interval. Each loaded
 * folder is registered with the injected FolderProvider. changeIndexes renumbers those intervals
 * from the in-memory tree. saveSubFolders writes every folder below the root through the factory,
 * but not the root itself, and does not renumber first.
 */
package com.priretec.courier.manager.provider;

import com.priretec.courier.basic.IFolder;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.RootFolder;
import com.priretec.util.DBMS;

import java.sql.SQLException;
import java.util.List;
import java.util.Stack;

public class RootFolderProvider extends Provider {
    private final FolderProvider folderProvider;

    public RootFolderProvider(FolderProvider folderProvider) {
        this.folderProvider = folderProvider;
    }

    /**
     * The root is registered before its children. Subfolders are loaded only when the root has no
     * children yet, so a root that already has children is returned as it is.
     */
    public RootFolder getRootFolder(DBMS dbms, int id) throws SQLException {
        RootFolder result = getFactory().getDBMSObject(dbms, RootFolder.class, id);
        folderProvider.registerFolder(result);
        if (result.getChildCount() == 0) {
            // подпапки не загружены. загружаем.
            loadSubFolders(dbms, result);
        }

        return result;
    }

    public void loadSubFolders(DBMS dbms, RootFolder rootFolder) throws SQLException {
        int rootId = rootFolder.getDBID();
        // Clears the current children first, so calling this again does not add the same folders
        // twice.
        rootFolder.removeChildFolders();

        // The finder receives the root's id and its local org id.
        List<Folder> childs = getFactory().findDBMSObjectList(
                dbms,
                Folder.class,
                "RootFolder.getSubFolders",
                true,
                new Object[] {
                   rootId, rootFolder.getLocalOrgId()
                });

        loadSubFolders(rootFolder, childs);
    }

    // восстанавливаем дерево по вложенным интервалам FirstIndex..LastIndex
    private void loadSubFolders(Folder rootFolder, List<Folder> childs) {
        // The stack holds the path from the root to the last placed folder. For each folder,
        // entries are popped until one encloses it, and that one becomes the parent. Example: root
        // 1..10, A 2..5, B 3..4, C 6..9. A's parent is root; B's is A; for C, B and A are popped,
        // then root encloses 6..9. This needs every folder to come after its parent, as ascending
        // FirstIndex order gives. If no stacked folder encloses it, the stack empties and pop
        // throws EmptyStackException.
        Stack<Folder> stack = new Stack<Folder>();
        stack.push(rootFolder);

        for (Folder folder : childs) {
            Folder parent;
            do {
                parent = stack.pop();
            } while (!isChild(folder, parent));

            folder.setParentFolder(parent);
            folderProvider.registerFolder(folder);
            parent.addFolder(-1, folder);

            // The parent goes back on top of the path, then the folder above it, so the next
            // folder can nest under either.
            stack.push(parent);
            stack.push(folder);
        }
    }

    /**
     * The comparisons are strict, so a folder with the same first or last index as the candidate
     * is not its child.
     */
    private boolean isChild(Folder folder, Folder parent) {
        return parent.getFirstIndex() < folder.getFirstIndex()
                && parent.getLastIndex() > folder.getLastIndex();
    }

    public void saveSubFolders(DBMS dbms, RootFolder rootFolder) throws SQLException {
        saveAllFolders(dbms, rootFolder);
    }

    /**
     * Numbering starts at 1 for the root.
     */
    public void changeIndexes(RootFolder folder) {
        changeIndexes(folder, 1);
    }

    /**
     * Pre-order numbering: each folder gets a first index, its subfolders are numbered after it,
     * then it takes the next number as its last index. For example, root with leaf children A and
     * B gives root 1..6, A 2..3, B 4..5. The returned value is the folder's last index, so the
     * next sibling starts one above it. Children that are not Folder are skipped.
     */
    private int changeIndexes(Folder folder, int startIndex) {
        int lastIndex = startIndex;
        folder.setFirstIndex(startIndex);
        
        for (int i = 0; i < folder.getChildCount(); i++) {
            IFolder child = folder.getChildAt(i);
            if (child instanceof Folder) {
                lastIndex = changeIndexes((Folder)child, lastIndex+1);
            }
        }
        
        // The pre-increment gives the last index the number after the highest one used inside this
        // subtree.
        folder.setLastIndex(++lastIndex);
        return lastIndex;
    }

    /**
     * The cast makes the compiler pick the Folder overload, so children are saved before their own
     * subfolders. The root itself is not saved here.
     */
    private void saveAllFolders(DBMS dbms, RootFolder folder) throws SQLException {
        // рекурсивный обход всей структуры
        for (int i = 0; i < folder.getChildCount(); i++) {
            IFolder child = folder.getChildAt(i);
            if (child instanceof Folder)
                saveAllFolders(dbms, (Folder)child);
        }
    }

    /**
     * Each folder is saved before its children, and no transaction is opened here.
     */
    private void saveAllFolders(DBMS dbms, Folder folder) throws SQLException {
        // рекурсивный обход всей структуры
        getFactory().save(dbms, folder);

        for (int i = 0; i < folder.getChildCount(); i++) {
            IFolder child = folder.getChildAt(i);
            if (child instanceof Folder) {
                saveAllFolders(dbms, (Folder)child);
            }
        }
    }
}
