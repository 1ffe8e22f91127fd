/*
 * Serves a vector of IDocInfo entries as combo box items and tracks the selected entry. The
 * constructor sorts the passed vector in place with DSCComparator and selects its first element,
 * leaving the selection null when the vector is empty.
 */
package com.priretec.courier.filterui.editor;

import com.priretec.courier.doc.IDocInfo;

import java.util.Collections;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class DscListModel
                    extends    AbstractListModel
                    implements ComboBoxModel {
    Vector fields;
    Object current;

    public DscListModel( Vector fld ) {
        super();
        fields = fld;
        Collections.sort(fields, new DSCComparator());
        // The int literal picks the index overload, so this selects the first element rather than
        // an Integer.
        setSelectedItem(0);
    } //DscListModel( Vector fld )
    //----------------------------------------
    public int getSize() { return fields.size(); }
    //----------------------------------------
    public Object getSelectedItem() {
        return current;
    } //getSelectedItem()
    //----------------------------------------
    public Object getElementAt( int index ) {
        return fields.elementAt( index );
    } //getElementAt()
    //----------------------------------------
    public void setSelectedItem( Object item ) {
        current = item;
        // The -1,-1 range is the form JComboBox treats as a selection change.
        fireContentsChanged( this, -1,-1 );
    }
    //----------------------------------------
    public void setSelectedItem( int indx ) {
        if( indx < 0 || indx >= fields.size() ) return;
        setSelectedItem( fields.elementAt(indx) );
    }
    //----------------------------------------
    public void setSelected( String name ) {
        // A name with no match selects null.
        setSelectedItem( itemByName(name) );
    }
    //----------------------------------------
    public Object itemByName( String name ) {
        for( int i = 0; i < fields.size(); i++ ) {
            IDocInfo inf = (IDocInfo)fields.elementAt( i );
            if( inf.getName().equals(name) ) return inf;
        }
        return null;
    }
}
