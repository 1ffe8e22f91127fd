/*
 * A modal dialog that lets the user pick one signing key from a list and reports the choice
 * through getChoosedKey. The constructor builds the layout with both buttons that need a selection
 * disabled, and showWindow then fills the one-column table from signList and selects the first
 * row. Table row i always corresponds to signList element i, so every handler maps the selected
 * row index straight back into signList. OK, Enter on the table, Cancel and the window's close box
 * all end in closeWindow; choosedKey is left non-null only by an OK-style choice.
 */
package ru.priretec.courier.deploy.pens.dialog;

import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.ui.MsgBox;
import com.priretec.ui.StateableJDlg;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ru.priretec.core.Log;
import ru.priretec.courier.deploy.pens.table.PFRTableModel;

public class ChooseKeyDialog extends StateableJDlg implements ActionListener, ListSelectionListener, KeyListener {
	protected JButton buttonOk;
	protected JButton buttonCancel;
	protected JButton buttonViewSertificate;
	/**
	 * Single-column model whose rows hold key names added in signList order by setValues.
	 */
	private PFRTableModel tableModel;
	public JTable jTable;

	public static final int WIDTH = 500;
	public static final int HEIGHT = 250;

	/**
	 * Elements must be AbstractKey for setValues and SignKey for the selection handlers, since
	 * both cast without checking.
	 */
	protected List signList;
	/**
	 * Set on every single-row selection and reset to null by Cancel or the window close box, so
	 * after the dialog closes a non-null value means a key was confirmed.
	 */
	protected SignKey choosedKey;
	protected String keyLevel;
	protected String docDescription;

	/**
	 * @param signList
	 *            Список подписей
	 * @param keyLevel
	 *            Уровень подписи
	 * @param docDesc
	 *            Краткое описание документа
	 */
	public ChooseKeyDialog(Window parent, List signList, String keyLevel, String docDesc) throws HeadlessException {
		super(parent, "Выбор ключа", true);
		this.signList = signList;
		this.keyLevel = keyLevel;
		this.docDescription = docDesc;
		init();
	}

	public void init() {
		addWindowListener(new WindowsListener());
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = 1.0;
		constraints.gridwidth = GridBagConstraints.REMAINDER;

		JPanel jPanel = new JPanel(new GridBagLayout());
		JPanel buttonPanel = new JPanel();

		jPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

		buttonOk = new JButton("ОК");
		buttonOk.addKeyListener(this);
		buttonCancel = new JButton("Отмена");
		buttonCancel.addKeyListener(this);
		buttonViewSertificate = new JButton("Просмотреть сертификат");
		buttonViewSertificate.addKeyListener(this);
		buttonOk.addActionListener(this);
		buttonCancel.addActionListener(this);
		buttonViewSertificate.addActionListener(this);

		tableModel = new PFRTableModel(0, 1);
		tableModel.setColumnIdentifiers(new String[] {
				"Список доступных ключей типа " + keyLevel });
		jTable = new JTable(tableModel);
		jTable.addKeyListener(this);
		ListSelectionModel lsm = jTable.getSelectionModel();
		lsm.addListSelectionListener(this);

		actionPerformed(new ActionEvent(buttonOk, 1,
				""));
		actionPerformed(new ActionEvent(buttonCancel,
				1, ""));
		actionPerformed(new ActionEvent(buttonViewSertificate,
				1, ""));

		buttonPanel.add("West", buttonOk);
		buttonPanel.add("West", buttonCancel);
		buttonPanel.add("West", buttonViewSertificate);

		int verticalPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED;
		int horizontalPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED;

		JScrollPane jsp = new JScrollPane(jTable, verticalPolicy,
				horizontalPolicy);

		TitledBorder titleBorder = new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED), " Выберите ключ для подписи документа \""
				+ this.docDescription + "\" ");
		jsp.setBorder(titleBorder);

		getContentPane().add("North", jPanel);
		getContentPane().add("Center", jsp);
		getContentPane().add("South", buttonPanel);

		setSize(WIDTH, HEIGHT);
		// Centres on screen, e.g. a 1920x1080 screen gives x = 960 - 250 = 710 and y = 540 - 125 =
		// 415; showWindow later repositions relative to the parent.
		setLocation(screenSize.width / 2 - WIDTH / 2, screenSize.height / 2 - HEIGHT / 2);
		// Both stay disabled until valueChanged sees exactly one selected row.
		buttonOk.setEnabled(false);
		buttonViewSertificate.setEnabled(false);
	}

	/**
	 * Blocks until closed when the dialog is modal, as the constructor requests.
	 */
	public void showWindow() {
		setValues(this.signList);
		setLocationRelativeTo(super.getParent());

		if (signList.size() > 0) {
			// Selecting row 0 fires valueChanged, which stores the first key and enables OK and
			// the certificate button before the dialog appears.
			this.jTable.setRowSelectionInterval(0, 0);
		}
		show();
	}

	public SignKey getChoosedKey() {
		return choosedKey;
	}

	/**
	 * Кнопки OK, Отмена
	 */
	public void actionPerformed(ActionEvent event) {
		// The three branches test the event source independently; one event matches at most one
		// button.
		if (buttonViewSertificate.equals(event.getSource())) {
			if (getChoosedKey() != null) {
				viewCert(getChoosedKey());
			}
		}
		if (buttonOk.equals(event.getSource())) {
			int[] index = jTable.getSelectedRows();
			// Zero or several selected rows leave the dialog open and choosedKey unchanged.
			if (index.length != 1) {
				return;
			}
			choosedKey = (SignKey) this.signList.get(index[0]);
			closeWindow();
		}
		if (buttonCancel.equals(event.getSource())) {
			choosedKey = null;
			closeWindow();
		}
	}

	/**
	 * Установка значений в таблицу
	 * 
	 * @param listSigns
	 *            Список ключей
	 */
	private void setValues(List listSigns) {
		if (listSigns == null) {
			return;
		}

		// Rows are appended in list order so the row index later equals the signList index.
		for (int i = 0, n = listSigns.size(); i < n; i++) {
			String signName = ((AbstractKey) listSigns.get(i)).getName();
			tableModel.addRow(new Object[] { signName });
		}
	}

	/**
	 * Реализация интерфеса ListSelectionListener. Доступность кнопок в
	 * зависимости от наличия выделенных строк
	 */
	public void valueChanged(ListSelectionEvent ex) {
		int i = jTable.getSelectedRowCount();
		if (i != 1) {
			buttonOk.setEnabled(false);
			buttonViewSertificate.setEnabled(false);
		} else {
			int[] selection = jTable.getSelectedRows();
			// Preselecting choosedKey here is what lets the certificate button work before OK is
			// pressed.
			choosedKey = (SignKey) this.signList.get(selection[0]);
			buttonOk.setEnabled(true);
			buttonViewSertificate.setEnabled(true);
		}
	}

	public void closeWindow() {
		setVisible(false);
		dispose();
	}

	public void keyTyped(KeyEvent e) {
	}

	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			// Enter on the table confirms the selected row exactly like OK; Enter on a focused
			// button is replayed as a click on that button.
			if (getFocusOwner().equals(jTable)) {
				int[] index = jTable.getSelectedRows();
				if (index.length != 1) {
					return;
				}
				this.choosedKey = (SignKey) this.signList.get(index[0]);
				closeWindow();
			} else {
				if (getFocusOwner() instanceof JButton) {
					actionPerformed(new ActionEvent(getFocusOwner(),
							1, ""));
				}
			}
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	private class WindowsListener implements WindowListener {
		public void windowIconified(WindowEvent e) {
		}

		public void windowDeiconified(WindowEvent e) {
		}

		public void windowActivated(WindowEvent e) {
		}

		public void windowDeactivated(WindowEvent e) {
		}

		public void windowOpened(WindowEvent e) {
		}

		public void windowClosed(WindowEvent e) {
		}

		/**
		 * Closing via the window frame counts as cancelling, discarding any key stored by an
		 * earlier selection.
		 */
		public void windowClosing(WindowEvent e) {
			choosedKey = null;
		}
	}

	private void viewCert(SignKey key) {
		try {
			MSCertificate cert = null;
			// A failure to read or cast the certificate is shown to the user and leaves cert null,
			// so no viewer opens; errors from the viewer itself are only logged by the outer
			// catch.
			try {
				cert = (MSCertificate) key.getCertificate();
			} catch (Exception e) {
				MsgBox.showErrorMessage(e.toString(), e);
			}
			if (cert != null) {
				cert.showViewDialog();
			}
		} catch (Exception e) {
			Log.error("Ошибка просмотра сертификата", e);
		}
	}

}
