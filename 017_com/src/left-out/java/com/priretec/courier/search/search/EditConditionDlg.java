/*
 * An OK/Cancel dialog for editing one SearchCondition. The top panel shows either a field combo
 * box or a label naming the fixed field, a ConditionPanel built for the condition fills the
 * centre, and the buttons sit at the bottom. The public constructors call init, where setupFields
 * does nothing in this class, so the label is shown. Subclasses use the protected constructors to
 * fill fields in setupFields and then build the dialog. Choosing another field replaces the
 * ConditionPanel, and OK saves that panel into the condition.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.filter.EBadCondition;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class EditConditionDlg
	extends OKCancelDlg {
/**
 * The condition is edited in place, including its field, and getCondition returns the same object.
 */
protected SearchCondition cond = null;

protected EditConditionDlg(Dialog parent, String title) {
	super(parent, title);
}

public EditConditionDlg(Dialog parent, SearchCondition c) {
	super(parent, "Редактировать условие");
	// cond must be set before init, which reads its field and builds the condition panel from it.
	cond = c;
	init();
	pack();
	setLocationRelativeTo(parent);
}

protected EditConditionDlg(Frame parent, String title) {
	super(parent, title);
}

public EditConditionDlg(Frame parent, SearchCondition c) {
	super(parent, "Редактировать условие");
	cond = c;
	init();
	pack();
	setLocationRelativeTo(parent);
}

private ConditionPanel condPane;

protected JComboBox fields;

/**
 * Обрабатывает выбор нового поля условия
 * 
 */

private class ListItemListener
	implements ItemListener {

public void itemStateChanged(ItemEvent e) {
	SearchField f = (SearchField) fields.getSelectedItem();
	// The field is set on the condition before a new panel is requested, so the new panel is built
	// for the chosen field.
	cond.setField(f);
	getContentPane().remove(condPane);
	condPane = ConditionPanel.getConditionPanel(cond);
	getContentPane().add(condPane);
	condPane.updateUI();
}
}

protected void init() {

	Container cnt = getContentPane();

	setupFields();

	JPanel p1 = new JPanel(new BorderLayout());
	p1.setBorder(
		new TitledBorder(new EtchedBorder(), "Поле/аргумент/статус"));
	if (fields != null) {
		fields.setRenderer(new FieldCellRenderer());
		p1.add(fields);
		// The listener is added only with more than one item, because a single item leaves nothing
		// else to choose.
		if (fields.getItemCount() > 1) {
			fields.setMaximumRowCount(20);
			fields.addItemListener(new ListItemListener());
		}
		// This overwrites the condition's field with the combo's selection; an empty combo would
		// set null.
		cond.setField((SearchField) fields.getSelectedItem());
	} else {
		SearchField field = cond.getField();
		JLabel l = new JLabel(field.toString());
		// Bold italic marks an attribute field, in line with the italic used for such fields in
		// the combo renderer.
		if (field.isAttributeField()) {
			l.setFont(getFont().deriveFont(Font.BOLD | Font.ITALIC));
		}
		p1.add(l, BorderLayout.CENTER);
	}
	cnt.add(p1, BorderLayout.NORTH);

	cnt.add(condPane = ConditionPanel.getConditionPanel(cond));
	cnt.add(createButtonPanel(), BorderLayout.SOUTH);

}

class FieldCellRenderer
	extends DefaultListCellRenderer {

public Component getListCellRendererComponent(
	JList list,
	Object value,
	int index,
	boolean isSelected,
	boolean cellHasFocus) {

	super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

	SearchField field = (SearchField) value;
	if (field.isAttributeField())
		setFont(this.getFont().deriveFont(Font.ITALIC));

	return this;
}
}

protected void setupFields() {
}

public SearchCondition getCondition() {
	return cond;
}

protected void close(int retStatus) {
	// Status 1 is treated as OK; any other status closes the dialog without saving.
	if (retStatus == 1) {
		try {
			condPane.save();
		} catch (EBadCondition ex) {
			JOptionPane.showMessageDialog(this, "Ошибка сохранения условия:\n" + ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
			// Returning before super.close keeps the dialog open after a failed save, so the user
			// can correct the input.
			return;
		} catch (IllegalArgumentException ex) {
			JOptionPane.showMessageDialog(this, "Ошибка сохранения условия:\n" + ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
			return;
		}
		catch (Throwable ex) {
			MsgBox.showErrorMessage(this, "Ошибка сохранения условия", ex);
			return;
		}
	}

	super.close(retStatus);
}

}
