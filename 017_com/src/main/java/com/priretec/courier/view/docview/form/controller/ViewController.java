/*
 * Ties one DocContentView to the shared SingletonController, forwarding table events, listener
 * registration and selection save/restore to it with this controller as the argument. Incoming
 * selection and model events are first mapped through TableTools to the table view that produced
 * them, and are dropped if no table in the view tree matches. Saved selections live on a stack of
 * maps from table name to selected row indexes. Each save pushes a fresh map before delegating and
 * each restore delegates before popping, so nested save/restore pairs unwind in reverse order.
 */
package com.priretec.courier.view.docview.form.controller;

import com.priretec.courier.view.docview.form.DocContentView;
import com.priretec.courier.view.docview.form.DocTableView;
import com.priretec.courier.view.docview.form.ITableView;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class ViewController{
    private DocContentView view;
    /**
     * One listener of each kind serves all table views of this controller; it is created on first
     * request and then reused.
     */
    private ControllerTableSelectionListener tableSelectionListener;
    private ControllerTableModelListener tableModelListener;
    
    /**
     * Stack of maps from table name to int[] rows; the top map is the one that getTableSelection
     * and addTableSelection use.
     */
    private Stack stackTableSelection= new Stack();

    public DocContentView getView() {
        return view;
    }

    public void setView(DocContentView view) {
        this.view = view;
    }

    public ControllerTableSelectionListener getTableSelectionListener(ITableView tableView) {
        if (tableSelectionListener == null) {
            tableSelectionListener= new ControllerTableSelectionListener(this);
        }
        return tableSelectionListener;
    }

    public TableModelListener getTableModelListener(ITableView tableView) {
        if (tableModelListener == null) {
            tableModelListener= new ControllerTableModelListener(this);
        }
        return tableModelListener;
    }

    public void clearTableSelectionModel() {
        SingletonController.getInstance().clearTableSelectionModel(this);
    }
    
    public void regisertTableListener() {
        SingletonController.getInstance().regisertTableListener(this);
    }

    public void unregisertTableListener() {
        SingletonController.getInstance().unregisertTableListener(this);
    }

    public void fireChangeTableSelection(ListSelectionEvent event) {
        // Events without a source are ignored, as are those whose source belongs to no table in
        // the view tree, where the lookup returns null.
        if (event == null || event.getSource() == null) return;
        
        ITableView tableView= TableTools.getInstance().findTableView(this, event);
        if (tableView == null) return;
        
        SingletonController.getInstance().fireChangeTableSelection(this, tableView, event);
    }

    public void fireChangeTableModel(TableModelEvent event) {
        if (event == null || event.getSource() == null) return;
        
        ITableView tableView= TableTools.getInstance().findTableView(this, event);
        if (tableView == null) return;
        
        SingletonController.getInstance().fireChangeTableModel(this, tableView, event);
    }

    public void fireActivateContent() {
        SingletonController.getInstance().fireActivateContent(this);
    }

    public Map getTableSelection() {
        return getLastTableSelection();
    }


    public void saveTableSelection() {
        // The fresh map is pushed before delegating, so any addTableSelection call made during the
        // save goes into it rather than into an older selection.
        createTableSelection();
        SingletonController.getInstance().saveTableSelection(this);
    }

    public void restoreTableSelection() {
        // The map is popped only after delegating, so getTableSelection still returns the saved
        // map while the restore runs.
        SingletonController.getInstance().restoreTableSelection(this);
        removeTableSelection();
    }
    
    public void saveTableSelection(DocTableView tableView) {
        createTableSelection();
        SingletonController.getInstance().saveTableSelection(this, tableView);
    }


    public void restoreTableSelection(DocTableView tableView) {
        SingletonController.getInstance().restoreTableSelection(this, tableView);
        removeTableSelection();
    }
    
    private Map createTableSelection() {
        Map tableSelection= new HashMap();
        stackTableSelection.push(tableSelection);
        return tableSelection;
    }
    
    private void removeTableSelection() {
        // Guards against EmptyStackException, so a restore with no matching save leaves the stack
        // unchanged.
        if (!stackTableSelection.isEmpty()) {
            stackTableSelection.pop();
        }
    }

    public void addTableSelection(String tableName, int[] rows ) {
        getLastTableSelection().put(tableName, rows);
    }

    private Map getLastTableSelection() {
        // Creates a map on demand so addTableSelection and getTableSelection work even before any
        // save; that map stays on the stack until a later restore pops it.
        if (stackTableSelection.isEmpty()) {
            createTableSelection();
        }
        return (Map)stackTableSelection.peek();
    }
}
