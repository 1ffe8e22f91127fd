/*
 * List here is the AWT list component, not java.util.List. The ok flag starts false and only the
 * OK button sets it, so Cancel or closing the window reports false.
 */
package com.priretec.courier.process.forms;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.List;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Выбор папки из списка: list заполняет вызывающий, isOk - выбор подтвержден кнопкой "OK".
 */
public class SelectFolders extends JDialog {

	/**
	 * Shows 8 rows before scrolling; it is public so the caller can add items and read the
	 * selection directly.
	 */
	public List list = new List(8);

	private boolean ok;

	public SelectFolders(Window owner, boolean modal) {
		super(owner);
		setModal(modal);
		JButton okButton = new JButton("OK");
		okButton.addActionListener(e -> {
			ok = true;
			dispose();
		});
		JButton cancelButton = new JButton("Отмена");
		cancelButton.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().add(list, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Uses a fixed size rather than pack(), so the window does not grow with the number of
		// items.
		setSize(320, 240);
		setLocationRelativeTo(owner);
	}

	public boolean isOk() {
		return ok;
	}
}
