/*
 * Date entry component made of a read-only text field and a calendar button; the button opens a
 * modal CalendarDialog and writes the chosen date back. parseDate accepts loose input: up to three
 * digit or letter groups separated by any of the divisor characters. It builds a matching
 * day-month-year pattern on the fly and parses strictly. setText and formatDate parse through it
 * and print with the output format.
 */
package com.priretec.courier.view.docview.comp.table;

import com.priretec.ui.CalendarDialog;
import com.priretec.ui.calendar.CalendarPanelEx;
import com.priretec.ui.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DateEditor extends JPanel {
	/**
	 * Characters accepted between the day, month and year groups; a run of them counts as one.
	 */
	private static char[] divisors = new char[] {
		'.', ',', ':', '-', ' ', '=', '/', '\\'
	};

	private static Icon icon = 
		UITools.loadImageIcon("com/priretec/courier/image/small/calendar.gif");
	/**
	 * Input and output start as the same shared default format; setting a pattern replaces it for
	 * this editor only.
	 */
	private static SimpleDateFormat defFormat = new SimpleDateFormat("dd.MM.yyyy");
	private SimpleDateFormat inFormat = defFormat;
	private SimpleDateFormat outFormat = defFormat;

	JButton calendarButton;
	JTextField dateField;
	Color color;
	
	public DateEditor() {
		// The output format is still the shared static default at this point, so this makes that
		// shared instance strict for every editor.
		outFormat.setLenient(false);
		setLayout(new BorderLayout());
		calendarButton = new JButton();
		calendarButton.setIcon(icon);
		calendarButton.setMargin(new Insets(0, 0, 0, 0));
		calendarButton.addActionListener(new CalendarActionListener(dateField));

		dateField = new JTextField();
		// The field cannot be typed into; its text changes only through setText or the calendar.
		dateField.setEditable(false);

		color = dateField.getForeground();

		add(dateField);
		add(calendarButton, BorderLayout.EAST);
	}

	public DateEditor(String in, String out) {
		this();
		setInputPattern(in);
		setOutputPattern(out);
	}

	public void setFont(Font font) {
		super.setFont(font);
		if(dateField != null) dateField.setFont(font);
	}

	public void setBackground(Color c) {
		super.setBackground(c);
		if(dateField != null) dateField.setBackground(c);
	}

	public void setForeground(Color c) {
		super.setForeground(c);
		if(dateField != null) dateField.setForeground(c);
	}

	/**
	 * Only the three values checked here change the text field's alignment; any other value leaves
	 * it as it was.
	 */
	public void setAlignmentX(float align) {
		super.setAlignmentX(align);
		if(dateField != null) {
			if (align == 2.0F) dateField.setHorizontalAlignment(JTextField.LEFT);
			if (align == 0.0F) dateField.setHorizontalAlignment(JTextField.CENTER);
			if (align == 4.0F) dateField.setHorizontalAlignment(JTextField.RIGHT);
		}
	}

	public void setInputPattern(String pattern) {
		if(pattern != null)
			inFormat = new SimpleDateFormat(pattern);
	}

	public void setOutputPattern(String pattern) {
		if(pattern != null)
			outFormat = new SimpleDateFormat(pattern);
	}

	public void setText(Date text) throws Exception {
		try {
			if(text == null) {
				dateField.setText("");
			} else {
				dateField.setText(outFormat.format(text));
			}
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * Text that parses is normalised to the output format; anything else is shown unchanged.
	 */
	public void setText(String text) {
		String s = text;
		Date d = null;
		try {
			Date date = parseDate(text);
			s = outFormat.format(date);
		} catch (Exception ed) { 
			s = text;
		}
		dateField.setText(s); 
	}

	public String formatDate(String d) throws Exception {
		Date date = parseDate(d);
		return outFormat.format(date);
	}

	public String getText() { return dateField.getText(); }
	private Frame getFrame() { return JOptionPane.getFrameForComponent(this); }

	public Date parseDate(String date) throws Exception {
		// Groups map in order to day, month and year. For example, input 7.11 gives text 07-11
		// with pattern dd-MM, the single digit being padded when its divisor is reached.
		char[] c = new char[] {'d', 'M', 'y'};
		int n = 0;
		int len = 0;
		StringBuffer pattern = new StringBuffer();
		StringBuffer dString = new StringBuffer();
		// Starting as if just after a divisor makes leading divisors skip instead of opening an
		// empty group.
		boolean prevDivisor = true;
		boolean prevDigit = false;
		char[] datePattern = date.toCharArray();
		for(int i = 0; i < datePattern.length; i++) {
			char cs = datePattern[i];
			if(isDivisor(cs)) {
				if(!prevDivisor) {
					switch(len) {
						case 2 : 
							break;
						case 1 :
							// pad a single-digit field with a leading zero
							if(prevDigit) {
								dString.insert(dString.length() - 1, '0');
								pattern.insert(pattern.length() - 1, c[n]);
							}
							break;
					}
					n++;
					// This break leaves the loop, not the switch, so everything after the divisor
					// that ends the third group is ignored.
					if(n >= c.length) break;
					dString.append('-');
					pattern.append('-');
					prevDivisor = true;
				}
				len = 0;
			} else {
				boolean curDigit = Character.isDigit(cs);
				// Letters directly after digits end the field: the already-read digit before it
				// becomes '-' and is reprocessed as a divisor, then the letter is read again.
				if(!curDigit && prevDigit && !prevDivisor) {
					// treat a switch from digits to letters as a divisor
					datePattern[i - 1] = '-';
					i -= 2;
				} else {
					len++;
					prevDigit = curDigit;
					prevDivisor = false;
					dString.append(cs);
					// A letter takes the current group's pattern letter. So 7 followed by a month
					// name becomes 07- plus that name, parsed with dd-MMM.
					pattern.append(c[n]);
				}
			}
		}
		// Strict parsing rejects values out of range for the built pattern, such as a month of 13.
		SimpleDateFormat dateParser = new SimpleDateFormat(pattern.toString());
		dateParser.setLenient(false);
		return dateParser.parse(dString.toString());
	}

	private boolean isDivisor(char c) {
		for(int i = 0; i < divisors.length; i++)
			if(c == divisors[i]) return true;
		return false;
	}

	private class CalendarActionListener implements ActionListener {
		public CalendarActionListener(JTextField f) {
		}
		public void actionPerformed(ActionEvent e) {
			Frame own = getFrame();
			CalendarDialog d = new CalendarDialog(own, true, true);
			d.setLocationRelativeTo(DateEditor.this);
			try {
				// The dialog starts at the field's current date when that text parses; otherwise
				// it keeps its own default.
				d.setDate(parseDate(getText()));
			} catch (Exception ex) {
			}
			d.setVisible(true);
			// Only status RET_OK updates the field; any other result leaves the text unchanged.
			if(d.getReturnStatus() != CalendarPanelEx.RET_OK) return;
			try {
				setText(d.getDate());
			} catch (Exception es) { }
		}
	}
}
