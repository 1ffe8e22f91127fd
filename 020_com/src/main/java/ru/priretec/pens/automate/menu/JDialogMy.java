/*
 * Wraps a modal JOptionPane option dialog. The constructors fill in the title and message, and
 * optionally the icon and button labels; any value not passed keeps its default. show displays the
 * dialog and turns the chosen button into a boolean.
 */
package ru.priretec.pens.automate.menu;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import ru.priretec.clf.Log;

public class JDialogMy {
	private static final Log _logger = Log.getLogger(JDialogMy.class.getName());
	public boolean rezult;
	public String title;
	public String message;
	String iconPath = "com/priretec/courier/image/ccje.gif";
	ImageIcon icon = new ImageIcon(iconPath);

	/**
	 * show reads options[0] as the default button, so any array passed in must hold at least one
	 * entry.
	 */
	public Object[] options = { "Продолжить", "Отменить" };

	public JDialogMy() {
	}

	public JDialogMy(String newTitle, String newMessage, ImageIcon newIcon, Object[] dialogKeys) {
		options = dialogKeys;
		title = newTitle;
		message = newMessage;
		icon = newIcon;
	}

	public JDialogMy(String newTitle, String newMessage, Object[] dialogKeys) {
		options = dialogKeys;
		title = newTitle;
		message = newMessage;
	}

	public JDialogMy(String newTitle, String newMessage, ImageIcon newIcon) {
		title = newTitle;
		message = newMessage;
		icon = newIcon;
	}

	public JDialogMy(String newTitle, String newMessage) {
		title = newTitle;
		message = newMessage;
	}

	public boolean show() {
		_logger.fine("show:" + message);
		int panelValue =
			JOptionPane.showOptionDialog(
				null,
				message,
				title,
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.WARNING_MESSAGE,
				icon,
				options,
				options[0]);

		// YES_OPTION equals 0, the index of the first button, so only that button gives true. The
		// second button (index 1) or closing the window (CLOSED_OPTION, -1) gives false.
		if (panelValue == JOptionPane.YES_OPTION) {
			rezult = true;
		} else {
			rezult = false;
		}
		return rezult;
	}

}
