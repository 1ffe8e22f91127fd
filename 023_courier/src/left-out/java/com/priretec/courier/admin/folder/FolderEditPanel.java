/*
 * Builds a Swing panel that shows one organisation's folder tree and, in edit mode, adds a toolbar
 * and key bindings for folder actions. The constructor loads the current user's folder ACL, wraps
 * the organisation in a FolderTreeModel, and attaches a renderer, a selection listener and a
 * popup-menu listener to the tree. The tree selection decides which FolderEditActions are enabled:
 * an action is enabled only when the ACL allows tree editing of the selected folder. The
 * IFolderView methods let the actions read the selection, create folders and push changes back
 * into the model. They find each node through a path rebuilt from the folder's parent chain.
 */
package com.priretec.courier.admin.folder;

import com.priretec.courier.app.Session;
import com.priretec.courier.basic.FolderTypes;
import com.priretec.courier.basic.IFolder;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderACL;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.RootFolder;
import com.priretec.ui.IconToolBar;
import com.priretec.ui.MousePopupAdapter;
import com.priretec.ui.MsgBox;
import com.priretec.ui.StateableJTree;
import com.priretec.ui.UITools;
import com.priretec.ui.action.ActionList;
import com.priretec.util.Msg;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Панель редактирования иерархии папок документооборота
 * в подразделении.
 */
public class FolderEditPanel extends JPanel 
		implements IFolderView {

	private static final long serialVersionUID = -1941262904506272601L;
	
	/** Права доступа текущего пользователя к папкам */
	FolderACL acl;
	
	/** Дерево */
	StateableJTree tree;
	
	/** Модель дерева */
	private FolderTreeModel model;
	
    /** Действия над папками */    
    FolderEditActions actions;
    
	/**
	 * Создает панель для редактирования папок 
	 * подразделения
	 * @param org - подразделение
	 * @param edit - флаг редактирования
	 */
	public FolderEditPanel(LocalOrg org, boolean edit) {
		
		// инициализация основных праметров
        setLayout(new BorderLayout());
        
        // создаем список действий
        actions = new FolderEditActions(this);
        // All actions start disabled. The selection listener enables them once a folder is
        // selected.
        actions.enableAll(false);
        
        // получение прав доступа текущего пользователя
		try {
			// If reading the ACL fails, acl stays null and the error is shown and logged. The
			// selection listener then keeps every action disabled, whatever is selected.
			this.acl = FolderACL.getFolderACL(Session.getCoreManager()
					.getDBMS(), Session.getSession().getCurrentUser());
		} catch (Exception ex) {
			Msg.message(1, "Не удалось определить права доступа для "
					+ "текущего пользователя: " + Session.getSession().getCurrentUser());
			Msg.logStackTrace(ex);
		}

        // создаем дерево для папок
        model = new FolderTreeModel(org);
        tree = new StateableJTree(model);
        
        // рендер для дерева
        DefaultTreeCellRenderer render = new FolderTreeCellRenderer();
        // Leaf folders get the closed-folder icon, so a folder with no children still looks like a
        // folder and not a plain leaf.
        render.setLeafIcon(render.getClosedIcon());
        tree.setCellRenderer(render);
        
        // для более симпатичного вида
        tree.setRowHeight(0);
        
        // установка слушателей
        tree.addTreeSelectionListener(new FolderSelectionListener());
        tree.addMouseListener(new FolderMouseListener());
        
        // The scroll pane goes into the default BorderLayout centre, so the tree takes all the
        // space the toolbar leaves.
        add(new JScrollPane(tree));
        
        // The toolbar and keyboard shortcuts are installed only in edit mode. The popup menu
        // listener is attached in both modes.
        if (edit) {
            add(createToolBar(), BorderLayout.EAST);
            actions.registerKeyActions(tree);
        }
        // Selecting the root fires the selection listener, so the actions get their enabled state
        // for the root before the panel is shown.
        tree.setSelectionPath(getPathForFolder(org.getRootFolder()));
        expandAll();
        
	}

	@Override
	public IFolder getRootFolder() {
		return (IFolder)model.getRoot();
	}

	@Override
	public Window getParentWindow() {
		return UITools.getComponentOwner(this);
	}

	@Override
	public IFolder reload() {
		// Returns null after an error dialog if the root folder cannot be read or set.
		RootFolder rootFolder = null;
		try {
			rootFolder = model.getOrg().getRootFolder();
			model.getOrg().setRootFolder(rootFolder);
		} catch (Exception ex) {
			MsgBox.showErrorMessage(this, "Восстановление не удалось: ", ex);
		}
		return rootFolder;
	}

	@Override
	public IFolder createFolder() {
		// The new folder is not attached to any parent here. If the default type cannot be looked
		// up, the error is logged and the folder is returned with no type set.
		Folder newFolder = new Folder();
		try {
			newFolder.setType(Session.getCoreManager().getFolderManager()
					.getFolderTypeBySystemName(FolderTypes.Default));
		} catch (Exception ex) {
			Msg.logStackTrace(ex);
		}
		return newFolder;
	}

	@Override
	public IFolder getCurrentFolder() {
		return getSelectedFolder();
	}

	@Override
	public void expandAll() {
        // The row count is read again on each pass. Expanding a row inserts its children right
        // after it, so the loop walks on into them and the whole tree ends up open. For example, a
        // root with two children starts at 1 row; expanding row 0 makes it 3, and rows 1 and 2 are
        // expanded next.
        int row = 0;
        while (row != tree.getRowCount()) {
            tree.expandRow(row);
            row++;
        }
	}

	@Override
	public void selectFolder(IFolder folder) {
        tree.setSelectionPath(getPathForFolder(folder));
	}

	@Override
	public void folderStructureChanged(IFolder folder) {
		model.nodeChanged(getPathForFolder(folder));
	}

	@Override
	public void folderValueChanged(IFolder folder, Object value) {
		model.valueForPathChanged(getPathForFolder(folder), value);
	}

    /**
     * Создает панель инструментов
     */
    protected JComponent createToolBar() {

        // Обычные кнопки
        IconToolBar bar = new IconToolBar(1);
        bar.setFloatable(false);
        actions.getEditActions().addToToolBar(bar);
        return bar;
        
    }
    
    /**
     * Возвращает текущую выбранную папку
     */
    protected IFolder getSelectedFolder() {
        TreePath path = tree.getSelectionPath();
        return(IFolder)path.getLastPathComponent();
    }
    
    /**
     * возвращает путь для папки
     * @param folder - папка
     */
    protected TreePath getPathForFolder(IFolder folder) {
        // The first pass counts the folder plus all its ancestors. The second pass fills the array
        // from the end, so the root lands first. Example: C under B under root A gives count 3,
        // then path[2]=C, path[1]=B, path[0]=A, so the TreePath is [A, B, C].
        int count = 0;
        IFolder current = folder;
        while (current != null) {
            current = current.getParentFolder();
            count++;
        }
        IFolder path[] = new IFolder[count];
        count--;
        current = folder;
        while (count >= 0 && current != null) {
            path[count] = current;
            count--;
            current = current.getParentFolder();
        }
        return new TreePath(path);
    }
	
	/**
	 * Обрабатывает нажатие кнопки мыши
	 */
	class FolderMouseListener extends MousePopupAdapter {
		
		/**
		 * Метод вызывается по нажатию правой кнопкой мыши
		 * @param evt - событие мыши
		 */
		public void mousePopup(MouseEvent evt) {
			
			// getRowForLocation returns -1 when the click is not on a row, and then no menu is
			// shown.
			int selRow = tree.getRowForLocation(evt.getX(), evt.getY());
			
			ActionList popupActions = actions.getPopUpActions();
			
			if (popupActions != null && selRow != -1) {
				// The row under the pointer is selected first, so the selection listener updates
				// the actions and the popup acts on that folder.
				tree.setSelectionRow(selRow);
				JPopupMenu menu = new JPopupMenu();
				popupActions.addToPopupMenu(menu);
				menu.pack();
				menu.show(tree, evt.getX(), evt.getY());
			}
		}
	}

	/**
	 * Слушатель выделения узлов дерева
	 */
	class FolderSelectionListener implements TreeSelectionListener {
		
		/**
		 * Метод вызывается при изменении выделенного узла дерева
		 * 
		 * @param e - событие
		 */
		public void valueChanged(TreeSelectionEvent e) {
			TreePath path = e.getNewLeadSelectionPath();
			if (actions != null) {
				if (path != null) {
					// Every node is taken to be a Folder. The new lead path is used because it is
					// the most recently selected node.
					Folder folder = (Folder)path.getLastPathComponent();
					// Each action is enabled or disabled individually and also gets the folder, so
					// it can apply its own check on top of the ACL result.
					boolean enable = acl != null && acl.allowTreeEdit(folder);
					for (int i = 0; i < actions.getActionCount(); i++) {
						actions.enableAction(i, enable, folder);
					}
				} else {
					// A cleared selection leaves nothing to act on, so all actions are disabled.
					actions.enableAll(false);
				}
			}
		}
	}

}
