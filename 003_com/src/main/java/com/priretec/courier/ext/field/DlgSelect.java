/*
 * Modal selection dialog that shows the configured entries in a table with an "all documents"
 * checkbox below it. The table model is built over both infoList and selectedList. getSelectedList
 * returns the whole infoList while the checkbox is ticked and otherwise selectedList. restoreState
 * and saveState keep the base dialog state, the table state and the checkbox flag under keys
 * prefixed with the caller's part name.
 */
package com.priretec.courier.ext.field;

import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.table.AdvancedTable;
import com.priretec.ui.table.AdvancedTableColumnModel;
import com.priretec.ui.table.SubVectorTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class DlgSelect extends OKCancelDlg {

	private static final long serialVersionUID = 5942517603882771684L;
	
	private static String TITLE = "Обнуление номера документа.";
	
	private static String[] colNames = { "Тип документа", "Изменять" };
	private static String[] colTips = { "Тип документа", "Изменять" };
	
	private JCheckBox check;
	/**
	 * Kept equal to the checkbox by the change listener and read by getSelectedList and saveState.
	 */
	private boolean allSelect;
	private List<InfoFieldDefault> infoList = new ArrayList<InfoFieldDefault>();
	private List<InfoFieldDefault> selectedList = new ArrayList<InfoFieldDefault>();
	private AdvancedTable<InfoFieldDefault> infoView;

	DlgSelect(Window parent, List<InfoFieldDefault> _infoList) {
		super(parent, TITLE);
		// Must be assigned before init, because createTable hands infoList to the table model;
		// assigning afterwards would leave the table on the initial empty list.
		infoList = _infoList;
		init();
	}

	boolean isAllSelect() {
		return allSelect;
	}
	
	List<InfoFieldDefault> getSelectedList() {
		// With allSelect set, the caller's own list object is returned, not a copy.
		return allSelect ? infoList : selectedList;
	}
	
	private void init() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(createTable(), BorderLayout.CENTER);
		panel.add(createCheck(), BorderLayout.SOUTH);
		panel.setBorder(BorderFactory.createTitledBorder("Выбор документов"));
		setRootPane(createRootPane());
		Container root = getContentPane();
		root.setLayout(new BorderLayout());
		root.add(panel, BorderLayout.CENTER);
		root.add(createButtonPanel(), BorderLayout.SOUTH);
		pack();
	}

	private Component createCheck() {
		check = new JCheckBox("Все документы");
		check.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				allSelect = check.isSelected();
			}
		});
		return check;
	}
	
	private Container createTable() {
		SubVectorTableModel svtm = new SubVectorTableModel(colNames, colTips,
				infoList, selectedList);
		infoView = new AdvancedTable<InfoFieldDefault>(svtm);
		infoView.setToolTipText("Доступ к типам документов");
		infoView.setColumnModel(new AdvancedTableColumnModel(svtm
				.getColumnsInfo()));
		ListSelectionModel smodel = infoView.getSelectionModel();
		// Only one row can be highlighted at a time.
		smodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return new JScrollPane(infoView);
	}

	public void saveState(Properties prop, String part) {
		super.saveState(prop, part);
		infoView.saveState(prop, part + ".table");
		// Stored as the text "true" or "false"; with part "ClearFieldDefault" the key is
		// "ClearFieldDefault.allSelect".
		prop.setProperty(part + ".allSelect", new Boolean(allSelect).toString());
	}

	public void restoreState(Properties prop, String part) {
		super.restoreState(prop, part);
		infoView.restoreState(prop, part + ".table");
		// A missing key reads as false. This method uses infoView and check, so it works only
		// after init has created them, which the constructor ensures.
		allSelect = Boolean.valueOf(prop.getProperty(part + ".allSelect",
				"false"));
		check.setSelected(allSelect);
	}
	
}
