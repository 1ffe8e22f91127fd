package com.priretec.ui;

import com.priretec.ui.help.HelpManager;

import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.help.HelpBroker;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Base for modal step-by-step dialogs with "Назад", "Далее" and "Отмена" buttons. Subclasses
 * move between their pages in {@link #back} and {@link #next} and close the dialog with status
 * RET_OK (1) after the last page; any other close reports RET_CANCEL.
 */
public abstract class CancelContinueDlg extends OKCancelDlg {

	private static final long serialVersionUID = 1L;

	private JButton backButton;
	private JButton nextButton;

	public CancelContinueDlg(Window parent, String title, String helpID, HelpBroker hb) {
		super(parent, title, helpID, hb);
	}

	public CancelContinueDlg(Window parent, String title) {
		this(parent, title, HELP_ID, HelpManager.getHelpBroker("HelpSet"));
	}

	/**
	 * Переход к следующей странице ("Далее").
	 */
	protected abstract void next();

	/**
	 * Возврат к предыдущей странице ("Назад").
	 */
	protected abstract void back();

	protected JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		backButton = new JButton("< Назад");
		backButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				back();
			}
		});
		nextButton = new JButton("Далее >");
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				next();
			}
		});
		buttonPanel.add(backButton);
		buttonPanel.add(nextButton);
		buttonPanel.add(createCancelButton());
		getRootPane().setDefaultButton(nextButton);
		return buttonPanel;
	}

	public void setNextButtonLabel(String label) {
		nextButton.setText(label);
	}

	public void setNextButtonEnabled(boolean enabled) {
		nextButton.setEnabled(enabled);
	}

	public void setBackButtonEnabled(boolean enabled) {
		backButton.setEnabled(enabled);
	}
}
