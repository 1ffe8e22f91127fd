/*
 * Shows a DocCmpTableModel in a single-selection table and turns every change the model reports
 * into a ChangeEvent for registered ChangeListeners. The constructor gives all four columns the
 * same renderer type and installs editors on the three editable ones. The METHOD editor is built
 * from the same docTypes vector the model uses for lookups. resetUI replaces the displayed chain
 * when given a DocComparator and ignores any other SavedObject.
 */
package com.priretec.courier.filterui.editor;

import com.priretec.courier.filter.DocComparator;
import com.priretec.courier.filter.SavedObject;
import com.priretec.courier.filterui.editor.components.CheckEditComponent;
import com.priretec.courier.filterui.editor.components.DocCmpTableCellRenderer;
import com.priretec.courier.filterui.editor.components.RowEditComponent;
import com.priretec.courier.filterui.editor.components.ValueEditComponent;
import com.priretec.ui.table.StateableJTable;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

public class DocComparatorUI
                    extends    StateableJTable
                    implements IMainUI, TableModelListener {
	/**
	 * Appended to the caller's part name so the table's state is saved and restored under its own
	 * key.
	 */
	private static final String KEY = ".CMPTable";

    /**
     * Created on the first addChangeListener; a listener added twice is notified twice, and
     * removeChangeListener drops only one of the entries.
     */
    private Vector       listeners;

    public DocComparatorUI(DocComparator root, Vector docTypes) {
        super( new DocCmpTableModel( root, docTypes ) );

        TableColumn tc = getColumnModel().getColumn( DocCmpTableModel.IN_USE );
        tc.setCellRenderer( new DocCmpTableCellRenderer() );
        tc = getColumnModel().getColumn( DocCmpTableModel.IS_USE );
        tc.setCellRenderer( new DocCmpTableCellRenderer() );
        tc.setCellEditor( new CheckEditComponent() );
        tc = getColumnModel().getColumn( DocCmpTableModel.METHOD );
        tc.setCellRenderer( new DocCmpTableCellRenderer() );
        tc.setCellEditor( new ValueEditComponent( docTypes ) );
        tc = getColumnModel().getColumn( DocCmpTableModel.ORDER );
        tc.setCellRenderer( new DocCmpTableCellRenderer() );
        tc.setCellEditor( new RowEditComponent() );

		getTableHeader().setReorderingAllowed( false );
        setRowHeight( 20 );
        setBackground( UIManager.getColor( "Panel.background" ) );
        setShowVerticalLines( false );
		setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
    }
	//////////// implemented methods /////////////
	public void resetUI( SavedObject so ) {
		if( so instanceof DocComparator ) {
			((DocCmpTableModel)getModel()).resetData( (DocComparator)so );
		}
	}
////////////////// process change events ///////////////
	public void addChangeListener( ChangeListener l ) {
		if( listeners == null ) listeners = new Vector();
		listeners.add( l );
	} // addChangeListener()

	public void removeChangeListener( ChangeListener l ) {
		if( listeners == null ) return;
		listeners.remove( l );
	} // removeChangeListener()

    protected void fireChanged() {
		// The null check also covers the model event JTable sends while the super constructor sets
		// the model, before any listener can be registered.
		if( listeners == null ) return;
		ChangeEvent ce = new ChangeEvent(this);
		for( Enumeration e = listeners.elements(); e.hasMoreElements(); ) {
			((ChangeListener)e.nextElement()).stateChanged( ce );
		} // for
    } // fireChanged()

	public void saveState( Properties prop, String part ) {
		super.saveState( prop, part+KEY );
	}
	public void restoreState( Properties prop, String part ) {
		super.restoreState( prop, part+KEY );
	}

	//////// TableModelListener interface //////////
	public void tableChanged( TableModelEvent e ) {
		// Super runs first so the table has taken in the model change before listeners hear of it.
		super.tableChanged( e );
		fireChanged();
	}
} // class DocComparatorUI
