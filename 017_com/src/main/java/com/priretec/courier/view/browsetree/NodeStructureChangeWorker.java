package com.priretec.courier.view.browsetree;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Обновляет структуру дерева начиная с указанного узла
 */
public class NodeStructureChangeWorker implements Runnable {
    private final DefaultTreeModel model;
    private final TreeNode node;
    /**
     * Конструктор - сохраняет параметры
     * @param model основная модель
     * @param node узел, начиная с которого изменилась структура
     */
    public NodeStructureChangeWorker(DefaultTreeModel model, TreeNode node) {
        this.model = model;
        this.node = node;
    }
    
    /**
     * Формирование структуры изменения дерева с указанного Node
     */
    public void run() {
        // Tells model listeners that everything below the node may have changed. FolderTreeNode
        // posts this through invokeLater, so it runs on the event dispatch thread.
        model.nodeStructureChanged(node);
    }
}
