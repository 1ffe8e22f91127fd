/*
 * Shows the certificate file behind a public key and lets the user check whether a key is valid
 * today. The constructor finds a getCertFile method on the key's runtime class by reflection. It
 * lays out a caption, a bold file-name label and two buttons, then runs the find action once so
 * the label is filled before display. FindFileAction writes the reflected result into the shared
 * label. CheckCertAction asks a SessionKeyManager whether the key is valid now and reports the
 * outcome in a dialog.
 */
package com.priretec.courier.admin;

import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.EDBException;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.security.PublicKey;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import ru.priretec.clf.Log;

public class CertFileNamePanel<K extends AbstractKey<?> > extends JPanel {
	private static final long serialVersionUID = -3120781520892143072L;

	public CertFileNamePanel(K key, PublicKey publicKey) throws SecurityException, NoSuchMethodException {
		super(new GridBagLayout());
		setBorder(BorderFactory.createTitledBorder(""));
		// getDeclaredMethod sees only methods declared by the concrete key class itself, not
		// inherited ones. A key class without its own getCertFile therefore makes the constructor
		// throw NoSuchMethodException, and no panel is built.
		Method getCertFileMethod = publicKey.getClass().getDeclaredMethod("getCertFile");
		{
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.WEST;
			gbc.gridwidth = 1;
			gbc.insets = new Insets(2,2,2,2);
			add(new JLabel("Файл сертификата: "), gbc);
		}
		// Starts as spaces rather than empty so the row already has a text height before the first
		// lookup fills it in.
		JLabel fileName = new JLabel("     ");
		fileName.setFont(fileName.getFont().deriveFont(Font.BOLD));
		GridBagConstraints fileNameConstraints = new GridBagConstraints();
		fileNameConstraints.anchor = GridBagConstraints.CENTER;
		fileNameConstraints.weightx = 1;
		fileNameConstraints.insets = new Insets(2,2,2,2);
		// RELATIVE makes this the next-to-last cell of the first row, so the find button with
		// REMAINDER closes that row. The check button, added with the same REMAINDER constraints,
		// lands alone on a second row. GridBagLayout copies constraints on add, so reusing gbc for
		// both buttons is harmless.
		fileNameConstraints.gridwidth = GridBagConstraints.RELATIVE;
		fileNameConstraints.fill = GridBagConstraints.HORIZONTAL;
		add(fileName, fileNameConstraints);
		// find button
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.EAST;
		gbc.weightx = 1;
		gbc.insets = new Insets(2,2,2,2);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.NONE;
		FindFileAction findAction = new FindFileAction(getCertFileMethod, publicKey, fileName);
		JButton findButton = new JButton(findAction);
		add(findButton, gbc);
		// check button
		add(new JButton(new CheckCertAction(key)), gbc);
		// Calls the action directly with a synthetic event so the file name appears at once,
		// without waiting for a click.
		findAction.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"find"));
	}
	
	class FindFileAction extends AbstractAction {
		private static final long serialVersionUID = -3690289266371312619L;
		private PublicKey publicKey;
		private JLabel fileName;
		private Method getCertFileMethod;

		public FindFileAction(Method getCertFileMethod, PublicKey publicKey, JLabel fileName) {
			super("Найти");
			this.getCertFileMethod = getCertFileMethod;
			this.publicKey = publicKey;
			this.fileName = fileName;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			String name = "";
			try {
				// Every failure lands in the catch: an inaccessible method, an exception thrown
				// inside getCertFile, or a null result whose toString throws NullPointerException.
				name = getCertFileMethod.invoke(publicKey).toString();
			} catch (Exception e1) {
				name = "Не найден!";
				fileName.setForeground(Color.RED);
			}
			fileName.setText(name);
		}
	}
	
	class CheckCertAction extends AbstractAction {
		private static final long serialVersionUID = 8004038004335360440L;
		private final K key;
		private final SessionKeyManager keyManager;

		public CheckCertAction(K key) {
			super("Проверить сертификат ");
			this.key = key;
			keyManager = new SessionKeyManager();
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			boolean error = false;
			String result;
			try {
				// Validity is read only from whether this call throws. Reaching the next line
				// means the key passed for the current date and time.
				keyManager.isValidForDate(key, new Date());
				result = "Ключ проверку прошел.";
			} catch (EDBException e1) {
				result = "Ошибка базы данных: " + e1.getMessage();
				error = true;
				Log.getLogger(CertFileNamePanel.class).warning(result, e1);
			} catch (ECheckFailed e1) {
				result = "Ключ не действителен: " + e1.getMessage();
				Log.getLogger(CertFileNamePanel.class).warning(result, e1);
				error = true;
			} catch (Exception e1) {
				result = "Ключ не действителен: " + e1.getMessage();
				Log.getLogger(CertFileNamePanel.class).warning(result, e1);
				error = true;
			}
			// windowForComponent gives null if the panel is not inside a window, and JOptionPane
			// then places the dialog on a default frame.
			Window window = SwingUtilities.windowForComponent(CertFileNamePanel.this);
			int messageType = error ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE;
			String title = error ? "Ошибка" : "Сообщение";
			JOptionPane.showMessageDialog(window, result, title, messageType);
		}
	}
}
