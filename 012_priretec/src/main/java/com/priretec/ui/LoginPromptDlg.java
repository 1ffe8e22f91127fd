/*
 * Builds a login dialog with user and password fields on top of OKCancelDlg, and can close it with
 * RET_OK without a button press: when a touch reader yields a password, or five seconds after
 * setDefaultLoginInfo fills the fields unless the user edits them. The input method is switched to
 * US on creation, and close() restores the saved locale after stopping both timers. getLoginInfo
 * returns the field values only after an RET_OK close.
 */
package com.priretec.ui;

import com.priretec.util.tm.ITouchReaderProvider;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Locale;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class LoginPromptDlg extends OKCancelDlg {

   private static final long serialVersionUID = 5045624730053761499L;
   
   public static final String DEFAULT_TITLE = "Регистрация";

   protected JTextField userField;
   protected JPasswordField passwField;
   
   private Timer timer;
   private Timer closeTimer;
   private Locale currentLocale;
   /**
    * Public flag set by any edit of the pre-filled fields; once true, the auto-close ticks never
    * close the dialog.
    */
   public boolean defaultParametersChanged;

   public static final String DEFAULT_HELP_ID = "com.priretec.ui.LoginPromptDlg.helpID";
   
   public LoginPromptDlg(Window parent, ITouchReaderProvider touchReaderProvider, String helpID, HelpBroker HB) {
   	this(parent, DEFAULT_TITLE, touchReaderProvider, helpID, HB);
   }

   public LoginPromptDlg(Window parent, String title, ITouchReaderProvider touchReaderProvider, String helpID, HelpBroker HB) {
   	super(parent, title, helpID, HB);
   	init();
   	pack();
   	setLocationRelativeTo(parent);
   	initTouchTimer(touchReaderProvider);
   }

 	private void init() {

 		// Saved before switching so close() can restore the user's input locale; a failure to
 		// switch is ignored and the dialog is still built.
 		currentLocale = getInputContext().getLocale();
 		
		try{
			getInputContext().selectInputMethod(Locale.US);
		}catch(Throwable e){}
		
		Container cnt = getContentPane();

		JPanel mainPanel = new JPanel(new GridBagLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

      JPanel labelsPanel = new JPanel(new GridLayout(2,1));

      labelsPanel.add(new JLabel("Имя :"));
      labelsPanel.add(new JLabel("Пароль :"));

      // The labels column keeps its natural width at the top, while the fields column (REMAINDER,
      // horizontal fill, weightx 1) takes the extra width.
      GridBagConstraints cbc = new GridBagConstraints();
      cbc.anchor = GridBagConstraints.NORTH;
      cbc.weighty = 1;

      mainPanel.add(labelsPanel, cbc);

      JPanel valuesPanel = new JPanel(new GridLayout(2,1));

      valuesPanel.add(userField = new JTextField(10));
      valuesPanel.add(passwField = new JPasswordField(10));
      
      cbc = new GridBagConstraints();
      cbc.anchor = GridBagConstraints.NORTH;
      cbc.weightx = cbc.weighty = 1;
      cbc.gridwidth = GridBagConstraints.REMAINDER;
      cbc.fill = GridBagConstraints.HORIZONTAL;

      mainPanel.add(valuesPanel, cbc);

      cnt.add(mainPanel, BorderLayout.CENTER);
      
      cnt.add(createButtonPanel(), BorderLayout.SOUTH);
      
      userField.requestFocusInWindow();
	}

	
	private void initTouchTimer(ITouchReaderProvider touchReaderProvider) {
		if(touchReaderProvider != null) {
			// Polls the reader every 500 ms. The first read without an exception fills the
			// password and closes with status RET_OK. An IOException shows a message and polling
			// continues. Coalescing keeps at most one pending tick when handling falls behind.
			timer = new Timer(500, new TimerListener(touchReaderProvider));
			timer.setCoalesce(true);
			timer.start();
		}
	}

	class TimerListener implements ActionListener {

		private ITouchReaderProvider touchReaderProvider;
		private boolean showingError;
		
		public TimerListener(ITouchReaderProvider touchReaderProvider) {
			this.touchReaderProvider = touchReaderProvider;
		}

		public void actionPerformed(ActionEvent evt) {
			// A modal message dialog keeps dispatching events, so the timer still ticks while it
			// is open; this flag stops those ticks from reading again or stacking more dialogs
			// until it is dismissed.
			if (showingError) return;
			try {
				passwField.setText(touchReaderProvider.getPassword());
				// Dropping the provider, with close() stopping the timer, keeps the password from
				// being read again.
				touchReaderProvider = null;
				close(RET_OK);
			} catch (IOException ex) {
				showingError = true;
				try {
					JOptionPane.showMessageDialog(LoginPromptDlg.this, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
				} finally {
					showingError = false;
				}
			}
		}
	}
	
	
	class CloseDialogListener implements ActionListener {

		public void actionPerformed(ActionEvent evt) {
			// The timer repeats, so after an edit it keeps ticking every 5 s without effect until
			// close() stops it.
			if(!defaultParametersChanged) close(RET_OK);
		}
	}
	
	class StopClosingAction implements DocumentListener {

		public void changedUpdate(DocumentEvent e) {
			defaultParametersChanged = true;
		}

		public void insertUpdate(DocumentEvent e) {
			defaultParametersChanged = true; 
		}

		public void removeUpdate(DocumentEvent e) {
			defaultParametersChanged = true;
		}
	}


	
	/**
	 * Stops the timers first so no later tick closes the dialog again, then restores the saved
	 * input locale.
	 */
	protected void close(int retStatus) {
		if(timer != null) {
			timer.stop();
		}
		if(closeTimer != null) {
			closeTimer.stop();
		}
		try{
			getInputContext().selectInputMethod(currentLocale);
		}catch(Throwable e){}
		super.close(retStatus);
	}
	
	private String getUser() {
		return userField.getText();
	}
	
	private char[] getPassword() {
		return passwField.getPassword();
	}
	
	public void setDefaultLoginInfo(LoginInfo defaultLoginInfo) {
		DocumentListener stopClosingAction = new StopClosingAction();

      // The fields are filled before the listeners are attached, so the initial text does not
      // count as an edit.
      userField.setText(defaultLoginInfo.getLogin());
      userField.getDocument().addDocumentListener(stopClosingAction);
      
      passwField.setText(new String(defaultLoginInfo.getPassword()));
      passwField.getDocument().addDocumentListener(stopClosingAction);
      
		// If nothing was edited, the first tick after 5 s closes the dialog with status RET_OK.
		closeTimer = new Timer(5000, new CloseDialogListener());
		closeTimer.setCoalesce(true);
		closeTimer.start();
	}
	
	public LoginInfo getLoginInfo() {
		LoginInfo result = null;

      // Returns null unless the dialog closed with status RET_OK, which happens on OK, on a touch read
      // or on auto-close.
      if (getReturnStatus() == RET_OK) {
      	result = new LoginInfo(getUser(), getPassword());
     	}

		return result;
	}
}
