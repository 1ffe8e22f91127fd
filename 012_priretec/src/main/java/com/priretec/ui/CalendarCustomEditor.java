package com.priretec.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Поле даты с кнопкой календаря для {@link CalendarEditor}: текст в формате
 * редактора; текст, который не читается как дата, выделяется красным.
 */
public class CalendarCustomEditor extends JComponent implements DocumentListener {

	private static final long serialVersionUID = 1L;

	private final CalendarEditor editor;
	private final JTextField text = new JTextField(10);
	private final JButton calendar = new JButton();

	public CalendarCustomEditor(CalendarEditor ed) {
		editor = ed;
		text.getDocument().addDocumentListener(this);
		calendar.setIcon(UITools.loadImageIcon("com/priretec/ui/image/small/calendar.gif"));
		calendar.setMargin(new Insets(0, 0, 0, 0));
		calendar.setToolTipText("Календарь");
		calendar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chooseDate();
			}
		});
		setLayout(new BorderLayout());
		add(text, BorderLayout.CENTER);
		add(calendar, BorderLayout.EAST);
	}

	/**
	 * @return дата поля; null, если поле пусто или текст не читается как дата.
	 */
	public Date getDate() {
		try {
			return editor.getFormat().parse(text.getText());
		} catch (ParseException exc) {
			return null;
		}
	}

	public void setDate(Date date) {
		text.setText(date != null ? editor.getFormat().format(date) : "");
	}

	public void setEnabled(boolean b) {
		super.setEnabled(b);
		text.setEditable(b);
		calendar.setEnabled(b);
	}

	private void chooseDate() {
		Window owner = UITools.getComponentOwner(this);
		CalendarDialog d = (owner instanceof Dialog) ? new CalendarDialog((Dialog) owner, true)
				: new CalendarDialog((Frame) owner, true);
		d.setLocationRelativeTo(this);
		d.setDate(getDate());
		d.setVisible(true);
		if (d.getReturnStatus() == 1) {
			setDate(d.getDate());
		}
	}

	private void check() {
		String s = text.getText();
		boolean valid = s.length() == 0 || getDate() != null;
		text.setForeground(valid ? Color.black : Color.red);
		if (valid) {
			editor.firePropertyChange();
		}
	}

	public void insertUpdate(DocumentEvent e) {
		check();
	}

	public void removeUpdate(DocumentEvent e) {
		check();
	}

	public void changedUpdate(DocumentEvent e) {
		check();
	}
}
