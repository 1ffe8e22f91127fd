package com.priretec.ui;

import com.priretec.ui.help.HelpManager;
import com.priretec.util.tm.ITouchReaderProvider;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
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

/**
 * Диалог для ввода имени пользователя и пароля.
 * 
 * Может быть прикреплён к какому - нибудь считывателю
 * электронных iButton - ключей для передачи пароля в приложение.
 * 
 */
public class LoginPromptFrame extends OKCancelFrame {

	private static final long serialVersionUID = 703974361597463755L;
	
	private static final String TITLE = "Регистрация"; //$NON-NLS-1$
	private JTextField userField;
	/**
	 * Поле ввода пароля.
	 */
	protected JPasswordField passwField;
	private Timer timer;
	private Locale currentLocale;
	
	/**
	 * Идентификатор по умолчанию для этого диалога для функции "HelpOnWindow"
	 * справочной системы.
	 * Можно переопределить при создании фрейма конструктором {@link #LoginPromptFrame(ITouchReaderProvider, String, HelpBroker)}.
	 */
	public static final String DEFAULT_LOGIN_FRAME_HELP_ID = "LoginPromptFrame.helpID"; //$NON-NLS-1$
	
	/**
	 * Конструктор без параметров.
	 * Будет использоваться идентификатор для справки по умолчанию {@link #DEFAULT_LOGIN_FRAME_HELP_ID}
	 * и общий HelpBroker - {@link HelpManager#getHelpBroker(String)}.
	 */
	public LoginPromptFrame() {
		this(null, DEFAULT_LOGIN_FRAME_HELP_ID, HelpManager.getHelpBroker("HelpSet")); //$NON-NLS-1$
	}
	
	/**
	 * 
	 * @param tmreader Устройство считывания электронных iButton - ключей.
	 * Соответственно, если передаётся null, то для этого диалога устройство
	 * считывания не будет инициализировано.
	 * @param helpID Идентификатор для справки.
	 * @param HB Средство оказания помощи.
	 */
	public LoginPromptFrame(ITouchReaderProvider tmreader, String helpID, HelpBroker HB) {
		super(TITLE, helpID, HB);
		init();
		pack();
		// The reader is polled only when one is given; with null no timer is created and close()
		// skips stopping it.
		initTouchTimer(tmreader);
		
		// The frame is centred with the size from pack(), so this must stay after pack(). For
		// example, a 300x120 frame on a 1920x1080 screen is placed at (810, 480).
		Dimension paneSize = getSize();
		Dimension screenSize = getToolkit().getScreenSize();
		setLocation((screenSize.width - paneSize.width) / 2,
				(screenSize.height - paneSize.height) / 2);
	}

	private void init() {
		// The current input locale is saved here so that close() can switch typing back to it
		// after the dialog forces US input.
		currentLocale = getInputContext().getLocale();
		try {
			// Any failure to switch the input method is ignored, so the dialog opens either way.
			getInputContext().selectInputMethod(Locale.US);
		}
		catch (Throwable th) {
			// Если что - либо произошло -- ничего страшного
		}
		Container cnt = getContentPane();
		
		JPanel mainPanel = new JPanel(new GridBagLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		// Текст для надписей на полях ввода --
		JPanel labelsPanel = new JPanel(new GridLayout(2, 1));
		labelsPanel.add(new JLabel("Имя :")); //$NON-NLS-1$
		labelsPanel.add(new JLabel("Пароль :")); //$NON-NLS-1$
		GridBagConstraints cbc = new GridBagConstraints();
		cbc.anchor = GridBagConstraints.NORTH;
		cbc.weighty = 1.0d;
		mainPanel.add(labelsPanel, cbc);
		// --
		// Поля ввода --
		JPanel valuesPanel = new JPanel(new GridLayout(2, 1));
		valuesPanel.add(userField = new JTextField(10));
		valuesPanel.add(passwField = new JPasswordField(10));
		cbc = new GridBagConstraints();
		cbc.anchor = GridBagConstraints.NORTH;
		cbc.weightx = 1.0d;
		cbc.weighty = 1.0d;
		// The input fields end the grid row and take all extra width, while weighty with NORTH
		// keeps both columns at the top.
		cbc.gridwidth = GridBagConstraints.REMAINDER;
		cbc.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(valuesPanel, cbc);
		// --
		
		cnt.add(mainPanel, BorderLayout.CENTER);
		// --
		
		// Панель кнопок --
		cnt.add(createButtonPanel(), BorderLayout.SOUTH);
		// --
		
		userField.requestFocus();
	}

	/**
	 * Слушатель событий таймера.
	 * Вызывается при опросе устройства {@link ITouchReaderProvider} на предмет того, есть ли 
	 * какие - нибудь считанные пароли в буфере.
	 * 
	 */
	class TimerListener implements ActionListener {
		private ITouchReaderProvider touchReaderProvider;
		private boolean showingError;
		
		public TimerListener(ITouchReaderProvider touchReaderProvider) {
			this.touchReaderProvider = touchReaderProvider;
		}
		
		/**
		 * @see {@link ActionListener#actionPerformed(ActionEvent)}.
		 */
		@Override
		public void actionPerformed(ActionEvent evt) {
			if (showingError) return;
			try {
				// On success the password fills the field, the provider is dropped and the dialog
				// closes with status RET_OK.
				passwField.setText(this.touchReaderProvider.getPassword());
				this.touchReaderProvider = null;
				close(RET_OK);
			}
			catch (IOException ex) {
				// On IOException the timer keeps running, so the next tick tries the reader again
				// after the message is dismissed.
				showingError = true;
				try {
					JOptionPane.showMessageDialog(LoginPromptFrame.this, 
							ex.getMessage(), 
							"Ошибка", //$NON-NLS-1$
							JOptionPane.ERROR_MESSAGE);
				}
				finally {
					showingError = false;
				}
			}
		}
		
	}
	
	private void initTouchTimer(ITouchReaderProvider touchReaderProvider) {
		if (touchReaderProvider != null) {
			// The reader is polled every 500 ms, and coalescing merges ticks that queue up while a
			// slow read or the error box holds the event thread.
			timer = new Timer(500, new TimerListener(touchReaderProvider));
			timer.setCoalesce(true);
			timer.start();
		}
	}
	
	@Override
	protected void close(int retStatus) {
		// The timer stops first so no tick can fill the field or close again after this call; then
		// the input method saved in init() is restored, ignoring any failure.
		if (timer != null) timer.stop();
		try {
			getInputContext().selectInputMethod(currentLocale);
		}
		catch (Throwable th) {
			// Если что - либо произошло -- ничего страшного
		}
		super.close(retStatus);
	}
	
	/**
	 * Устанавливает текущее имя пользователя, которое будет изначально
	 * отображаться в поле для ввода.
	 * 
	 * @param text Текст.
	 */
	public void setUser(String text) {
		userField.setText(text);
	}
	
	/**
	 * 
	 * @return Имя пользователя из поля ввода.
	 */
	public String getUser() {
		return userField.getText();
	}
	
	/**
	 * 
	 * @return Пароль пользователя из поля ввода.
	 */
	public char[] getPassword() {
		// The password is returned as a char array, not a String.
		return passwField.getPassword();
	}
}
