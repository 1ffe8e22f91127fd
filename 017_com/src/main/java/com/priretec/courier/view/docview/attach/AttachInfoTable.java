/*
 * Shows attachments in a JTable backed by an AttachEditContent and keeps a list of column
 * identifiers in display order. That list is filled when columns are created or added, has its
 * entries swapped when columns move, and is saved as a comma-separated "<part>.Order" property.
 * Restoring the state moves the columns back into the saved order and replaces the list with it.
 */
package com.priretec.courier.view.docview.attach;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.ui.table.StateableJTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class AttachInfoTable extends StateableJTable {
    /**
     * A shared empty content that stands in when setContent receives null.
     */
    private final static AttachEditContent EMPTY_DATA = new AttachEditContent();
    
    /**
     * Column identifiers in display order. The list grows as new columns appear and is replaced
     * only by a non-empty restored order.
     */
    private List columnNames = new ArrayList();
    
    public AttachInfoTable(AttachEditContent model) {
        super(model);
        
        // Field initializers run only after super(model) returns, so columnNames is still null
        // during any callback from the superclass constructor. The names are collected here
        // instead.
        collectColumnNames();
    }

    /**
     * Sets content into the model
     *
     * @param attach content of attaches
     */
    public void setContent(DocAttachContent attach) {
        // The content is passed to assign on the table's model. fireTableUpdated then rebuilds the
        // columns, and the HEADER_ROW event it sends lets the table recreate its columns.
        DocAttachContent newContent = (attach == null ? EMPTY_DATA : attach);
        ((AttachEditContent)getModel()).assign(newContent);
        ((AttachEditContent)this.getModel()).fireTableUpdated();
        
        collectColumnNames();
    }

    public DocAttach getSelectedAttach() {
        int row = getSelectedRow();

        DocAttach result = null;
        // getSelectedRow gives -1 when nothing is selected, so the result stays null.
        if (row >= 0) {
            result = ((AttachEditContent)getModel()).getAttach(row);
        }

        return result;
    }

    public List getSelectedAttaches() {
        List result = new ArrayList();
        int[] rows = getSelectedRows();
        AttachEditContent attachEditModel = (AttachEditContent)getModel();
        for (int i = 0; i < rows.length; i++) {
            result.add(attachEditModel.getAttach(rows[i]));
        }

        return result;
    }

    public boolean isMultiSelected(){
      return getSelectedRows().length>1;
    }

    public void dispose() {
    }
    
    private void collectColumnNames(){
        // Guards the superclass-constructor phase, when the field has not been initialized yet.
        if(columnNames == null){
            return;
        }
        TableColumnModel cm = getColumnModel();
        int n = cm.getColumnCount();
        for(int i = 0; i < n; i++){
            TableColumn tc = cm.getColumn(i);
            Object id = tc.getIdentifier();
            if(!columnNames.contains(id)){
                columnNames.add(id);
            }
        }
    }
    
    public void columnAdded(TableColumnModelEvent evt){
        super.columnAdded(evt);
        
        TableColumnModel cm = (TableColumnModel)evt.getSource();        
        Object id = cm.getColumn(evt.getToIndex()).getIdentifier();
        if(columnNames != null && !columnNames.contains(id)){
            columnNames.add(id);
        }
        
    }

    public void columnMoved(TableColumnModelEvent e) {
        super.columnMoved(e);
        
        TableColumnModel cm = (TableColumnModel)e.getSource();
        // This runs after the move. For names [A,B,C] and a move from 0 to 1, the model is
        // [B,A,C], so sourceID=B (at list index 1) and targetID=A (at index 0). Swapping them
        // gives [B,A,C].
        Object sourceID = cm.getColumn(e.getFromIndex()).getIdentifier();
        Object targetID = cm.getColumn(e.getToIndex()).getIdentifier();
        int sourceIndex = columnNames.indexOf(sourceID);
        int targetIndex = columnNames.indexOf(targetID);
        if(sourceIndex >= 0 && targetIndex >= 0){
            columnNames.set(targetIndex, sourceID);
            columnNames.set(sourceIndex, targetID);
        }
    }

    public void createDefaultColumnsFromModel() {
        super.createDefaultColumnsFromModel();
        
        collectColumnNames();
    }

    protected void saveColumnsOrder(Properties prop, String part) {
        int n = columnNames.size();
        StringBuffer order = new StringBuffer(10);
        for(int i = 0; i < n; i++){
            // Joins the identifiers with commas, for example [Type, Name] becomes "Type,Name".
            order.append(columnNames.get(i).toString());
            if(i+1 != n){
                order.append(",");
            }
        }
        
        prop.put(part + ".Order", order.toString());
    }
    
    protected void restoreColumnsOrder(Properties prop, String part) {
        List cols = getColumsOrder(prop, part);
        TableColumnModel cm = getColumnModel();
        int n = cols.size();
        int place = 0;
        for(int i = 0; i < n; i++){
            try{
                // Moves each saved column to the next free position from the left. getColumnIndex
                // throws for an identifier the model lacks; that name is then skipped and place
                // does not advance.
                cm.moveColumn(cm.getColumnIndex(cols.get(i)), place);
                place++;
            }catch(Exception ex){
                
            }
        }
        
        // An empty saved order leaves the current list as it is.
        if(n != 0){
            columnNames.clear();
            columnNames.addAll(cols);
        }
    }
    
    private List getColumsOrder(Properties prop, String part) {
        List cols = new ArrayList();
        String order = prop.getProperty(part + ".Order", "");
        // StringTokenizer skips empty tokens, so a missing property gives an empty list.
        StringTokenizer st = new StringTokenizer(order, ",");
        while(st.hasMoreElements()){
            cols.add(st.nextToken());
        }
        
        return cols;
    }
}
