/*
 * A Swing table that reads its cells through DocTableModel, blanks hidden columns and sizes its
 * scroll viewport to a chosen number of columns and rows. Cell editing is tied to focus:
 * editCellAt puts a focus listener on the editor, focusLost commits the edit, and editingStopped
 * and removeEditor take the listener off again. An optional IStopEditListener hears when an edit
 * starts, is about to be committed, and has been committed. A right click over a row opens a popup
 * built from the action list, and setActions always appends an action that restores column widths.
 */
package com.priretec.courier.view.docview.form;

import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.comp.models.IGetValueListener;
import com.priretec.courier.view.docview.comp.table.AbstractTableColumn;
import com.priretec.courier.view.docview.comp.table.ExTableColumn;
import com.priretec.ui.AdvancedPopupMenu;
import com.priretec.ui.AdvancedToolTip;
import com.priretec.ui.IReactionContent;
import com.priretec.ui.IScrollable;
import com.priretec.ui.MousePopupAdapter;
import com.priretec.ui.action.AbstractTableAction;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.table.ExtendedTable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.EventObject;

import javax.swing.JScrollPane;
import javax.swing.JToolTip;
import javax.swing.Scrollable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class TableView extends ExtendedTable implements IReactionContent, IScrollable, IGetValueListener, Scrollable, IActionsUse, FocusListener {
    private ActionList actionList;
    private Dimension preferredSize = null, viewSize = null;
    private IStopEditListener stopListener;
    
    public TableView() {
        // Delegates to the int/boolean constructor, which creates a DocTableModel of that size and
        // passes it to the model constructor.
        this(10, true);
        setToolTipText("*");
    }
    public TableView(TableModel model) {
        super(model);
        createActionList();//новый список действий
        ((DocTableModel)getModel()).addGetValueListener(this);
        // A non-null tooltip text registers the table with the tooltip manager, so
        // getToolTipText(MouseEvent) below is called for each hover.
        setToolTipText("*");
        addMouseListener(new PopupMenuListener());
    }
    public TableView(int size, boolean fixed) {
        this (new DocTableModel(size, fixed));
    }
    /**
     * Возвращает видимое содержимое.
     */
    public Object getValueAt(int row, int col){
        TableColumn column=getColumnModel().getColumn(col);
        // Col is a view index, so a hidden column reads as null everywhere JTable asks for values,
        // including rendering and the tooltip below.
        if(column!=null && column instanceof AbstractTableColumn && ((AbstractTableColumn)column).isHidden())return null;
        return super.getValueAt(row,col);
    }
    public void setColumnVisible(String columnName, boolean visible) {
        TableColumn column = getColumn(columnName);
        if (column != null && column instanceof AbstractTableColumn) {
            ((AbstractTableColumn)column).setHidden(!visible);
            // Hiding changes what is shown but not the column count, so the table is invalidated
            // and repainted to pick up the change.
            invalidate();
            repaint();
        }
    }
    public void setColumnEnabled(String columnName, boolean editable) {
        ((DocTableModel)getModel()).setColumnEditableId(columnName, editable);
    }
    /**
     * При удалении строк отменяет редактирование.
     */
    public void tableChanged(TableModelEvent e){
        // The edit is cancelled before super handles the event, so the editor is gone by the time
        // the table drops the deleted rows.
        if(e.getType()==TableModelEvent.DELETE)cancelEdit();
        super.tableChanged(e);
        // This runs after super, so the table already shows the deletion when the remaining row is
        // written.
        alignLastRowHeight(e);
    }
    /**
     * Если после удаления осталась одна строка, заново записывает её первое значение.
     */
    private void alignLastRowHeight(TableModelEvent e) {
        if(e.getType() == TableModelEvent.DELETE && getModel().getRowCount() == 1) {
            Object value = getModel().getValueAt(0,0);
            // The value is written back through the model's setValueAt, so the model treats the
            // only row's first cell as if it had been edited.
            getModel().setValueAt(value, 0,0);  
        }
    }
    /**
     * Останавливает редактирование перед получением значений.
     */
    public void valueGets() {
        stopEdit();
    }
    public void stopEdit() {
        if (isEditing())
            try {
                // The result of stopCellEditing is ignored. If the editor rejects its value,
                // editing stays open, and any exception from the editor is swallowed.
                getCellEditor().stopCellEditing();
            }catch (Exception es) {
            }
    }
    public void cancelEdit() {
        if (isEditing())
            try {
                getCellEditor().cancelCellEditing();
            }catch (Exception es) {
            }
    }
    public void addTableAction(AbstractTableAction action) {
        if(actionList != null) {
            // New actions start disabled. Nothing is added while actionList is null, although
            // every constructor creates it.
            action.setEnabled(false);
            actionList.addAction(action);
        }
    }
    public ActionList getActionList() {
        if(actionList == null)
            createActionList();
        return actionList;
    }
    public void setActions(ActionList list) {
        if(list != null) {
            // The list is cloned, so later changes to the caller's list do not reach this table.
            actionList = (ActionList)list.clone();
        }
        // A restore-column action is appended after the list is taken, so each call adds one more.
        actionList.addAction(new RestoreColumnAction());
    }
    public void setViewSize(Dimension vs) {
        if(viewSize == null) {
            viewSize = new Dimension();
        }
        viewSize.width = vs.width;
        viewSize.height = vs.height;
        // resizeAndRepaint clears the cached preferredSize, so the next getViewSize recomputes it
        // from the new counts.
        resizeAndRepaint();
    }
    public Dimension getViewSize() {
        if(viewSize == null) {
            return super.getPreferredSize();
        }
        if(preferredSize == null)
            countSize();
        // With no view size set, the plain preferred size is used. Otherwise the cached size from
        // countSize is returned.
        return preferredSize;
    }
    public boolean editCellAt(int row, int column, EventObject e) {
        if(super.editCellAt(row,column,e)) {
            if(stopListener != null) {
                stopListener.editStart(row, column);
            }
            // When the editor is a scroll pane, the focus listener goes on its inner view, because
            // that is the component that owns focus while the user types.
            Component focused = editorComp;
            if(focused instanceof JScrollPane) {
                focused = ((JScrollPane)focused).getViewport().getView();
            }
            focused.addFocusListener(this);
            return true;
        }
        return false;
    }
    public void editingStopped(ChangeEvent e) {
        if(editorComp != null) {
            Component focused = editorComp;
            if(focused instanceof JScrollPane) {
                focused = ((JScrollPane)focused).getViewport().getView();
            }
            if(focused != null) {
                focused.removeFocusListener(this);
            }
        }
        // The row and column are saved first, because super.editingStopped removes the editor and
        // resets editingRow and editingColumn.
        int eRow = editingRow;
        int eColumn = editingColumn;
        if(stopListener != null) {
            // stopEdit fires before the value is stored in the model, and editStopped fires after
            // it.
            stopListener.stopEdit(eRow, eColumn);
        }
        super.editingStopped(e);
        if(stopListener != null) {
            stopListener.editStopped(eRow, eColumn);
        }
    }
    public void removeEditor() {
        if(editorComp != null) {
            Component focused = editorComp;
            if(focused instanceof JScrollPane) {
                focused = ((JScrollPane)focused).getViewport().getView();
            }
            if(focused != null) {
                // removeEditor also runs on cancel, so the listener is removed there too, not only
                // when an edit is committed.
                focused.removeFocusListener(this);
            }
        }
        super.removeEditor();
    }
    public void setStopEditListener(IStopEditListener l) {
        stopListener = l;
    }
    /**
     * Подсказка показывает значение ячейки под курсором.
     */
    public String getToolTipText(MouseEvent evt) {
        Point p = evt.getPoint();
        int hitColumnIndex = columnAtPoint(p);
        int hitRowIndex = rowAtPoint(p);
        //
        // If not over a cell, then return the default tooltip.
        //
        if ((hitColumnIndex >= 0) && (hitRowIndex >= 0)) {
            Object o = getValueAt(hitRowIndex,hitColumnIndex);
            if(o == null)
                return "";
            return o.toString();
        }
        return super.getToolTipText(evt);
    }
    public JToolTip createToolTip() {
        JToolTip tip = new AdvancedToolTip();
        tip.setComponent(this);
        return tip;
    }
    private void countSize() {
        if(preferredSize != null) {
            return ;
        }
        Dimension interCell = getIntercellSpacing();
        preferredSize = new Dimension(interCell.width, interCell.height);
        // Widths are summed over at most viewSize.width columns, or over all columns when it is
        // zero. For example, with spacing (1,1), a view width of 3 and columns 75 wide: 1 +
        // 3*(75+1) = 229.
        int n = viewSize.width > 0 ? viewSize.width : getColumnCount();
        if(n > getColumnCount()) {
            n = getColumnCount();
        }
        for(int i = 0; i < n; i++) {
            preferredSize.width += getColumnModel().getColumn(i).getWidth() + interCell.width;
        }
        n = viewSize.height > 0 ? viewSize.height : getRowCount();
        int hh = getTableHeader().getHeight();
        // When the header reports zero height, one extra row is counted. With a view height of 0,
        // four rows of height 16, spacing 1 and no header, five rows are counted: 1 + 5*17 = 86.
        if(hh == 0) {
            n++;
        }
        for(int i = 0; i < n; i++) {
            int h = 0;
            if(i < getRowCount()) {
                // Rows past the model's end use the default row height, so a view larger than the
                // data still reserves room.
                h = getRowHeight(i);
            } else {
                h = getRowHeight();
            }
            preferredSize.height += h + interCell.height;
        }
    }
    private void createActionList() {
        actionList = new ActionList();
    }
    public void focusLost(FocusEvent e) {
        // Losing focus from the editor commits the edit, the same as pressing Enter.
        stopEdit();
    }
    public void focusGained(FocusEvent e) {
        
    }
    protected void resizeAndRepaint() {
        // Any change in layout drops the cached size, so getViewSize recomputes it lazily.
        preferredSize = null;
        super.resizeAndRepaint();
    }
    public Dimension getPreferredScrollableViewportSize() {
        return getViewSize();
    }
    private void restoreColumnSize() {
        Enumeration en = getColumnModel().getColumns();
        while(en.hasMoreElements()) {
            Object o = en.nextElement();
            // Only ExTableColumn columns know their described width. Other columns keep their
            // current width.
            if(o instanceof ExTableColumn) {
                ((ExTableColumn)o).restoreWidth();
            }
        }
    }
    class PopupMenuListener extends MousePopupAdapter {
        
        public void mousePopup(MouseEvent evt) {
            ActionList list = getActionList();
            if(list == null)
                return;
            int row = rowAtPoint(evt.getPoint());
            // Clicks outside any row show no menu. Each click builds a fresh menu, so changes to
            // the action list take effect immediately.
            if(row < 0) {
                return;
            }
            // pack popup menu
            AdvancedPopupMenu menu = new AdvancedPopupMenu();
            list.addToPopupMenu(menu);
            menu.pack();
            menu.show(TableView.this, evt.getX(), evt.getY());
        }
    }
    public class RestoreColumnAction extends IconAction {
        public RestoreColumnAction() {
            super("Восстановить", "Восстановить ширину колонок по описанию");
        }
        
        public void actionPerformed(ActionEvent e) {
            restoreColumnSize();
        }
    }
}
