/*
 * Builds eight Swing actions that edit a folder tree shown by an IFolderView: properties, add,
 * delete, move up or down, shift a level right or left, and export. They are exposed as menu lists
 * and as keyboard bindings. Most handlers read the view's current folder, change the IFolder tree,
 * tell the view which parent changed, then reselect and expand. The same Action objects back both
 * lists and the key bindings, so their enabled state is shared. enableAction combines a caller's
 * flag with checks on where the folder sits in the tree, and delete checks system folders, nested
 * documents and rule usage before removing from tree and database.
 */
package com.priretec.courier.admin.folder;

import com.priretec.courier.admin.AdminSystemProperties;
import com.priretec.courier.admin.BadParameterException;
import com.priretec.courier.admin.FolderPropertyDlg;
import com.priretec.courier.admin.NewOrg;
import com.priretec.courier.admin.action.AddEntryAction;
import com.priretec.courier.admin.action.DeleteEntryAction;
import com.priretec.courier.app.Session;
import com.priretec.courier.basic.IFolder;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.RootFolder;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.help.HelpManager;
import com.priretec.util.Msg;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.sql.SQLException;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Вспомогательный класс для работы с папками. Главной функцией является работа с деревом папок.
 */
public class FolderEditActions {

    /**
     * These constants are the slots in the actions array filled by createActions, and that order
     * is also the entry order in both menu lists. enableByFolder switches on the same values, so
     * both must stay in step.
     */
    private static final int PROPERTY_ACTION_INDEX = 0;
    private static final int ADD_ACTION_INDEX = 1;
    private static final int DEL_ACTION_INDEX = 2;
    private static final int MOVE_UP_ACTION_INDEX = 3;
    private static final int MOVE_DN_ACTION_INDEX = 4;
    private static final int DN_LEVEL_ACTION_INDEX = 5;
    private static final int UP_LEVEL_ACTION_INDEX = 6;
    private static final int EXPORT_ACTION_INDEX = 7;

    /**
     * {@link IFolderView} view
     */
    private IFolderView view;
    /**
     * {@link javax.swing.Action} actions
     */
    private Action[] actions;
    /**
     * {@link ActionList} editActions
     */
    private ActionList editActions, popupActions;

    /**
     * Конструктор
     *
     * @param view {@link IFolderView}
     */
    public FolderEditActions(final IFolderView view) {
        this.view = view;
        // createActions fills every slot once here, so the methods below can index actions
        // directly and getActionCount returns 8 for each instance.
        createActions();
    }

    /**
     * <p>Количество всех действий.</p>
     *
     * @return <tt>int</tt> количество действий
     */
    public int getActionCount() {
        return actions.length;
    }

    /**
     * <p>Установка доступности всех действий.</p>
     *
     * @param enable <tt>boolean</tt> true - все действия доступны, false - все действия не доступны
     */
    public void enableAll(final boolean enable) {
        // Sets each action directly, skipping the tree-position checks that enableAction applies.
        // enableAll(true) can therefore enable Move Up on a first child, whose handler then does
        // nothing because its index is 0.
        for (int i = 0; i < actions.length; i++) {
            actions[i].setEnabled(enable);
        }
    }

    /**
     * <p>Установка доступности действия. Учитывает ограничение, вносимые структурой дерева</p>
     *
     * @param actionIndex <tt>int</tt> индекс действия
     * @param enable      <tt>boolean</tt> true - действие доступно, false - действие не доступно
     * @param folder      {@link Folder} папка
     * @see #enableByFolder(int, IFolder)
     */
    public void enableAction(final int actionIndex, final boolean enable, final Folder folder) {
        // Indices outside 0..7 are ignored silently. The caller's flag is ANDed with
        // enableByFolder, so false always disables while true may still yield false. folder must
        // not be null, because enableByFolder reads its parent.
        if (actionIndex >= 0 && actionIndex < actions.length) {
            boolean valueToSet = enable && enableByFolder(actionIndex, folder);
            actions[actionIndex].setEnabled(valueToSet);
        }
    }

    /**
     * Возвращает набор действий для главного меню.
     *
     * @return {@link ActionList}
     */
    public ActionList getEditActions() {
        // The list is built on the first call and cached, so later calls return the same list. It
        // holds the same Action objects as the popup list, so enabling an action changes it in
        // both.
        if (editActions == null) {
            editActions = new ActionList();
            for (int i = 0; i < actions.length; i++) {
                editActions.addAction(actions[i]);
            }
        }
        return editActions;
    }

    /**
     * Возвращает набор действий для всплывающего меню.
     *
     * @return {@link ActionList}
     */
    public ActionList getPopUpActions() {
        if (popupActions == null) {
            popupActions = new ActionList();
            for (int i = 0; i < actions.length; i++) {
                popupActions.addAction(actions[i]);
                // A null entry follows Delete (index 2) and Level left (index 6). The popup list
                // thus has ten entries: three actions, null, four actions, null, then export.
                if (i == DEL_ACTION_INDEX || i == UP_LEVEL_ACTION_INDEX) {
                    popupActions.addAction(null);
                }
            }
        }
        return popupActions;
    }

    /**
     * Назначает сочетания клавиш для действий.
     */
    public void registerKeyActions(JComponent c) {
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes these keys fire while focus is on c or on any
        // component inside it, not only on c itself.
        InputMap imap = c.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap amap = c.getActionMap();

        KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.ALT_MASK);
        imap.remove(key);
        imap.put(key, "MOVE_UP_");
        // The string name links the input map entry to the action map entry, so the same name must
        // be used in both maps.
        amap.put("MOVE_UP_", actions[MOVE_UP_ACTION_INDEX]);

        key = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.ALT_MASK);
        imap.remove(key);
        imap.put(key, "MOVE_DN_");
        amap.put("MOVE_DN_", actions[MOVE_DN_ACTION_INDEX]);

        key = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.ALT_MASK);
        imap.remove(key);
        imap.put(key, "LEVEL_DN_");
        amap.put("LEVEL_DN_", actions[DN_LEVEL_ACTION_INDEX]);

        key = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.ALT_MASK);
        imap.remove(key);
        imap.put(key, "LEVEL_UP_");
        amap.put("LEVEL_UP_", actions[UP_LEVEL_ACTION_INDEX]);

        key = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0);
        imap.remove(key);
        imap.put(key, "ADD");
        amap.put("ADD", actions[ADD_ACTION_INDEX]);

        key = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
        imap.remove(key);
        imap.put(key, "DEL");
        amap.put("DEL", actions[DEL_ACTION_INDEX]);

        // Properties gets two strokes, Alt+Enter and Alt+Insert, both mapped to one action-map
        // name. Export gets no key stroke.
        KeyStroke keyProp1 = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.ALT_MASK);
        KeyStroke keyProp2 = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.ALT_MASK);
        imap.remove(keyProp1);
        imap.remove(keyProp2);
        imap.put(keyProp1, "PROPERTY");
        imap.put(keyProp2, "PROPERTY");
        amap.put("PROPERTY", actions[PROPERTY_ACTION_INDEX]);
    }

    private void createActions() {
        actions = new Action[8];
        actions[PROPERTY_ACTION_INDEX] = new PropertyAction();
        actions[ADD_ACTION_INDEX] = new AddAction();
        actions[DEL_ACTION_INDEX] = new DelAction();
        actions[MOVE_UP_ACTION_INDEX] = new MoveUpAction();
        actions[MOVE_DN_ACTION_INDEX] = new MoveDnAction();
        actions[DN_LEVEL_ACTION_INDEX] = new DnLevelAction();
        actions[UP_LEVEL_ACTION_INDEX] = new UpLevelAction();
        actions[EXPORT_ACTION_INDEX] = new ExportAction();
    }

    /**
     * Opens FolderPropertyDlg on the folder with the given title and help set, and reads its
     * return status once setVisible returns. Only status 1 copies name, description and type into
     * the folder and returns true. Any other status leaves the folder untouched and returns false.
     * The argument is cast to Folder, so it must be one.
     */
    protected boolean showPropertyDialog(IFolder folder, String title) {
        Window parent = view.getParentWindow();
        FolderPropertyDlg dlg = new FolderPropertyDlg(parent, (Folder) folder, title,
                "com.priretec.courier.admin.FolderPropertyDlg.1",
                HelpManager.getHelpBroker(AdminSystemProperties.AdminHelpSet.name()));
        dlg.setVisible(true);
        // 1 - диалог закрыт с подтверждением
        if (dlg.getReturnStatus() == 1) {
            ((Folder) folder).setName(dlg.getFolderName());
            ((Folder) folder).setDescription(dlg.getFolderDescription());
            ((Folder) folder).setType(dlg.getFolderType());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Анализирует текущую позицию папки относительно иерархии дерева.
     *
     * @param action <tt>int</tt> индекс действия
     * @param folder {@link IFolder}
     * @return <tt>boolean</tt> - возвращает результат проверки
     */
    private boolean enableByFolder(final int action, final IFolder folder) {
        // result starts as "has a parent", which is the answer for any index not in the switch,
        // such as Add. A root folder cannot get a sibling, because AddAction inserts under the
        // current folder's parent.
        IFolder parent = folder.getParentFolder();
        boolean result = parent != null;
        switch (action) {
            // Удалить
            case DEL_ACTION_INDEX:
                // Delete and Properties ignore the parent check. Properties is always allowed, and
                // Delete is refused only when the folder or a descendant is a system folder.
                result = !checkForSystemSubFolders(folder);
                break;
            // Свойства
            case PROPERTY_ACTION_INDEX:
                result = true;
                break;
            // Вверх
            case MOVE_UP_ACTION_INDEX:
                // The && short-circuits, so parent is only touched when non-null. Example: a
                // parent with three children and the folder at index 0 gives up = false, down = 0
                // < 2 = true.
                result = result && parent.getIndex(folder) > 0;
                break;
            // Вниз
            case MOVE_DN_ACTION_INDEX:
                result = result && parent.getIndex(folder) < parent.getChildCount() - 1;
                break;

            // Правее
            case DN_LEVEL_ACTION_INDEX:
                // Shifting right makes the folder a child of its previous sibling, so it needs one
                // (index > 0), the same test as moving up.
                result = result && parent.getIndex(folder) > 0;
                break;
            // Левее
            case UP_LEVEL_ACTION_INDEX:
                // Shifting left moves the folder into its grandparent, so both parent and
                // grandparent must exist.
                result = result && parent.getParentFolder() != null;
                break;
            // Сохранить
            case EXPORT_ACTION_INDEX:
                // This method never enables Export, whatever the folder.
                result = false;
                break;
        }
        return result;
    }

    /**
     * Проверяет выбранную папку на системность также у вложенных папок.
     *
     * @param folder {@link IFolder} папка
     * @return <tt>boolean</tt> true - содержится, false - не содержится
     */
    private boolean checkForSystemSubFolders(final IFolder folder) {
        // Returns true if the type of the folder or of any descendant is system. Once the folder
        // itself is system, its children are not visited; otherwise every child subtree is checked
        // and ORed into the result.
        boolean result = folder.getType().isSystem();

        if (!result) {
            for (int i = 0; i < folder.getChildCount(); i++) {
                IFolder subFolder = folder.getChildAt(i);
                result |= checkForSystemSubFolders(subFolder);
            }
        }

        return result;
    }

    /**
     * Действие "Добавить папку".
     */
    class AddAction extends AddEntryAction {

        private static final long serialVersionUID = 5810803381177381242L;

        AddAction() {
            super("Добавить папку", "Добавление новой папки (Ins)");
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // The handlers check isEnabled themselves, so a disabled action does nothing even when
            // actionPerformed is called directly.
            if (!super.isEnabled()) {
                return;
            }
            try {
                // The view creates the new folder, but it is only placed in the tree if the dialog
                // is confirmed; on cancel it is dropped. It becomes the sibling right after the
                // current folder, so the current folder needs a parent. Any exception is shown in
                // an error box and leaves the selection unchanged.
                IFolder newFolder = view.createFolder();
                if (showPropertyDialog(newFolder, "Добавление новой папки")) {
                    IFolder folder = view.getCurrentFolder();
                    IFolder parent = folder.getParentFolder();
                    parent.addFolderAfter(newFolder, folder);
                    view.folderStructureChanged(parent);
                    view.selectFolder(newFolder);
                    view.expandAll();
                }
            } catch (Exception ex) {
                MsgBox.showErrorMessage(view.getParentWindow(), "Не удалось создать папку", ex);
            }
        }
    }

    /**
     * Действие "Свойства".
     */
    class PropertyAction extends IconAction {

        private static final long serialVersionUID = 7761114379167165366L;

        PropertyAction() {
            super("Свойства", "Редактирование свойств папки (Shift+Ins)",
                    "com/priretec/ui/image/", "property.gif");
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            if (!super.isEnabled()) {
                return;
            }
            IFolder folder = view.getCurrentFolder();
            if (showPropertyDialog(folder, "Редактирование свойств папки")) {
                // Only this node's values changed, not the tree shape, so folderValueChanged is
                // used with null as its second argument instead of folderStructureChanged.
                view.folderValueChanged(folder, null);
                view.selectFolder(folder);
                view.expandAll();
            }
        }
    }

    /**
     * Действие "Удалить папку".
     */
    class DelAction extends DeleteEntryAction {

        private static final long serialVersionUID = -1169365975128797718L;

        DelAction() {
            super("Удалить папку (Del)");
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            IFolder folder = view.getCurrentFolder();

            // Deletion runs only when checkForUsage finds no blocker and the user answers Yes.
            // checkForUsage shows its own error dialog, so a blocked delete simply ends here.
            if (!checkForUsage(folder)) {
                StringBuffer msg = new StringBuffer("Вы действительно хотите удалить папку - ").append(folder.getName());
                // The subfolder warning is added only when the folder has children.
                if (folder.getChildCount() > 0) {
                    msg.append("\nвместе с ее подпапками, которые также будут удалены.");
                }
                msg.append("?");

                int result = JOptionPane.showConfirmDialog((Component) view, msg.toString(),
                        "Подтверждение", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                if (result == JOptionPane.YES_OPTION) {
                    IFolder parent = folder.getParentFolder();
                    // The index is taken before removal to choose the next selection. After
                    // removal, the child at index-1 is the previous sibling, and it is selected; a
                    // first child (index 0) leaves the parent selected. Example: removing the
                    // child at index 2 selects the child at index 1.
                    int index = parent.getIndex(folder);

                    // The folder is removed from the in-memory tree and the view refreshed first;
                    // removal from the database via RootFolder follows. The view's root folder
                    // must be a RootFolder for that cast.
                    parent.removeFolder(folder);
                    view.folderStructureChanged(parent);

                    if (index > 0)
                        parent = parent.getChildAt(index - 1);
                    ((RootFolder) view.getRootFolder()).removeFolderAtDB(folder);

                    view.selectFolder(parent);
                    view.expandAll();
                }
            }
        }

        /**
         * <p>Проверяет выбранную папку на использование.</p>
         *
         * @param folder {@link IFolder} папка
         * @return <tt>boolean</tt> результат проверки true - есть, false - нет
         */
        private boolean checkForUsage(final IFolder folder) {
            // Returns true when deletion must be blocked. Three checks run in order: system
            // folders, the nested document count, then rule usage. The first that fails throws
            // BadParameterException, whose message is shown. Any other exception, such as an
            // SQLException from the queries, is logged and also blocks deletion, so a failed check
            // never leads to a delete.
            boolean usage = false;
            try {
                if (checkForSystemSubFolders(folder)) {
                    String msg = new StringBuffer("Не возможно удалить папку - ").append(folder.getName()).append('.').
                            append(" \nДанная папка или вложенные в нее папки, необходимы для функционирования системы!").
                            toString();
                    throw new BadParameterException(msg);
                }
                // Any nonzero result from the folder manager's countNestedDocs blocks deletion.
                if (Session.getCoreManager().getFolderManager().countNestedDocs((Folder) folder) != 0) {
                    String msg = new StringBuffer("Не возможно удалить папку - ").append(folder.getName()).append('.').
                            append(" \nВ ней или ее подпапках находятся документы!").toString();
                    throw new BadParameterException(msg);
                }
                if (checkForRuleDocs(folder)) {
                    String msg = new StringBuffer("Не возможно удалить папку - ").append(folder.getName()).append(".\n").
                            append("Существуют операции обработки документов в ней или ее подпапках!").toString();
                    throw new BadParameterException(msg);
                }
            } catch (BadParameterException e) {
                JOptionPane.showMessageDialog((Component) view, e.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                usage = true;
            } catch (Exception ex) {
                Msg.logStackTrace(ex);
                JOptionPane.showMessageDialog((Component) view, "Ошибка проверки. Подробности в логе!", "Ошибка", JOptionPane.ERROR_MESSAGE);
                usage = true;
            }
            return usage;
        }

        /**
         * <p>Проверяет выбранную папку на использование в инструкциях.</p>
         *
         * @param folder {@link IFolder} папка
         * @return <tt>boolean</tt> результат проверки true - использует, false - нет
         */
        protected boolean checkForRuleDocs(final IFolder folder) throws SQLException {
            // Asks the rule manager about this folder first, then recurses into the children
            // depth-first and stops at the first folder in use. An SQLException propagates to
            // checkForUsage.
            boolean result = Session.getCommonManager().getRuleManager().isUsageFolder((Folder) folder);
            if (!result) {
                for (int i = 0; i < folder.getChildCount(); i++) {
                    IFolder subFolder = folder.getChildAt(i);
                    if (checkForRuleDocs(subFolder)) {
                        result = true;
                        break;
                    }
                }
            }
            return result;
        }
    }

    /**
     * Действие "Вверх".
     */
    class MoveUpAction extends IconAction {

        private static final long serialVersionUID = -9017939227977007122L;

        MoveUpAction() {
            super("Вверх", "Переместить папку выше (Alt+вверх)",
                    "com/priretec/ui/image/", "up.gif");
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            if (!super.isEnabled()) {
                return;
            }
            IFolder folder = view.getCurrentFolder();
            IFolder parent = folder.getParentFolder();
            // Moves the folder one place earlier by removing it and reinserting at index-1. Only
            // one parent changes, so a single folderStructureChanged call covers it.
            int index = parent.getIndex(folder);
            if (index > 0) {
                parent.removeFolder(folder);
                parent.addFolder(index - 1, folder);
                view.folderStructureChanged(parent);
                view.selectFolder(folder);
                view.expandAll();
            }
        }
    }

    /**
     * Действие "Вниз".
     */
    class MoveDnAction extends IconAction {

        private static final long serialVersionUID = -2188051517775489461L;

        MoveDnAction() {
            super("Вниз", "Переместить папку ниже (Alt+вниз)",
                    "com/priretec/ui/image/", "down.gif");
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            if (!super.isEnabled()) {
                return;
            }
            IFolder folder = view.getCurrentFolder();
            IFolder parent = folder.getParentFolder();
            int index = parent.getIndex(folder);
            // After removal the next sibling slides into index, so inserting at index+1 puts the
            // folder right after it. Example: with A,B,C, moving A (index 0) removes it to give
            // B,C, and inserting at 1 gives B,A,C.
            if (index < parent.getChildCount() - 1) {
                parent.removeFolder(folder);
                parent.addFolder(index + 1, folder);
                view.folderStructureChanged(parent);
                view.selectFolder(folder);
                view.expandAll();
            }
        }
    }

    /**
     * Действие "Правее".
     */
    class DnLevelAction extends IconAction {

        private static final long serialVersionUID = 3380911931176690460L;

        DnLevelAction() {
            super("Ниже", "Понизить уровень папки (Alt+вправо)",
                    "com/priretec/ui/image/", "right.gif");
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            if (!super.isEnabled()) {
                return;
            }
            IFolder folder = view.getCurrentFolder();
            IFolder parent = folder.getParentFolder();
            int index = parent.getIndex(folder);
            // The view is notified twice because two parents change. After removal the previous
            // sibling stays at index-1, since only later children shift, and the folder becomes
            // its first child. Example: with A,B,C, moving B leaves the parent with A,C and A with
            // B as child 0.
            if (index > 0) {
                parent.removeFolder(folder);
                view.folderStructureChanged(parent);
                parent = parent.getChildAt(index - 1);
                parent.addFolder(0, folder);
                view.folderStructureChanged(parent);
                view.selectFolder(folder);
                view.expandAll();
            }
        }
    }

    /**
     * Действие "Левее".
     */
    class UpLevelAction extends IconAction {

        private static final long serialVersionUID = 3071948523167085325L;

        UpLevelAction() {
            super("Выше", "Повысить уровень папки (Alt+влево)",
                    "com/priretec/ui/image/", "left.gif");
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            if (!super.isEnabled()) {
                return;
            }
            IFolder folder = view.getCurrentFolder();
            IFolder parent = folder.getParentFolder();
            if (parent.getParentFolder() != null) {
                // The parent's position in the grandparent is read before any change. The folder
                // is inserted at that position + 1, right after its former parent. Example: with
                // grandparent children P,Q and the folder under P (index 0), the folder goes to
                // index 1, giving P,folder,Q.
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

    /**
     * Действие "Сохранить дерево папок".
     */
    class ExportAction extends IconAction {

        private static final long serialVersionUID = -3024884765522556131L;

        ExportAction() {
            super("Шаблон", "Сохранить структуру папок",
                    "com/priretec/ui/image/", "save.gif");
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            if (!super.isEnabled()) {
                return;
            }
            try {
                // Looks up the local organisation by the root folder's local org id and passes it
                // to NewOrg's saveOrgToXML. Any exception is shown in an error box with the
                // message prefix.
                NewOrg.getInstance().saveOrgToXML(Session.getCoreManager().getOrgManager().getLocalOrg(((Folder) view.getRootFolder()).getLocalOrgId()));
            } catch (Exception ex) {
                MsgBox.showErrorMessage(view.getParentWindow(), "Ошибка при сохранении структуры папок: ", ex);
            }
        }
    }
}
