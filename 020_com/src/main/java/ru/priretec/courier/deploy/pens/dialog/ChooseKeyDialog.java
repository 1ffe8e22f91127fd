/*
 * Shows a Swing dialog that lists the names of the given keys in a one-column table and lets the
 * user confirm one key, cancel, or view the selected key's certificate. The constructors build the
 * layout through init, and showWindow fills the table, selects the first row and shows the dialog.
 * A selection of exactly one row sets choosedKey and enables the OK and view buttons. Cancel and
 * closing the window reset choosedKey to null, so getChoosedKey afterwards returns the confirmed
 * key or null. Table rows and signList share indexes, so selections map straight back to list
 * elements.
 */
package ru.priretec.courier.deploy.pens.dialog;

import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.crypto.InvalidKeyException;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.crypto.jca.provider.mscapi.MSCertPublicKey;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.ui.MsgBox;
import com.priretec.ui.StateableJDlg;
import com.priretec.util.Msg;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.security.PublicKey;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ru.priretec.courier.deploy.pens.table.PFRTableModel;

/**
 * Диалог выбора ключа для подписи документа.
 */
public class ChooseKeyDialog
	extends StateableJDlg
	implements ActionListener, ListSelectionListener
{
	protected JButton buttonOk;
	protected JButton buttonCancel;
	protected JButton buttonViewSertificate;

	private PFRTableModel tableModel;
	public  JTable 		  jTable;
	
	/**
	 * Used both for the dialog size and for centering it on the screen.
	 */
	public final static int WIDTH  = 500;
	public final static int HEIGHT = 250;
	
	/**
	 * Elements are read as AbstractKey for their names and as SignKey for the result, so each
	 * element must be both, or a ClassCastException follows.
	 */
	protected List      signList;
	protected SignKey    choosedKey;
	protected String    keyLevel;
	protected String    docDescription;

	public ChooseKeyDialog(Dialog parent, List signList, String keyLevel,
		String docDesc) throws HeadlessException
	{
		super(parent, "Выбор ключа", true);
		this.signList = signList;
		this.keyLevel = keyLevel;
		this.docDescription = docDesc;
		init();
	}
	
	public ChooseKeyDialog(Frame parent, List signList, String keyLevel,
		String docDesc) throws HeadlessException
	{
		super(parent, "Выбор ключа", true);
		this.signList = signList;
		this.keyLevel = keyLevel;
		this.docDescription = docDesc;
		init();
	}
	
	/**
	 * Инициализация параметров диалога.
	 */
	public void init() {
		
		addWindowListener(new WindowsListener());
		
		java.awt.Toolkit toolkit = java.awt.Toolkit.getDefaultToolkit();
		java.awt.Dimension screenSize = toolkit.getScreenSize();
		
		java.awt.GridBagConstraints c = 
			new java.awt.GridBagConstraints();
		
		c.anchor   	= java.awt.GridBagConstraints.WEST;
		c.weightx  	= 1.0;
		c.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		
		JPanel jPanel     	= new JPanel(new java.awt.GridBagLayout());
		JPanel button_panel = new JPanel();

		jPanel.setBorder(new javax.swing.border.EmptyBorder(10, 10, 10, 10));

		buttonOk 	 = new JButton("ОК");
		buttonCancel = new JButton("Отмена");
		buttonViewSertificate = new JButton("Просмотреть сертификат");

		buttonOk.addActionListener(this);
		buttonCancel.addActionListener(this);
		buttonViewSertificate.addActionListener(this);
		
		tableModel = new PFRTableModel(0, 1);
		tableModel.setColumnIdentifiers(new String[] { "Список доступных ключей типа " + keyLevel });
		jTable = new JTable(tableModel);
		ListSelectionModel lsm = jTable.getSelectionModel();
		lsm.addListSelectionListener(this);
		 
		// These synthetic events need all three buttons and jTable to exist already, because
		// actionPerformed compares the event source with each button and reads the table.
		actionPerformed(new ActionEvent(buttonOk, 1, ""));
		actionPerformed(new ActionEvent(buttonCancel, 1, ""));
		actionPerformed(new ActionEvent(buttonViewSertificate, 1, ""));

		// The panel's default FlowLayout ignores the "West" name, so the buttons simply appear in
		// the order they are added.
		button_panel.add("West", buttonOk);
		button_panel.add("West", buttonCancel);
		button_panel.add("West", buttonViewSertificate);

		int v = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
		int h = JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED;
		JScrollPane jsp = new JScrollPane(jTable, v, h);
		
		TitledBorder titleBorder = new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED),
				" Выберите ключ для подписи документа \"" + docDescription + "\" ");
		jsp.setBorder(titleBorder);

		getContentPane().add("North", jPanel);
		getContentPane().add("Center", jsp);
		getContentPane().add("South", button_panel);

		setSize(WIDTH, HEIGHT);
		// Centers on the screen; on a 1280x1024 screen this gives x = 640 - 250 = 390 and y = 512
		// - 125 = 387.
		setLocation(screenSize.width / 2 - WIDTH / 2, 
					screenSize.height / 2 - HEIGHT / 2);
		
		// Both buttons stay disabled until valueChanged sees exactly one selected row.
		buttonOk.setEnabled(false);
		buttonViewSertificate.setEnabled(false);
	}
	
	/**
	 * Отображение окна.
	 */
	public void showWindow() {
		setValues(signList);
		// Replaces the screen-centered position from init with one relative to the parent.
		setLocationRelativeTo(super.getParent());
		// Selecting row 0 fires valueChanged, which sets choosedKey to the first key and enables
		// the buttons.
		if (signList.size() > 0)
			jTable.setRowSelectionInterval(0, 0);
		show();
	}

	
	public SignKey getChoosedKey() {
		return choosedKey;
	}

	/**
	 * Обрабатываем действия пользователя.
	 */
	public void actionPerformed(ActionEvent event) {
		
		// Uses choosedKey, which valueChanged keeps in step with the single selected row.
		if (buttonViewSertificate.equals(event.getSource()))
			this.viewCert(getChoosedKey());

		if (buttonOk.equals(event.getSource())) {
			// The selection is read again here, so OK with no row or several rows selected does
			// nothing and leaves the dialog open.
			int[] index = jTable.getSelectedRows();
			if (index.length != 1)
				return;
			choosedKey = (SignKey)this.signList.get(index[0]);
			closeWindow();
		}

		if (buttonCancel.equals(event.getSource())) {
			choosedKey = null;
			closeWindow();
		}
	}
	
	/**
	 * Задаем значение полей.
	 */
	private void setValues(List listSigns) {

		// With a null list the table stays empty.
		if (listSigns == null) 
			return;

		int n    = listSigns.size();
		String signName;

		for (int i = 0; i < n; i++) {
			signName = ((AbstractKey)listSigns.get(i)).getName();
			// Rows are appended in list order, so row i holds the name of element i.
			tableModel.addRow(new Object[] { signName });
		}
	}

	/**
	 * Устанавливаем значения полей из полученной строки.
	 */
	public void valueChanged(ListSelectionEvent ex) {
		int rowCount = jTable.getSelectedRowCount();
		// Covers both cleared and multi-row selections, since the table allows several rows by
		// default.
		if (rowCount != 1) {
			buttonOk.setEnabled(false);
			buttonViewSertificate.setEnabled(false);
		} else {
			int[] selection = jTable.getSelectedRows();
			choosedKey = (SignKey)this.signList.get(selection[0]);
			buttonOk.setEnabled(true);
			buttonViewSertificate.setEnabled(true);
		}
	}

	/**
	 * Закрытие окна.
	 */
	public void closeWindow() {
		this.setVisible(false);
		this.dispose();
	}
	
	/**
	 * Обработчик событий окна.
	 */
	private class WindowsListener implements WindowListener {
		public void windowIconified(WindowEvent e) {}
		public void windowDeiconified(WindowEvent e) {}
		public void windowActivated(WindowEvent e) {}
		public void windowDeactivated(WindowEvent e) {}
		public void windowOpened(WindowEvent e) {}
		public void windowClosed(WindowEvent e) {}
		/**
		 * Closing from the window frame clears the choice, the same way Cancel does.
		 */
		public void windowClosing(WindowEvent e) { choosedKey = null; }
	}
	
	/**
	 * Показать сертификат.
	 */
	private void viewCert(SignKey key){
		// An InvalidKeyException from the key is shown in a message box; any other exception, such
		// as a key whose public key is not an MSCertPublicKey, is only logged with the current
		// time.
		MSCertificate cert = null;
		try {
			PublicKey pc;
			try {
				pc = key
						.getPublicKey();
				// A key without a public key returns quietly and no dialog is shown.
				if (key.getPublicKey() == null) {
					return;
				}
				cert = ((MSCertPublicKey) pc).getCertificate();
			} catch (InvalidKeyException e) {
				MsgBox.showErrorMessage(e.toString(), e);
			}
			if (cert != null) {
				cert.showViewDialog();
			}
		} catch (Exception e) {
			Msg.logMessage("\n" + 
					new Date(System.currentTimeMillis()) + e.getMessage());
		}
	}
}
