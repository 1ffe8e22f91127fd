/*
 * Extends the OK/Cancel modal dialog with a Save button that closes the dialog with status
 * RET_SAVE (2). Callers then get one of three outcomes from getReturnStatus().
 */
package com.priretec.ui;

import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.help.HelpBroker;
import javax.swing.JButton;
import javax.swing.JPanel;

public class OKSaveCancelDlg extends OKCancelDlg {

	/**
	 * Return value if Save is chosen.
	 */
	public static final int RET_SAVE = 2;
	
	/** имя идентификатора хелпа для документирования */
	public static final String DEFAULT_HELP_ID = "com.priretec.ui.OKSaveCancelDlg.helpID";
	
	public OKSaveCancelDlg(Window parent, String title, String helpID, HelpBroker HB) {
		super(parent, title, helpID, HB); 
	}

	/**
	 * Passes a null HelpBroker together with this class's default help id.
	 */
	@Deprecated
	public OKSaveCancelDlg(Window parent, String title) {
		this(parent, title, DEFAULT_HELP_ID, null);
	}

	/**
	 * Uses the same layout as the base panel, with Save placed between OK and Cancel. OK stays the
	 * root pane's default button, so Enter still chooses OK.
	 */
	protected JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton button = createOKButton();
		buttonPanel.add(button);
		this.getRootPane().setDefaultButton(button);
		buttonPanel.add(createSaveButton());
		buttonPanel.add(createCancelButton());
		return buttonPanel;
	}

	protected class SaveButtonListener implements ActionListener {

		public void actionPerformed(ActionEvent evt) {
			// Goes through close, so any subclass override of close also runs when Save is
			// pressed.
			close(RET_SAVE);
		}
	}

	protected JButton createSaveButton() {
		JButton button = new JButton("Сохранить");
		button.addActionListener(new SaveButtonListener());
		return button;
	}
}
