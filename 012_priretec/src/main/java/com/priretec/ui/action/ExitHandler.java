package com.priretec.ui.action;

import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.WindowEvent;

/**
 * Обработчик выхода из программы. 
 */
public class ExitHandler extends Handler {

	public ExitHandler(IActionAccess acc) {
		super(acc);
	}

	@Override
	public void execute() {
		Window window = getActiveWindow();
		if (window != null) {
			// Sends WINDOW_CLOSING rather than disposing, so the window's own closing listeners
			// decide what happens.
			WindowEvent windowevent = new WindowEvent(window, WindowEvent.WINDOW_CLOSING);
			// вызовем слушателей закрытия окна
			window.dispatchEvent(windowevent);
		}	
	}
	
	/**
	 * Возвращает фокусированное окно, если оно является обычным (не undecorated) Dialog или Frame, иначе null.
	 */
	private Window getActiveWindow() {
		Window result = null;
		// No focused window, or an undecorated one, yields null, and execute then does nothing.
		Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
		if(window instanceof Dialog) {
			Dialog dialog = (Dialog) window;
			if(!dialog.isUndecorated())
				result = window;
		}
		else if(window instanceof Frame) {
			Frame frame = (Frame) window;
			if(!frame.isUndecorated())
				result = window;
		}
		
		return result;
	}

}
