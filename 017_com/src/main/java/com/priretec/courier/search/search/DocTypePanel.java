package com.priretec.courier.search.search;

import com.priretec.courier.doc.DocType;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionListener;

/**
 * This class implements a panel where a user can select document type or
 * types to search
 * 
 * 
 */
public class DocTypePanel extends JPanel implements ActionListener {

	private List list;

	private JList listView = new JList();

	private JCheckBox includeAll;

	/**
	 * Constructs the DocTypePanel. Sets document type list to all existing
	 * document types
	 */
	public DocTypePanel() {

		// The type list is read once here; the panel never reloads it, and the same list instance
		// is returned when "include all" is checked.
		list = DocType.getTypeList();

		initComponents();
	}

	private void initComponents() {
		setLayout(new BorderLayout());
		setBorder(new TitledBorder(new EtchedBorder(), "Тип документа"));

		// document type selection component
		listView = new JList(list.toArray());
		listView.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		listView.setVisibleRowCount(10);

		JPanel listViewPanel = new JPanel(new BorderLayout());
		listViewPanel.setBorder(new EtchedBorder());
		listViewPanel.add(new JScrollPane(listView));

		// checkbox panel (whether to include all doc types or not)
		JPanel includeAllPanel = new JPanel(new BorderLayout());
		includeAllPanel.setBorder(new EtchedBorder());
		includeAll = new JCheckBox("включая все типы");
		includeAll.addActionListener(this);
		includeAllPanel.add(includeAll);

		add(listViewPanel);
		add(includeAllPanel, BorderLayout.SOUTH);
	}

	/**
	 * Returns actually selected docuement type list
	 * 
	 * @return a List of DocType objects
	 */
	public List getSelectedDocTypes() {
		// With "include all" checked this returns the full list from construction, whatever the
		// JList shows; otherwise only the selected values, an empty list if none are selected.
		return includeAll.isSelected() ? list : Arrays.asList(listView
				.getSelectedValues());
	}

	/**
	 * Adds a listener to the JList
	 * 
	 * @param listener
	 *            a ListSelectionListener
	 */
	public void addSelectionListener(ListSelectionListener listener) {
		listView.addListSelectionListener(listener);
	}

	/**
	 * Removes a listener from the JList
	 * 
	 * @param listener
	 */
	public void removeSelectionListener(ListSelectionListener listener) {
		listView.removeListSelectionListener(listener);
	}

	/**
	 * Only the includeAll checkbox is registered, so this reacts to that checkbox alone.
	 */
	public void actionPerformed(ActionEvent evt) {
		if (includeAll.isSelected()) {
			listView.setSelectionInterval(0, listView.getModel().getSize() - 1);
		}
		else {
			listView.clearSelection();
		}

		// The list stays disabled while "include all" is on, so the user cannot narrow the
		// selection that getSelectedDocTypes ignores anyway.
		listView.setEnabled(!includeAll.isSelected());
	}
}
