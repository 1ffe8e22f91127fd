/*
 * Lets the user pick a date for a text field through a modal calendar dialog. The field's text is
 * parsed with the action's DateFormat to seed the dialog, and the chosen date is formatted back
 * into the field. One format object serves both directions, so setDateFormat changes how text is
 * read and how it is written.
 */
package com.priretec.ui.action;

import com.priretec.ui.CalendarDialog;
import com.priretec.ui.UITools;
import com.priretec.ui.calendar.CalendarPanelEx;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JTextField;

/**
 * Действие для выбора даты с помощью календаря
 */
public class CalendarFieldAction extends IconAction
{
	private static final long serialVersionUID = -6751863914281029491L;

	/**
	 * Starts as the default-style date format for the default locale and can be replaced through
	 * setDateFormat.
	 */
	private DateFormat format = DateFormat.getDateInstance();

	private JTextField field;
	/**
	 * Its owning window becomes the dialog's parent.
	 */
	private Component comp;

	public CalendarFieldAction(Component comp, String iconDir, String iconFile, JTextField field)
	{
		super(null, "Календарь", iconDir, iconFile);
		this.field = field;
		this.comp = comp;
	}

	public CalendarFieldAction(Component comp, String iconFile, JTextField field)
	{
		super(null, "Календарь", iconFile);
		this.field = field;
		this.comp = comp;
	}
	
	public void setDateFormat(DateFormat _format) {
		format = _format;
	}

	public void actionPerformed(ActionEvent e)
	{
		Window parent = UITools.getComponentOwner(comp);

		CalendarDialog dlg; 
		// The dialog needs an owner of the matching AWT type, so a Frame is passed as a Frame and
		// any other window is cast to Dialog.
		if (parent instanceof Frame)
			dlg = new CalendarDialog((Frame)parent, true);
		else
			dlg = new CalendarDialog((Dialog)parent, true);
			
		String s = field.getText();
		// Empty text skips parsing, and text that fails to parse is ignored, so in both cases the
		// dialog opens with the date it starts with.
		if (s.length() != 0)
			try {
				Date date = format.parse(s);
				dlg.setDate(date);
			}
			catch(Exception ignore) { }

		dlg.setVisible(true);
		// Only return status RET_OK writes the date back. Any other status leaves the field unchanged.
		if (dlg.getReturnStatus() == CalendarPanelEx.RET_OK) {
			field.setText(format.format(dlg.getDate()));
			// Focus goes back to the field once its text has been updated.
			field.requestFocus();
		}
	}

}
