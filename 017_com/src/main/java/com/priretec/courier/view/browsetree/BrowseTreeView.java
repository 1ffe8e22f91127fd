package com.priretec.courier.view.browsetree;

import com.priretec.courier.grouping.event.GroupingSetSelectionListener;
import com.priretec.ui.StateableJTree;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class BrowseTreeView extends StateableJTree
implements GroupingSetSelectionListener
{
    private static final long serialVersionUID = -5968372561668243013L;

    /**
     * True from dragEnter until drop or dragExit; while set, selection events are not fired.
     */
    private boolean dragState;

    /**
     * Конструктор
     * @param browseTreeModel BrowseTreeModel
     */
    public BrowseTreeView(BrowseTreeModel browseTreeModel)
    {
        super(browseTreeModel);

        // параметры компоненты дерева
        setVisibleRowCount(10);
        // The root is hidden. Its handles are shown so the top-level nodes can still be expanded.
        setRootVisible(false);
        setShowsRootHandles(true);

        // выбор в дереве только единственной строки
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        // подсказки для узлов дерева
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    /**
     * Деактивация - вызывается при выходе из учетной записи
     */
    public void cleanup()
    {
        // The model must be a BrowseTreeModel, otherwise this cast fails.
        BrowseTreeModel model = (BrowseTreeModel) getModel();
        // рекурсивно очистка
        model.cleanup();
    }

    /**
     * Устанавливает список локальных огранизаций
     * @param orgs List
     */
    public void setLocalOrgs(List orgs)
    {
        BrowseTreeModel model = (BrowseTreeModel) getModel();
        // установка корня и гарантированно переинициализация
        model.setLocalOrgs(orgs);
    }

    /**
     * Задает выбранные наборы для отображения
     */
    public void groupingSetSelected(Map setsByOrg)
    {
        // Listeners get a selection event with the same path as old and new lead, so they re-read
        // the criteria although the selection did not move. During a drag it is suppressed.
        BrowseTreeModel model = (BrowseTreeModel) getModel();
        // поиск групповых папок и передача им выбранных наборов
        model.groupingSetSelected(setsByOrg);
        
        // теперь посылаем событие, что выбор изменился
        fireValueChanged(new TreeSelectionEvent(this, // source
                getSelectionPath(), // selected path
                true, // изменилось
                null, // oldLeadSelectionPath 
                getSelectionPath() // newLeadSelectionPath
                ));
    }

    /**
     * Сброс UI на параметры дерева
     */
    public void updateUI()
    {
        // Installing a new UI can replace the renderer and row height, so they are set again after
        // every UI change.
        super.updateUI();
        configureUI();
    }

    /**
     * Настройка UI для данного дерева
     */
    private void configureUI()
    {
        DefaultTreeCellRenderer render = new FolderTreeCellRenderer();
        // Leaves use the closed-folder icon, so a folder without subfolders still looks like a
        // folder.
        render.setLeafIcon(render.getClosedIcon());
        setCellRenderer(render);

        // установила высоту строки в 0, чтобы UI рассчитал ее по font'у
        setRowHeight(0);

        // не хочу использовать Ctrl+A в дереве -
        // "с шашкой наголо" удаляю соответствующие кнопки
        KeyStroke ctrlA = KeyStroke.getKeyStroke (KeyEvent.VK_A, KeyEvent.CTRL_MASK);
        
        // A local binding hides the Ctrl+A of the parent maps; those parents come from the look
        // and feel, are shared with other trees and are left untouched.
        try
        {
            // пользуюсь методами, которых нет в ранних версиях Java
            InputMap imap = this.getInputMap(JComponent.WHEN_FOCUSED);
            imap.put (ctrlA, "none");
            
            ActionMap amap = getActionMap ();
            amap.remove ("selectAll");
        } 
        catch (NoSuchMethodError e) 
        {
            // значит, просто юзаю старый метод
            unregisterKeyboardAction (ctrlA);
        }
    }

    public void registerDND(DropTargetListener targetListener)
    {
        // создаем промежуточный слушатель
        DropTargetListener targetAdapter = this.new DropTargetAdapter(targetListener);
        // The drop target accepts only move actions.
        new DropTarget(this, DnDConstants.ACTION_MOVE, targetAdapter);
    }

    /**
     * Переопределение данного метода позволяет исключить "мигание" выделения
     * при "drag"
     * @param e TreeSelectionEvent
     */
    protected void fireValueChanged(TreeSelectionEvent e)
    {
        if (!dragState)
        {
            super.fireValueChanged(e);
        }
    }

    /**
     * Восстановление состояния компоненты по параметрам
     * @param prop Properties
     */
    public void restoreState(final Properties prop, final String part)
    {
        // Each call adds one more ExpandHandler.
        super.restoreState(prop, part);
        // добавляем слушателя, который выбирает раскрываемый или
        // сворачиваемый путь
        addTreeWillExpandListener(new ExpandHandler());
    }

///////////////////////////////////////////////////////////////////////////////

    public final class ExpandHandler implements TreeWillExpandListener
    {
        /**
         * Вызывается перед раскрытием дерева - заставляет делать дефолтным
         * выбранным именно этот элемент
         * @param event TreeExpansionEvent
         */
        public void treeWillExpand(TreeExpansionEvent event)
        {
            forwardToSelect(event);
        }
        
        /**
         * Аналогично предыдущему, но для закрытия дерева
         * @param event TreeExpansionEvent
         */
        public void treeWillCollapse(TreeExpansionEvent event)
        {
            forwardToSelect(event);
        }

        /**
         * Вызывается для установки выбранного пути
         */
        private void forwardToSelect(TreeExpansionEvent event)
        {
            // получаем сам путь для построения
            TreePath path = event.getPath();
            // Expanding or collapsing a node also selects it.
            if(path != null)
            {
                // получаем источник
                JTree tree = (JTree)event.getSource();
                // теперь задаем выбранный путь
                tree.setSelectionPath(path);
            }       
        }
    }

    public final class DropTargetAdapter implements DropTargetListener
    {
        private final DropTargetListener targetListener;

        /**
         * Конструктор
         * @param targetListener DropTargetListener
         */
        public DropTargetAdapter(DropTargetListener targetListener)
        {
            this.targetListener = targetListener;
        }

        public void dragEnter(DropTargetDragEvent dtde)
        {
            // Set before forwarding, so selection changes made while the drag enters do not fire
            // events.
            dragState = true;
            this.targetListener.dragEnter(dtde);
        }

        public void dragOver(DropTargetDragEvent dtde)
        {
            this.targetListener.dragOver(dtde);
        }

        public void dropActionChanged(DropTargetDragEvent dtde)
        {
            this.targetListener.dropActionChanged(dtde);
        }

        public void drop(DropTargetDropEvent dtde)
        {
            // Cleared before forwarding, so selection changes made while handling the drop are
            // reported.
            dragState = false;
            this.targetListener.drop(dtde);
        }

        public void dragExit(DropTargetEvent dte)
        {
            dragState = false;
            this.targetListener.dragExit(dte);
        }
    }
}
