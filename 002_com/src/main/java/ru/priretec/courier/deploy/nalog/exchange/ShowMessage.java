package ru.priretec.courier.deploy.nalog.exchange;

import com.priretec.ui.waitpls.IProgressIndicator;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Сообщения импорта поверх окна хода работы: окно показывается в потоке Swing, импорт ждет ответа.
 */
public class ShowMessage {

	private final Component parent;

	public ShowMessage(IProgressIndicator pi) {
		parent = pi == null ? null : pi.getParentComponent();
	}

	/**
	 * Сообщение с одной кнопкой; файл, о котором оно, не принимается (всегда false).
	 */
	public boolean showYes(String message) {
		show(message, JOptionPane.DEFAULT_OPTION);
		return false;
	}

	/**
	 * Вопрос "продолжить?": true, если пользователь ответил "Да".
	 */
	public boolean showYesNo(String message) {
		return show(message + "\nПродолжить?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	private int show(final String message, final int option) {
		final int[] answer = {JOptionPane.CLOSED_OPTION};
		Runnable dialog = new Runnable() {
			public void run() {
				answer[0] = JOptionPane.showConfirmDialog(parent, message, "Импорт", option, JOptionPane.WARNING_MESSAGE);
			}
		};
		try {
			if (SwingUtilities.isEventDispatchThread())
				dialog.run();
			else
				SwingUtilities.invokeAndWait(dialog);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return answer[0];
	}
}
