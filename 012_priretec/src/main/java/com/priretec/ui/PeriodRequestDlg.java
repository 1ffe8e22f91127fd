/*
 * Modal dialog that asks for a start day and an end day as dd.MM.yyyy text. OK is accepted only if
 * both fields parse and the start does not come after the end. setFrom and setTo prefill the
 * fields. After OK, getFrom returns the start of its day and getTo returns 23:59 of its day.
 */
package com.priretec.ui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Window;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.help.HelpBroker;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Диалоговое окно, запрашивающее у пользователя период времени.
 */
public class PeriodRequestDlg extends OKCancelDlg {

	private JTextField dateFrom, dateTo;
	/**
	 * df only formats the prefilled values. Parsing goes through df_full, which reads the time of
	 * day appended by getFrom and getTo.
	 */
	private DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
	private DateFormat df_full = new SimpleDateFormat("dd.MM.yyyy HH:mm");

	/** имя идентификатора хелпа для документирования */
    public static final String DEFAULT_HELP_ID = "com.priretec.ui.PeriodRequestDlg.helpID";
	
	public PeriodRequestDlg(Window parent,String helpID, HelpBroker HB) {
		super(parent, "Период",helpID,HB);
		init();
		pack();
		setLocationRelativeTo(parent);
	}

	@Deprecated
	public PeriodRequestDlg(Window parent) {
		this(parent, DEFAULT_HELP_ID,null);
	}

	private void init() {
		df.setTimeZone(TimeZone.getDefault());
		df_full.setTimeZone(TimeZone.getDefault());
		// Strict parsing makes out-of-range parts, such as day 32 or month 13, fail instead of
		// rolling over. getFrom or getTo then returns null.
		df_full.setLenient(false);
		
		Container contentPane = getContentPane();
		JPanel mainPanel = new JPanel(new GridLayout(1, 2));
		mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		JPanel labelsPanel = new JPanel(new GridLayout(2, 1));
		labelsPanel.add(new JLabel("Начало периода :"));
		labelsPanel.add(new JLabel("Конец периода :"));
		mainPanel.add(labelsPanel);

		JPanel valuesPanel = new JPanel(new GridLayout(2, 1));
		valuesPanel.add(dateFrom = new JTextField(10));
		valuesPanel.add(dateTo = new JTextField(10));
		mainPanel.add(valuesPanel);

		contentPane.add(mainPanel, BorderLayout.CENTER);
		contentPane.add(createButtonPanel(), BorderLayout.SOUTH);

		dateFrom.requestFocus();
	}

	/**
	 * Only OK is validated; Cancel, Escape and closeWindow close at once. On bad input the error
	 * is shown and the early return skips super.close, so the dialog stays open.
	 */
	protected void close(int retStatus) {
		if (retStatus == RET_OK) {
			Date from = getFrom();
			Date to = getTo();
			if (from == null || to == null 
					||  from.getTime() > to.getTime() ) {
				JOptionPane.showMessageDialog(this, "Неверное значение даты", "Ошибка",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		super.close(retStatus);
	}

	public void setFrom(Date from) {
		dateFrom.setText(df.format(from));
	}

	public void setTo(Date to) {
		dateTo.setText(df.format(to));
	}

	public Date getFrom() {
		try {
			// Because the start is set to 00:00 and the end to 23:59, entering the same day in
			// both fields gives a valid one-day period.
			return df_full.parse(dateFrom.getText() + " 00:00");
		} catch (ParseException e) {
			return null;
		}
	}

	public Date getTo() {
		try {
			return df_full.parse(dateTo.getText() + " 23:59");
		} catch (ParseException e) {
			return null;
		}
	}

}
