/*
 * Swing table model that shows document attachments as rows, with columns built from the
 * parameters those attachments carry. assign swaps in a new list of attachments, moves this
 * model's property listener from the old attachment data to the new, rebuilds the columns and
 * fires a structure change. removeRow drops one attachment and its listener. Any property change
 * on a listened attachment refreshes the table's data.
 */
package com.priretec.courier.view.docview.attach;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.contents.DocAttachContent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import ru.priretec.clf.Log;

/**
 * Модель таблицы для отображения вложений.
 * <p>
 * Хранит все вложения в {@link #attaches}.
 *
 */
public class AttachTableModel extends AbstractTableModel
		implements PropertyChangeListener {

	private static final long serialVersionUID = 5485162352069915634L;
		
	/**
	 * Rebuilt by updateRowsInfo: the Type parameter first whenever there is a row, then each
	 * viewable parameter once, in the order first met across rows.
	 */
	private List<AttachParam> columns = new ArrayList<AttachParam>(3);
	private List<DocAttach> attaches  = new ArrayList<DocAttach>(1);

	@Override
	public int getRowCount() {
		return attaches.size();
	}

	@Override
	public int getColumnCount() {
		return columns.size();
	}
	
	private AttachParam getColumn(int index) {
		return columns.get(index);
	}
	
	public String getColumnName(int column) {
		return getColumn(column).getName();
	}
	
	public Class<?> getColumnClass(int column) {
		return getColumn(column).getClass();
	}

	@Override
	public Object getValueAt(int i, int column) {
		DocAttach attach = attaches.get(i);
		// A cell is the row attachment's value for the column's parameter.
		return attach.getData().getParam(getColumn(column));
	}
	
	@Override
	public void setValueAt(Object aValue, int row, int column) {
	}
	
    /**
     * При удалении элемента из списка вложений слушатель событий
     * {@link AttachTableModel#propertyChange} удаляется из объекта 
     * {@link DocAttach}.
     */	
	public void removeRow(int row) {
		DocAttach removed = attaches.remove(row);
		removed.getData().removePropertyChangeListener(this);
		// The column list is copied before the rebuild so it can be compared. If the removed row
		// held the only viewable parameter of some column, the structure-changed event is fired;
		// otherwise only one row-deleted event.
		List<AttachParam> oldColumns = new ArrayList<AttachParam>(columns);
		updateRowsInfo();
		if(!oldColumns.equals(columns)) {
			fireTableStructureChanged();
		} else {
			fireTableRowsDeleted(row, row);
		}
	}
	
	private void updateRowsInfo() {
		columns.clear();
		int nrows = attaches.size();
		if(nrows>0) {
			columns.add(AttachParam.getParam(AttachParams.Type));
		}
		for(DocAttach attach:attaches){
			Set<AttachParam> params = attach.getData().getParams().keySet();
			if(params!=null) {
				// A null parameter set adds no columns for that attachment.
				processParams(params);
			}
		}
	}
	
	private void processParams(Set<AttachParam> params) {
		for(AttachParam param:params) {
			if(param.isViewable()) {
				if(!columns.contains(param)) {
					columns.add(param);
				}
			}
		}
	}
	
	public DocAttach getAttach(int row) {
		return attaches.get(row);
	}
	
    public void assign(DocAttachContent attachContent) {
    	Collection<DocAttach> newAttaches = new ArrayList<DocAttach>();
    	if(attachContent!=null) {
    		for(Iterator<DocAttach> iterator = attachContent.iterator();
    		        iterator.hasNext();) {
    		    // A failure on one element is logged and skipped, and the other elements are still
    		    // added.
    		    try {
    	    		DocAttach docAttach = iterator.next();
    	    		docAttach.getData().addPropertyChangeListener(this);
    	    		newAttaches.add(docAttach);
    		    } catch(Exception ex) {
    		    	Log.getLogger(AttachTableModel.class)
    		    	      .warning(ex.getMessage());
    		    }
    		}
    	}
    	// The old attachments lose this listener, so their later changes no longer refresh the
    	// table.
    	for(DocAttach docAttach: attaches) { 
    	    docAttach.getData().removePropertyChangeListener(this);
    	}
    	attaches.clear();
    	attaches.addAll(newAttaches);
    	updateRowsInfo();
    	// Columns may have changed, so the structure event comes before the data event.
    	fireTableStructureChanged();
    	fireTableDataChanged();
    }

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		fireTableDataChanged();
	}
	
}
