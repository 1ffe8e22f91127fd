/*
 * Date picker panel made of a month field, a year spinner and a day grid, all tied to one
 * DayFieldModel that holds the selected day. Month and year edits are copied into the model. The
 * day grid, a today label, an optional clear label and a close label finish the choice through
 * exit. exit records a return code and notifies every registered ChangeListener, and callers then
 * read getReturnStatus and getDate.
 */
package com.priretec.ui.calendar;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CalendarPanelEx extends JPanel {
	private static final long serialVersionUID = 1L;

	public static final int RET_CANCEL = 0;

	/**
	 * Value stored by exit(); the click handlers pass it.
	 */
	public static final int RET_OK = 1;

	private static final Insets CALENDAR_INSETS = new Insets(0,0,0,0);

	private DayField dayField;
	private JSpinner yearField;
	private MonthField monthField;
	/**
	 * Return code written by exit; it is RET_CANCEL until a finishing click.
	 */
	private int retCode;
	private boolean withClear;
	/**
	 * Set only by the clear label; together with withClear it makes getDate return null.
	 */
	private boolean retEmpty;
	private Locale locale = Locale.getDefault();
	DayFieldModel model;

	/**
	 * Constructor without init date.
	 */
	public CalendarPanelEx(){
        this(false);
	}
	public CalendarPanelEx(boolean clear) {
		withClear = clear;
		retEmpty = false;
		init();
	}

	public int getReturnStatus() {
		return retCode;
	}

	public Date getDate() {
		// Once clear was clicked, the panel reports no date instead of the model's day.
		if (retEmpty && withClear) return null;

		return model.getSelectedDay().getTime();
	}

	/**
	 * Splits the date with a Calendar in the default zone and locale and hands on day,
	 * Calendar.MONTH and year; a null date makes Calendar.setTime throw NullPointerException.
	 */
	public void setDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		setDate(calendar.get(Calendar.DAY_OF_MONTH),
		        calendar.get(Calendar.MONTH),
		        calendar.get(Calendar.YEAR));
	}

	/**
	 * Reports zero insets whatever border is set, and both overloads return the same shared
	 * instance, so callers must not change it.
	 */
	public Insets getInsets() {
		return CALENDAR_INSETS;
	}

	public Insets getInsets(Insets insets){
		return CALENDAR_INSETS;
	}

	/**
	 * Listeners go into JComponent's listenerList and are notified only from exit.
	 */
	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	public void removeChangeListener(ChangeListener l) {
		listenerList.remove(ChangeListener.class, l);
	}

	public Dimension getMinimumSize(){
		return getPreferredSize();
	}

	/**
	 * Width and height are raised to the preferred size, so a preferred 200x150 with requested
	 * bounds 100x200 ends up as 200x200.
	 */
	public void setBounds(int x, int y, int w, int h) {
		Dimension d = getMinimumSize();
		if (w < d.width) w = d.width;
		if (h < d.height) h = d.height;
		super.setBounds(x,y,w,h);
	}

	/**
	 * Creates the fields, registers their handlers, lays them out, then sets fields and model to
	 * today's month and year.
	 */
	protected void init() {
		model = new DayFieldModel(Calendar.getInstance(locale));

		// Create and add the fields
		dayField = new DayField(model, locale);
		dayField.addMouseListener(new MouseAdapter(){
                public void mouseClicked(MouseEvent e) {
                    // Double-click on a day confirms with RET_OK.
                    if(e.getClickCount() > 1)
                        exit(RET_OK);
                }
		});
		retCode = RET_CANCEL;
		monthField = new MonthField();
		monthField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// MonthField reports a year rollover with the command ChangeYear, and every other
				// command counts as a plain month change.
				if (e.getActionCommand() == "ChangeYear")
					changeYear();
				else
					updateMonth();
			}
		});

		yearField = new YearField();
		yearField.setBorder(null);
		yearField.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {  updateYear(); }
		});

		// Layout the components
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		setLayout(gbl);

		// First row: the month field takes the extra width and the year spinner ends the row; the
		// day grid then fills a full row of its own.
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.5;
		gbc.gridwidth = 1;
		gbl.setConstraints(monthField,gbc);
		add(monthField);

		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.CENTER;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbl.setConstraints(yearField, gbc);
        add(yearField);

		gbc.weightx = 2.0;
		gbl.setConstraints(dayField, gbc);
		add(dayField);

		// Bottom row: labels keep their own size with a 5-pixel right gap, and the close label
		// ends the row.
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(0,0,0,5);

		SimpleDateFormat dateFormat = new SimpleDateFormat("'Сегодня: 'dd.MM.yyyy");
		JLabel todayLabel = new JLabel(dateFormat.format(new Date()));
		todayLabel.addMouseListener(new MouseAdapter(){
                public void mouseClicked(MouseEvent e) {
                	// One click jumps to today; a double click also confirms with RET_OK.
                	setDate(new Date());
                	if (e.getClickCount() > 1) exit(RET_OK);
                }
        });
		todayLabel.setIcon(dayField.getTodayIcon());
		gbl.setConstraints(todayLabel,gbc);
		add(todayLabel);

		if (withClear){
			JLabel clear = new JLabel("Очистить");
			clear.setHorizontalAlignment(SwingConstants.LEADING);
			clear.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
            clear.addMouseListener(new MouseAdapter(){
                    public void mouseClicked(MouseEvent e) {
                        retEmpty = true;
                        exit(RET_OK);
                    }
            });
			gbl.setConstraints(clear, gbc);
			add(clear);
		}

		JLabel cancel = new JLabel("Закрыть");
		cancel.setHorizontalAlignment(SwingConstants.LEADING);
		cancel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		cancel.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e) {
				exit(RET_CANCEL);
			}
		});
		gbc.insets = new Insets(0,0,0,0);
		gbc.weightx = 0.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(cancel, gbc);
		add(cancel);

		monthField.setMonth(dayField.getTodayMonth());
		yearField.setValue(dayField.getTodayYear());

		model.setMonth(dayField.getTodayMonth());
		model.setYear(dayField.getTodayYear());
        }

	public void exit(int code){
		retCode = code;
                ChangeEvent e = new ChangeEvent(this);
                Object[] listeners = listenerList.getListenerList();
                // Walks the listener array from its end in type/listener pairs, so the listener
                // added last is told first.
                for (int i = listeners.length-2; i>=0; i-=2) {
                    if (listeners[i]==ChangeListener.class) {
                        ((ChangeListener)listeners[i+1]).stateChanged(e);
                    }
                }
	}

	/**
	 * Setting yearField can also fire updateYear through the spinner's change listener before the
	 * model is set directly.
	 */
	protected void setDate(int day, int month, int year) {
		monthField.setMonth(month);
		yearField.setValue(year);
		model.setYear(year);
		model.setMonth(month);
		model.setDayOfMonth(day);
	}

	protected void updateMonth() {
		model.setMonth(monthField.getMonthIndex());
	}

	/**
	 * Month index 0 adds a year and any other index subtracts one, so 2023 becomes 2024 at index 0
	 * and 2022 otherwise; the model then takes the spinner's year if it is an Integer.
	 */
	protected void changeYear() {
		if( monthField.getMonthIndex() == 0)
			yearField.setValue(((Number)yearField.getValue()).intValue()+1);
		else
			yearField.setValue(((Number)yearField.getValue()).intValue()-1);

		if ( yearField != null
				&& yearField.getValue() != null
				&& yearField.getValue() instanceof Integer ) {
			model.setYear(((Integer)yearField.getValue()).intValue());
		}
	}

	protected void updateYear() {
		if( yearField != null
				&& yearField.getValue() != null
				&& yearField.getValue() instanceof Integer ) {
			model.setYear(((Integer)yearField.getValue()).intValue());
		}
	}
}
