/*
 * Asks the user for either a date range or an RNK value plus a year, then runs a FilterProcess
 * against the session database with the chosen criterion. execute builds the inner
 * ParametersDialog for the parent window, restores its saved inputs and shows it. On OK it calls
 * filterByPeriod or filterByRNK, and any failure is logged and shown in an error box. Afterwards
 * the dialog's inputs are written back to the state holder under the same key they were restored
 * from.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.app.Session;
import com.priretec.courier.ext.MessagesGZ;
import com.priretec.courier.ext.process.exchange.finance.FilterProcess;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.field.DateField;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.Msg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Фильтрация выгруженных файлов для получения файла экспорта в Финанс-Минстери
 * Выбор периода
 */
public class ExportToFinanceMinistryHandler extends Handler
{
	public ExportToFinanceMinistryHandler(IActionAccess access)
	{
		super(access);
	}

	@Override
	public void execute()
	{
		// создание диалога, показ, проверка результата
		String title = MessagesGZ.getString(
				"com.priretec.courier.action.handlers.ExportToFinanceMinistryHandler.ParametersDialog.title");
		Window owner = UITools.getComponentOwner(acc.getParentComponent());
		// OKCancelDlg has separate Frame and Dialog owner constructors, so the owner's runtime
		// type decides which one is called.
		ParametersDialog dlg = owner instanceof Frame ?
				new ParametersDialog((Frame)owner, title) :
					new ParametersDialog((Dialog)owner, title);
		dlg.pack();
		// Restoring comes after pack and before setVisible, so the dialog appears with the last
		// saved radio choice, dates, RNK and year.
		dlg.restoreState(acc.getStateHolder(),
				"com.priretec.courier.action.handlers.ExportToFinanceMinistryHandler.ParametersDialog");
		dlg.setVisible(true);
		try
		{
			// Only the OK status leads to filtering; any other return status falls straight
			// through to saving the dialog state.
			if(dlg.getReturnStatus() == OKCancelDlg.RET_OK)
			{
				FilterProcess fp = new FilterProcess();
				fp.setDb(Session.getCoreManager().getDBMS());
				if(dlg.isFilterByPeriod())
				{
					// Создаем Date для 0 часов 0 минут 0 сек после введенной
					Date afterDate = dlg.getAfterDate();
					// И Date для 23 часов 59 минут 59 сек введенной пользовтаелем даты
					Date beforeDate = dlg.getBeforeDate();
					fp.filterByPeriod(afterDate, beforeDate);
				}
				else
				{
					// Получаем рнк и год
					String rnk = dlg.getRNK();
					int year = dlg.getRNKYear();
					fp.filterByRNK(rnk, year);
				}
			}
		}
		catch(Exception e)
		{
			Msg.logStackTrace(e);
			MsgBox.showErrorMessage(e.getMessage(), e);
		}
		// This runs after the try block, so the inputs are kept for next time whether the user
		// confirmed, cancelled or the filtering threw.
		dlg.saveState(acc.getStateHolder(),
				"com.priretec.courier.action.handlers.ExportToFinanceMinistryHandler.ParametersDialog");
	}

	/**
	 * Offers two mutually exclusive modes chosen by a radio pair: a from/to date range, or an RNK
	 * text plus a year. The getters read the controls directly, so they return what is on screen
	 * when called.
	 */
	private class ParametersDialog extends OKCancelDlg implements ChangeListener
	{
		/**
		 * These are assigned in dialogInit, which the JDialog constructor calls during super(...).
		 * They have no initializers because an initializer would run afterwards and overwrite the
		 * created controls.
		 */
		private DateField afterDateField;
		private DateField beforeDateField;
		private JTextField rnkField;
		private JSpinner yearField;
		private JRadioButton periodButton;
		private JRadioButton rnkButton;
		
		public ParametersDialog(Dialog owner, String title)
		{
			super(owner, title);
		}

		public ParametersDialog(Frame owner, String title)
		{
			super(owner, title);
		}

		@Override
		public void saveState(Properties prop, String part)
		{
			super.saveState(prop, part);
			prop.setProperty(part + ".period.selected", Boolean.toString(periodButton.isSelected()));
			// The pattern keeps the time to the millisecond and matches the one in restoreState,
			// so a stored date parses back to the same instant.
			DateFormat df = new SimpleDateFormat("dd.MM.yyyy.HH.mm.ss.SSS");
			// If reading or formatting the date throws, the exception is swallowed and that key is
			// simply not written.
			try{prop.setProperty(part + ".after", df.format(afterDateField.getDate()));}catch(Exception e){}
			try{prop.setProperty(part + ".before", df.format(beforeDateField.getDate()));}catch(Exception e){}
			prop.setProperty(part + ".rnk", rnkField.getText());
			prop.setProperty(part + ".year", yearField.getValue().toString());
		}

		@Override
		public void restoreState(Properties prop, String part)
		{
			super.restoreState(prop, part);
			try
			{
				// With no saved flag the value defaults to true, so the default period button
				// stays selected.
				periodButton.setSelected(Boolean.valueOf(prop.getProperty(part + ".period.selected", "true")));
				// Both buttons are set from the same flag, so one of the grouped pair ends up
				// selected.
				rnkButton.setSelected(!Boolean.valueOf(prop.getProperty(part + ".period.selected", "true")));
			}
			catch(Exception e){}
			String after = prop.getProperty(part + ".after");
			String before = prop.getProperty(part + ".before");
			String rnk = prop.getProperty(part + ".rnk");
			String year = prop.getProperty(part + ".year");
			DateFormat df = new SimpleDateFormat("dd.MM.yyyy.HH.mm.ss.SSS");
			// A missing key gives a null string whose parse throws. The catch leaves the control's
			// current value, so on a first run the defaults from dialogInit stay.
			try{afterDateField.setDate(df.parse(after));}catch(Exception e){}
			try{beforeDateField.setDate(df.parse(before));}catch(Exception e){}
			// An absent RNK key gives null, which JTextComponent.setText treats like an empty
			// string and so clears the field.
			rnkField.setText(rnk);
			// Integer.valueOf throws on a missing or non-numeric year, and the spinner then keeps
			// its current value.
			try{yearField.setValue(Integer.valueOf(year));}catch(Exception e){}
		}

		// Обработчик переключения радиокнопок
		public void stateChanged(ChangeEvent e)
		{
			// This listener is registered only on periodButton's model, so the source is always
			// that ToggleButtonModel. Picking rnkButton makes the group deselect periodButton,
			// which fires this with false: the RNK inputs are enabled and the date editors
			// disabled.
			boolean isSelected = ((JToggleButton.ToggleButtonModel)e.getSource()).isSelected();
			afterDateField.getEditor().setEnabled(isSelected);
			beforeDateField.getEditor().setEnabled(isSelected);
			rnkField.setEnabled(!isSelected);
			yearField.setEnabled(!isSelected);
		}

		@Override
		protected void dialogInit()
		{
			// создание контролов на форме, их установка
			afterDateField = new DateField("dd.MM.yyyy");
			beforeDateField = new DateField("dd.MM.yyyy");
			rnkField = new JTextField(15);
			// The year defaults to 2007 within 1979–2099 in steps of 1. The "#" editor pattern
			// shows 2007 rather than a grouped 2,007.
			yearField = new JSpinner(new SpinnerNumberModel(2007, 1979, 2099, 1));
			yearField.setEditor(new JSpinner.NumberEditor(yearField, "#"));
			periodButton = new JRadioButton();
			rnkButton = new JRadioButton();
			// The listener is attached before setSelected(true) so that the initial selection
			// already fires it and disables the RNK inputs; the controls it touches must exist by
			// then.
			periodButton.getModel().addChangeListener(this);
			periodButton.setSelected(true);

			rnkField.setHorizontalAlignment(JTextField.RIGHT);

			ButtonGroup bg = new ButtonGroup();
			bg.add(periodButton);
			bg.add(rnkButton);
			
			// 2. создание "кнопок" (компонент для завершения и отмены работы диалога)
			// 3. создание окна (в оконном контейнере размещаем главную панель и панель с кнопками)
			super.dialogInit();
			// After super.dialogInit the content pane is laid out again, with the mode panels in
			// the centre and the panel from createButtonPanel below.
			Container cp = getRootPane().getContentPane();
			cp.setLayout(new BorderLayout());
			cp.add(createMainPanel(), BorderLayout.CENTER);
			cp.add(createButtonPanel(), BorderLayout.SOUTH);
		}

		/**
		 * Создание основной панели формы
		 */
		private JPanel createMainPanel()
		{
			JPanel mainPanel = new JPanel(new GridBagLayout());
			// cb keeps default constraints for the radio buttons, while cb2 ends each row
			// (REMAINDER) and stretches the panel horizontally. This gives two rows: a button with
			// the period inputs, then a button with the RNK inputs.
			GridBagConstraints cb = new GridBagConstraints();
			GridBagConstraints cb2 = new GridBagConstraints();
			cb2.fill = GridBagConstraints.HORIZONTAL;
			cb2.gridwidth = GridBagConstraints.REMAINDER;
			mainPanel.add(periodButton, cb);
			mainPanel.add(createPeriodPanel(), cb2);
			mainPanel.add(rnkButton, cb);
			mainPanel.add(createRNKPanel(), cb2);
			return mainPanel;
		}

		private JPanel createPeriodPanel()
		{
			JPanel pp = new JPanel(new FlowLayout());
			pp.add(new JLabel(MessagesGZ.getString(
					"com.priretec.courier.action.handlers.ExportToFinanceMinistryHandler.ParametersDialog.period")));
			pp.add(new JLabel(MessagesGZ.getString(
					"com.priretec.courier.action.handlers.ExportToFinanceMinistryHandler.ParametersDialog.period.after")));
			pp.add(afterDateField);
			pp.add(new JLabel(MessagesGZ.getString(
					"com.priretec.courier.action.handlers.ExportToFinanceMinistryHandler.ParametersDialog.period.before")));
			pp.add(beforeDateField);
			return pp;
		}

		private JPanel createRNKPanel()
		{
			JPanel rp = new JPanel(new FlowLayout());
			rp.add(new JLabel(MessagesGZ.getString(
					"com.priretec.courier.action.handlers.ExportToFinanceMinistryHandler.ParametersDialog.rnk")));
			rp.add(rnkField);
			rp.add(new JLabel(MessagesGZ.getString(
					"com.priretec.courier.action.handlers.ExportToFinanceMinistryHandler.ParametersDialog.rnk.year")));
			rp.add(yearField);
			return rp;
		}

		/**
		 * Truncates the entered day to its start; for example, a field value of 10:20 on some day
		 * becomes 00:00:00.000 of that day. If getDate yields null, Calendar.setTime throws and
		 * execute reports the error.
		 */
		public Date getAfterDate()
		{
			Calendar cal = Calendar.getInstance();
			cal.setTime(afterDateField.getDate());
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			return cal.getTime();
		}

		/**
		 * Moves the end day to its last millisecond, 23:59:59.999, so the range covers the whole
		 * of that day.
		 */
		public Date getBeforeDate()
		{
			Calendar cal = Calendar.getInstance();
			cal.setTime(beforeDateField.getDate());
			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			cal.set(Calendar.MILLISECOND, 999);
			return cal.getTime();
		}

		public String getRNK()
		{
			return rnkField.getText();
		}

		public int getRNKYear()
		{
			// The spinner model holds Numbers, so the value is read through Number rather than a
			// fixed wrapper type.
			return ((Number)yearField.getValue()).intValue();
		}

		public boolean isFilterByPeriod()
		{
			return periodButton.isSelected();
		}
	}
}
