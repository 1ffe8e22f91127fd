/*
 * Edits one text search condition, with a text field, a case-sensitivity checkbox, a full-match
 * checkbox and, if asked for, an "all documents" checkbox. read() turns the operation code of the
 * condition's first comparator into checkbox states and text. save() does the reverse: it builds
 * one new comparator and replaces the condition's whole comparator list with it. Registered
 * ConditionSelectionListeners are told whether the panel holds a usable condition each time the
 * text changes or the all-documents box is clicked.
 */
package com.priretec.courier.search.search.type;

import com.priretec.courier.filter.EBadCondition;
import com.priretec.courier.filter.IComparator;
import com.priretec.courier.search.search.ConditionPanel;
import com.priretec.courier.search.search.ConditionSelectionListener;
import com.priretec.courier.search.search.SearchCondition;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;

public class StringConditionPanel extends ConditionPanel {

	private JTextField stringField;
	private JCheckBox caseCheck, subCheck;
	private JCheckBox allCheck;
	/**
	 * Must be set before initComponents runs, because it decides whether allCheck is built at all;
	 * when false, allCheck stays null.
	 */
	private boolean showAllCheck=false;

	/**
	 * Created at the end of initComponents, so it exists before read() sets the text and the
	 * document listener fires.
	 */
	protected transient EventListenerList listenerList;

	public StringConditionPanel(SearchCondition cond) {
		super(cond);
	}
	public StringConditionPanel(SearchCondition cond, boolean _showAllCheck) {
		condition = cond;
		// showAllCheck is assigned before initComponents so that the optional checkbox gets built,
		// and read() comes after it because it fills components that initComponents creates.
		showAllCheck = _showAllCheck;
		initComponents();
		read();
	}

	protected void initComponents() {
		super.initComponents();
		stringField = new JTextField();
		stringField.getDocument().addDocumentListener(new KeyInputListener());
		caseCheck = new JCheckBox("учитывать регистр");
		subCheck = new JCheckBox("полное совпадение");
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		JPanel p1 = new JPanel(new BorderLayout(5,5));
		p1.add(new JLabel("Текст:"),BorderLayout.WEST);
		p1.add(stringField,BorderLayout.CENTER);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = GridBagConstraints.RELATIVE;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 1.0f;
		add(p1,gbc);
		// Three rows are reserved even when the all-documents box is left out.
		JPanel p2 = new JPanel(new GridLayout(3,1));
		p2.add(caseCheck);
		p2.add(subCheck);
		if (showAllCheck) {
			allCheck = new JCheckBox("все документы");
			allCheck.addActionListener(new AllCheckListener());
			p2.add(allCheck);
		}
		// Only the checkbox panel takes extra vertical space, which keeps the text row at the top.
		gbc.weighty = 1.0f;
		add(p2,gbc);
		listenerList = new EventListenerList();
	}

	public void read() {
		Vector v = condition.getComparatorList();
		// An empty comparator list leaves every control at its default.
		if (v.isEmpty()) return;
		IComparator c = (IComparator)v.firstElement();
		int oper = c.getCondition();
		// Codes map case-sensitive plus full match to 0, case-sensitive only to 2, full match only
		// to 3, neither to 4, and all documents to 5; this is the inverse of save().
		switch (oper) {
			case 0:
				caseCheck.setSelected(true);
				subCheck.setSelected(true);
				break;
			case 2:
				caseCheck.setSelected(true);
				subCheck.setSelected(false);
				break;
			case 3:
				caseCheck.setSelected(false);
				subCheck.setSelected(true);
				break;
			case 4:
				caseCheck.setSelected(false);
				subCheck.setSelected(false);
				break;
			case 5:
				// allCheck is null when the panel was built without it, so code 5 then only clears
				// the two checkboxes.
				if (allCheck != null) allCheck.setSelected(true);
				caseCheck.setSelected(false);
				subCheck.setSelected(false);
				break;
			default:
				// Unknown codes return before the text is set, so the field stays empty.
				return;
		}
		stringField.setText(c.getSource().toString());

	}
	public boolean isAllDocuments() {
		return allCheck != null && allCheck.isSelected();
	}
	public void save() throws EBadCondition {
		boolean allDocs = isAllDocuments();
		// A fresh comparator is taken from the field each time, so no state carries over from an
		// earlier save.
		IComparator c = condition.getField().getEmptyComparator();
		c.setSource(stringField.getText().trim());
		boolean caseSensitive = caseCheck.isSelected();
		boolean allstring = subCheck.isSelected();
		// Empty or blank text is rejected unless all documents is chosen or full match is on; a
		// full match against an empty string is allowed.
		if (!allDocs && !allstring && stringField.getText().trim().length() == 0) {
			throw new EBadCondition("Строка поиска пуста");
		}
		// Example: case on, full match off, text "abc" gives 2; case off, full match on gives 3.
		int oper = 4; // default
		if (allDocs) oper = 5;
		else if (caseSensitive && !allstring) oper = 2;
		else if (!caseSensitive && allstring) oper = 3;
		else if (caseSensitive && allstring) oper = 0;
		c.setCondition(oper);
		Vector v = new Vector();
		v.add(c);
		condition.setComparatorList(v);
	}

	public void addConditionSelectionListener(ConditionSelectionListener l) {
    	listenerList.add(ConditionSelectionListener.class, l);
    }

    public void removeConditionSelectionListener(ConditionSelectionListener l) {
    	listenerList.remove(ConditionSelectionListener.class, l);
    }

    private void fireConditionChanged(boolean value) {
        Object listeners[] = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]== ConditionSelectionListener.class) {
                ((ConditionSelectionListener)listeners[i+1]).conditionChanged(value);
            }
        }
    }

	class AllCheckListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			JCheckBox check = (JCheckBox) e.getSource();
			// value is true when the box is unchecked, so editing is turned off while all
			// documents is selected.
			boolean value = !check.isSelected();
			stringField.setEditable(value);
			caseCheck.setEnabled(value);
			subCheck.setEnabled(value);
			// The condition counts as usable when all documents is selected or the untrimmed text
			// is non-empty.
			fireConditionChanged(!value || (stringField.getText().length() != 0));
		}
	}

	class KeyInputListener implements DocumentListener {
		public void removeUpdate(DocumentEvent e) {
			fireConditionChanged(stringField.getText().length() != 0);
		}
		public void insertUpdate(DocumentEvent e) {
			fireConditionChanged(stringField.getText().length() != 0);
		}
		/**
		 * Attribute changes do not alter the text, so they are ignored.
		 */
		public void changedUpdate(DocumentEvent e) {}
	}

}
