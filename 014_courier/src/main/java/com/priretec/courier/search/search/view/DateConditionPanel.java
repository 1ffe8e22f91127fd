/*
 * Edits a date condition with three text fields for equal, greater and smaller values, each paired
 * with a calendar button. All three fields share the format and pattern taken from the condition's
 * field type condition. parseField checks the day.month.year parts of typed text against calendar
 * bounds before handing the text to the parent parser.
 */
package com.priretec.courier.search.search.view;

import com.priretec.courier.search.search.SearchCondition;
import com.priretec.ui.action.CalendarFieldAction;
import com.priretec.ui.field.DateDocument;

import java.awt.Dimension;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.LayoutStyle;

/**
 * Панель ввода условий для даты
 */
public class DateConditionPanel extends GSEConditionPanel {
	/**
	 * Each calendar action writes into one field: the equals, smaller and greater field
	 * respectively.
	 */
	private CalendarFieldAction eqFieldAction;
	private CalendarFieldAction smFieldAction;
	private CalendarFieldAction grFieldAction;

	public DateConditionPanel(SearchCondition cond) {
		super(cond);
	}

	protected void initComponents() {
		// The parent set-up runs before any inherited field or button below is touched.
		super.initComponents ();
		eqFieldAction = new CalendarFieldAction (getPanel (), "com/priretec/ui/image/small/calendar.gif", equalsField);
		smFieldAction = new CalendarFieldAction (getPanel (), "com/priretec/ui/image/small/calendar.gif", smallerField);
		grFieldAction = new CalendarFieldAction (getPanel (), "com/priretec/ui/image/small/calendar.gif", greaterField);

		// The field type condition must return a DateFormat here, or the cast throws
		// ClassCastException; this one instance is shared by all three calendar actions.
		DateFormat df = (DateFormat) condition.getFieldTypeCondition ().getFormat ();
		eqFieldAction.setDateFormat (df);
		smFieldAction.setDateFormat (df);
		grFieldAction.setDateFormat (df);

		equalsButton.setText ("равна");

		// The same pattern drives the tooltip and the DateDocument of every field.
		String format = condition.getFieldTypeCondition ().getFormatPattern ();

		// --- Initialize Document
		equalsField.setToolTipText ("Дата и время в формате " + format);
		equalsField.setDocument (new DateDocument (format));
		equalsField.setMinimumSize (new Dimension (50, 20));

		greaterButton.setText ("больше");
		greaterButton.setActionCommand ("greater");
		greaterField.setToolTipText ("Дата и время в формате " + format);
		greaterField.setDocument (new DateDocument (format));
		greaterField.setMinimumSize (new Dimension (50, 20));

		smallerButton.setText ("меньше");
		smallerButton.setActionCommand ("smaller");
		smallerField.setToolTipText ("Дата и время в формате " + format);
		smallerField.setDocument (new DateDocument (format));
		smallerField.setMinimumSize (new Dimension (50, 20));
		// This is called after the actions exist, because createPanel wraps them in buttons.
		createPanel ();
		// The equality choice is the default.
		equalsButton.setSelected (true);
	}

	/**
	 * Lays out three columns (the choice buttons, the text fields with preferred width 281 that
	 * grow without limit, and 32-pixel calendar buttons) in three rows: equals, greater and
	 * smaller.
	 */
	private void createPanel() {
		JButton eqDateButton = new JButton (eqFieldAction);
		JButton smDateButton = new JButton (smFieldAction);
		JButton grDateButton = new JButton (grFieldAction);

		GroupLayout layout = new GroupLayout (delegate);
		delegate.setLayout (layout);
		layout.setHorizontalGroup ( layout.createParallelGroup (GroupLayout.Alignment.LEADING).addGroup (
				layout.createSequentialGroup ().addContainerGap ().addGroup (
						layout.createParallelGroup (GroupLayout.Alignment.LEADING).addComponent (equalsButton)
								.addComponent (
										greaterButton).addComponent (smallerButton)).addPreferredGap (
						LayoutStyle.ComponentPlacement.RELATED).addGroup (
						layout.createParallelGroup (GroupLayout.Alignment.LEADING).addComponent (equalsField,
								GroupLayout.DEFAULT_SIZE, 281, Short.MAX_VALUE).addComponent (
								greaterField, GroupLayout.DEFAULT_SIZE, 281, Short.MAX_VALUE).addComponent (
								smallerField, GroupLayout.DEFAULT_SIZE, 281, Short.MAX_VALUE)).addPreferredGap (
						LayoutStyle.ComponentPlacement.RELATED).addGroup (
						layout.createParallelGroup (GroupLayout.Alignment.LEADING).addComponent (eqDateButton,
								GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 32,
								GroupLayout.PREFERRED_SIZE).addComponent (grDateButton,
								GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 32,
								GroupLayout.PREFERRED_SIZE).addComponent (smDateButton,
								GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 32,
								GroupLayout.PREFERRED_SIZE)).addContainerGap ()));

		// Field rows are 23 pixels high and the equals button 27, with unrelated-size gaps between
		// rows.
		layout.setVerticalGroup (
			layout.createParallelGroup (GroupLayout.Alignment.LEADING).addGroup (
					layout.createSequentialGroup ().addContainerGap ().addGroup (
							layout.createParallelGroup (GroupLayout.Alignment.LEADING).addComponent (equalsButton,
									GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 27,
									GroupLayout.PREFERRED_SIZE).addComponent (equalsField,
									GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 23,
									GroupLayout.PREFERRED_SIZE).addComponent (eqDateButton,
									GroupLayout.Alignment.TRAILING)).addPreferredGap (LayoutStyle.ComponentPlacement.UNRELATED).addGroup (
							layout.createParallelGroup (GroupLayout.Alignment.LEADING, false).addComponent (
									greaterButton, GroupLayout.Alignment.TRAILING).addComponent (greaterField,
									GroupLayout.Alignment.TRAILING,
									GroupLayout.PREFERRED_SIZE,
									23,
									GroupLayout.PREFERRED_SIZE).addComponent (grDateButton,
									GroupLayout.Alignment.TRAILING)).addPreferredGap (LayoutStyle.ComponentPlacement.UNRELATED).addGroup (
							layout.createParallelGroup (GroupLayout.Alignment.LEADING, false).addComponent (
									smallerButton, GroupLayout.Alignment.TRAILING).addComponent (smallerField,
									GroupLayout.Alignment.TRAILING,
									GroupLayout.PREFERRED_SIZE,
									23,
									GroupLayout.PREFERRED_SIZE).addComponent (smDateButton,
									GroupLayout.Alignment.TRAILING)).addContainerGap ()));
	}

	/**
	 * Преобразует строку в объект для передачи в фильтр
	 *
	 * @param source объект для парсинга
	 * @return Date
	 * @throws ParseException в случае ошибки
	 */
	protected Object parseField(String source) throws ParseException {
		int index = source.indexOf ('.');
		int lastIndex = source.lastIndexOf ('.');
		// If there is no dot, index is already negative. With a single dot, index equals
		// lastIndex, and the same format hint is thrown as a ParseException.
		if (index < 0 || index == lastIndex) {
			String formatPattent = condition.getFieldTypeCondition ().getFormatPattern ();
			throw new ParseException ("Формат даты должен быть: " + formatPattent, 0);
		}

		// Bounds come from getMaximum and getMinimum, which give the calendar's overall limits
		// rather than those of the typed month, so a day of 31 passes for any month here and
		// "31.02.2020" reaches super.parseField.
		Calendar cal = Calendar.getInstance ();
		cal.setTime (new Date ());

		String errDesc = null;
		// Anything but an integer between the dots or after the last dot throws
		// NumberFormatException rather than ParseException, and a null source fails at the indexOf
		// call.
		int day = Integer.parseInt (source.substring (0, index));
		int month = Integer.parseInt (source.substring (index + 1, lastIndex));
		int year = Integer.parseInt (source.substring (lastIndex + 1));

		// Checks run year, then month, then day, and only the first failure is reported.
		// Calendar.MONTH is zero-based, so adding 1 to its bounds accepts 1 to 12 in a Gregorian
		// calendar. Example: "15.13.2020" gives index 2, lastIndex 5, day 15, month 13 and year
		// 2020, and it fails the month check.
		if (year > cal.getMaximum (Calendar.YEAR) || year < cal.getMinimum (Calendar.YEAR)) {
			errDesc = "Неверное значение поля Год";
		} else if (month > cal.getMaximum (Calendar.MONTH) + 1 || month < cal.getMinimum (Calendar.MONTH) + 1) {
			errDesc = "Неверное значение поля Месяц";
		} else if (day > cal.getMaximum (Calendar.DAY_OF_MONTH) || day < cal.getMinimum (Calendar.DAY_OF_MONTH)) {
			errDesc = "Неверное значение поля День";
		}

		if (errDesc != null) {
			throw new ParseException (errDesc, 0);
		}
		// Only text that passed every range check is converted by the parent.
		return super.parseField (source);
	}

}
