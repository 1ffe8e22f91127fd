/*
 * Serves the names of the given IDocInfo entries, copied into a new vector and sorted in natural
 * string order, as combo box items, with a name string as the selection. The constructor selects
 * the first name, or leaves the selection null for an empty list.
 */
package com.priretec.courier.filterui.editor;

import com.priretec.courier.doc.IDocInfo;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class FieldListModel
                    extends    AbstractListModel
                    implements ComboBoxModel {
    Vector fldNames;
    Object current;

    public FieldListModel( Vector fld ) {
        super();
        fldNames = new Vector();
        for( Enumeration e = fld.elements(); e.hasMoreElements(); ) {
            IDocInfo inf = (IDocInfo)e.nextElement();
            fldNames.add( inf.getName() );
        }
        Collections.sort(fldNames);
        // The int literal selects by index, so the first sorted name becomes current.
        setSelectedItem(0);
    } //FieldListModel( Vector fld )
    //----------------------------------------
    public int getSize() { return fldNames.size(); }
    //----------------------------------------
    public Object getSelectedItem() {
        return current;
    } //getSelectedItem()
    //----------------------------------------
    public Object getElementAt( int index ) {
        return fldNames.elementAt( index );
    } //getElementAt()
    //----------------------------------------
    public void setSelectedItem( Object item ) {
        current = item;
        fireContentsChanged( this, -1,-1 );
    }
    //----------------------------------------
    public void setSelectedItem( int indx ) {
        if( indx < 0 || indx >= fldNames.size() ) return;
        setSelectedItem( fldNames.elementAt(indx) );
    }
    //----------------------------------------
    public void setSelected( IDocInfo inf ) {
        // Selects by name even when that name is not in the list, since setSelectedItem(Object)
        // accepts any value.
        setSelectedItem(inf.getName());
    }
}
