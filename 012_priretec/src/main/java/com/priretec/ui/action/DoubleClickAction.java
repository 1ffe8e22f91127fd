/*
 * Turns a double click into an "open" ActionEvent for the wrapped action, keeping the click's
 * source and modifier flags.
 */
package com.priretec.ui.action;

import com.priretec.ui.MousePopupAdapter;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.Action;

/**
 * Обрабочик двойного щелчка мыши. 
 * Вызывает указанное действие на открытие документа.
 */
public class DoubleClickAction extends MousePopupAdapter
{
	/**
	 * Invoked directly on each double click, without checking whether it is enabled.
	 */
	private Action action;

	public DoubleClickAction(Action a) {
		action = a;
	}

	public void mouseDoubleClicked(MouseEvent evt) {
		action.actionPerformed(new ActionEvent(evt.getSource(), ActionEvent.ACTION_PERFORMED,
            "open", evt.getModifiers()));
	}


}
