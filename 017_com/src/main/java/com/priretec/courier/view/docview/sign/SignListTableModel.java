/*
 * Table model that shows a list of ISignInfo rows, with one column per descriptor from
 * SignTableColumnFactory. setData swaps the list and moves this model's listener from the old Sign
 * objects to the new ones. A state or date change on a listened Sign then refreshes all rows.
 * setDoc passes the document to every column descriptor, which SignLevelColumn needs for its
 * organisation lookup.
 */
package com.priretec.courier.view.docview.sign;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignInfoAttributes;
import com.priretec.ui.table.AbstractToolTipedTableModel;
import com.priretec.ui.table.IColumnInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class SignListTableModel extends AbstractToolTipedTableModel<ISignInfo> implements PropertyChangeListener {

    private static final long serialVersionUID = 3375552150037003311L;
    private List<ISignInfo> list;
    /**
     * Filled once when the model is created; getColumnCount and getColumnInfo read from it.
     */
    private List<AbstractSignColumnInfo> columnsSignTables = SignTableColumnFactory.getInstance().getColumns();

    /**
     * A row outside 0 to size-1 gives null instead of an exception. The list must already be set,
     * and getValueAt checks that before calling this.
     */
    public ISignInfo getSign(int row) {
        ISignInfo result = null;
        if (row >= 0 && row < list.size()) {
            result = list.get(row);
        }
        return result;
    }

    public List<ISignInfo> getData() {
        return list;
    }

    public void setData(List<ISignInfo> list) {
        // The listeners are removed from the old list before the field changes. Otherwise the
        // previous Sign objects would keep notifying this model.
        removeListener();
        this.list = list;
        addListener();
        fireTableDataChanged();
    }

    private void addListener() {
        if (list != null) {
            for (ISignInfo sign : list) {
                // Only stored signs report their changes; legacy sign infos have no listeners.
                if (sign instanceof Sign) ((Sign) sign).addPropertyChangeListener(this);
            }
        }
    }

    private void removeListener() {
        if (list != null) {
            for (ISignInfo sign : list) {
                if (sign instanceof Sign) ((Sign) sign).removePropertyChangeListener(this);
            }
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        Object result = null;
        // With no data set, every cell is null.
        if (list != null) {
            ISignInfo sign = getSign(row);
            IColumnInfo<ISignInfo> info = getColumnInfo(column);
            if (info != null) {
                result = info.getValue(sign);
            }
        }
        return result;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if (  SignInfoAttributes.signstate.name().equals(evt.getPropertyName())
            || SignInfoAttributes.signdate.name().equals(evt.getPropertyName())) {
            // The event is not mapped to a row, so the whole range is refreshed. With an empty
            // list this is rows 0 to -1.
            fireTableRowsUpdated(0, getRowCount() - 1);
        }
    }
    
    /**
     * Must be called for each shown document, because the descriptors keep the last document they
     * were given.
     */
    public void setDoc(Doc doc) {
        for (AbstractSignColumnInfo columnInfo : columnsSignTables) {
            columnInfo.setDoc(doc);
        }
    }

    @Override
    public int getColumnCount() {
        return columnsSignTables.size();
    }

    @Override
    protected IColumnInfo<ISignInfo> getColumnInfo(int column) {
        IColumnInfo<ISignInfo> result = null;
        // A column index past the descriptor list gives null, which getValueAt turns into a null
        // cell.
        if (columnsSignTables.size() > column) {
            result = columnsSignTables.get(column);
        }
        return result;
    }

    public List<IColumnInfo<ISignInfo>> getColumnsInfo() {
        // Copies into a new list typed by the interface, so callers never hold the model's own
        // descriptor list.
        List<IColumnInfo<ISignInfo>> result = new ArrayList<IColumnInfo<ISignInfo>>();
        for (AbstractSignColumnInfo columnInfo : columnsSignTables) {
            result.add(columnInfo);
        }
        return result;
    }
}
