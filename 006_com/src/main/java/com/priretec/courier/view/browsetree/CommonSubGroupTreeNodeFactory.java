/*
 * Builds browse-tree nodes for folders whose type has sub-folders configured for the organization,
 * and falls back to the parent factory otherwise. Each configured sub-folder becomes a child node:
 * its class is loaded by name, it is given the tree model and its config, and it is registered for
 * folder and document change events. Document counts load in background workers when the session
 * shows counts. cleanUpListeners walks a subtree and undoes these registrations.
 */
package com.priretec.courier.view.browsetree;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.event.DocChangeListener;
import com.priretec.courier.doc.event.FolderChangeListener;
import com.priretec.courier.model.FolderGroupService;
import com.priretec.courier.model.config.SubFolder;
import com.priretec.ui.MsgBox;
import com.priretec.ui.SwingWorkerExecutor;

import java.util.List;

import javax.swing.tree.TreeNode;

import ru.priretec.core.Log;

public class CommonSubGroupTreeNodeFactory extends DefaultSubGroupTreeNodeFactory {

    /**
     * A null sub-folder list yields the default node. An empty list still yields a group node,
     * just with no children.
     */
    @Override
    public FolderTreeNode getFolderTreeNode(BrowseTreeNode parent,
                                            LocalOrg localOrg,
                                            Folder folder) {
        FolderTreeNode result;
        List<SubFolder> subFolders = FolderGroupService.getSubFolderByBaseFolderTypeAndOrg(
                folder.getType().getSystemName(), localOrg);
        if (subFolders != null) {
            result = createFolderTreeNode(parent, folder, subFolders);
        } else {
            result = super.getFolderTreeNode(parent, localOrg, folder);
        }
        return result;
    }

    private FolderTreeNode createFolderTreeNode(BrowseTreeNode parent,
                                                Folder folder,
                                                List<SubFolder> subFolders) {
        // The type name is compared ignoring case, so INCOME matches too. For that type the root
        // gets no count worker.
        final boolean isIncom = folder.getType().getSystemName().equalsIgnoreCase("Income");
        FolderTreeNode result = new ModelRootSubGroupFolderTreeNode(parent, folder, !isIncom);

        // The group node listens for folder changes on the model, as a plain folder node does.
        Session.getListenerManager().add(
                model,
                FolderChangeListener.class,
                new BrowseTreeFolderChangedListener(model, result));

        // Each configured class needs a constructor taking (TreeNode, Folder) and must be an
        // ICommonSubGroupTreeNode, a BrowseTreeNode and a DocChangeListener.
        Class[] types = new Class[]{TreeNode.class, Folder.class};
        for (SubFolder subFolder : subFolders) {
            final Object[] object = new Object[]{result, folder};
            // A failure for one sub-folder is shown and logged, and the loop moves on, so only
            // that entry is missing from the tree.
            try {
                Class<?> cls = Class.forName(subFolder.getSubGroupTreeNodeClass());
                ICommonSubGroupTreeNode iCommonSubGroupTreeNode =
                        (ICommonSubGroupTreeNode) cls.getDeclaredConstructor(types).newInstance(object);
                // init runs first, so the node has its model and config before listeners and count
                // workers are attached.
                iCommonSubGroupTreeNode.init(model, subFolder);
                Session.getListenerManager().add(
                        model,
                        FolderChangeListener.class,
                        new VirtualFolderChangedListener(model, (BrowseTreeNode) iCommonSubGroupTreeNode));

                Session.getListenerManager().add(DocChangeListener.class,
                        (DocChangeListener) iCommonSubGroupTreeNode);

                if (Session.getSession().isShowDocCount()) {
                    SwingWorkerExecutor.execute(new DocCounterLoadWorker(model,
                            (BrowseTreeNode) iCommonSubGroupTreeNode));
                }
                // The child is attached only after every registration above has succeeded.
                result.addChild((BrowseTreeNode) iCommonSubGroupTreeNode);
            } catch (Exception ex) {
                MsgBox.showErrorMessage("Ошибка построения списка виртуальных папок ", ex);
                Log.error("Ошибка построения списка виртуальных папок ", ex);
            }
        }

        if (!isIncom && Session.getSession().isShowDocCount()) {
            SwingWorkerExecutor.execute(new DocCounterLoadWorker(model, result));
        }

        return result;
    }

    @Override
    public void cleanUpListeners(BrowseTreeNode browseTreeNode) {
        super.cleanUpListeners(browseTreeNode);
        if (browseTreeNode instanceof ICommonSubGroupTreeNode) {
            FolderChangeListener[] fListeners = Session.getListenerManager()
                    .getListeners(model, FolderChangeListener.class);
            for (FolderChangeListener folderChangeListener : fListeners) {
                if (folderChangeListener instanceof VirtualFolderChangedListener) {
                    if (((VirtualFolderChangedListener) folderChangeListener).getNode().equals(browseTreeNode)) {
                        Session.getListenerManager().remove(
                                model,
                                FolderChangeListener.class,
                                folderChangeListener
                        );
                    }
                }
            }
            Session.getListenerManager().remove(DocChangeListener.class,
                    (DocChangeListener) browseTreeNode);
        }
        for (int i = 0; i < browseTreeNode.getChildCount(); i++) {
            final BrowseTreeNode childAt = (BrowseTreeNode) browseTreeNode.getChildAt(i);
            cleanUpListeners(childAt);
        }
    }

}
