/*
 * Exposes a document's attachments as a read-only Swing TableModel. Each row is one DocAttach.
 * Every add, set or remove goes through fireTableUpdated, which rebuilds the column list from the
 * current attaches and tells listeners that the table structure changed. The columns hold
 * AttachParam objects, and a cell value is the attach's value for that column's parameter.
 */
package com.priretec.courier.view.docview.attach;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.contents.DocAttachContent;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Content of attaches for document.
 *
 */
public class AttachEditContent extends DocAttachContent implements TableModel {

  protected EventListenerList listenerList = new EventListenerList();

  /**
   * AttachParam columns, filled only by updateRowsInfo; until the first fireTableUpdated the model
   * reports zero columns.
   */
  private List columns = new ArrayList();

  public AttachEditContent() {
    super(null);
  }

  public int getRowCount() {
    return super.size();
  }

  public int getColumnCount() {
    return columns.size();
  }

  public String getColumnName(int column) {
    return getColumn(column).getName();
  }

  public Class getColumnClass(int column) {
    return getColumn(column).getType();
  }

  public String getColumnToolTip(int column){
    return getColumn(column).getDesc();
  }

  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return false;
  }

  /**
   * The row index goes straight to the content's attach list, and the column's AttachParam selects
   * which parameter value is returned.
   */
  public Object getValueAt(int i, int column) {
    DocAttach attach = super.getAttach(i);
    return attach.getParam(getColumn(column));
  }

  public void setValueAt(Object aValue, int row, int column) {
  }

  public void addAttach(DocAttach attach) {
    super.addAttach(attach);
    fireTableUpdated();
  }
  
  public void setAttach(int index, DocAttach attach) {
    super.setAttach(index, attach);
    fireTableUpdated();
  }  

  public void setAttach(DocAttach attach) {
    super.setAttach(attach);
    fireTableUpdated();
  }

  public int removeAttach(DocAttach attach) {
    int row = super.removeAttach(attach);
    fireTableUpdated();
    return row;
  }

  protected AttachParam getColumn(int index) {
    return (AttachParam) columns.get(index);
  }

  /**
   * A HEADER_ROW event marks a structure change, so a JTable listening to this model rebuilds its
   * columns from the new list.
   */
  public void fireTableUpdated() {
    updateRowsInfo();
    fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
  }

  public void addTableModelListener(TableModelListener listener) {
    listenerList.add(TableModelListener.class, listener);
  }

  public void removeTableModelListener(TableModelListener listener) {
    listenerList.remove(TableModelListener.class, listener);
  }

  public void fireTableChanged(TableModelEvent evt) {
    Object[] listeners = listenerList.getListeners(TableModelListener.class);
    for (int i = 0; i < listeners.length; i++) {
      ((TableModelListener)listeners[i]).tableChanged(evt);
    }
  }

  /**
   * Rebuilds the columns from scratch. "Type" comes first when there is at least one row, followed
   * by each viewable parameter in first-seen order without duplicates. For example, attaches with
   * params [Name, Size] and [Size, Hash] (Hash not viewable) give the columns [Type, Name, Size].
   */
  private void updateRowsInfo() {
    columns.clear();

    int nrows = super.size();

    if(nrows > 0){
      columns.add(AttachParam.getParam("Type"));
    }
    
    for(int index = 0; index < nrows; index++){
      DocAttach attach = getAttach(index);
      AttachParam[] params = attach.getParamTypes();
      if(params != null){
          this.processParams(params);
      }
    }
  }
  
  private void processParams(AttachParam[] params){
    for(int i = 0; i < params.length; i++){
      // The contains check relies on AttachParam equality to drop parameters already added from an
      // earlier attach.
      if(params[i].isViewable() && !columns.contains(params[i])){
        columns.add(params[i]);
      }
    }
  }

  public void setOwnedDoc(Doc doc) {
    ownedDoc = doc;
  }
}
