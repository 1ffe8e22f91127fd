/*
 * Dialog for choosing a saved condition-list file from a combo box, showing each file name without
 * its ".search" extension. The inherited save slot becomes a delete button: after a yes/no
 * confirmation it deletes the selected file from disk and drops the entry from the list. OK and
 * Delete are enabled only while the list has entries: init sets this from the array length, and
 * ComboBoxListener rechecks it after each removal. getSelectedFilter returns the chosen File.
 */
package com.priretec.courier.search.tools;

import com.priretec.ui.OKSaveCancelDlg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.help.HelpBroker;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class GetFilterFileDlg extends OKSaveCancelDlg
{
	private static final long serialVersionUID = 3692251979738314082L;

	private static String TITLE = "Выбор списка условий";
	
	JComboBox filesComboBox;
	private JButton okButton;
	private JButton deleteButton;

	public static final String GET_FILTER_FILE_DEFAULT_HELP_ID = "com.priretec.courier.search.tools.GetFilterFileDlg.helpID";
		
	public GetFilterFileDlg(Window parent, File[] _fList, HelpBroker HB) 
	{
		this(parent, _fList, GET_FILTER_FILE_DEFAULT_HELP_ID, HB);
	}
	
	public GetFilterFileDlg(Window parent, File[] _fList, String helpID, HelpBroker HB) 
	{
		super(parent, TITLE, helpID, HB);
		init(_fList);
	}
	
	/**
	 * createButtonPanel must run before checkButtons, since it creates okButton and deleteButton.
	 * If it ran later, checkButtons would throw NullPointerException on the null buttons.
	 */
	private void init(File[] fList) {
		Container cnt = getContentPane();
		JPanel p1 = new JPanel(new BorderLayout());
		p1.setBorder(new TitledBorder(new EtchedBorder(), ""));
		p1.add(filesComboBox = new JComboBox(fList));
		filesComboBox.getModel().addListDataListener(new ComboBoxListener());
		filesComboBox.setRenderer(new ComboBoxRenderer());
		cnt.add(p1, BorderLayout.NORTH);
		cnt.add(createButtonPanel(), BorderLayout.SOUTH);
		boolean enable = fList.length > 0;
		filesComboBox.setEnabled(enable);
		checkButtons(enable);
		pack();
	}

	protected JPanel createButtonPanel() 
	{
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        okButton = createOKButton();
        buttonPanel.add(okButton);
        // Pressing Enter in the dialog activates OK.
        getRootPane().setDefaultButton(okButton);
        buttonPanel.add(deleteButton = createSaveButton());
        buttonPanel.add(createCancelButton());

        return buttonPanel;
    }
	
	protected class DeleteButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent evt)
		{
			// This needs a selected entry; checkButtons disables the button when the list has no
			// entries.
			File selectedFilter = getSelectedFilter();
			String message ="Вы действительно хотите удалить \"" + 
				extractNameOnly(selectedFilter.getName()) + "\"?";
			
			int result = JOptionPane.showConfirmDialog(GetFilterFileDlg.this, message, "Подтверждение", JOptionPane.YES_NO_OPTION);

			if(result == JOptionPane.YES_OPTION) {
				// The entry is removed from the list only if the file was deleted.
				// The removal fires intervalRemoved, which updates the buttons.
				if (selectedFilter.delete())
					filesComboBox.removeItemAt(filesComboBox.getSelectedIndex());
			}
		}
	}
	
	protected JButton createSaveButton() {
		JButton b = new JButton("Удалить");
		b.addActionListener(new DeleteButtonListener());
		return b;
	}
	
	public File getSelectedFilter() {
		return (File) filesComboBox.getSelectedItem();
	}
	
	class ComboBoxListener implements ListDataListener {
		public void intervalRemoved(ListDataEvent e) {
			checkButtons(filesComboBox.getModel().getSize() != 0);
		}

		@Override
		public void contentsChanged(ListDataEvent e) {}

		@Override
		public void intervalAdded(ListDataEvent e) {}
	}
	
	void checkButtons(boolean enable) {
		okButton.setEnabled(enable);
		deleteButton.setEnabled(enable);
	}
	
	//Удаление расширения файла
	static String extractNameOnly(String fileNameWithExtention) {
		// Cuts at the first ".search": "orders.search" gives "orders". A name without it makes
		// indexOf return -1, so substring throws StringIndexOutOfBoundsException.
		return fileNameWithExtention.substring(0, fileNameWithExtention.indexOf(".search"));
	}

	class ComboBoxRenderer extends DefaultListCellRenderer {
		private static final long serialVersionUID = 431509162595338611L;
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			// A null value, as for an empty combo box, keeps the superclass's rendering unchanged.
			if (value == null)
				return this;
			File f = (File) value;
			String s = f.getName();
			setText(extractNameOnly(s));
			return this;
		}
	}
}
