/*
 * Date variant of the equals/greater/smaller condition panel. It lays out three rows, each with a
 * choice button, a text field and a calendar button. The fields use the dd.MM.yyyy format, and
 * typed dates are checked before the parent parses them. initComponents runs the parent's setup
 * first, because the buttons, fields and format it uses are read only afterwards.
 */
package com.priretec.courier.search.search.type;

import com.priretec.courier.search.search.SearchCondition;
import com.priretec.ui.action.CalendarFieldAction;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;

public class DateConditionPanel
	   extends GSEConditionPanel {

private static String iconDir = "com/priretec/courier/image/";
private CalendarFieldAction	eqFieldAction, smFieldAction, grFieldAction;

public DateConditionPanel(SearchCondition cond) {
super(cond);
}

protected void initComponents() {
	super.initComponents();

	eqFieldAction = new CalendarFieldAction(this,iconDir,"calendar.gif",equalsField);
	smFieldAction = new CalendarFieldAction(this,iconDir,"calendar.gif",smallerField);
	grFieldAction = new CalendarFieldAction(this,iconDir,"calendar.gif",greaterField);

	// The cast needs format to already hold the SimpleDateFormat from initFormat. The same format
	// object is shared by all three calendar actions, so popup dates and typed dates agree.
	DateFormat df = (DateFormat)format;
	eqFieldAction.setDateFormat(df);
	smFieldAction.setDateFormat(df);
	grFieldAction.setDateFormat(df);

	equalsButton.setText("равна");
	greaterButton.setText("больше");
	smallerButton.setText("меньше");

createPanel();

// Equals is the default choice.
equalsButton.setSelected(true);
}

private void createPanel() {
JButton eqButton = new JButton(eqFieldAction);
JButton smButton = new JButton(smFieldAction);
JButton grButton = new JButton(grFieldAction);

setLayout(new GridBagLayout());

GridBagConstraints labelConstraints = new GridBagConstraints();
	labelConstraints.anchor = GridBagConstraints.WEST;
	labelConstraints.weighty = 1D;
GridBagConstraints fieldConstraints = new GridBagConstraints();
	// RELATIVE makes the field the next-to-last cell and REMAINDER ends the row at the calendar
	// button, so each group of three adds below forms one row.
	fieldConstraints.gridwidth = GridBagConstraints.RELATIVE;
	fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
	fieldConstraints.anchor = GridBagConstraints.WEST;
	fieldConstraints.weightx = 1D;
	fieldConstraints.weighty = 1D;
	fieldConstraints.ipadx = 5;
GridBagConstraints buttonConstraints = new GridBagConstraints();
	buttonConstraints.gridwidth = GridBagConstraints.REMAINDER;
	buttonConstraints.anchor = GridBagConstraints.WEST;
	buttonConstraints.weighty = 1D;

add(equalsButton,labelConstraints);
add(equalsField,fieldConstraints);
add(eqButton,buttonConstraints);
add(greaterButton,labelConstraints);
add(greaterField,fieldConstraints);
add(grButton,buttonConstraints);
add(smallerButton,labelConstraints);
add(smallerField,fieldConstraints);
add(smButton,buttonConstraints);
}

protected void initFormat() {
format = new SimpleDateFormat("dd.MM.yyyy");
}

/**
 * Splits the text at its first and last dot and checks year, month and day against the Calendar's
 * overall limits, then hands the original string to the parent parser. For example, 31.13.2020
 * fails on month 13 with a ParseException. The day is checked only against the largest day of any
 * month, so 31.02.2020 passes this step.
 */
protected Object parseField(String source) throws ParseException {
	int index     = source.indexOf('.');
	int lastIndex = source.lastIndexOf('.');
	// A single dot makes index equal lastIndex, so the month part is empty.
	if(index >= 0 && lastIndex >= 0){
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		String errDesc = null;
		// A non-numeric or empty part makes new Integer throw NumberFormatException rather than
		// ParseException.
		int day   = new Integer(source.substring(0,index)).intValue();
		int month = new Integer(source.substring(index + 1,lastIndex)).intValue();
		int year  = new Integer(source.substring(lastIndex + 1)).intValue();
		if(year <= cal.getMaximum(Calendar.YEAR) && year >= cal.getMinimum(Calendar.YEAR)){
			// MONTH is zero-based, hence the +1; for a Gregorian calendar the month must be 1 to
			// 12.
			if(month <= cal.getMaximum(Calendar.MONTH) + 1 && month >= cal.getMinimum(Calendar.MONTH) + 1){
				if(day > cal.getMaximum(Calendar.DATE) || day < cal.getMinimum(Calendar.DATE))
					errDesc = "Неверное значение поля День";
			}else{
				errDesc = "Неверное значение поля Месяц";
			}
		}else {
			errDesc = "Неверное значение поля Год";
		}
		if(errDesc != null)
						   throw new ParseException(errDesc, 0);
	} else {
		throw new ParseException("Неверный формат даты!", 0);
	}
	return super.parseField(source);
	
}
}
