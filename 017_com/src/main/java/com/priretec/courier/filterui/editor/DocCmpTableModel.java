/*
 * Presents a singly linked chain of DocComparator objects, starting at root, as table rows, with
 * one DocCmpItem per comparator in chain order. Each structural edit (resetData, add, remove,
 * moveDn and, through it, moveUp) first relinks comparators with setNextComparator, and updates
 * root when the head changes. It then calls updateModel, which rebuilds items by walking the chain
 * and fires a whole-table change. Cell edits write straight into the comparator behind the row,
 * and types supplies the FieldItem shown for a comparator's method name.
 */
package com.priretec.courier.filterui.editor;

import com.priretec.courier.filter.DocComparator;
import com.priretec.courier.filterui.editor.components.DocCmpItem;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class DocCmpTableModel extends AbstractTableModel {
	private static final int COLUMN_COUNT = 4;

	/**
	 * Column indexes; each must match its position in COLUMN_NAME and COLUMN_TYPE.
	 */
	public static final int IN_USE = 0;
	public static final int IS_USE = 1;
	public static final int METHOD = 2;
	public static final int ORDER = 3;

	private static final String COLUMN_NAME[] = {
	    "*",
	    "Вкл.",
	    "Условие сортировки",
	    "Порядок",
	};

	private static final Class COLUMN_TYPE[] = {
	    Boolean.class,
	    Boolean.class,
	    String.class,
	    Boolean.class,
	};

	private DocComparator root = null;
	private Vector types = null;
	private Vector items = null;

    public DocCmpTableModel( DocComparator cmp, Vector types ) {
        this.types = types;
        items = new Vector();
        resetData( cmp );
    }


    public Vector getTypes() {
        return types;
    }

    public void resetData( DocComparator cmp ) {
        root = cmp;
        updateModel();
    }

    /**
     * Clearing first matters because fillItems only appends; without it each rebuild would
     * duplicate every row.
     */
    private void updateModel() {
        items.removeAllElements();
        fillItems();
        fireTableChanged( new TableModelEvent(this) );
    }

	/**
	 * Linear search of types by the comparator's method name, casting every element to FieldItem;
	 * null comes back when no name matches, and getDsc then returns a fixed placeholder.
	 */
	public FieldItem getItem( DocComparator cmp ) {
        String name = cmp.getMethod();
        for( Enumeration e = types.elements(); e.hasMoreElements(); ) {
            FieldItem fi = (FieldItem)e.nextElement();
            if( fi.getName().equals(name) ) return fi;
        }
        return null;
	}

    public String getDsc( DocComparator cmp ) {
        FieldItem fi = getItem( cmp );
        if( fi != null ) return fi.getDesc();
        return "?метод?";
    }

	//////// implemented methods //////////////
	public int getRowCount() { return items.size(); }
	public int getColumnCount() { return COLUMN_COUNT; }

	public Object getValueAt(int row, int col) {
        // Rows past the end yield an empty string instead of throwing; METHOD returns the matching
        // FieldItem, or null when none matches.
        if( row >= items.size() ) return "";
        DocCmpItem cmp = (DocCmpItem)items.elementAt(row);
		switch( col ) {
			case IN_USE: return new Boolean( cmp.getComparator().hasNext() );
			case IS_USE: return new Boolean( cmp.getComparator().isEnabled() );
			case METHOD: return getItem( cmp.getComparator() );
			case ORDER: return new Boolean( cmp.getComparator().getStraight() );
		}
		return "";
	}
	public String getColumnName(int column) {
        if( column >= COLUMN_COUNT ) return "";
		return COLUMN_NAME[column];
	}
	public Class getColumnClass(int columnIndex) {
        if( columnIndex >= COLUMN_COUNT ) return String.class;
		return COLUMN_TYPE[columnIndex];
	}
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		boolean flag = true;
		if( columnIndex == IN_USE ) flag = false;
		return flag;
	}
	public void setValueAt(Object aValue, int row, int col) {
        if( row >= items.size() ) return;
        DocCmpItem cmp = (DocCmpItem)items.elementAt(row);
		switch( col ) {
			case IS_USE:
				if( aValue instanceof Boolean ) {
					cmp.getComparator().setEnabled( (Boolean)aValue );
					// Only a value of the expected type updates the comparator and fires an event;
					// DocComparatorUI receives the event and passes it on to its change listeners.
					fireTableChanged( new TableModelEvent(this,0,getRowCount(),0));
				}
				break;
			case METHOD:
				if( aValue instanceof FieldItem ) {
                    FieldItem fi = (FieldItem)aValue;
                    // The chosen FieldItem supplies both the method name and, through isMethod,
                    // whether it belongs to a document type.
                    cmp.getComparator().setMethod( fi.getName(), fi.isMethod() );
					fireTableChanged( new TableModelEvent(this,0,getRowCount(),0));
				}
				break;
			case ORDER:
				if( aValue instanceof Boolean ) {
					cmp.getComparator().setStraight( (Boolean)aValue );
					fireTableChanged( new TableModelEvent(this,0,getRowCount(),0));
				}
				break;
		}
	}

	////////// get comparator item ///////////////
	public DocCmpItem getItem( int row ) {
        return (DocCmpItem)items.elementAt(row);
	}
	//////////// protected methods /////////////
	protected void fillItems() {
		// Appends one row per comparator in link order; a null root leaves the table empty.
		DocComparator cmp = root;
        while( cmp != null ) {
            items.add( new DocCmpItem( cmp ) );
            cmp = cmp.getNextComparator();
        }
    }
	//////// move up ////////////
    public void moveUp( int indx ) {
		// Moving row indx up is the same as moving row indx-1 down, so row 0 cannot move up.
		if( indx <= 0 ) return;
		moveDn( indx - 1 );
	}
	//////// move down ////////////
	public void moveDn( int indx ) {
		if( indx < 0 ) return;
		// A following row is needed to swap with, so the last row is ignored.
		if( indx >= getRowCount() - 1 ) return;

		DocComparator cmp1 = null;
		if( indx > 0 ) cmp1 = getItem(indx-1).getComparator();
		DocComparator cmp2 = getItem(indx).getComparator();
		DocComparator cmp3 = getItem(indx+1).getComparator();
		DocComparator cmp4 = cmp3.getNextComparator();
		// Example with rows A,B,C,D and indx 1: A now points to C, B to D and C to B, giving
		// A,C,B,D; with indx 0 there is no predecessor and C becomes root.
		if( cmp1 != null ) cmp1.setNextComparator( cmp3 );
		cmp2.setNextComparator( cmp4 );
		cmp3.setNextComparator( cmp2 );
		if( indx == 0 ) root = cmp3;
		updateModel();
	}
   	//////// remove ////////////
    public void remove( int indx ) {
		// indx must be an existing row, since getItem uses Vector.elementAt, which throws for an
		// out-of-range index; removing row 0 makes its successor root, and removing the only row
		// leaves root null.
		DocComparator cmp1 = null;
		if( indx > 0 ) cmp1 = getItem(indx-1).getComparator();
		DocComparator cmp2 = getItem(indx).getComparator();
		DocComparator cmp3 = cmp2.getNextComparator();
		if( cmp1 != null ) cmp1.setNextComparator( cmp3 );
		else root = cmp3;
		updateModel();
	}
    ///////// add ///////////
	public void add( int indx ) {
	    DocComparator next = null;
		DocComparator newCmp = new DocComparator();
		// The new comparator goes right after row indx and takes over its old successor; on an
		// empty table indx is ignored and the new comparator becomes root with no successor.
		if( items.size() != 0 ) {
			DocComparator cmp0 = getItem(indx).getComparator();
			next = cmp0.getNextComparator();
			cmp0.setNextComparator( newCmp );
		} else root = newCmp;
		newCmp.setNextComparator( next );
		updateModel();
	}
	////////// get first comparator /////////
	public DocComparator getRoot() { return root; }
} // class DocCmpTableModel
