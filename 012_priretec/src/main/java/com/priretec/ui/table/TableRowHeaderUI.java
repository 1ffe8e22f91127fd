/*
 * Paints and drives a TableRowHeader. It draws one numbered cell per visible table row through a
 * CellRendererPane, sizes the header from the table's total row height, and turns mouse gestures
 * on the header into row selection, resizing and reordering. installUI stores the header and adds
 * the renderer pane and mouse listener; uninstallUI reverses this and then clears the header. The
 * mouse handler keeps gesture state in the header's resizing row, dragged row and dragged
 * distance, and paint reads these to draw a moving row offset from its slot. Reordering changes
 * the table only through a model that is a MoveableRowTableModel.
 */
package com.priretec.ui.table;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.LookAndFeel;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

    public class TableRowHeaderUI extends ComponentUI{
    	protected TableRowHeader header;
    	protected CellRendererPane rendererPane;
    	protected MouseInputListener mouseInputListener;


        /**
         * Ignores the component and returns a new delegate, so delegates never share a header.
         */
        public static ComponentUI createUI(JComponent c){
            return new TableRowHeaderUI();
        }   	
	    /**
	     * The header must be stored before the install steps below, because they all work on it.
	     * Renderer components are painted through the added pane rather than being made children
	     * of the header.
	     */
	    public void installUI(JComponent c) {
            header = (TableRowHeader)c;
            rendererPane = new CellRendererPane();
            header.add(rendererPane);
            installDefaults();
            installListeners();
            installKeyboardActions();		
	    }
		/**
		 * LookAndFeel.installColorsAndFont sets only properties that are null or hold a
		 * UIResource, so colours or a font set by the program are kept.
		 */
		protected void installDefaults(){
		    LookAndFeel.installColorsAndFont(header, 
		                                     "TableHeader.background",
		                                     "TableHeader.foreground",
		                                     "TableHeader.font");		
		}
		protected MouseInputListener createMouseInputListener(){
			return new MouseInputHandler();
		}
		protected void installListeners(){
			mouseInputListener = createMouseInputListener();
			header.addMouseListener(mouseInputListener);
			header.addMouseMotionListener(mouseInputListener);
		}
    	protected void installKeyboardActions(){
    		
    	}
	    /**
	     * Listeners are removed while the header is still set, and the header is cleared last
	     * because the earlier steps use it.
	     */
	    public void uninstallUI(JComponent c){
            uninstallDefaults();
            uninstallListeners();
            uninstallKeyboardActions();
            header.remove(rendererPane);
            rendererPane = null;
            header = null;		
	    }
    	protected void uninstallDefaults(){
		                                     
    	}
    	protected void uninstallListeners(){
	        header.removeMouseListener(mouseInputListener);
            header.removeMouseMotionListener(mouseInputListener);
            mouseInputListener = null;		                                     
    	}
    	protected void uninstallKeyboardActions(){
    	}
	    /**
	     * Returns at once when the table has no rows.
	     */
	    public void paint(Graphics gr, JComponent c) {
	        // Paint the row header.
	    	if(header.getTable().getRowCount() <=0 ) return;
	        Rectangle clip = gr.getClipBounds();
	        // Clip edges are mapped to rows through the table because the header shares its
	        // vertical coordinates. A point outside every row gives -1, which becomes the first or
	        // last row. Example: with 20-pixel rows, a clip spanning y 40 to 100 paints rows 2 to
	        // 5.
	        int rMin = header.getTable().rowAtPoint(clip.getLocation());
	        int rMax = header.getTable().rowAtPoint(new Point(clip.x,clip.y+clip.height));
	        if (rMin == -1) {
            	rMin = 0;
	        }
	        if (rMax == -1) {
	        	rMax = header.getTable().getRowCount() - 1;
	        }

	        // Iterate over the visible rows.
	        int draggedRow = header.getDraggedRow();
	        Rectangle cellRect = header.getHeaderRect(rMin);
	        for(int row = rMin; row <= rMax; row++) {
	        	int height = header.getTable().getRowHeight(row);
	            // The dragged row is skipped, but its height is still added to y so the following
	            // rows stay in their slots.
	            if (row != draggedRow) {
	                cellRect.height = height;
	                paintCell(gr, cellRect, row);
	            }
	            cellRect.y += height;
	            
	        }
	        // Paint the dragged row if we are dragging.
            if (draggedRow != -1) {
            	 Rectangle draggedCellRect = header.getHeaderRect(draggedRow);

                 // Fill the place of the moving row with the parent background.
                 gr.setColor(header.getParent().getBackground());
                 gr.fillRect(draggedCellRect.x, draggedCellRect.y,
                             draggedCellRect.width, draggedCellRect.height);
                 
                 draggedCellRect.y += header.getDraggedDistance();

                 // Paint the dragged row.
                 paintCell(gr, draggedCellRect, draggedRow);
             }	
	    }
	    /**
	     * Returns the minimum size of the row header: the sum of the table's row heights
	     * by the width of the rendered row number.
	     * @param	c - the row header component
	     * @return	Dimension for correct work of the scroll pane
	     */
		public Dimension getMinimumSize(JComponent c){
		    // The sum is a long so many tall rows cannot overflow int, and createHeaderSize caps
		    // it at Integer.MAX_VALUE. The preferred and maximum sizes return the same value, so
		    // the header has one fixed size.
		    long height = 0;
		    for (int row=0; row < header.getTable().getRowCount(); row++) {
		    	height += header.getTable().getRowHeight(row);
		    }
		    return createHeaderSize(height);		
		}
		public Dimension getPreferredSize(JComponent c) {
		    return getMinimumSize(c);
		}
		public Dimension getMaximumSize(JComponent c) {
		    return getMinimumSize(c);
		}
		private Dimension createHeaderSize(long height) {
		    if (height > Integer.MAX_VALUE) {
		        height = Integer.MAX_VALUE;
		    }
		    return new Dimension(getHeaderWidth(), (int)height);
		}	
	    /**
	     * The width is the renderer's preferred width for row index 99999, whose label with the
	     * renderer TableRowHeader installs is "100000 ", so row numbers up to six digits fit.
	     */
	    private int getHeaderWidth() {
	        int rows = 99999;
		    Component c = getHeaderRenderer(rows);
	        return c.getPreferredSize().width;
	    }
		private void paintCell( Graphics gr,Rectangle cellRect,int rowIndex) {
    		Component renderer = getHeaderRenderer(rowIndex);
		    rendererPane.paintComponent(gr, renderer, header, cellRect.x, cellRect.y,
                            cellRect.width, cellRect.height, true);
		}
		/**
		 * Passes row+1 so row numbers start at 1, and column -1 because header cells belong to no
		 * table column.
		 */
		private Component getHeaderRenderer(int row) {
			TableCellRenderer renderer = header.getHeaderRenderer();
		   	return renderer.getTableCellRendererComponent(header.getTable(), new Integer(row+1), false, false,
                     		   					row, -1);			
		}
	    public class MouseInputHandler implements MouseInputListener {

	        /**
	         * The selection change depends on the mode. Single selection replaces the selection
	         * with the clicked row. For a single interval, a first click starts the interval,
	         * clicking either end removes that end, and clicking an unselected row next to the
	         * interval extends it. For example, with 3..5 selected, 6 gives 3..6, 3 gives 4..5 and
	         * 8 changes nothing. Other modes toggle the clicked row.
	         */
	        public void mouseClicked(MouseEvent e) {
	        	Point p = e.getPoint();
	        	int index = header.getTable().rowAtPoint(p);
	        	if(index!=-1){
	            	JTable table = header.getTable();
	            	ListSelectionModel selectionModel = table.getSelectionModel();
	            	int mode = selectionModel.getSelectionMode();
	            	int[] selected = table.getSelectedRows();
	            	if(mode == ListSelectionModel.SINGLE_SELECTION){
	            		table.clearSelection();
	            		table.addRowSelectionInterval(index, index);
	            	}
	            	else if(mode == ListSelectionModel.SINGLE_INTERVAL_SELECTION){
	            		// Nothing selected yet: the clicked row starts the interval.
	            		if(selected.length == 0)
	            			table.addRowSelectionInterval(index, index);
	            		else if((selected[0] == index) || (selected[selected.length-1] == index))
	            			table.removeRowSelectionInterval(index, index);
	            		else if(!table.isRowSelected(index) && (index+1 == selected[0] || index-1 == selected[selected.length-1]))
	        				table.addRowSelectionInterval(index, index);
	            	}
	                else {
	                    if (table.isRowSelected(index))
	                    	table.removeRowSelectionInterval(index, index);
	                    else
	                    	table.addRowSelectionInterval(index, index);
	                }
	        	}
	        }
	        /**
	         * The y position up to which the drag has been applied; deltas are measured from here,
	         * not from the previous event.
	         */
	        private int lastEffectiveMouseY;
	        private boolean canResize(int row){
    			return (row!=-1 && header.getResizingAllowed());
	        }
	        private int getResizingRow(Point p) {
	            return getResizingRow(p, header.getTable().rowAtPoint(p));
	        }
	        /**
	         * The row rectangle is shrunk by 3 pixels at top and bottom, and a point inside it is
	         * not on an edge. Otherwise the upper half names the row above and the lower half
	         * names this row. Example: row 2 at y 40..60 shrinks to 43..57, so y 41 gives row 1
	         * and y 58 gives row 2. The top edge of row 0 gives -1, which canResize rejects.
	         */
	        private int getResizingRow(Point p, int row) {
	            if (row == -1) 
	            	return -1;
	            Rectangle r = header.getHeaderRect(row);
	            r.grow(0, -3);
	            if (r.contains(p)) 
	            	return -1;
	            int midPoint = r.y + r.height/2;
	            return (p.y < midPoint) ? row - 1 : row;
	        }
	        /**
	         * Перед початком зміни розміру або перетягування намагається завершити
	         * редагування комірки; якщо редактор не дозволяє, натискання ігнорується.
	         */
	        public void mousePressed(MouseEvent e){
	        	// If the editor refuses to stop, the press is ignored; an exception from the
	        	// editor is swallowed and the press goes on.
	        	if(header.getTable().isEditing()){
	        		try{
	        			if(!header.getTable().getCellEditor().stopCellEditing()) return;
	        		}catch(Exception es){

	        		}
	        	}
	            // Every press clears the old gesture state. A press on an edge starts a resize
	            // when resizing is allowed; otherwise it starts a drag when reordering is allowed.
	            header.setDraggedRow(-1);
	            header.setResizingRow(-1);
	            header.setDraggedDistance(0);
	            Point p = e.getPoint();
	            lastEffectiveMouseY = p.y;
	            int index = header.getTable().rowAtPoint(p);
	            if (index != -1) {	 
	                int rowIndex = getResizingRow(p, index);
	                if (canResize(rowIndex)) {
	                    header.setResizingRow(rowIndex);
	                }
	                else if(header.getReorderingAllowed()){
                        header.setDraggedRow(index);
	                }                    
	            }
	        }
	        private void setCursor(Cursor c) {
	            if (header.getCursor() != c) {
	                header.setCursor(c);
	            }
	        }
	        
	        /**
	         * Shows the resize cursor only over a resizable row edge.
	         */
	        public void mouseMoved(MouseEvent e) {
	            if (canResize(getResizingRow(e.getPoint()))) 
	                setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
	            else
	                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));  
	        }
	        /**
	         * For a resize, the new height is applied only if it is at least the minimum, and
	         * lastEffectiveMouseY moves by the change actually made. Example: a 20-pixel row with
	         * a minimum of 18 dragged up 5 is left unchanged, so the row follows the mouse again
	         * only once the pointer comes back within range.
	         */
	        public void mouseDragged(MouseEvent e){
	            int mouseY = e.getY();
	            int deltaY = mouseY - lastEffectiveMouseY;
	            if(deltaY==0)return;
	            int resizingRow = header.getResizingRow();
	            int draggedRow = header.getDraggedRow();
	            if(resizingRow != -1){
			        // Only the height change actually applied is added to the kept
			        // mouse position, so the resized row keeps tracking the mouse.
			        int oldHeight = header.getTable().getRowHeight(resizingRow);
			        int newHeight = oldHeight + deltaY;
			        if (newHeight >= header.getMinRowHeight()){
		        		header.getTable().setRowHeight(resizingRow, newHeight);		        	
			        }
			        int acheivedDeltaY = header.getTable().getRowHeight(resizingRow) - oldHeight;
			        lastEffectiveMouseY += acheivedDeltaY;
	            }
	            else if (draggedRow != -1) {
	                move(e, deltaY);
	                lastEffectiveMouseY = mouseY;
	            }
	            else {
	                lastEffectiveMouseY = mouseY;
	            }		
	        }	
	        /**
	         * Clearing the distance repaints only when a row was being dragged; both gesture rows
	         * are then cleared.
	         */
	        public void mouseReleased(MouseEvent e){
	        	setDraggedDistance(0, header.getDraggedRow());
	        	header.setResizingRow(-1);
	        	header.setDraggedRow(-1);	    	
	        }
	        public void mouseEntered (MouseEvent e) {} 
	        public void mouseExited (MouseEvent e) {} 

	        private void setDraggedDistance(int draggedDistance, int row) {
	            header.setDraggedDistance(draggedDistance);
	            if (row != -1) {
	            	header.invalidate();
	            	header.repaint();
	            }
	        }
		    /**
		     * Adds the delta to the dragged distance. When that distance passes half the height of
		     * the neighbour in the drag direction, the model moves the row one step and the
		     * distance is reduced by that neighbour's height, which keeps the cell under the
		     * mouse. Example: with 20-pixel rows, a distance of +11 swaps downward and leaves -9.
		     * The first row cannot move up, the last cannot move down, and at most one swap
		     * happens per event.
		     */
		    private void move(MouseEvent e, int delta) {
		    	TableModel tm = header.getTable().getModel();
		    	if(!(tm instanceof MoveableRowTableModel))
		    		return;
		        int lastRow = header.getTable().getRowCount() - 1;
		        int draggedRow = header.getDraggedRow();
		        int draggedDistance = header.getDraggedDistance() + delta;
		        int hitRowIndex = draggedRow;

		        // Drag the row.
		        int step = 0;
		        int height = 0;
		        if (draggedDistance < 0 && draggedRow != 0) {
		    		// Swapping upwards.
		            height = header.getTable().getRowHeight(hitRowIndex - 1);

		            if (-draggedDistance > (height/2)) {
		            	// Swapping is legal. Swap 'em.
		            	step = -1;
		            }
		        }
		        else if (draggedDistance > 0 && draggedRow != lastRow){
		       		// Swapping downwards.
		            height = header.getTable().getRowHeight(hitRowIndex+1);

		            if (draggedDistance > (height/2)){
		            	step = 1;
		            }
	             }
		        if(step != 0){
		        	((IMoveableRowTableModel)tm).move(hitRowIndex,step);
		            draggedDistance = draggedDistance - step*height;
		            hitRowIndex += step;
		            header.setDraggedRow(hitRowIndex);
		        }
		        // Store the new distance and redraw.
		        setDraggedDistance(draggedDistance, hitRowIndex);
		    }

	        }
	}
