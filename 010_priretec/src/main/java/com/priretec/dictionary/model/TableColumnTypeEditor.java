/*
 * Property editor for a column's data type: a combo box of fifteen SQL types, a button that opens
 * a format dialog and a read-only field holding the chosen format pattern. setValue pushes a
 * TableColumnType into the controls, and getValue builds a new one from the selected type, the
 * field's text and the stored decimal separator. Picking another type clears the pattern and
 * enables the format button only for formattable types. The format dialog's state lives in a
 * Properties object that restoreState hands in and saveState copies back out.
 */
package com.priretec.dictionary.model;

import com.priretec.dictionary.Messages;
import com.priretec.ui.CommonConstraints;
import com.priretec.ui.IStateable;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.format.AbstractFormatEditPanel;
import com.priretec.ui.format.FormatEditDlg;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditorSupport;
import java.sql.Types;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TableColumnTypeEditor extends PropertyEditorSupport implements ActionListener, IStateable {
	private JPanel editPanel;
	private JComboBox columnTypeChooser;
	private JButton chooseFormatButton;
	private JTextField formatField;
	/**
	 * Not shown in any control; set by setValue or by an accepted format dialog and copied into
	 * every value getValue builds.
	 */
	private String decimalSeparator;
	/**
	 * Registration order is the combo order, so index 0 (VARCHAR) is the type
	 * selectAppropriateType falls back to.
	 */
	private Vector<TableColumnType> registeredTypes = new Vector<TableColumnType>();

	/**
	 * Caller's Properties reference from restoreState; the format dialog reads and writes its
	 * state here under stateName plus ".TableColumnTypeFormat".
	 */
	private Properties state;
	private String stateName;

	public TableColumnTypeEditor() {
		// Types must be registered before initEditPanel, because the combo box is built from
		// registeredTypes and switchFormatButton reads its selection.
		registerColumnTypes();
		initEditPanel();
	}

	private void registerColumnTypes() {
		registerColumnType(Types.VARCHAR);
		registerColumnType(Types.CHAR);
		registerColumnType(Types.LONGVARCHAR);
		registerColumnType(Types.DATE);
		registerColumnType(Types.TIME);
		registerColumnType(Types.TIMESTAMP);
		registerColumnType(Types.NUMERIC);
		registerColumnType(Types.INTEGER);
		registerColumnType(Types.SMALLINT);
		registerColumnType(Types.BIGINT);
		registerColumnType(Types.DECIMAL);
		registerColumnType(Types.REAL);
		registerColumnType(Types.FLOAT);
		registerColumnType(Types.DOUBLE);
		registerColumnType(Types.BOOLEAN);
	}

	private void registerColumnType(int sqlType) {
		TableColumnType tableColumnType = TableColumnType.create(sqlType);
		registeredTypes.add(tableColumnType);
	}

	private void initEditPanel() {
		editPanel = new JPanel();
		editPanel.setBorder(BorderFactory.createTitledBorder(""));
		editPanel.setLayout(new GridBagLayout());

		// init Editor
		columnTypeChooser = new JComboBox(registeredTypes);
		columnTypeChooser.setToolTipText("Тип данных");
		// Any selection change, including the one setValue makes, empties the format field, so a
		// pattern from the previous type is not carried over.
		columnTypeChooser.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				formatField.setText("");
				switchFormatButton();
			}
		});
		editPanel.add(columnTypeChooser, CommonConstraints.fieldConstraint);

		// init Button
		chooseFormatButton = new JButton(Messages.getString("TableColumnTypeEditor.format_"));
		chooseFormatButton.setToolTipText("Задать формат даных");
		chooseFormatButton.addActionListener(new FormatButtonActionListener());
		editPanel.add(chooseFormatButton, CommonConstraints.labelConstraint);

		// Init format TextField
		formatField = new JTextField();
		formatField.setToolTipText("Текущий формат данных");
		formatField.setEditable(false);
		editPanel.add(formatField, CommonConstraints.fieldConstraint);

		// Sets the button's initial enabled state from the combo's first item, VARCHAR.
		switchFormatButton();
	}

	/**
	 * Lets the editor itself serve as an action listener whose events are passed on as property
	 * changes.
	 */
	public void actionPerformed(ActionEvent evt) {
		firePropertyChange();
	}

	public boolean supportsCustomEditor() {
		return true;
	}

	public Component getCustomEditor() {
		return editPanel;
	}

	/**
	 * Builds a fresh instance from the selected type's SQL code instead of returning the combo's
	 * item, so the registered patterns are never given a format or separator.
	 */
	public Object getValue() {
		TableColumnType result = TableColumnType.create(getChosenTypePattern().getSqlType());
		result.setFormatPattern(formatField.getText());
		result.setDecimalSeparator(decimalSeparator);
		return result;
	}

	/**
	 * Values that are not a TableColumnType are ignored and leave the controls unchanged.
	 */
	public void setValue(Object value) {
		if (value instanceof TableColumnType) {
			TableColumnType columnType = (TableColumnType) value;

			// The type must be selected first: selecting fires the combo listener, which clears
			// the format field, so text set earlier would be lost. When the value has no pattern
			// the field stays empty.
			this.selectAppropriateType(columnType);

			if (columnType.getFormatPattern() != null) {
				this.formatField.setText(columnType.getFormatPattern());
			}
			this.decimalSeparator = columnType.getDecimalSeparator();
			this.switchFormatButton();
		}
	}

	/**
	 * Linear search by SQL code; an unregistered code such as Types.BLOB selects index 0, VARCHAR.
	 */
	private void selectAppropriateType(TableColumnType columnType) {
		int typeIndex = 0;
		for (int i = 0; i < registeredTypes.size(); i++) {
			TableColumnType typePattern = registeredTypes.elementAt(i);
			if (columnType.getSqlType() == typePattern.getSqlType()) {
				typeIndex = i;
				break;
			}
		}

		columnTypeChooser.setSelectedIndex(typeIndex);
	}

	private void switchFormatButton() {
		chooseFormatButton.setEnabled(getChosenTypePattern().isFormattable());
	}

	public void saveState(Properties prop, String part) {
		prop.putAll(state);
	}

	public void restoreState(Properties prop, String part) {
		state = prop;
		stateName = part;
	}

	private TableColumnType getChosenTypePattern() {
		return (TableColumnType) columnTypeChooser.getSelectedItem();
	}

	private class FormatButtonActionListener implements ActionListener {

		/**
		 * Opens the format dialog seeded with the current pattern and separator, applies its
		 * result on OK, and writes the dialog's state back in either case.
		 */
		public void actionPerformed(ActionEvent evt) {
			AbstractFormatEditPanel formatEditPanel = createFormatEditPanel();
			FormatEditDlg formatEditDlg = showFormatEditDlg(formatEditPanel);

			// Only return status RET_OK applies the dialog's pattern and separator. Any other status
			// leaves both unchanged.
			if (formatEditDlg.getReturnStatus() == OKCancelDlg.RET_OK) {
				adjustMembers(formatEditPanel);
			}

			// Runs for every return status, so the dialog state is saved after a cancel too;
			// restoreState must have been called first so state and stateName are set.
			formatEditDlg.saveState(state, stateName + ".TableColumnTypeFormat");
		}

		private AbstractFormatEditPanel createFormatEditPanel() {
			// The panel comes from the selected type; the button is enabled only when that type is
			// formattable.
			AbstractFormatEditPanel result = getChosenTypePattern().getFormatEditComponent();
			result.setFormatPattern(formatField.getText());
			result.setDecimalSeparator(decimalSeparator);
			return result;
		}

		private FormatEditDlg showFormatEditDlg(AbstractFormatEditPanel formatEditPanel) {
			// The editor panel's owner must be a Dialog, or this cast fails.
			Dialog parentDialog = (Dialog) UITools.getComponentOwner(editPanel);
			FormatEditDlg formatEditDlg = new FormatEditDlg(parentDialog, Messages.getString("TableColumnTypeEditor.dataFormatChoose"), formatEditPanel, "com.priretec.ui.format.FormatEditDlg.1", null);
			formatEditDlg.restoreState(state, stateName + ".TableColumnTypeFormat");
			formatEditDlg.pack();
			formatEditDlg.setVisible(true);
			return formatEditDlg;
		}

		private void adjustMembers(AbstractFormatEditPanel formatEditPanel) {
			formatField.setText(formatEditPanel.getFormatPattern());
			decimalSeparator = formatEditPanel.getDecimalSeparator();
		}
	}
}
