/*
 * Modal dialog for entering a new password twice. OK closes it only when both fields match and the
 * password is at least the configured minimum length. When a Touch Memory provider is given, an
 * extra button runs the same check and then writes the password to the device. It loops through a
 * wait-for-device dialog and a save run by WaitPleaseDlg until the save succeeds or the wait
 * dialog ends without RET_OK. Callers read the outcome with getReturnStatus() and getPassword().
 */
package com.priretec.ui;

import com.priretec.ui.help.HelpManager;
import com.priretec.ui.waitpls.TMWaitDlg;
import com.priretec.ui.waitpls.WaitPleaseDlg;
import com.priretec.util.Utility;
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

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Предоставляет пользователю диалоговое окно для ввода нового пароля с 
 * проверкой соответствия введенных в два поля значений.
 * Кроме того, предоставлена возможность сохранить введенный пароль в 
 * устройство Touch Memory
 */
public class SetPasswordDlg extends OKCancelDlg {

	private static final long serialVersionUID = -1828913289849550914L;

	private static final String TITLE = "Установка пароля";

	protected JPasswordField passwField1, passwField2;

	protected ITouchReaderProvider touchReaderProvider;

	private int validPasswordLength;

	/** имя идентификатора хелпа для документирования */
	public static final String DEFAULT_HELP_ID = "com.priretec.ui.SetPasswordDlg.helpID";

	/**
	 * A null provider means no Touch Memory button is added.
	 */
	public SetPasswordDlg(Window parent, int _validPasswordLength,
			String helpID, HelpBroker HB) {
		this(parent, _validPasswordLength, null, helpID, HB);
	}

	@Deprecated
	public SetPasswordDlg(Window parent, int _validPasswordLength) {
		// Takes its help broker from HelpManager's "HelpSet".
		this(parent, _validPasswordLength, DEFAULT_HELP_ID, HelpManager
				.getHelpBroker("HelpSet"));
	}

	/**
	 * 
	 * @param parent parent окно
	 * @param _validPasswordLength минимально возможная длина пароля
	 * @param touchReaderProvider контроллер устройства Touch Memory. В том случае, если
	 *        устройство не подключено, сюда следует передать null.
	 * @param HB HelpBroker
	 */
	public SetPasswordDlg(Window parent, int _validPasswordLength,
			ITouchReaderProvider touchReaderProvider, String helpID,
			HelpBroker HB) {

		super(parent, TITLE, helpID, HB);

		// Both fields are assigned before init(), because createButtonPanel reads
		// touchReaderProvider to decide whether to add the Touch Memory button.
		this.touchReaderProvider = touchReaderProvider;
		this.validPasswordLength = _validPasswordLength;
		init();
		pack();
		setLocationRelativeTo(parent);
	}

	@Deprecated
	public SetPasswordDlg(Window parent, int _validPasswordLength,
			ITouchReaderProvider touchReaderProvider) {
		this(parent, _validPasswordLength, touchReaderProvider,
				DEFAULT_HELP_ID, HelpManager
						.getHelpBroker("HelpSet"));
	}

	protected void init() {
		Container contentPane = getContentPane();

		JPanel mainPanel = new JPanel(new GridBagLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JPanel labelsPanel = new JPanel(new GridLayout(2, 1));
		labelsPanel.add(new JLabel("Пароль :"));
		labelsPanel.add(new JLabel("Подтверждение :"));

		// Labels sit top-aligned in the first column. The values panel takes the rest of the row
		// and stretches horizontally with the dialog width.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.weighty = 1;
		mainPanel.add(labelsPanel, constraints);

		JPanel valuesPanel = new JPanel(new GridLayout(2, 1));
		valuesPanel.add(passwField1 = new JPasswordField(10));
		valuesPanel.add(passwField2 = new JPasswordField(10));
		constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(valuesPanel, constraints);

		contentPane.add(mainPanel, BorderLayout.CENTER);
		contentPane.add(createButtonPanel(), BorderLayout.SOUTH);

		passwField1.requestFocus();
	}

	protected class TMSaveButtonListener implements ActionListener {
		public TMSaveButtonListener() {
		}

		/**
		 * Runs the same field check as OK before touching the device, so a mismatched or short
		 * password is never written.
		 */
		public void actionPerformed(ActionEvent evt) {
			if (checkFields() == false)
				return;
			do {
				TMWaitDlg dlg = new TMWaitDlg(SetPasswordDlg.this, touchReaderProvider,
						"com.priretec.ui.waitpls.TMWaitDlg.helpID",getHelpBroker());
				dlg.setVisible(true);

				// Any status other than RET_OK ends the attempt without writing anything.
				if (dlg.getReturnStatus() != RET_OK)
					return;

				TMSaveWork work = new TMSaveWork();
				WaitPleaseDlg wp = new WaitPleaseDlg(SetPasswordDlg.this,
						"Пароль", "Сохранение пароля...");
				wp.runWork(work);
				wp.dispose();
				// On failure the loop starts over with a new wait dialog, so the user can either
				// retry or back out there.
				if (work.isSucceed())
					break;
			} while (true);
		}
	}

	protected JPanel createButtonPanel() {
		JPanel buttonPanel = super.createButtonPanel();
		// The button appears only when a provider was passed to the constructor.
		if (touchReaderProvider != null) {
			JButton tmSaveButton = new JButton("Сохранить в TM");
			tmSaveButton.addActionListener(new TMSaveButtonListener());
			buttonPanel.add(tmSaveButton);
		}
		return buttonPanel;
	}

	private class TMSaveWork implements Runnable {

		private boolean succeed = false;

		public TMSaveWork() {
		}

		public boolean isSucceed() {
			return succeed;
		}

		/**
		 * succeed stays false when setPassword returns false or throws IOException, and that false
		 * value makes the listener loop again. Only the IOException case shows an error message.
		 */
		public void run() {
			try {
				succeed = touchReaderProvider.setPassword(getPassword());
				if (succeed)
					JOptionPane
							.showMessageDialog(SetPasswordDlg.this,
									"Пароль записан в устройство Touch Memory",
									"Информация", JOptionPane.INFORMATION_MESSAGE);
			} catch (IOException ex) {
				JOptionPane.showMessageDialog(SetPasswordDlg.this, ex
						.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Проверить соответствие значений полей 
	 */
	protected boolean checkFields() {

		// Mismatch is checked before length, so two differing entries report only the mismatch.
		if (Utility.arrayEquals(passwField1.getPassword(), passwField2
				.getPassword()) == false) {
			JOptionPane.showMessageDialog(this, "Несовпадение паролей",
					"Ошибка", JOptionPane.ERROR_MESSAGE);
			return false;
		} else if (getPassword().length < validPasswordLength) {
			StringBuffer msg = new StringBuffer(
					"Длина пароля не может быть меньше ");
			// A minimum of 1 gets the ending "а" and any other value gets "ов", so a minimum of 6
			// reads "6 символов".
			msg.append(validPasswordLength).append(" символ");
			msg.append((validPasswordLength == 1) ? "а" : "ов");

			JOptionPane.showMessageDialog(this, msg, "Ошибка",
					JOptionPane.ERROR_MESSAGE);
			return false;
		} else
			return true;
	}

	protected void close(int retStatus) {
		// Cancel, Escape and closeWindow close without any check. OK closes only when checkFields
		// passes; otherwise the dialog stays open after the error message.
		if (retStatus != OKCancelDlg.RET_OK || checkFields())
			super.close(retStatus);
	}

	/**
	 * Reads only the first field. After checkFields passes, both fields hold the same characters.
	 */
	public char[] getPassword() {
		return passwField1.getPassword();
	}
}
