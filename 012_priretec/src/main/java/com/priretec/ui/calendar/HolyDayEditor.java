package com.priretec.ui.calendar;

import com.priretec.ui.GridBagTools;
import com.priretec.ui.Messages;
import com.priretec.ui.calendar.model.CalendarResourses;
import com.priretec.ui.calendar.model.Holyday;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class provides UI components to customize
 * a {@link com.priretec.ui.calendar.model.Holyday Holyday} via GUI.
 * To retrieve {@code Holyday} objects the method
 * {@link #getHolyday()} should be called.
 * To feed the editor - method {@link #setHolyday(Holyday)} should be called.
 */
public class HolyDayEditor extends JPanel implements Observer {
	private static final long serialVersionUID = 1L;

/** Format day number in form of 'dd'. */
	private static final int DAY_NUMBER_FORMAT_LENGTH = 2;

    private final static Insets PANEL_INSETS = new Insets(5,5,5,5);
    private final static Insets UP_INSETS = new Insets(8,5,3,0);
    private final static Insets LT = new Insets(0,5,0,0);
    private final static Insets RT = new Insets(0,0,0,5);

	private JComboBox monthList;
	private YearField len;
	private JTextArea name;
	private JComboBox status;
	private Holyday holyday;
	private JSpinner year;
	private JFormattedTextField days;
	private DayFieldModel model;
	private Locale locale;


	/**
	 * Hidden so the editor cannot be built without a model; every public path goes through the
	 * two-argument constructor, which rejects a null model.
	 */
	private HolyDayEditor() {
		super();
	}

	/**
	 * Default constructor is not visible. To use this class
	 * you should provide the source of change data.
	 *
	 * @param dayModel the day fild data
	 */
	public HolyDayEditor(DayFieldModel dayModel) {
		this(dayModel, Locale.getDefault());
	}

	/**
	 * Constructor was specialy introduced to set the locale.
	 * If {@code localeParam} will equal to {@code null},
	 * the default {@link Locale} will be used.
	 * <p>If the source of data will be cught by {@code dayModel} variable
	 * the user interface components will be initialized.
	 *
	 * @param dayModel the day fild data
	 * @param localeParam the localisation for editor titles
	 */
	public HolyDayEditor(DayFieldModel dayModel, Locale localeParam) {
		super();
		if (dayModel == null) {
			throw new NullPointerException("The Model could not be null!");
		}

		model = dayModel;

		if (localeParam == null) {
			locale = Locale.getDefault();
		} else {
			locale = localeParam;
		}

		// init() must run before observer registration: it reads the model's selected day for the
		// year range. Registering afterwards also means update() never runs before days and
		// monthList exist.
		init();
		model.addObserver(this);
	}

	/**
	 * Set up user interface components.
	 */
	private void init() {
		Calendar cal = Calendar.getInstance(locale);
		// One entry per month the calendar allows; for a Gregorian calendar 11 - 0 + 1 = 12.
		Calendar[] months = new Calendar[cal.getMaximum(Calendar.MONTH) -
		    cal.getMinimum(Calendar.MONTH) + 1];

		// Starting on day 1 keeps every clone on the first of its month. From the 31st, add(MONTH)
		// would clamp to the 28th or 29th in February and carry that shorter day into later
		// months.
		cal.set(Calendar.DAY_OF_YEAR, cal.getMinimum(Calendar.DAY_OF_YEAR));
		for (int i = 0; i < months.length; ++i) {
			months[i] = (Calendar) cal.clone();
			cal.add(Calendar.MONTH, 1);
		}

		monthList = new JComboBox<>(months);
		monthList.setToolTipText(Messages.getString("HolyDayEditor.monthsToolTip")); //$NON-NLS-1$
		monthList.setRenderer(new MonthsRenderer());
		monthList.addActionListener(new MonthChangeController());

		// The initial value and bounds come from the model's selected day, so the model must
		// already hold a day when the editor is built.
		year = new JSpinner(new SpinnerNumberModel(
		    model.getSelectedDay().get(Calendar.YEAR),
		    model.getSelectedDay().getActualMinimum(Calendar.YEAR),
		    model.getSelectedDay().getActualMaximum(Calendar.YEAR), 1));
		year.setToolTipText(Messages.getString("HolyDayEditor.yearToolTip")); //$NON-NLS-1$
		year.addChangeListener(new YearChangeController());
		((JSpinner.DefaultEditor) year.getEditor()).getTextField().getDocument().addDocumentListener(
		    new InputListener(this, DayChangeEvent.YEAR));

		// At most two integer digits and no fraction. Day 7 shows as "7", not "07", because the
		// minimum is one digit.
		NumberFormat format = NumberFormat.getNumberInstance(locale);
		format.setMaximumIntegerDigits(DAY_NUMBER_FORMAT_LENGTH);
		format.setMinimumIntegerDigits(1);
		format.setParseIntegerOnly(true);
		days = new JFormattedTextField(format);
		days.setToolTipText(Messages.getString("HolyDayEditor.daysToolTip")); //$NON-NLS-1$
		// Fires on every property change of the field, not only value commits; each time the
		// current text is re-parsed.
		days.addPropertyChangeListener(new DayChangeController());
		days.getDocument().addDocumentListener(new InputListener(this, DayChangeEvent.DAY));

		len = new YearField();
		len.setBorder(null);
			len.setToolTipText(Messages.getString("HolyDayEditor.lenToolTip")); //$NON-NLS-1$

		name = new JTextArea();
			name.setToolTipText(Messages.getString("HolyDayEditor.nameToolTip")); //$NON-NLS-1$

		CalendarResourses cr = new CalendarResourses(locale);
		status = new JComboBox<>(cr.getDayTypesName());
		status.setToolTipText(Messages.getString("HolyDayEditor.statusToolTip")); //$NON-NLS-1$

		GridBagTools gbt = new GridBagTools(this);
		gbt.first().noResizePutAt(GridBagConstraints.EAST).labelInsets().add(
		    new JLabel("\u0413\u043e\u0434:")); //$NON-NLS-1$
		gbt.clear().weight(1D, 0D).putAt(GridBagConstraints.WEST).add(year);

		gbt.clear().noResizePutAt(GridBagConstraints.EAST).labelInsets().add(
		    new JLabel("\u041c\u0435\u0441\u044f\u0446:")); //$NON-NLS-1$
		gbt.clear().fillHorizontal().last().add(monthList);

		gbt.first().noResizePutAt(GridBagConstraints.EAST).insets(UP_INSETS).add(
		    new JLabel("\u0414\u0435\u043d\u044c:")); //$NON-NLS-1$
		gbt.clear().fillAndResizeHorizontal().add(days);

		gbt.clear().noResizePutAt(GridBagConstraints.EAST).insets(LT).add(
		    new JLabel("\u041f\u0440\u043e\u0434\u043e\u043b\u0436")); //$NON-NLS-1$

		gbt.clear().noResizePutAt(GridBagConstraints.WEST).insets(RT).add(
		    new JLabel("\u0438\u0442\u0435\u043b\u044c\u043d\u043e\u0441\u0442\u044c:")); //$NON-NLS-1$
		gbt.clear().fillAndResizeHorizontal().last().add(len);

		gbt.first().noResizePutAt(GridBagConstraints.WEST).labelInsets().last().add(
		    new JLabel("\u041d\u0430\u0438\u043c\u0435\u043d\u043e\u0432\u0430\u043d\u0438\u0435 \u043f\u0440\u0430\u0437\u0434\u043d\u0438\u043a\u0430:")); //$NON-NLS-1$

		JScrollPane sp = new JScrollPane(name);
		sp.setToolTipText(Messages.getString("HolyDayEditor.nameToolTip")); //$NON-NLS-1$
		gbt.first().fillAll().last().add(sp);

		gbt.first().noResizePutAt(GridBagConstraints.EAST).labelInsets().add(
		    new JLabel("\u0422\u0438\u043f:")); //$NON-NLS-1$
		gbt.clear().fillHorizontal().last().add(status);
	}

	@Override
	public Insets getInsets() {
		return PANEL_INSETS;
	}

	@Override
	public void update(java.util.Observable obs, Object obj) {
		// Only the model given to the constructor is handled; notifications from other observables
		// are ignored.
		if (model.equals(obs)) {
			Calendar c = model.getSelectedDay();
			days.setText(c.get(Calendar.DAY_OF_MONTH) + ""); //$NON-NLS-1$
			// An empty selection or a non-Calendar item ends the sync silently; the day text is
			// already updated.
			try {
				// Skipping when the month already matches avoids an action event that would send
				// the same month straight back to the model.
				if (c.get(Calendar.MONTH) != ((Calendar) monthList.getSelectedItem()).get(Calendar.MONTH)) {
					for (int i = 0; i < monthList.getItemCount(); i++) {
						if (((Calendar) monthList.getItemAt(i)).get(Calendar.MONTH) == c.get(Calendar.MONTH)) {
							monthList.setSelectedIndex(i);
							break;
						}
					}
				}
			} catch (NullPointerException npe) {
			} catch (ClassCastException cce) {
			}
		}
	}

	/**
	 * Listens and dispatches the action of the year change.
	 */
	private class YearChangeController implements ChangeListener {

		@Override
		public void stateChanged(ChangeEvent e) {
			if (e.getSource().equals(year)) {
				try {
					// SpinnerNumberModel was built from int values, so the value is an Integer.
					int yearNumber = (Integer) ((JSpinner) e.getSource()).getValue();
					model.setYear(yearNumber);
				} catch (NullPointerException npe) {
				} catch (ClassCastException cce) {
				}
			}
		}
	}

	/**
	 * Listens and dispatches the action of the month change.
	 */
	private class MonthChangeController implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource().equals(monthList)) {
				try {
					// Calendar.MONTH is zero-based (January is 0); the same convention reaches
					// Holyday.setMonth in update(Holyday).
					int month = ((Calendar)((JComboBox)e.getSource()).getSelectedItem()).get(Calendar.MONTH);
					model.setMonth(month);
					fireStateChanged(new DayChangeEvent(HolyDayEditor.this, DayChangeEvent.MONTH));
				} catch (NullPointerException npe) {
				} catch (ClassCastException cce) {
				}
			}
		}
	}

	/**
	 * Listens and dispatches the action of the day change.
	 */
	private class DayChangeController implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent e) {
			if (e.getSource().equals(days)) {
				try {
					// Parsed with Integer.parseInt, not the locale format; blank or partial text
					// throws NumberFormatException, which is ignored, leaving the model unchanged.
					int dayNo = Integer.parseInt(((JFormattedTextField)e.getSource()).getText().trim());
					model.setDayOfMonth(dayNo);
				} catch (NullPointerException npe) {
				} catch (NumberFormatException nfe) {
				} catch (ClassCastException cce) {
				}
			}
		}
	}

	/**
	 * Displaying Monthes of the year, passed as instanses of {@link Calendar}
	 */
	private class MonthsRenderer extends JLabel implements ListCellRenderer {
		private static final long serialVersionUID = 1L;

		public MonthsRenderer() {
			setOpaque(true);
			setHorizontalAlignment(CENTER);
			setVerticalAlignment(CENTER);
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value,
		    int index, boolean isSelected, boolean cellHasFocus) {

			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			// The label is reused for every cell, so a value that is not a Calendar keeps whatever
			// text was rendered last.
			if (value instanceof Calendar) {
				setText(((Calendar)value).getDisplayName(Calendar.MONTH,
				    Calendar.LONG, locale));
			}
			return this;
		}

	}

	/**
	 * Sets the day object to the editor.
	 *
	 * @param holiday the day to edit or display
	 */
	public void setHolyday(Holyday holiday) {
		// Kept even when null; updateHolyday() then changes nothing. The year is never taken from
		// the holiday, so the model keeps its current year.
		holyday = holiday;
		if (holiday != null) {
			// Month goes to the model before the day, so the day number is applied within the
			// holiday's month.
			model.setMonth(holiday.getMonth());
			model.setDayOfMonth(holiday.getDay());
			len.setIntValue(holiday.getLen());
			name.setText(holiday.getName());
			// The type is used as a combo index; values outside 0 to count-1, other than -1, make
			// JComboBox throw IllegalArgumentException.
			status.setSelectedIndex(holiday.getType());
		}
	}

	/**
	 * Fills and updates the Holiday object with data.
	 */
	public void updateHolyday() {
		// Writes into the object given to setHolyday in place; no-op if that was null.
		update(holyday);
	}

	/**
	 * Retrieves the holiday data as a Holyday object.
	 *
	 * @return the holiday object with base data
	 */
	public Holyday getHolyday() {
		// Returns a new object on each call, unrelated to the one passed to setHolyday.
		return update(new Holyday());
	}

	/**
	 * Update the holiday from user interface
	 *
	 * @param holiday to update
	 * @return holiday
	 */
	private Holyday update(Holyday holiday) {
		if (holiday != null) {
			// Month and day come from the model's selected day, not from the text field. The type
			// is the selected index, -1 when nothing is selected.
			Calendar day = model.getSelectedDay();
			holiday.setMonth(day.get(Calendar.MONTH));
			holiday.setDay(day.get(Calendar.DAY_OF_MONTH));
			holiday.setLen(len.getIntValue());
			holiday.setName(name.getText());
			holiday.setType(status.getSelectedIndex());
		}
		return holiday;
	}

	public void addDayChangeListener(DayChangeListener l) {
		listenerList.add(DayChangeListener.class, l);
	}

	public void removeDayChangeListener(DayChangeListener l) {
		listenerList.remove(DayChangeListener.class, l);
	}

	protected void fireStateChanged(DayChangeEvent evt) {
		Object[] listeners = listenerList.getListenerList();
		// EventListenerList stores pairs (class, listener); walking backwards by two notifies the
		// most recently added listener first.
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i] == DayChangeListener.class) {
				if (listeners[i+1] == null) {
					continue;
				}
				((DayChangeListener) listeners[i+1]).dayChanged(evt);
			}
		}
	}

	/**
	 * Get the year currently selected from the editor.
	 */
	public int getYear() {
		return (Integer)year.getValue();
	}

	/**
	 * Set the value of the year selector.
	 */
	public void setYear(int y) {
		year.setValue(y);
	}

	/**
	 * Sets the day to the fild.
	 *
	 *	@param day string to set to the fild
	 */
	public void setDay(String day) {
		try {
			days.setText(day);
		} catch (Exception ex) {
		}
	}

	/**
	 * Turns every document edit (insert, remove or attribute change) into one DayChangeEvent
	 * carrying the given source and code.
	 */
	class InputListener implements DocumentListener {
		int code;
		Object src;

		InputListener(Object src, int changeCode) {
			this.src = src;
			code = changeCode;
		}

		@Override
		public void changedUpdate(DocumentEvent de) {
			fireChange();
		}

		@Override
		public void insertUpdate(DocumentEvent de) {
			fireChange();
		}

		@Override
		public void removeUpdate(DocumentEvent de) {
			fireChange();
		}

		void fireChange() {
			fireStateChanged(new DayChangeEvent(src, code));
		}
	}

}
