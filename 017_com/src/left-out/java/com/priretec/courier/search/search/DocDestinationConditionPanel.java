/*
 * Panel that edits a condition holding a single package number. read shows the source of the
 * condition's first comparator in the text field. save turns the trimmed text into a one-element
 * comparator list on the condition.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.filter.EBadCondition;
import com.priretec.courier.filter.IComparator;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DocDestinationConditionPanel extends ConditionPanel {
	private JTextField valueField;

	public DocDestinationConditionPanel(SearchCondition cond) {
		super(cond);
	}

	protected void initComponents() {
		super.initComponents();

		valueField = new JTextField();

		setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();

		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.add(new JLabel("Номер пакета:"), BorderLayout.WEST);
		panel.add(valueField, BorderLayout.CENTER);

		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = GridBagConstraints.RELATIVE;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 1;

		add(panel, gbc);
	}


	public void save() throws Exception {
		// Blank or whitespace-only input is rejected with EBadCondition before anything on the
		// condition is changed.
		if (valueField.getText().trim().length() == 0)
			throw new EBadCondition("Не указан номер пакета!");

		// Starts from the field's empty comparator and fixes its condition code at 0, whatever was
		// stored before.
		IComparator comparator = condition.getField().getEmptyComparator();
		comparator.setSource(valueField.getText().trim());
		comparator.setCondition(0);

		// Replaces any existing comparators, so after save the condition holds exactly this one.
		Vector comparatorList = new Vector();
		comparatorList.add(comparator);
		condition.setComparatorList(comparatorList);
	}

	public void read() {
		List comparatorList = condition.getComparatorList();

		// An empty comparator list leaves the text field unchanged.
		if (!comparatorList.isEmpty()) {
			IComparator comparator = (IComparator) comparatorList.get(0);
			valueField.setText(comparator.getSource().toString());
		}
	}
}
