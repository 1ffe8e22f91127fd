/*
 * Lazily builds ten Swing actions that edit a folder tree shown through an IFolderView: edit
 * properties, add, delete, move among siblings, change nesting level, export, import and reload.
 * Every public method first calls ensureActionsCreate, and the same Action objects are then shared
 * by the edit list, the popup list and the keyboard bindings, so enabling or disabling one affects
 * all three. Each action reads the view's current folder, changes the model through IFolder, tells
 * the view which parent changed, then reselects and expands. Other methods refer to actions by
 * their fixed array positions.
 */
package com.priretec.courier.view.basic.Folder;

import com.priretec.courier.admin.FolderPropertyDlg;
import com.priretec.courier.admin.NewOrg;
import com.priretec.courier.basic.IFolder;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.RootFolder;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IconAction;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class FolderEditActions
{
    private static final String ICON_UI = "com/priretec/ui/image/";
    private static final String ICON_COUR = "com/priretec/courier/image/";

    private static final String ADD_FOLDER_TITLE = "Добавление новой папки";

    /**
     * Array index of ExportAction; getEditActions takes only indices below it, so the edit list
     * holds actions 0 to 6 and leaves out export, import and reload.
     */
    public static final int EXPORT_ACTION = 7;

    /**
     * Supplies the current folder, the parent window and the refresh callbacks used by every
     * action.
     */
    private IFolderView view;
    /**
     * Null until ensureActionsCreate fills it; the positions set there are relied on by
     * EXPORT_ACTION, the popup separators and registerKeyActions.
     */
    private Action[] actions;
    /**
     * Cached on first request, so later calls return the same lists.
     */
    private ActionList editActions, popupActions;

    public FolderEditActions(IFolderView view)
    {
        this.view = view;
    }

    public int getActionCount()
    {
        ensureActionsCreate();
        // Always 10 once the array exists.
        return actions.length;
    }

    public void enableAll(boolean enable)
    {
        ensureActionsCreate();
        for (int i = 0; i < actions.length; i++)
        {
            actions[i].setEnabled(enable);
        }
    }

    public void enableAction(int actionIndex, boolean enable)
    {
        ensureActionsCreate();
        // Indices outside 0 to 9, such as -1 or 10, are ignored rather than thrown.
        if (actionIndex >= 0 && actionIndex < actions.length)
        {
            actions[actionIndex].setEnabled(enable);
        }
    }

    public ActionList getEditActions()
    {
        if (editActions == null)
        {
            ensureActionsCreate();
            editActions = new ActionList();
            for (int i = 0; i < EXPORT_ACTION; i++)
            {
                editActions.addAction(actions[i]);
            }
        }
        return editActions;
    }

    public ActionList getPopUpActions()
    {
        if (popupActions == null)
        {
            ensureActionsCreate();
            popupActions = new ActionList();
            // The result has twelve entries: actions 0 to 2, a separator, actions 3 to 6, a
            // separator, then actions 7 to 9.
            for (int i = 0; i < actions.length; i++)
            {
                popupActions.addAction(actions[i]);
                // separators after the delete and level actions
                if (i == 2 || i == 6)
                {
                    popupActions.addAction(null);
                }
            }
        }
        return popupActions;
    }

    public void registerKeyActions(JComponent c)
    {
        ensureActionsCreate();
        // Bindings on the ancestor-of-focused map fire while any descendant of c has focus, not
        // only c itself.
        InputMap imap = c.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap amap = c.getActionMap();
        KeyStroke up = KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.ALT_MASK);
        KeyStroke dn = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.ALT_MASK);
        KeyStroke rt = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_MASK);
        KeyStroke lt = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_MASK);
        KeyStroke ins = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0);
        KeyStroke del = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
        KeyStroke prop1 = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.ALT_MASK);
        KeyStroke prop2 = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.ALT_MASK);

        // Alt+arrows go to the move and level actions, Insert to add, Delete to delete, and
        // Alt+Enter and Alt+Insert both map to the single property key; calling this again
        // replaces the same entries.
        imap.remove(up);
        imap.put(up, "MOVE_UP_");
        amap.put("MOVE_UP_", actions[3]);
        imap.remove(dn);
        imap.put(dn, "MOVE_DN_");
        amap.put("MOVE_DN_", actions[4]);
        imap.remove(rt);
        imap.put(rt, "LEVEL_DN_");
        amap.put("LEVEL_DN_", actions[5]);
        imap.remove(lt);
        imap.put(lt, "LEVEL_UP_");
        amap.put("LEVEL_UP_", actions[6]);
        imap.remove(ins);
        imap.put(ins, "ADD");
        amap.put("ADD", actions[1]);
        imap.remove(del);
        imap.put(del, "DEL");
        amap.put("DEL", actions[2]);
        imap.remove(prop1);
        imap.remove(prop2);
        imap.put(prop1, "PROPERTY");
        imap.put(prop2, "PROPERTY");
        amap.put("PROPERTY", actions[0]);
    }

    protected void ensureActionsCreate()
    {
        // Creation is not synchronized.
        if (actions == null)
        {
            actions = new Action[10];
            actions[0] = new PropertyAction();
            actions[1] = new AddAction();
            actions[2] = new DelAction();
            actions[3] = new MoveUpAction();
            actions[4] = new MoveDnAction();
            actions[5] = new DnLevelAction();
            actions[6] = new UpLevelAction();
            actions[7] = new ExportAction();
            actions[8] = new ImportAction();
            actions[9] = new ReloadAction();
        }
    }

    protected boolean showPropertyDialog(IFolder folder, String title)
    {
        // A parent that is not a Frame is cast to Dialog, so the view must return a Frame, a
        // Dialog or null; the folder must also be a Folder.
        Window parent = view.getParentWindow();
        FolderPropertyDlg dlg;
        if (parent instanceof Frame)
        {
            dlg = new FolderPropertyDlg((Frame) parent, (Folder) folder, title);
        }
        else
        {
            dlg = new FolderPropertyDlg((Dialog) parent, (Folder) folder, title);
        }
        dlg.setVisible(true);
        // The status is read as soon as setVisible returns; only on OK are the name, description
        // and type copied into the folder, and on any other status the folder is left untouched
        // and false is returned.
        if (dlg.getReturnStatus() == FolderPropertyDlg.RET_OK)
        {
            ((Folder) folder).setName(dlg.getFolderName());
            ((Folder) folder).setDescription(dlg.getFolderDescription());
            ((Folder) folder).setType(dlg.getFolderType());
            return true;
        }
        return false;
    }

    protected boolean showQueryRemove(IFolder folder)
    {
        // Folders that are system or contain system folders are refused with an error message and
        // no question is asked.
        if (folder.containsSystem())
        {
            JOptionPane.showMessageDialog(
                (Component) view, "Папка системная или содержит системные папки, и не может быть удалена", "Предупреждение", JOptionPane.ERROR_MESSAGE
            );
            return false;
        }
        StringBuffer msg = (new StringBuffer("Вы действительно хотите удалить папку - ")).append(folder.getName());
        // The note about subfolders is added only when the folder has children; for a leaf the
        // text is just the question with the name and a question mark.
        if (folder.getChildCount() > 0)
        {
            msg.append("\nвместе с ее подпапками, которые также будут удалены.");
        }
        msg.append("?");
        int result = JOptionPane.showConfirmDialog(
            view.getParentWindow(), msg.toString(), "Подтверждение", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE
        );
        // Only an explicit Yes returns true; No or closing the dialog counts as refusal.
        return result == JOptionPane.YES_OPTION;
    }

    class AddAction extends IconAction
    {
        AddAction()
        {
            super("Добавить папку", "Добавление новой папки (Ins)", ICON_COUR, "add.gif");
        }

        public void actionPerformed(ActionEvent e)
        {
            if (!super.isEnabled())
            {
                return;
            }
            try
            {
                // The view creates the folder, but it joins the tree only if the property dialog
                // is confirmed; on cancel it is simply dropped.
                IFolder newFolder = view.createFolder();
                if (showPropertyDialog(newFolder, ADD_FOLDER_TITLE))
                {
                    IFolder folder = view.getCurrentFolder();
                    IFolder parent = folder.getParentFolder();
                    // The new folder becomes a sibling placed directly after the current folder,
                    // not a child of it.
                    parent.addFolderAfter(newFolder, folder);
                    // The parent is reported changed before selection so the view already knows
                    // the new node when it is selected.
                    view.folderStructureChanged(parent);
                    view.selectFolder(newFolder);
                    view.expandAll();
                }
            }
            catch (Exception ex)
            {
                // Any exception from creation, the dialog or insertion ends up here instead of
                // reaching the event thread.
                MsgBox.showErrorMessage((Component) view.getParentWindow(), "Не удалось создать папку", ex);
            }
        }
    }

    class PropertyAction extends IconAction
    {
        PropertyAction()
        {
            super("Свойства", "Редактирование свойств папки (Shift+Ins)", ICON_COUR, "property.gif");
        }

        public void actionPerformed(ActionEvent e)
        {
            if (!super.isEnabled())
            {
                return;
            }
            IFolder folder = view.getCurrentFolder();
            // A null title is passed here, unlike the add dialog.
            if (showPropertyDialog(folder, null))
            {
                view.folderValueChanged(folder, null);
                view.selectFolder(folder);
                view.expandAll();
            }
        }
    }

    class DelAction extends IconAction
    {
        DelAction()
        {
            super("Удалить", "Удалить папку (Del)", ICON_COUR, "delete.gif");
        }

        public void actionPerformed(ActionEvent e)
        {
            // The current folder is read before the enabled check, so the view must have one even
            // when the action is disabled.
            IFolder folder = view.getCurrentFolder();
            if (!super.isEnabled() || !showQueryRemove(folder))
            {
                return;
            }
            IFolder parent = folder.getParentFolder();
            // The position must be taken before removal; afterwards the folder is no longer among
            // the parent's children.
            int index = parent.getIndex(folder);
            parent.removeFolder(folder);
            view.folderStructureChanged(parent);
            // Selection then moves to the previous sibling: a folder at index 3 leaves the child
            // at index 2 selected, while a first child leaves its parent selected.
            if (index > 0)
            {
                parent = parent.getChildAt(index - 1);
            }
            RootFolder rf = (RootFolder) view.getRootFolder();
            // Database removal happens after the in-memory tree and view are updated, and needs
            // the view's root to be a RootFolder.
            rf.removeFolderAtDB(folder);

            view.selectFolder(parent);
            view.expandAll();
        }
    }

    class MoveUpAction extends IconAction
    {
        MoveUpAction()
        {
            super("Вверх", "Переместить папку выше (Alt+вверх)", ICON_UI, "up.gif");
        }

        public void actionPerformed(ActionEvent e)
        {
            if (!super.isEnabled())
            {
                return;
            }
            IFolder folder = view.getCurrentFolder();
            IFolder parent = folder.getParentFolder();
            int index = parent.getIndex(folder);
            // The first child stays put; a folder at index 2 is removed and reinserted at 1,
            // swapping with its previous sibling.
            if (index > 0)
            {
                parent.removeFolder(folder);
                parent.addFolder(index - 1, folder);
                view.folderStructureChanged(parent);
                view.selectFolder(folder);
                view.expandAll();
            }
        }
    }

    class MoveDnAction extends IconAction
    {
        MoveDnAction()
        {
            super("Вниз", "Переместить папку ниже (Alt+вниз)", ICON_UI, "down.gif");
        }

        public void actionPerformed(ActionEvent e)
        {
            if (!super.isEnabled())
            {
                return;
            }
            IFolder folder = view.getCurrentFolder();
            IFolder parent = folder.getParentFolder();
            int index = parent.getIndex(folder);
            // The last child stays put; with four children a folder at index 1 is reinserted at 2,
            // after its next sibling, since removal shifted that sibling to index 1.
            if (index < parent.getChildCount() - 1)
            {
                parent.removeFolder(folder);
                parent.addFolder(index + 1, folder);
                view.folderStructureChanged(parent);
                view.selectFolder(folder);
                view.expandAll();
            }
        }
    }

    class DnLevelAction extends IconAction
    {
        DnLevelAction()
        {
            super("Ниже", "Понизить уровень папки (Alt+вправо)", ICON_UI, "right.gif");
        }

        public void actionPerformed(ActionEvent e)
        {
            if (!super.isEnabled())
            {
                return;
            }
            IFolder folder = view.getCurrentFolder();
            IFolder parent = folder.getParentFolder();
            int index = parent.getIndex(folder);
            // Makes the folder the first child of its previous sibling; a first child has none, so
            // nothing happens.
            if (index > 0)
            {
                parent.removeFolder(folder);
                // The old parent is refreshed before the variable is pointed at the new parent.
                view.folderStructureChanged(parent);
                // Removal only shifted later children, so index - 1 still names the previous
                // sibling.
                parent = parent.getChildAt(index - 1);
                parent.addFolder(0, folder);
                view.folderStructureChanged(parent);
                view.selectFolder(folder);
                view.expandAll();
            }
        }
    }

    class UpLevelAction extends IconAction
    {
        UpLevelAction()
        {
            super("Выше", "Повысить уровень папки (Alt+влево)", ICON_UI, "left.gif");
        }

        public void actionPerformed(ActionEvent e)
        {
            if (!super.isEnabled())
            {
                return;
            }
            IFolder folder = view.getCurrentFolder();
            IFolder parent = folder.getParentFolder();
            // Only runs when a grandparent exists, so children of the top folder cannot be raised
            // further.
            if (parent.getParentFolder() != null)
            {
                // Taken before removal; the folder is then placed at index + 1, directly after its
                // former parent, so a parent at position 2 puts it at 3.
                int index = parent.getParentFolder().getIndex(parent);
                parent.removeFolder(folder);
                view.folderStructureChanged(parent);
                parent = parent.getParentFolder();
                parent.addFolder(index + 1, folder);
                view.folderStructureChanged(parent);
                view.selectFolder(folder);
                view.expandAll();
            }
        }
    }

    class ExportAction extends IconAction
    {
        ExportAction()
        {
            super("Шаблон", "Сохранить структуру папок", ICON_COUR, "save.gif");
        }

        public void actionPerformed(ActionEvent e)
        {
            if (!super.isEnabled())
            {
                return;
            }
            try
            {
                IFolder folder = view.getCurrentFolder();
                // Saves the organisation owning the current folder through the NewOrg singleton;
                // the current folder must be a Folder, and failures are shown in an error box.
                NewOrg.getInstance().saveOrgToXML(((Folder) folder).getOrgOwned());
            }
            catch (Exception ex)
            {
                MsgBox.showErrorMessage((Component) view.getParentWindow(), "Ошибка при сохранении структуры папок: ", ex);
            }

        }
    }

    class ImportAction extends IconAction
    {
        ImportAction()
        {
            super("Импорт", "Импортировать структуру папок из файла", ICON_COUR, "import.gif");
            // Starts disabled, so it stays inactive until enableAll or enableAction with index 8
            // turns it on.
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e)
        {
            if (!super.isEnabled())
            {
                return;
            }
        }
    }

    class ReloadAction extends IconAction
    {
        ReloadAction()
        {
            super("Восстановить", "Восстановить предыдущее состояние", ICON_COUR, "reload.gif");
        }

        public void actionPerformed(ActionEvent e)
        {
            if (!super.isEnabled())
            {
                return;
            }
            // The view returns the reloaded root or null; the structure refresh happens only for a
            // non-null root, but the tree is expanded either way.
            IFolder root = view.reload();
            if (root != null)
            {
                view.folderStructureChanged(root);
            }
            view.expandAll();
        }
    }
}
