/*
 * Draws a number header beside a JTable's rows and keeps per-row bookkeeping in step with that
 * table. setTable moves the property and column-model listeners from the old table to the new one
 * and fills the rowHeight list with one -1 entry per row. tableChanged, columnMarginChanged and
 * propertyChange then adjust that list, recompute row heights from the cell renderers when
 * autoHeight is on, and call update to invalidate and repaint. The dragged row, resizing row and
 * dragged distance fields hold mouse-gesture state that TableRowHeaderUI writes while handling the
 * mouse and reads while painting. Most methods read parentTable, so setTable must be given a table
 * first.
 */
package com.priretec.ui.table;

import com.priretec.ui.event.AdvancedTableModelEvent;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Заголовок рядків таблиці. Дозволяє міняти порядок і розмір рядків
 * таблиці користуючись мишею.
 */
public class TableRowHeader extends JComponent implements
		TableModelListener, TableColumnModelListener, PropertyChangeListener {
	private static final long serialVersionUID = 8042045612542270029L;
	protected JTable parentTable;
	protected TableCellRenderer renderer;
	private int minRowHeight = 18;
	/**
	 * Gesture state owned by TableRowHeaderUI: each press resets the two row fields to -1, meaning
	 * no row is being dragged or resized, and draggedDistance is the vertical pixel offset of the
	 * dragged row from its slot.
	 */
	private int draggetRow, resizingRow, draggedDistance;

	/**
	 * While true, update does nothing, so tableChanged can change several row heights and then
	 * repaint once at its end.
	 */
	private boolean noUpdate = false;
	private boolean moveable = false;
	private boolean resizible = false;
	private boolean autoHeight = false;
	/**
	 * Holds one entry per table row, where -1 means no height has been recorded; "rowHeightExt"
	 * property changes store real values here.
	 */
	private List<Integer> rowHeight;

	public TableRowHeader() {
		initLocalVars();
		installRenderer();
		updateUI();
	}

	/**
	 * A hidden header reports zero size so the surrounding layout gives it no room.
	 */
	public Dimension getPreferredSize() {
		return isVisible() ? super.getPreferredSize()
				: new Dimension(0, 0);
	}
	public Component getNoHeader(){
		return new NoTableHeader(parentTable);
	}
	public boolean isRowMoveable() {
		return moveable;
	}

	public boolean isRowResizible() {
		return resizible;
	}

	public boolean isAutoHeight() {
		return autoHeight;
	}

	public void setMoveable(boolean allowed) {
		moveable = allowed;
	}

	public void setResizible(boolean allowed) {
		resizible = allowed;
	}

	/**
	 * Вмикає автоматичний підрахунок висоти рядків за вмістом комірок.
	 * @param allowed
	 */
	public void setAutoHeight(boolean allowed) {
		autoHeight = allowed;
	}

	public int getMinRowHeight() {
		return minRowHeight;
	}

	/**
	 * Values of 1 or less are ignored, so the minimum stays above 1; recountRowHeight starts every
	 * row at this value.
	 */
	public void setMinRowHeight(int minHeight) {
		if (minHeight > 1)
			minRowHeight = minHeight;
	}

	/**
	 * The old table's listeners are removed before the new table gets them, and removeListeners
	 * tolerates a null old table. The list is then rebuilt, for example five -1 entries for a
	 * five-row table; the new table must be non-null because its row count is read.
	 */
	public void setTable(JTable table){
		JTable old = parentTable;
		parentTable = table;
		removeListeners(old);
		addListeners(table);
		rowHeight.clear();
		for(int i = 0 ; i<parentTable.getRowCount(); i++){
			rowHeight.add(new Integer(-1));
		}
		firePropertyChange("table", old, table);
	}
	public JTable getTable(){
		return parentTable;
	}
	public TableRowHeaderUI getRowHeaderUI(){
		// The cast relies on the installed UI being a TableRowHeaderUI, which is what updateUI and
		// setTableRowHeaderUI install.
		return (TableRowHeaderUI)ui;
	}
	public void setTableRowHeaderUI(TableRowHeaderUI ui){
		if(this.ui !=ui){
			super.setUI(ui);
			repaint();
		}
	}
	/**
	 * Always installs a fresh TableRowHeaderUI instead of looking one up by look and feel; the
	 * constructor relies on this to get a UI.
	 */
	public void updateUI(){
		super.setUI(new TableRowHeaderUI());
		invalidate();
	}
	/**
	 * Delegates to the table because header rows share the table's vertical coordinates.
	 */
	public int rowAtPoint(Point pt){
		return parentTable.rowAtPoint(pt);
	}
	public TableCellRenderer getHeaderRenderer(){
		return renderer;
	}
	public void setHeaderRenderer(TableCellRenderer headerRenderer){
		TableCellRenderer old = renderer;
		renderer = headerRenderer;
		firePropertyChange("renderer", old, headerRenderer);
	}
	public int getDraggedRow(){
		return draggetRow;
	}
	public void setDraggedRow(int row ){
		draggetRow = row;
	}
	public int getDraggedDistance(){
		return draggedDistance;
	}
	public int getResizingRow(){
		return resizingRow;
	}
	public void setResizingRow(int row ){
		resizingRow = row;
	}
	public void setDraggedDistance(int distance){
		draggedDistance = distance;		
	}
	/**
	 * Gets y by summing the heights of the rows above. Example: with heights 20, 30 and 25, row 2
	 * gives y 50 and height 25. A row past the end gives y 0 and the full component height; a
	 * negative row gives an empty rectangle at y 0 that keeps the width.
	 */
	public Rectangle getHeaderRect(int row){
		Rectangle rect = new Rectangle();
		rect.width = getWidth();
		if(row >= 0){
		    if (row >= parentTable.getRowCount()) {
		        rect.height = getHeight();
		    }
		    else {
		        for(int i = 0; i < row; i++)
					rect.y += parentTable.getRowHeight(i);
		        rect.height = parentTable.getRowHeight(row);
		    }
		}
		return rect;		
	}
	public boolean getResizingAllowed(){
		return resizible;
	}
	public boolean getReorderingAllowed(){
		return moveable;
	}
	//TableColumnModelListener
	public void columnAdded(TableColumnModelEvent e){}
	public void columnRemoved(TableColumnModelEvent e){}		
	public void columnMoved(TableColumnModelEvent e){}
	public void columnMarginChanged(ChangeEvent e){
		// A column width change can change the renderers' preferred heights, so every row is
		// recounted; this has no effect unless autoHeight is on.
		recountRowHeight(0, parentTable.getRowCount()-1, -1);
		update();
	}
	public void columnSelectionChanged(ListSelectionEvent e) {}
	//TableModelListener
	public void tableChanged(TableModelEvent evt){
		// Only events from the current table's own model are handled.
		if(parentTable != null && parentTable.getModel() == evt.getSource()){
			noUpdate = true;
			int row1 = evt.getFirstRow();
        	int row2 = evt.getLastRow();
        	// The clamp bound starts two below the row count; for ROW_ADD it is replaced by the
        	// list size after the insertion.
        	int rows = parentTable.getRowCount()-2;
        	if((evt instanceof AdvancedTableModelEvent)){
	        	AdvancedTableModelEvent aevt = (AdvancedTableModelEvent)evt;
	        	// For ROW_MOVE the heights of the first and last row are swapped, so each
	        	// height stays with its row.
	        	if(aevt.getExtType() == AdvancedTableModelEvent.ROW_MOVE){
	        		int h1 = parentTable.getRowHeight(row1);
	        		int h2 = parentTable.getRowHeight(row2);
	        		parentTable.setRowHeight(row1, h2);
	        		parentTable.setRowHeight(row2, h1);       		
	        	}
        		else if(aevt.getExtType() == AdvancedTableModelEvent.ROW_ADD){
        			// For ROW_ADD a -1 entry is inserted at row1, or appended when row1 is past the
        			// end, which keeps the list aligned with the rows.
        			if(row1>=rowHeight.size())
        				rowHeight.add(new Integer(-1));
        			else 
        				rowHeight.add(row1, new Integer(-1));
        			rows = rowHeight.size();
        		}
        		else if(aevt.getExtType() == AdvancedTableModelEvent.ROW_REMOVE){
        			// For ROW_REMOVE the entry at row1 is dropped, but only when row1 is in range.
        			if(row1 >= 0 && row1 <rowHeight.size())
        				rowHeight.remove(row1);
        		}
	        }
		    // Insert and delete events have both indices clamped into 0..rows. UPDATE events keep
		    // theirs, so a whole-table update with last row Integer.MAX_VALUE reaches the check
		    // below, which sets row2 to rows-1 and recounts every row.
		    if (evt.getType() != TableModelEvent.UPDATE) { 
		        if (row1 < 0) row1 = 0;
		        else if (row1 > rows) row1 = rows;
		        if (row2 < 0) row2 = 0;
		        else if (row2 > rows) row2 = rows;
		    }       	
			// The bound is re-read because the model change may have altered the row count.
			rows = parentTable.getRowCount();
			if(rows>0){
				// A negative or too large last row widens the recount to the last row.
				if (row2 < 0 || row2>=rows) row2 = rows-1;
				recountRowHeight(row1, row2, -1);
			}
			noUpdate = false;
			update();
		}
	}
	public void update(){
		if(!noUpdate){
			invalidate();
			repaint();
		}
	}
	//PropertyChangeListener
	public void propertyChange(PropertyChangeEvent evt){
		if(evt.getSource() instanceof TableColumn)return;
		// The new value's get1 is the row and get2 is the height. The list grows with -1 entries
		// up to that row before the set; for example, size 3 and row 5 adds indexes 3, 4 and 5. A
		// negative row only repaints.
		if(evt.getPropertyName().equals("rowHeightExt")){
			ExtendedTable.IntPair newHeight = (ExtendedTable.IntPair)evt.getNewValue();
			int row = newHeight.get1();
			int n = rowHeight.size();
			if(row>=0){
				for(int i = n; i<=row; i++ )
					rowHeight.add(new Integer(-1));
				rowHeight.set(row, new Integer(newHeight.get2()));
			}
			update();
		}
		else if(evt.getPropertyName().equals("rowHeight")){			
			update();
		}		
	}
	private void installRenderer(){
		// Takes the colours and font from the table's header and right-aligns the text. A trailing
		// space keeps the number off the cell border, and a null value shows as empty text.
		renderer = new DefaultTableCellRenderer(){
			private static final long serialVersionUID = 5885769751694141617L;

			public Component getTableCellRendererComponent(
					JTable table,
					Object value,
					boolean isSelected,
					boolean hasFocus,
					int row,
					int column)
			{
				if (table != null) {
					JTableHeader header = table.getTableHeader();
					if (header != null){
					    setForeground(header.getForeground());
					    setBackground(header.getBackground());
					    setFont(header.getFont());
					}
				}
				setText((value == null) ? "" : value.toString() +" ");
				setBorder(UIManager.getBorder("TableHeader.cellBorder"));
				return this;				
			}			
		};		
		((DefaultTableCellRenderer)renderer).setHorizontalAlignment(SwingConstants.RIGHT);	
	}
	private void initLocalVars(){
		draggetRow = -1;
		resizingRow = 0;
		draggedDistance = 0;
		rowHeight = new ArrayList<Integer>();
	}
	private void removeListeners(JTable table){
		if(table == null) return;
		table.getColumnModel().removeColumnModelListener(this);
		table.removePropertyChangeListener(this);
	}
	private void addListeners(JTable table){
		if(table == null) return;
		table.addPropertyChangeListener(this);
		table.getColumnModel().addColumnModelListener(this);
	}
	/**
	 * Does nothing unless autoHeight is on, and row2 below row1 skips the loop. Each row in
	 * row1..row2 inclusive gets the largest of minRowHeight and the preferred heights of the
	 * renderers of its non-null cells. Example: a minimum of 18 with cells preferring 16 and 34
	 * gives 34. An exception while rendering is swallowed, and the row keeps the largest height
	 * gathered before it.
	 */
	private void recountRowHeight(int row1, int row2, int column){
		if(!autoHeight) return;
		int rowH;
		int startColumn, endColumn;
		for(;row1 <= row2; row1++){
			rowH = -1;
			if(row1>=0 && row1<rowHeight.size())	
				rowH = rowHeight.get(row1);
			rowH = minRowHeight;
			try{
				startColumn = 0;
				endColumn = parentTable.getColumnCount();
				for(int cols = startColumn; cols<endColumn; cols++){
					Object val = parentTable.getValueAt(row1, cols);
					if(val!=null){
						Component c = parentTable.getCellRenderer(row1, cols).getTableCellRendererComponent(parentTable, val,
		                        false, false, row1, cols);
						int h = c.getPreferredSize().height;
						rowH = Math.max(rowH, h);
					}
				}			
			}catch(Exception es){
			}
			if(rowH > 1)
				parentTable.setRowHeight(row1, rowH);
		}
	}
}
