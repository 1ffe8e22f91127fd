/*
 * Provides a document-form button whose click forwards to a linked Action. The forwarded event has
 * an EditPosition built from the button's own name as its source, and the command "OnEdit". A
 * style sets its look and alignment. The undo-listener and layout-graphics hooks of the view
 * interface do nothing.
 */
package com.priretec.courier.view.docview.form;

import com.priretec.courier.action.docedit.EditPosition;
import com.priretec.courier.view.docview.comp.FocusableButton;

import java.awt.Graphics;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.event.UndoableEditListener;

//------------------------------------------------------------------------------------
//
// Кнопочка, выполняет заданную Action
//
//------------------------------------------------------------------------------------
public class DocButtonView extends FocusableButton implements IDocButtonView {
	
	//layout info
	protected ViewStyle style = null;
	/**
	 * Kept separately from Component's own name field, and returned by the overridden getName. The
	 * name is read at click time to build the EditPosition.
	 */
	protected String	name = null; 

	//--------------------------------------------------------------------------
	public void setEditingEnabled(boolean b){
		// Enabled state is the only thing editing mode changes on a button.
		setEnabled(b);
	}
	//--------------------------------------------------------------------------
	public void setLinkAction(Action action){
		// Each call adds another listener, so linking two actions makes every click run both, in
		// listener order.
		addActionListener(new ButtonLinkAction(action));
	}
	//--------------------------------------------------------------------------
	public String getName(){ return name; }
	//--------------------------------------------------------------------------
	public void setName(String s){ name = s; }
	//--------------------------------------------------------------------------
	public JComponent getComponent(){
		this.setName(name);
		return this;
	}
	//
	//Implement IDocButtonView
	//layout
	public ViewStyle getStyle(){ return style;}
	//--------------------------------------------------------------------------
	public void setStyle(ViewStyle s){
		// Stores the new style even when it is null. A null style returns early and leaves the
		// current appearance unchanged.
		if ((style = s) == null)
			return;

		// The style's general settings are applied first, and then its alignment is copied onto
		// the button's text and icon.
		s.applyStyle(this);
		//button modifications
		setHorizontalAlignment(s.getAlignmentX());
		setVerticalAlignment(s.getAlignmentY());
	}
	//--------------------------------------------------------------------------
	public void setLayoutGraphics(Graphics g){
	}
	//--------------------------------------------------------------------------
	public void addUndoableEditListener(UndoableEditListener l){
	}
	//--------------------------------------------------------------------------
	public void removeUndoableEditListener(UndoableEditListener l){
	}
	//--------------------------------------------------------------------------
	class ButtonLinkAction extends AbstractAction {
		private Action action;

		public ButtonLinkAction(Action a){
			// The target action receiving every click from this button.
			action = a;
		}

		public void actionPerformed(ActionEvent evt) {
			// Keeps the original modifier keys but replaces the source and command, so the target
			// only sees the button's position name and "OnEdit".
			ActionEvent e = new ActionEvent(
				new EditPosition(getName()),
				ActionEvent.ACTION_PERFORMED, "OnEdit", evt.getModifiers());
			action.actionPerformed(e);
		}
	}
	//--------------------------------------------------------------------------
	public void emulateClick(ActionEvent event){
		// Notifies all action listeners, including any ButtonLinkAction, with the given event,
		// without a visual press of the button.
		fireActionPerformed(event);
	}
}
