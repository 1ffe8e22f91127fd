package com.priretec.ui;

import com.priretec.ui.help.HelpManager;

import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.help.HelpBroker;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Base for modal dialogs with OK and Cancel buttons. The status starts as RET_CANCEL, so any close
 * that does not go through OK reports Cancel.
 */
public class OKCancelDlg extends StateableJDlg {

	private static final long serialVersionUID = -7197385695043696765L;
	/**
	 * Return value if Cancel is chosen.
	 */
	public static final int RET_CANCEL = 0;

	/**
	 * Return value if OK is chosen.
	 */
	public static final int RET_OK = 1;
	
	/** имя идентификатора хелпа для документирования */
	public static final String HELP_ID = "com.priretec.ui.OKCancelDlg.helpID";

	/**
	 * A return status code - returned if Cancel button has been pressed
	 */
	protected int returnStatus = RET_CANCEL;

	/**
	 * Creates the modal dialog. Subclasses add contents to it.
	 * @param parent the parent window
	 * @param title the title of the dialog
	 * @param helpID идентификатор хелпового сообщения для документирования
	 * @param HB объект HelpBroker для доступа к хелпу
	 */
    public OKCancelDlg(Window parent, String title,
    		String helpID, HelpBroker HB) {
    	super(parent, title, true, helpID, HB);
    	// The window's close button does not hide or dispose the dialog by itself. Closing has to
    	// go through close() so that returnStatus is set first.
    	setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
   }

	public OKCancelDlg(Window parent, String title) {
		this(parent, title, HELP_ID, HelpManager
				.getHelpBroker("HelpSet"));
	}

	/**
	 * Returns the status the dialog was closed with.
	 */
	public int getReturnStatus() {
		return returnStatus;
	}

	/**
	 * Nonstatic inner class - allows to access owning OKCancelDlg's privates
	 */
	protected class OKButtonListener implements ActionListener {
		private OKCancelDlg target = OKCancelDlg.this;

		public OKButtonListener() {
		}

		/**
		 * @param _target the window to close (callers pass their own window)
		 */
		public OKButtonListener(OKCancelDlg _target) {
			target = _target;
		}

		public void actionPerformed(ActionEvent evt) {
			target.close(RET_OK);
		}
	}

	//"Cancel" (and ESCAPE) button handler
	protected class CancelButtonListener implements ActionListener {
		private OKCancelDlg target = OKCancelDlg.this;

		public CancelButtonListener() {
		}

		/**
		 * @param _target the window to close (callers pass their own window)
		 */
		public CancelButtonListener(OKCancelDlg _target) {
			target = _target;
		}

		public void actionPerformed(ActionEvent evt) {
			target.close(RET_CANCEL);
		}
	}

	protected JRootPane createRootPane() {
		JRootPane result = super.createRootPane();
		// WHEN_IN_FOCUSED_WINDOW lets Escape cancel the dialog whichever child component has the
		// focus.
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		result.registerKeyboardAction(new CancelButtonListener(), stroke,
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		return result;
	}

	protected JButton createOKButton() {
		JButton button = new JButton("OK");
		button.addActionListener(new OKButtonListener());
		return button;
	}

	protected JButton createCancelButton() {
		JButton button = new JButton("Отмена");
		button.addActionListener(new CancelButtonListener());
		return button;
	}

	protected JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton button = createOKButton();
		buttonPanel.add(button);
		// OK is the default button, so Enter anywhere in the dialog triggers OK. Subclasses that
		// build their own button panel must repeat this call.
		this.getRootPane().setDefaultButton(button);
		buttonPanel.add(createCancelButton());
		return buttonPanel;
	}

	/**
	 * Closes the dialog
	 * @param retStatus возвращаемое значение
	 */
	protected void close(int retStatus) {
		// The status is stored before hiding. For a modal dialog, setVisible(false) releases the
		// caller blocked in setVisible(true), and that caller reads getReturnStatus next.
		returnStatus = retStatus;
		setVisible(false);
		dispose();
	}

	/**
	 * Метод закрывает диалог, является реализацией абстратного метода
	 * базового класс StateableJDlg
	 */
	public void closeWindow() {
		// Closing the window counts as Cancel.
		close(RET_CANCEL);
	}
}
