/*
 * Combines a DateInput editor with a calendar button in one panel, with the editor in the centre
 * and the button on the east. The text, date, tooltip and minimum-year calls pass straight through
 * to the editor. Pressing the button asks the same editor to show its calendar.
 */
package com.priretec.ui.field;

import com.priretec.ui.UITools;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * DateField
 */
public class DateField extends JPanel {

    private static final String ICON_NAME = "com/priretec/ui/image/small/calendar.gif"; 

    private DateInput inputField;

    public DateField(String format) {
	super(new BorderLayout());
	inputField = new DateInput(format);
	inputField.setToolTipText("Дата ограничения");
	add(inputField, BorderLayout.CENTER);
	JButton calendar = new JButton(new CalendarAction());
	calendar.setToolTipText("Выбрать дату");
	add(calendar, BorderLayout.EAST);
    }

    public void setMinYear(int year) {
	inputField.setMinYear(year);
    }

    public void setToolTipText(String text) {
	super.setToolTipText(text);
	inputField.setToolTipText(text);
    }

    public DateInput getEditor() {
	return inputField;
    }

    /**
     * Returns null for null or empty text without calling the editor's getDate; otherwise it
     * returns whatever the editor's getDate produces.
     */
    public Date getDate() {
	String s = inputField.getText();
	Date date = null;
	if (s != null && s.length() != 0) {
	    date = inputField.getDate();
	}
	return date;
    }

    public void setDate(Date date) {
	inputField.setDate(date);
    }

    public String getText() {
	return inputField.getText();
    }

    public void setText(String s) {
	inputField.setText(s);
    }

    /**
     * Action built with an icon and no label, so the button shows only the image.
     */
    class CalendarAction extends AbstractAction {

	CalendarAction() {
	    super(null, UITools.loadImageIcon(ICON_NAME));	    
	}

	public void actionPerformed(ActionEvent event) {
	    inputField.showCalendar();
	}
    }
}
