package com.priretec.ui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.util.Locale;

import javax.help.HelpBroker;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;

/**
 *  <code>PasswordPromptDlg</code> класс диалогового окна для ввода значения
 * пароля без его отображения в текстовом поле. Задан в классе постоянный заголовок
 * окна, а также предусмотрен вывод ссобщения и текстового пояснения поля для ввода
 * значения пароля. Кроме того, ТОЛЬКО на время отображения диалогового окна
 * устанавливается американская внутренняя раскладка клавиатуры.
 */
public class PasswordPromptDlg extends OKCancelDlg {

	private static final String TITLE = "Запрос пароля";

	private JPasswordField passwField;

	private String add;

	private String[] msg;

	private String fieldLabel;

	private Locale currentLocale;

	public PasswordPromptDlg(Window parent, String _fieldLabel, String helpID,
			HelpBroker HB) {
		super(parent, TITLE, helpID, HB);

		fieldLabel = _fieldLabel;
		// fieldLabel must be set before init(), because createPasswordPanel() reads it to build
		// the label.
		init();
		pack();
		setLocationRelativeTo(parent);
	}

	@Deprecated
	public PasswordPromptDlg(Window parent, String _fieldLabel) {
		this(parent, _fieldLabel, DEFAULT_HELP_ID, null);
	}

	public PasswordPromptDlg(Window parent, String _add, String _msg[],
			String helpID, HelpBroker HB) {
		super(parent, TITLE, helpID, HB);

		// add and msg must be set before init(). With fieldLabel left null, the label is built
		// from add, for example add " (ПИН)" gives "Пароль (ПИН): ".
		add = _add;
		msg = _msg;
		init();
		pack();
		setLocationRelativeTo(parent);
	}

	@Deprecated
	public PasswordPromptDlg(Window parent, String _add, String _msg[]) {
		this(parent, _add, _msg, DEFAULT_HELP_ID, null);
	}

	/** имя идентификатора хелпа для документирования */
	public static final String DEFAULT_HELP_ID = "com.priretec.ui.PasswordPromptDlg.helpID";

	private void init() {
		// The current input locale is kept so that close() can restore it. The US layout stays in
		// effect only while the dialog is open.
		currentLocale = getInputContext().getLocale();
		try {
			// If the input method cannot be switched, the error is ignored and the dialog works
			// with the current layout.
			getInputContext().selectInputMethod(Locale.US);
		} catch (Throwable e) {
		}

		Container contentPane = getContentPane();
		contentPane.add(createPasswordPanel(), BorderLayout.CENTER);
		contentPane.add(createButtonPanel(), BorderLayout.SOUTH);

		passwField.requestFocus();
	}

	public JComponent createPasswordPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		if (msg != null) {
			for (int i = 0; i < msg.length; i++)
				panel.add(new JLabel(msg[i]), CommonConstraints.labelConstraint);
		}
		JLabel mainLabel;
		if (fieldLabel == null)
			fieldLabel = "Пароль" + add + ": ";

		mainLabel = new JLabel(fieldLabel);

		panel.add(mainLabel, CommonConstraints.labelConstraint);
		// passwField is created only here. init() must build this panel before requestFocus(), and
		// getPassword() and clearPassword() depend on it too.
		panel.add(passwField = new JPasswordField(10),
				CommonConstraints.fieldConstraint);
		return new JScrollPane(panel);
	}

	protected void close(int retStatus) {
		try {
			// Every close path restores the layout, including Cancel, Escape and closing the
			// window.
			getInputContext().selectInputMethod(currentLocale);
		} catch (Throwable e) {
		}
		super.close(retStatus);
	}

	/**
	 * Вернуть значение пароля в виде массива char
	 */
	public char[] getPassword() {
		// Returns a char array rather than a String, so the caller can overwrite it after use.
		return passwField.getPassword();
	}

	/**
	 * Очистить значение пароля
	 */
	public void clearPassword() {
		passwField.setText("");
	}
}
