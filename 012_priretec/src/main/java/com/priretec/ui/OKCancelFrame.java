package com.priretec.ui;

import com.priretec.ui.help.HelpManager;

import java.awt.EventQueue;
import java.awt.FlowLayout;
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
 * Frame counterpart of OKCancelDlg. A frame is not modal, so modalShow() blocks the calling thread
 * until dispose() runs.
 */
public class OKCancelFrame extends StateableJFrame {

	private static final long serialVersionUID = -575344778471256679L;
	/**
	 * Return value if Cancel is chosen.
	 */
	public static final int RET_CANCEL = 0;

	/**
	 * Return value if OK is chosen.
	 */
	public static final int RET_OK = 1;
	
	/** имя идентификатора хелпа для документирования */
	public static final String DEFAULT_FRAME_HELP_ID = "com.priretec.ui.OKCancelFrame.helpID";

	/**
	 * A return status code - returned if Cancel button has been pressed
	 */
	private int returnStatus = RET_CANCEL;

	/**
	 * Set by dispose(), so that modalShow() does not wait for a frame that has already closed.
	 */
	private volatile boolean disposed = false;

	/**
	 * Creates the frame. Subclasses add contents to it.
	 * @param title the title of the frame
	 */
	public OKCancelFrame(String title) {
	   this(title,DEFAULT_FRAME_HELP_ID, HelpManager.getHelpBroker("HelpSet"));
	}

	/**
	 * Creates the frame. Subclasses add contents to it.
	 * @param title the title of the dialog
	 * @param helpID идентификатор файла помощи
	 * @param HB HelpBroker
	 */
    public OKCancelFrame(String title, String helpID, HelpBroker HB) {
    	super(title,helpID,HB);
    	// Closing has to go through close() so that returnStatus is set before dispose() wakes
    	// modalShow().
    	setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    	
   }

	/**
	 * Returns the status the frame was closed with.
	 */
	public int getReturnStatus() {
		return returnStatus;
	}

	/**
	 * Nonstatic inner class - allows to access owning OKCancelFrame's privates
	 */
	protected class OKButtonListener implements ActionListener {
		public OKButtonListener() {
		}

		public void actionPerformed(ActionEvent evt) {
			close(RET_OK);
		}
	}

	//"Cancel" (and ESCAPE) button handler
	protected class CancelButtonListener implements ActionListener {
		private OKCancelFrame target = OKCancelFrame.this;

		public CancelButtonListener() {
		}

		/**
		 * @param _target the window to close (callers pass their own window)
		 */
		public CancelButtonListener(OKCancelFrame _target) {
			target = _target;
		}

		public void actionPerformed(ActionEvent evt) {
			target.close(RET_CANCEL);
		}
	}

	protected JRootPane createRootPane() {
		JRootPane result = super.createRootPane();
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
		this.getRootPane().setDefaultButton(button);
		buttonPanel.add(createCancelButton());
		return buttonPanel;
	}

	/**
	 * Closes the frame
	 */
	protected void close(int retStatus) {
		// The status must be stored before dispose(), because dispose() wakes the thread waiting
		// in modalShow() and that thread returns returnStatus.
		returnStatus = retStatus;
		setVisible(false);
		dispose();
	}

	/**
	 * Метод закрывает диалог, является реализацией абстратного метода
	 * базового класс StateableJFrame
	 */
	public void closeWindow() {
		close(RET_CANCEL);
	}

	public int modalShow() {
		// The button listeners run on the event dispatch thread. Waiting on that thread would
		// leave close() unable to run, so the wait would never end.
		if (EventQueue.isDispatchThread())
			throw new IllegalStateException(
					"Метод modalShow() не должен вызываться из Dispatch Thread");
		disposed = false;
		setVisible(true);
		synchronized (this) {
			try {
				// dispose() wakes this wait through notify(). An interrupt also ends the wait, and
				// the status set at that moment is returned: RET_CANCEL if the frame is still
				// open.
				while (!disposed)
					this.wait();
			} catch (InterruptedException ignore) {
			}
		}
		return returnStatus;
	}

	@Override
	public void dispose() {
		super.dispose();
		synchronized (this) {
			// notify() wakes only one thread, so only one modalShow() caller is released per
			// dispose().
			disposed = true;
			this.notify();
		}
	}
}
