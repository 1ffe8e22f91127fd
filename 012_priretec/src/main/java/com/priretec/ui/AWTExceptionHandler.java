package com.priretec.ui;

import javax.swing.JOptionPane;

/**
 * Created by name through the sun.awt.exception.handler property, so the public no-argument
 * constructor and handle(Throwable) must stay.
 */
public class AWTExceptionHandler {
	public AWTExceptionHandler() {
	}

	/**
	 * Method called to report a problem with an event in the event dispatcher
	 * thread. This method can be used to catch the exception, the exception
	 * will then be swallowed by the event dispatcher thread
	 * 
	 * @param ex The Throwable that was thrown while the event dispatcher thread
	 *           was calling an event handler
	 */
	public void handle(Throwable ex) {
		MsgBox.showErrorMessage(JOptionPane.getRootFrame(),
		      "Ошибка в диспетчере AWT", ex);
	}
}
