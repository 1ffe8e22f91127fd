/*
 * Looks up the table views of a document content view and its nested panes, and relates them
 * through the repository's foreign-key and primary-key metadata. Every search starts from
 * getTables, which flattens the view tree. Candidates are then matched either by object identity
 * (JTable, selection model, table model) or by the numeric table ID read from each view's
 * DocTableModel. Master and slave searches first ask the Repository for foreign keys, then map
 * each key's table ID back to the views showing that table. The class has no instance fields, and
 * one instance is shared through getInstance.
 */
package com.priretec.courier.view.docview.form.controller;

import com.priretec.courier.doc.model.ConstraintForeignKey;
import com.priretec.courier.doc.model.ObjectNotFoundException;
import com.priretec.courier.doc.model.Repository;
import com.priretec.courier.doc.table.DocTableInfo;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.DocContentView;
import com.priretec.courier.view.docview.form.ITableView;
import com.priretec.util.Msg;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

public class TableTools {
    
    /**
     * Held softly so the garbage collector may drop the instance under memory pressure;
     * getInstance then builds a new one, which behaves the same because the class keeps no state.
     */
    private static SoftReference referenceInstance;
    
    public static TableTools getInstance() {
        TableTools tools = null;
        if (referenceInstance != null) {
            tools = (TableTools)referenceInstance.get();
        }
        // Covers both the first call and a reference that has been cleared, where get() returns
        // null.
        if (tools == null) {
            tools = new TableTools();
            referenceInstance = new SoftReference(tools);
        }
        return tools;
    }
    
    private TableTools(){
    }
    
    /**
     * Returns the first view, in getTables order, whose JTable is the very same object as table,
     * or null when none matches.
     */
    public ITableView findTableView(DocContentView view, JTable table) {
        Collection tables = getTables(view);
        Iterator i = tables.iterator();
        while(i.hasNext()) {
            ITableView tableView = (ITableView)i.next();
            if (tableView.getTable() == table) {
                return tableView;
            }
        }
        return null;
    }

    public Collection findMasterTables(DocContentView view, ITableView slaveTable) {
        // Master-Tables zu dieser slaveTable in der View und deren Child-Views suchen.
        // Die Tables werden über die Table-ID gesucht !

        int slaveTableID= getTableID(slaveTable);

        return findMasterTables(view, slaveTableID);
    }
    
    public Collection findMasterTables(DocContentView view, int slaveTableID) {
        // Master-Tables zu dieser slaveTable in der View und deren Child-Views suchen.
        // Die Tables werden über die Table-ID gesucht !

        ArrayList tables = new ArrayList();

        try {
            // Foreign keys defined on the slave table each name a master table ID. Every view of
            // that master anywhere in the tree is added, so a master reached by two keys appears
            // twice in the result.
            ConstraintForeignKey[] fks =
                Repository.getInstance().findForeignKeys(slaveTableID);
                
            for (int i=0; i<fks.length; i++) {
                ConstraintForeignKey fk= fks[i];
                int masterTableID= fk.getMasterTableID();
                tables.addAll(findTables(view, masterTableID));
            }
        }
        catch (ObjectNotFoundException ex) {
            // On a failed lookup the trace is logged and the views gathered so far are returned,
            // which is an empty list if the first call failed.
            Msg.logStackTrace(ex);
        }

        return tables;
    }
    
    public Collection findSlaveTables(DocContentView view, ITableView masterTable) {
        // Slave-Tables zu dieser masterTable in der View und deren Child-Views suchen.
        // Die Tables werden über die Table-ID gesucht !

        int masterTableID= getTableID(masterTable);

        return findSlaveTables(view, masterTableID);
    }

    public Collection findSlaveTables(DocContentView view, int masterTableID) {
        // Slave-Tables zu dieser masterTable in der View und deren Child-Views suchen.
        // Die Tables werden über die Table-ID gesucht !

        ArrayList tables = new ArrayList();

        try {
            // Here the repository is asked for keys pointing at the master, and each key's own
            // table ID identifies the slave.
            ConstraintForeignKey[] fks =
                Repository.getInstance().findForeignKeysByMasterTable(masterTableID);
                
            for (int i=0; i<fks.length; i++) {
                ConstraintForeignKey fk= fks[i];
                int slaveTableID= fk.getTableID();
                Collection tabs = findTables(view, slaveTableID);
                Iterator iter = tabs.iterator();
                while (iter.hasNext()) {
                    ITableView tableView= (ITableView)iter.next();
                    DocTableModel tableModel= (DocTableModel)tableView.getModel();
                    // Views of a slave table are kept only when their model reports it may act as
                    // a slave; the others are skipped.
                    if (tableModel.isMaybeSlave()) {
                        tables.add(tableView);
                    }
                }
            }
        }
        catch (ObjectNotFoundException ex) {
            Msg.logStackTrace(ex);
        }

        return tables;
    }

    /**
     * Matches by table ID rather than by identity, so every view of the same table in the tree is
     * returned, in getTables order; an empty list means none was found.
     */
    public Collection findTables(DocContentView view, int tableID) {
        ArrayList list= new ArrayList();
        Collection tables = getTables(view);
        Iterator i = tables.iterator();
        while(i.hasNext()){
            ITableView tableView = (ITableView)i.next();
            int checkTableID = getTableID(tableView);
            if (tableID == checkTableID) {
                list.add(tableView);
            }
        }
        return list;
    }
    
    
    
    public DocTableModel getDocTableModel(ITableView tableView) {
        return (DocTableModel)tableView.getModel();
    }

    public int getTableID(ITableView tableView){
        DocTableModel tableModel= getDocTableModel(tableView);
        return getTableID(tableModel);
    }

    public int getTableID(DocTableModel tableModel){
        // The table ID is the ID of the content held by the model's DocTableInfo; getFieldSetID
        // reads the field set ID from the same content.
        DocTableInfo info= tableModel.getDocTable().getDocTableInfo();
        return info.getContent().getID();
    }

    public int getFieldSetID(ITableView tableView){
        DocTableModel tableModel= getDocTableModel(tableView);
        return getFieldSetID(tableModel);
    }

    public int getFieldSetID(DocTableModel tableModel){
        DocTableInfo info= tableModel.getDocTable().getDocTableInfo();
        return info.getContent().getFieldSetID();
    }

    public boolean isMaybeMaster(ITableView tableView){
        DocTableModel model= getDocTableModel(tableView);
        return model.isMaybeMaster();
    }

    public boolean isMaybeSlave(ITableView tableView){
        DocTableModel model= getDocTableModel(tableView);
        return model.isMaybeSlave();
    }
    
    

    /**
    * isColumnEntriesInPrimaryKey
    *
    * @param   columnName  Der Name der Spalte des masterTable, die einer
    *                      Fremdschlüssel-Spalte des slaveTable entspricht.
    *
    * @return  true        Der Spaltenname ist in der Primärschlüssel-Spalte
    *                      enthalten.
    */
    public boolean isColumnEntriesInPrimaryKey(ITableView tableView, String columnName) {
        boolean ret= false;
        int tableID= getTableID(tableView);
        int fieldSetID= getFieldSetID(tableView);

        // If the primary key or the field cannot be found, the exception is swallowed and the
        // method answers false.
        try {
            // Column IDs of the table's primary key. Arrays.binarySearch below needs them in
            // ascending order, otherwise its result is undefined.
            int[] values=
                Repository.getInstance().findPrimaryKey(tableID).getColumnsID();

            // Resolves the column name to a field ID within the table's field set.
            int id= Repository.getInstance().findFieldByName(fieldSetID, columnName).getID();

            // For example, with values {3, 7, 9}, id 7 gives index 1 and so true, while id 5 gives
            // -2 and so false.
            int index= Arrays.binarySearch(values, id); // negativ wenn nicht gefunden
            if (index >= 0) ret= true;
        }
        catch (ObjectNotFoundException ex) {
        }
        return ret;
    }
    
    /**
     * Depth-first: the view's own tables come first, then each child pane's tables, recursively.
     * With table A in the view and B in its one pane, the result is [A, B]. Every pane must be a
     * DocContentView, or the cast fails.
     */
    public Collection getTables(DocContentView view){
        ArrayList tables = new ArrayList(view.getTables());
        Iterator i = view.getPanes().iterator();
        while(i.hasNext()){
            DocContentView childView = (DocContentView)i.next();
            tables.addAll(getTables(childView));
        }
        return tables;
    }
    
    public ITableView findTableView(ViewController controller, ListSelectionEvent event) {
        // The event source must be a ListSelectionModel; a source of another type raises
        // ClassCastException here.
        ListSelectionModel selectionModel= (ListSelectionModel)event.getSource();
        if (selectionModel == null) return null;
        
        return findTableView(controller.getView(), selectionModel);
    }

    private ITableView findTableView(DocContentView view, ListSelectionModel selectionModel) {
        Collection tables = getTables(view);
        Iterator i = tables.iterator();
        while(i.hasNext()) {
            ITableView tableView = (ITableView)i.next();
            // Compared by identity against each JTable's current selection model, so events from a
            // selection model that has since been replaced no longer match.
            ListSelectionModel testSelectionModel= tableView.getTable().getSelectionModel();
            if (testSelectionModel == selectionModel) {
                return tableView;
            }
        }
        return null;
    }

    public ITableView findTableView(ViewController controller, TableModelEvent event) {
        TableModel tableModel= (TableModel)event.getSource();
        if (tableModel == null) return null;
        
        return findTableView(controller.getView(), tableModel);
    }

    private ITableView findTableView(DocContentView view, TableModel tableModel) {
        Collection tables = getTables(view);
        Iterator i = tables.iterator();
        while(i.hasNext()) {
            ITableView tableView = (ITableView)i.next();
            // Same identity rule as for selection models, applied to each JTable's current table
            // model.
            TableModel testTableModel= tableView.getTable().getModel();
            if (testTableModel == tableModel) {
                return tableView;
            }
        }
        return null;
    }

}
