/*
 * Shows a modal choice between importing one existing table column from a given list and creating
 * a new calculated column. The constructor stores the list, builds the content pane, packs the
 * window and centres it on the parent; getSelectedColumn is read after the dialog closes. The two
 * radio buttons share one button group. The physical choice can be picked only while the list
 * holds at least one column; when the list is empty, the calculated choice starts selected and is
 * the only option.
 */
package com.priretec.dictionary.admin;

import com.priretec.dictionary.Messages;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.List;
import java.util.Vector;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class TableColumnImportDlg extends OKCancelDlg {
	static final String TITLE = Messages.getString("TableColumnImportDlg.chooseFieldToImport"); //$NON-NLS-1$

	/**
	 * Columns offered for import. The panels read this list while they are built, so it must be
	 * set before init runs.
	 */
	private List importList;
	private JComboBox columnComboBox;
	private JRadioButton calculatedField;

	public static final String DEFAULT_HELP_ID = "com.priretec.dictionary.admin.TableColumnImportDlg.helpID"; //$NON-NLS-1$

	public TableColumnImportDlg(Window parent, List _importList, String helpID, HelpBroker HB) throws Exception {
		super(parent, TITLE, helpID, HB);

		importList = _importList;

		// init must come after the field assignment because the panels read importList. pack comes
		// before setLocationRelativeTo so that the centring uses the final size.
		init();
		pack();
		setLocationRelativeTo(parent);
	}

	@Deprecated
	public TableColumnImportDlg(Window parent, List _importList) throws Exception {
		// Uses the default help id and no help broker.
		this(parent, _importList, DEFAULT_HELP_ID, null);
	}

	private void init() throws Exception {
		Container cnt = getContentPane();
		cnt.add(initMainPanel(), BorderLayout.CENTER);
		cnt.add(createButtonPanel(), BorderLayout.SOUTH);
	}

	private JPanel initMainPanel() throws Exception {
		JPanel mainPanel = new JPanel();
		mainPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("TableColumnImportDlg.fieldChoose"))); //$NON-NLS-1$
		mainPanel.setLayout(new GridLayout(2, 1));

		ButtonGroup buttonGroup = new ButtonGroup();
		addPhisicalFieldPanel(mainPanel, buttonGroup);
		addCalculatedFieldPanel(mainPanel, buttonGroup);

		return mainPanel;
	}

	private boolean hasMorePhisicalFields() {
		return !importList.isEmpty();
	}

	private void addPhisicalFieldPanel(JPanel mainPanel, ButtonGroup buttonGroup) {
		JRadioButton phisicalField = new JRadioButton(Messages.getString("TableColumnImportDlg.field"),
				hasMorePhisicalFields());
		
		JPanel phisicalFieldPanel = new JPanel();
		phisicalFieldPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		phisicalFieldPanel.add(phisicalField);
		
		// new Vector copies the list, so later changes to importList do not reach a dialog that is
		// already built.
		columnComboBox = new JComboBox(new Vector(importList));
		phisicalFieldPanel.add(columnComboBox);
		buttonGroup.add(phisicalField);
		
		mainPanel.add(phisicalFieldPanel);

		// With an empty list both the radio button and the combo are disabled, and the button was
		// created unselected, so the user cannot pick a physical column.
		phisicalField.setEnabled(hasMorePhisicalFields());
		columnComboBox.setEnabled(hasMorePhisicalFields());
	}

	private void addCalculatedFieldPanel(JPanel mainPanel, ButtonGroup buttonGroup) {
		// This button starts selected exactly when there is nothing to import, so the group always
		// begins with one button selected.
		calculatedField = new JRadioButton(
				Messages.getString("TableColumnImportDlg.calculatedField"), !hasMorePhisicalFields()); //$NON-NLS-1$

		JPanel calculatedFieldPanel = new JPanel();
		calculatedFieldPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		calculatedFieldPanel.add(calculatedField);
		
		buttonGroup.add(calculatedField);
		
		mainPanel.add(calculatedFieldPanel);
	}

	/**
	 * When the calculated option is selected, or the combo box is empty, the result is a new
	 * column with its calculation formula set to an empty string.
	 */
	public TableColumn getSelectedColumn() {
		TableColumn result = calculatedField.isSelected() ? null : (TableColumn)columnComboBox.getSelectedItem();
		if (result == null) {
			result = new TableColumn();
			result.setCalculationFormula(""); //$NON-NLS-1$
		}
		return result;
	}
}
