/*
 * Row holding a label, an editable combo box for the filter text and a button bound to a filter
 * action. The combo doubles as a history of typed conditions: getFilterCondition adds each new
 * value. saveState and restoreState carry that history through a Properties object, under keys
 * built from a caller-supplied prefix.
 */
package com.priretec.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FilterConditionInputPanel extends JPanel implements IStateable {

	private static String TOOLTIP_MSG = "Введите строку поиска или оставьте поле пустым, для отображения всего списка";

	protected JComboBox 			searchField;
	protected JButton				searchButton;
	protected DefaultComboBoxModel	searchFieldModel;

	public FilterConditionInputPanel() {
		this(null);
	}

	public FilterConditionInputPanel(Action filterAction) {
		super(new GridBagLayout());
		init(filterAction);
	}

	private void init(Action filterAction) {
		setBorder(BorderFactory.createRaisedBevelBorder());
		GridBagConstraints cnst = new GridBagConstraints();
		cnst.weighty = 1d;
		cnst.anchor = GridBagConstraints.EAST;
		cnst.insets = new Insets(5, 5, 5, 5);

		JLabel label;
		add(label = new JLabel("Фильтр:"), cnst);
		label.setToolTipText(TOOLTIP_MSG);
		// RELATIVE makes the combo the next-to-last cell and REMAINDER ends the row with the
		// button; only the combo takes extra width.
		cnst.gridwidth = GridBagConstraints.RELATIVE;
		cnst.fill = GridBagConstraints.HORIZONTAL;
		cnst.weightx = 1d;
		add(searchField = new JComboBox(), cnst);
		searchField.setToolTipText(TOOLTIP_MSG);
		searchField.setEditable(true);
		searchFieldModel = (DefaultComboBoxModel) searchField.getModel();


		searchButton = new JButton();
		// With the no-argument constructor the button has no action until setAction is called.
		if (filterAction != null) {
			searchButton.setAction(filterAction);
			Icon icon = (Icon) filterAction.getValue(Action.SMALL_ICON);
			searchButton.setIcon(icon);
		}
		cnst.gridwidth = GridBagConstraints.REMAINDER;
		cnst.fill = GridBagConstraints.NONE;
		cnst.weightx = 0d;
		add(searchButton, cnst);

	}

	public void setAction(Action a) {
		searchButton.setAction(a);
	}

	public String getFilterCondition() {
		// чтобы не влазить поцать объект
		if (searchFieldModel.getIndexOf(null) != -1) {
			searchFieldModel.removeElement(null);
		}

		String value = (String)searchField.getSelectedItem();
		// History grows only while the model holds 10 or fewer entries, so it can reach 11: at 10
		// entries a new value is still added, at 11 none is.
		if (value != null && searchFieldModel.getSize() <= 10) {
			if (searchFieldModel.getIndexOf(value) < 0) {
				searchField.addItem(value);
			}
		}
		// A null selection becomes "", which getFilteredList treats as showing everything.
		return value == null ? "" : value;
	}

	public void saveState(Properties prop, String part) {
		for (int i = 0; i < searchFieldModel.getSize(); i++) {
			Object obj = searchFieldModel.getElementAt(i);
			// Null and empty entries are skipped, so saved item indexes can have gaps.
			if (obj != null && obj.toString().length() != 0) {
				prop.put(part + ".FilterCondition." + "item" + i, obj);
			}
		}
		Object obj = searchField.getSelectedItem();
		if (obj != null) {
			prop.put(part + ".FilterCondition.SelectedItem", obj);
		}
	}

	public void restoreState(Properties prop, String part) {
		// Entries are appended to whatever the combo already holds; selecting the leading empty
		// entry starts the restored panel with no filter.
		searchField.addItem("");
		// Only item0 through item9 are read back, and gaps are skipped.
		for (int i = 0; i < 10; i++) {
			String filterStr = (String) prop.get(part + ".FilterCondition." + "item" + i);
			if (filterStr != null && !filterStr.equals("")) {
				searchField.addItem(filterStr);
			}
		}
		searchField.setSelectedItem("");
	}
}
