/*
 * Dialog that wraps a CalendarPanelEx and closes itself with the status that the panel reports.
 * Each of its own close paths goes through close, which stores the status before hiding and
 * disposing the window. getReturnStatus and getDate are therefore read after the dialog has
 * closed. The public constructors only choose a Frame or Dialog owner and whether a clear option
 * is offered, then share the private constructor.
 */
package com.priretec.ui;

import com.priretec.ui.calendar.CalendarPanelEx;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Диалог "Календарь": выбор даты в CalendarPanelEx. Двойной щелчок по дню
 * (или по "Сегодня") закрывает диалог со статусом 1 и выбранной датой,
 * "Закрыть" и Escape - со статусом 0. С кнопкой "Очистить" статус 1 и дата null.
 */
public class CalendarDialog extends StateableJDlg {

	private static final long serialVersionUID = 1L;

	private CalendarPanelEx calendar;
	/**
	 * Starts as RET_CANCEL, so a dialog disposed without going through close reports cancel.
	 */
	private int returnStatus = CalendarPanelEx.RET_CANCEL;

	public CalendarDialog(Frame parent, boolean modal) {
		this(parent, modal, false);
	}

	public CalendarDialog(Dialog parent, boolean modal) {
		this(parent, modal, false);
	}

	public CalendarDialog(Frame parent, boolean modal, boolean withClear) {
		this((Window) parent, modal, withClear);
	}

	public CalendarDialog(Dialog parent, boolean modal, boolean withClear) {
		this((Window) parent, modal, withClear);
	}

	private CalendarDialog(Window parent, boolean modal, boolean withClear) {
		super(parent, "Календарь", modal);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		calendar = new CalendarPanelEx(withClear);
		calendar.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Any change event from the panel is taken as a finished choice; the panel's own
				// return status tells a selection from a cancel.
				close(calendar.getReturnStatus());
			}
		});
		getContentPane().add(calendar, BorderLayout.CENTER);
		// Bound on the root pane for the whole focused window, so Escape cancels wherever the
		// focus is inside the dialog.
		getRootPane().registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close(CalendarPanelEx.RET_CANCEL);
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		pack();
		setLocationRelativeTo(parent);
	}

	public void setDate(Date date) {
		// A null date is ignored, and the panel keeps the date it already shows.
		if (date != null) {
			calendar.setDate(date);
		}
	}

	/**
	 * @return выбранная дата; null после "Очистить".
	 */
	public Date getDate() {
		return calendar.getDate();
	}

	/**
	 * @return 1 - дата выбрана, 0 - диалог закрыт без выбора.
	 */
	public int getReturnStatus() {
		return returnStatus;
	}

	protected void close(int status) {
		returnStatus = status;
		setVisible(false);
		dispose();
	}

	public void closeWindow() {
		close(CalendarPanelEx.RET_CANCEL);
	}
}
