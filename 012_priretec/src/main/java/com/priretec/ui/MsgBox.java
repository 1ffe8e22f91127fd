/*
 * Builds and shows an application-modal error dialog that displays a message and, when a throwable
 * is supplied, that throwable's text with a details area the user can show or hide. The static
 * showErrorMessage overloads each end in the Window overload, which logs the throwable, builds the
 * dialog, fills it through setErrorDescription and shows it. The static stateHolder and
 * actionFactory are shared by all dialogs. The dialog passes itself to report actions as
 * IReportAccess, and those actions read the description, cause and state holder through it.
 */
package com.priretec.ui;

import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.bugreport.CopyToClipboard;
import com.priretec.ui.bugreport.IReportAccess;
import com.priretec.ui.bugreport.IReportActionFactory;
import com.priretec.ui.layout.LineLayout;
import com.priretec.util.Msg;
import com.priretec.util.Utility;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class MsgBox extends JDialog implements IReportAccess {
	
	private static final long serialVersionUID = -4055946220978985138L;

	public static final String ERROR_TITLE = "Ошибка";
	
	/**
	 * Starts null until setStateHolder is called, and getStateHolder returns it to every report
	 * action.
	 */
	private static Properties stateHolder;

	public static void setStateHolder(Properties _stateHolder) {
		stateHolder = _stateHolder;
	}

	
	/**
	 * Read only in createBarPanel during construction, so setting it affects only dialogs created
	 * afterwards.
	 */
	private static IReportActionFactory actionFactory;
	
	public static void setReportActionFactory(IReportActionFactory _actionFactory) {
		actionFactory = _actionFactory;
	}
	
	
	public static void showErrorMessage(String msgText) {
		showErrorMessage(msgText, null);
	}
	
	/**
	 * Falls back to JOptionPane's shared root frame when no window is active.
	 */
	public static void showErrorMessage(String msgText, Throwable ex) {
		Component parent = UITools.getActiveWindow();
		if (parent == null) {
			parent = JOptionPane.getRootFrame();
		}
		showErrorMessage(parent, msgText, ex);
	}
	
	public static void showErrorMessage(Component parent, String msgText, Throwable ex) {
		Window wparent = UITools.getComponentOwner(parent);
		showErrorMessage(wparent, msgText, ex);
	}
	
	/**
	 * Because the dialog is application-modal, setVisible blocks here until the user closes it.
	 */
	public static void showErrorMessage(Window parent, String msgText, Throwable ex) {
		Msg.logStackTrace(ex);
		MsgBox box = new MsgBox(parent, ERROR_TITLE);
		box.setErrorDescription(msgText, ex);
		box.setLocationRelativeTo(parent);
		box.setVisible(true);
	}
	
	
	private String description;
	
	private Throwable cause;
	
	protected JPanel mainPanel;
	
	private JPanel msgPanel;
	private JLabel errorLabel;
	
	private JTextArea logTextView;
	
	protected Component logView;
	
	private JButton buttonDetail;

	/**
	 * init runs before any setErrorDescription call, so description and cause are null until then.
	 */
	public MsgBox(Window parent, String title) {
		super(parent, title, Dialog.ModalityType.APPLICATION_MODAL);
		init();
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public Throwable getCause() {
		return cause;
	}
	
	@Override
	public Component getParentComponent() {
		return this;
	}

	@Override
	public Properties getStateHolder() {
		return stateHolder;
	}

	/**
	 * logView is built here but not attached; DetailsAction adds it to mainPanel on demand.
	 */
	void init() {
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		mainPanel = new JPanel(new BorderLayout());
		msgPanel = new JPanel(new BorderLayout());
		errorLabel = new JLabel();
		msgPanel.add(errorLabel, BorderLayout.CENTER);
		msgPanel.add(createBarPanel(), BorderLayout.EAST);
		mainPanel.add(msgPanel, BorderLayout.NORTH);
		logTextView = new JTextArea();
		logTextView.setEditable(false);
		logView = new JScrollPane(logTextView);
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		addButtonPanel();
	}
	
	private Component createBarPanel() {
		JPanel bar = new JPanel();
		bar.setLayout(new com.priretec.ui.layout.LineLayout(1));
		buttonDetail = new JButton(new DetailsAction());
		bar.add(buttonDetail);
		bar.add(new JButton(new CopyToClipboard(this)));
		if (actionFactory != null) {
			ActionList list = actionFactory.createActionList(this);
			// A null or empty list adds no buttons and no 10-pixel spacer.
			if ((list != null) && (list.size() != 0)) {
				bar.add(Box.createVerticalStrut(10));
				Iterator<Action> it = list.getActions();
				while (it.hasNext()) {
					bar.add(new JButton(it.next()));
				}
			}
		}
		return bar;
	}
	
	private static final String SHOW_TITLE = "Подробности >>";
	private static final String HIDE_TITLE = "<< Подробности";
	
	/**
	 * Starts hidden with SHOW_TITLE, and each click flips between showing logView under the
	 * message and hiding it.
	 */
	class DetailsAction extends IconAction {
		
		private static final long serialVersionUID = -5961506829145847075L;
		
		DetailsAction() {
			super(SHOW_TITLE, "Отображение подробностей");
		}
		
		private boolean detailsShowed;

		@Override
		public void actionPerformed(ActionEvent evt) {
			setDetailsShowed(!detailsShowed);
		}

		void setDetailsShowed(boolean detailsShowed) {
			// Requesting the current state does nothing, which keeps logView from being added
			// twice.
			if (this.detailsShowed != detailsShowed) {
				if (this.detailsShowed) {
					mainPanel.remove(logView);
					putValue(Action.NAME, SHOW_TITLE);
				} else {
					mainPanel.add(logView, BorderLayout.CENTER);
					putValue(Action.NAME, HIDE_TITLE);
				}
				this.detailsShowed = detailsShowed;
				// pack resizes the dialog so it grows or shrinks with the log area.
				pack();
			}
		}
	}
	
	public void setErrorDescription(String msgText, Throwable ex) {
		description = msgText;
		cause = ex;
		// The description becomes the border title, and the label shows the cause's message or its
		// toString when the message is null or empty. For example, an exception with no message
		// shows its class-name string.
		if (cause != null) {
			errorLabel.setBorder(BorderFactory.createTitledBorder(description));
			String msg = cause.getMessage();
			if ((msg == null) || (msg.length() == 0)) {
				msg = cause.toString();
			}
			errorLabel.setText((msg != null) ? msg : "Неизвестная ошибка");
			logTextView.setText(Utility.getErrorDescription(cause));
		} else {
			errorLabel.setText("");
			errorLabel.setVisible(false);
			logTextView.setText("");
			logTextView.setVisible(false);
			buttonDetail.setVisible(false);
			msgPanel.remove(errorLabel);
			JScrollPane scrollPane = new JScrollPane();
			JTextArea message = new JTextArea(msgText);
			scrollPane.setViewportView(message);
			message.setEditable(false);
			msgPanel.add(scrollPane, BorderLayout.CENTER);
		}
		// Packs after either branch so the window fits the new content.
		pack();
	}
	
	protected class CloseAction implements ActionListener {

		public CloseAction() {
		}

        @Override
		public void actionPerformed(ActionEvent evt) {
			dispose();
		}
	}
	
	/**
	 * The OK button becomes the root pane's default button, so pressing Enter triggers CloseAction
	 * and disposes the dialog.
	 */
	public void addButtonPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		final JButton button = new JButton("OK");
		button.addActionListener(new CloseAction());
		buttonPanel.add(button);
		getRootPane().setDefaultButton(button);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}

}
