package com.priretec.dictionary.view;

import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableColumn;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * The path to a selectable table and generally allows to find the value (list)
 * to set in a specific filter
 */
public class SelectPath {

    /**
     * The Class PathStep.
     */
    public static class PathStep {

        /**
         * The target.
         */
        private Table target;

        /**
         * The ref column.
         */
        private TableColumn refColumn;

        /**
         * Constructor for PathStep.
         *
         * @param _target Table
         * @param _refColumn TableColumn
         */
        PathStep(Table _target, TableColumn _refColumn) {
                super();
                target = _target;
                refColumn = _refColumn;
        }

        /**
         * Gets the target.
         *
         * @return Table
         */
        public Table getTarget() {
                return target;
        }

        /**
         * Gets the next target ref.
         *
         * @return TableColumn
         */
        public TableColumn getNextTargetRef() {
                return refColumn;
        }

    };

    /**
     * The steps.
     */
    private LinkedList steps = new LinkedList();

    /**
     * Constructor for SelectPath.
     *
     * @param targetTable Table
     * @param reversePath String[]
     */
    public SelectPath(Table targetTable, String[] reversePath) {
        // Each name is a relation looked up in the current table, and the walk moves to its
        // related table. With {"a","b"} from T0, the steps iterate as T2 (no ref), T1 via b, T0
        // via a.
        super();
        for(int i = 0; i < reversePath.length; i++) {

            // The relation name must resolve to a column; a null result throws on the next line
            // but one.
            TableColumn ref = targetTable.getColumnForRelation(reversePath[i]);
            insertStep(targetTable, ref);
            targetTable = ref.getRelation().getTable();

        }

        // The last table reached carries no ref and, because of addFirst, comes first when
        // iterating.
        insertStep(targetTable, null);
    }

    /**
     * Constructor for SelectPath with a single target table.
     *
     * @param target Table
     */
    public SelectPath(Table target) {
        insertStep(target, null);
    }

    /**
     * Constructor for SelectPath.
     *
     * @param path String[]
     */
    public SelectPath(String[] path) {
        super();

        // The target table name is last, and the relation names before it are walked backwards.
        // The array must not be empty. For {"r1","r2","T"}, T is looked up, then r2, then r1.
        String targetName = path[path.length - 1];
        Table targetTable = DictRegistry.getInstance().getTableByName(targetName);

        for(int i = path.length - 2; i >= 0; i--) {
            TableColumn ref = targetTable.getColumnForRelation(path[i]);
            insertStep(targetTable, ref);
            targetTable = ref.getRelation().getTable();
        }

        insertStep(targetTable, null);

    }

    /**
     * Method insertStep.
     *
     * @param target Table
     * @param ref TableColumn
     */
    private void insertStep(Table target, TableColumn ref) {
        // Adding at the front makes iteration run in the reverse of insertion order.
        steps.addFirst(new PathStep(target, ref));
    }

    /**
     * Method getSteps.
     *
     * @return Iterator
     */
    public Iterator getSteps() {
        return steps.iterator();
    }

    /**
     * Method toString.
     *
     * @return String
     */
    public String toString() {
        return steps.toString();
    }
}
