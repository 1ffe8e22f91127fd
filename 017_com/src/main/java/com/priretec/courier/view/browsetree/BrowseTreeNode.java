package com.priretec.courier.view.browsetree;

import com.priretec.courier.doc.Folder;
import com.priretec.courier.grouping.FolderSelectCriteria;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Базовый класс для узла дерева раздела Browse. Позволяет группировать по
 * распределенным спискам и облегчает общее управление в дереве
 */
public abstract class BrowseTreeNode implements TreeNode, ISelectCriteriaTreeNode, Comparable
{
    /**
     * Перечень потомков узла
     */
    protected final List childs = new ArrayList();
    /**
     * Модель дерева, к которой относится узел
     */
    protected final DefaultTreeModel model;
    /**
     * Папка
     */
    protected final Folder folder;
    /**
     * Родитель - может быть другим узлом или корнем дерева
     */
    protected final TreeNode parent;
    /**
     * Число документов в папке
     */
    protected int docCount;
    /**
     * Строка-формируемое-имя для вывода
     */
    protected final StringBuffer sbName = new StringBuffer();
    /**
     * Конструктор
     * @param parent - родительский узел дерева
     * @param model - основная модель
     * @param folder - папка
     */
    public BrowseTreeNode(TreeNode parent, DefaultTreeModel model, Folder folder)
    {
        this.parent = parent;
        this.model = model;
        this.folder = folder;
    }

    /**
     * Деактивация - вызывается при выходе из учетной записи
     */
    public void cleanup()
    {
        // для всех потомков очистка
        cleanupChilds();
    }

    /**
     * Перестроение потомков
     */
    protected abstract void checkChilds();

    /**
     * Сброс дочерних папок
     */
    protected synchronized void cleanupChilds()
    {
        // сбрасываем всех потомков
        for (Iterator it=childs.iterator(); it.hasNext();)
        {
            ((BrowseTreeNode) it.next()).cleanup();
        }

        // Cleared only after each child's own cleanup, so the next accessor call rebuilds the list
        // through checkChilds.
        childs.clear();
    }

    public List getChilds()
    {
        // Returns the node's own list, so changes by the caller change the node's children.
        checkChilds();
        return childs;
    }

    // Реализация TreeNode ////////////////////////////////////////////////////////

    public TreeNode getChildAt(int childIndex)
    {
        checkChilds();
        return (TreeNode) childs.get(childIndex);
    }

    public int getChildCount()
    {
        checkChilds();
        return childs.size();
    }

    public TreeNode getParent()
    {
        return parent;
    }

    public int getIndex(TreeNode node)
    {
        checkChilds();
        return childs.indexOf(node);
    }

    public boolean getAllowsChildren()
    {
        // и так понятно
        return !isLeaf();
    }

    public boolean isLeaf()
    {
        // Asking for the leaf state builds the children, so drawing a node loads its subfolders.
        if (getChildCount() == 0)
        {
            return true;
        }
        return false;
    }

    public Enumeration children()
    {
        checkChilds();
        return Collections.enumeration(childs);
    }

    ////////////////////////////////////////////////////////////////////////////

    /**
     * Добавление потомка с автоматической сортировкой
     */
    public synchronized void addChild(BrowseTreeNode node)
    {
        // Re-sorts the whole list by folder name after every add.
        childs.add(node);
        // отсортируем после добавления по именам
        Collections.sort(childs);
    }

    /**
     * Получение папки узла дерева
     */
    public Folder getFolder()
    {
        return folder;
    }

    /**
     * Установка числа документов в папке
     * @param docCount int
     */
    public void setDocCount(int docCount)
    {
        // An unchanged count fires no event.
        if(this.docCount != docCount)
        {
            this.docCount = docCount;

            Runnable runnable = new Runnable()
            {
                public void run()
                {
                    model.nodeChanged(BrowseTreeNode.this);
                }
            };

            // The model event is posted to the event dispatch thread whichever thread changes the
            // count.
            SwingUtilities.invokeLater(runnable);
        }
    }

    /**
     * Число документов, имеющихся в папке
     */
    public int getDocCount()
    {
        return docCount;
    }

    /**
     * Корень, с которого начинается группировка объектов в системе
     */
    public boolean isSubGroupingRoot()
    {
        return folder.getType().isSubGrouping();
    }

    /**
     * Получает критерий отбора для вывода на основании папки и фильтра
     * @return FolderSelectCriteria
     * @throws SQLException
     */
    public FolderSelectCriteria getSelectCriteria()
        throws SQLException
    {
        return folder.getFolderSelectCriteria();
    }

    /**
     * Возвращает критерий отбора для данной папки. Этот вариант использует в 
     * отборе для отображения также вложенные папки
     * @return FolderSelectCriteria
     * @throws SQLException
     */
    public FolderSelectCriteria getSelectCriteriaWithNested()
        throws SQLException
    {
        return new FolderSelectCriteria(folder);
    }

    /**
     * Реализация сравнения для сортировки по имени папки
     * @param o Object
     * @return int
     */
    public int compareTo(Object o)
    {
        // Case-sensitive String order of folder names. The argument must be a BrowseTreeNode and
        // both names non-null.
        return folder.getName().compareTo(((BrowseTreeNode)o).folder.getName());
    }
}
