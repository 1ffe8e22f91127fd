package com.priretec.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Слушатель событий нажатия клавиш мыши:
 * - всплывающие меню;
 * - двойной клик.
 * 
 */
public class MousePopupAdapter extends MouseAdapter {

	/**
	 * @see MouseAdapter#mousePressed(java.awt.event.MouseEvent).
	 */
	@Override
	public void mousePressed(MouseEvent evt) { 
		// The popup trigger is checked on both press and release because platforms differ on which
		// of the two events carries it.
		if (evt.isPopupTrigger()) {
			mousePopup(evt);
		}
	}
	
	/**
	 * @see MouseAdapter#mouseReleased(java.awt.event.MouseEvent).
	 */
	@Override
	public void mouseReleased(MouseEvent evt) { 
		if (evt.isPopupTrigger()) {
			mousePopup(evt);
		}
	}
	
	/**
	 * @see MouseAdapter#mouseClicked(java.awt.event.MouseEvent).
	 */
	@Override
	public void mouseClicked(MouseEvent evt) {
		// Any count above one qualifies, so a triple click also calls mouseDoubleClicked.
		if (evt.getClickCount() > 1) {
			mouseDoubleClicked(evt);
		}
	}
	
	/**
	 * Вызывается, если кликнули по компоненту два раза.
	 * @param evt
	 */
	public void mouseDoubleClicked(MouseEvent evt) { }
	
	/**
	 * Вызывается для показа всплывающего меню.
	 * @param evt
	 */
	public void mousePopup(MouseEvent evt) { }
	
}
