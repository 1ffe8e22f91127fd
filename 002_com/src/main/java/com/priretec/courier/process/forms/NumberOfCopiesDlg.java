/*
 * The dialog is modal or modeless according to the constructor flag. When it is modal,
 * setVisible(true) returns only after the dialog closes, and the caller then reads getNumOfCopies.
 */
package com.priretec.courier.process.forms;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Число копий документа (от 1 до 99); 0 - ввод отменен.
 */
public class NumberOfCopiesDlg extends JDialog {

	/**
	 * Starts at 1, with minimum 1, maximum 99 and step 1, so the spinner cannot offer 0 or a
	 * negative count.
	 */
	private JSpinner copies = new JSpinner(new SpinnerNumberModel(1, 1, 99, 1));

	/**
	 * Stays 0 unless OK is pressed; for example, choosing 5 and then pressing Cancel still gives
	 * 0.
	 */
	private int numOfCopies;

	public NumberOfCopiesDlg(Window owner, boolean modal) {
		super(owner, "Копирование документа");
		setModal(modal);
		JButton okButton = new JButton("OK");
		okButton.addActionListener(e -> {
			// The model holds an Integer, which is read through Number to get the int.
			numOfCopies = ((Number) copies.getValue()).intValue();
			dispose();
		});
		JButton cancelButton = new JButton("Отмена");
		cancelButton.addActionListener(e -> dispose());
		JPanel number = new JPanel(new FlowLayout(FlowLayout.LEFT));
		number.add(new JLabel("Число копий:"));
		number.add(copies);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().add(number, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}

	public int getNumOfCopies() {
		return numOfCopies;
	}
}
