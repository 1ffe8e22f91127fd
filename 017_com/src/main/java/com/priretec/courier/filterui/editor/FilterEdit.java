/*
 * Edits an IFilter inside the ObjectEdit frame: init places a FilterUI for the filter in a
 * scrolled panel, with an AttributePanel below whose change events come back to this editor. Mouse
 * clicks on FocusableUI parts move the focus, and the focused part becomes the attribute panel's
 * change listener, so attribute edits go to the selected part. Descriptor lookups and comparator
 * checks are delegated to the attribute panel.
 */
package com.priretec.courier.filterui.editor;

import com.priretec.courier.filter.IFilter;
import com.priretec.courier.filter.SavedObject;
import com.priretec.ui.action.IActionAccess;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FilterEdit
					extends    ObjectEdit
                    implements MouseListener, IEditPane {

    /**
     * Static, so setPart changes the part name for every FilterEdit at once.
     */
    private static String PART = "FilterEditor";
    protected void setPart(String p) { PART = p; }
    protected String getPart() { return PART; }

	private FocusableUI inFocus = null;
	private AttributePanel attributes;

    public FilterEdit( IActionAccess actionAccess, IOwner dialog, IFilter item, List docTypes, boolean newFilter ) throws Exception {
        super( actionAccess, dialog, (SavedObject)item, docTypes, newFilter, "Конструктор фильтров" );
    }

    public FilterEdit( IActionAccess actionAccess, IOwner dialog, IFilter item, List docTypes ) throws Exception {
        this( actionAccess, dialog, item, docTypes, false );
    }


    public void stateChanged( ChangeEvent e ) {
		// A null event only revalidates and repaints the filter view; real events are handled by
		// ObjectEdit.
		if( e == null ) {//запустить перерисовку UI
			((JComponent)mainUI).revalidate();
			((JComponent)mainUI).repaint();
		} else super.stateChanged( e );
	}

    public ChangeListener getChangeListener() { return this; }


    protected void init() {
    	super.init();
		attributes = new AttributePanel( this, types, docTypes );
        attributes.addChangeListener( getChangeListener() );
        mainUI = new FilterUI( this, (IFilter)object );
		JPanel cp = new JPanel(new FlowLayout());
		cp.add( (Component)mainUI );
		super.getContentPane().add( new JScrollPane(cp) );
		super.getContentPane().add( attributes, BorderLayout.SOUTH );
    }

	//////// MouseListener interface ///////////
    public MouseListener getListener() { return this; }

	protected void setToFocus( FocusableUI newFocus ) {
		// A null target, or the part already focused, changes nothing; if the new part refuses
		// focus, the old one keeps it, but both are still repainted.
		if( newFocus == null || newFocus.equals(inFocus) ) return;
		if( newFocus.setFocus() ) {
			if( inFocus != null ) inFocus.removeFocus();
			inFocus = newFocus;
			attributes.setChangeListener( inFocus );
		}
		newFocus.repaint(); if( inFocus != null ) inFocus.repaint();
	}

	public String getDescriptor( String method ) {
		 return attributes.getDescriptorFor( method );
	}

	public boolean checkComparator( ComparatorUI cmp ) {
		return attributes.checkComparator( cmp );
	}

   	///////// MouseListener //////////
	public void mouseClicked( MouseEvent me ) {
		Object source = me.getSource();
		if( source instanceof FocusableUI ) {
			FocusableUI ui = (FocusableUI)source;
    	    // The right button opens the part's menu at the click point before focus moves.
    	    if( (me.getModifiers() & MouseEvent.BUTTON3_MASK) != 0 )
	    	    ui.showMenu( me.getPoint() );
			setToFocus( ui );
    	}//Focusable
	}
	public void mouseEntered( MouseEvent mouseEvent ) {}
	public void mouseExited ( MouseEvent mouseEvent ) {}
	public void mousePressed( MouseEvent mouseEvent ) {}
	public void mouseReleased( MouseEvent mouseEvent ) {}

	protected void restoreObject() {
		super.restoreObject();
		try {
	        // After a restore the FilterUI's cmp part is focused; on any exception
	        // setToFocus(null) returns at once and leaves focus as it was.
	        setToFocus( ((FilterUI)mainUI).cmp );
    	} catch( Exception e ) {
	        setToFocus( null );
    	}
    }
} // class FilterEdit
