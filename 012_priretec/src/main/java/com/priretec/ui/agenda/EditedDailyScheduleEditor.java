package com.priretec.ui.agenda;

import com.priretec.ui.IReactionContent;
import com.priretec.ui.IStateable;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.agenda.model.Agenda;
import com.priretec.ui.agenda.model.DailySchedule;
import com.priretec.ui.agenda.model.EditedDailySchedule;
import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JTextFieldDateEditor;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.Date;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * @see EditedAgendaEditor
 */
public class EditedDailyScheduleEditor extends JPanel implements IStateable, IReactionContent, PropertyChangeListener
{
	private static final long		serialVersionUID	= -7531955314277174174L;

	private DailySchedule			defaultSchedule;
	private EditedDailySchedule	schedule;

	/**
	 * @see JDateChooser
	 */
	private JDateChooser				dateChooser;

	/**
	 * @see JCheckBox
	 */
	private JCheckBox					workdayCheckBox;

	/**
	 * @see TimeIntervalsEditor
	 */
	private TimeIntervalsEditor	editor;

	/**
	 * @param defaultSchedule
	 *           повестка дня по умолчанию
	 * @param schedule
	 *           редактируемая повестка дня
	 */
	public EditedDailyScheduleEditor(DailySchedule defaultSchedule, EditedDailySchedule schedule)
	{
		super(new GridBagLayout());

		this.defaultSchedule = defaultSchedule;
		// Edits go into a clone. The caller receives them only through getSchedule.
		this.schedule = (EditedDailySchedule) schedule.clone();

		dateChooser = createDateChooser();
		// The table starts from the passed schedule's intervals. getSchedule copies them back into
		// the clone.
		editor = new TimeIntervalsEditor(schedule.getIntervals());
		workdayCheckBox = new JCheckBox(new WorkdayCheckBoxActionListener());

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 0;
		constraints.gridy = 0;
		add(dateChooser, constraints);
		constraints.gridy = 1;
		add(workdayCheckBox, constraints);

		constraints.anchor = GridBagConstraints.CENTER;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridy = 2;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		add(editor, constraints);

		// The listener is added before setDate, so the initial normalized date is written into the
		// clone through propertyChange.
		dateChooser.addPropertyChangeListener(this);
		// A null date becomes today. formatDate also drops whatever EDITED_FORMAT does not print.
		dateChooser.setDate(formatDate(schedule.getDate()));
		// setSelected fires no ActionEvent, so the day-off state is applied by hand below.
		workdayCheckBox.setSelected(schedule.isWorkday());
		if (!schedule.isWorkday())
		{
			editor.clear();
			editor.setEnabled(false);
		}
	}

	/**
	 * @see IReactionContent#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);

		dateChooser.setEnabled(enabled);
		workdayCheckBox.setEnabled(enabled);
		// The table stays disabled while the day is marked as a day off.
		editor.setEnabled(enabled && workdayCheckBox.isSelected());
	}

	/**
	 * @see IStateable#restoreState(Properties, String)
	 */
	@Override
	public void restoreState(Properties prop, String part)
	{
		editor.restoreState(prop, part + ".editor");
	}

	/**
	 * @see IStateable#saveState(Properties, String)
	 */
	@Override
	public void saveState(Properties prop, String part)
	{
		editor.saveState(prop, part + ".editor");
	}

	/**
	 * @see IReactionContent#getActionList()
	 */
	@Override
	public ActionList getActionList()
	{
		return editor.getActionList();
	}

	/**
	 * @see PropertyChangeListener#propertyChange(PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		String action = evt.getPropertyName();

		if ("date".equals(action))
			getSchedule().setDate(dateChooser.getDate());
	}

	/**
	 * @return {@link #dateChooser}
	 */
	public JDateChooser getDateChooser()
	{
		return dateChooser;
	}

	/**
	 * @return {@link #workdayCheckBox}
	 */
	public JCheckBox getWorkdayCheckBox()
	{
		return workdayCheckBox;
	}

	/**
	 * @return редактор повестки дня
	 */
	public TimeIntervalsEditor getEditor()
	{
		return editor;
	}

	/**
	 * Останавливает редактирование повестки дня (если таблица в режиме
	 * редактирования данных, то запоминает отредактированные данные) <br/>
	 * {@link TimeIntervalsEditor#stopEditing()}
	 */
	public void stopEditing()
	{
		editor.stopEditing();
	}

	/**
	 * Проверяет повестку дня на "сумбурность" <br/>
	 * {@link TimeIntervalsEditor#verifyIntervals()}
	 */
	public boolean verifySchedules()
	{
		return editor.verifyIntervals();
	}

	/**
	 * @return текущая повестка дня
	 */
	public EditedDailySchedule getSchedule()
	{
		schedule.setIntervals(editor.getIntervals());
		return schedule;
	}

	/**
	 * Действие при изменении состояния флага рабочего дня.
	 */
	private void workdayCheckBoxActionPerformed()
	{
		// Ends any open cell edit before the table is replaced or cleared, so the edit does not
		// land in the new contents.
		stopEditing();

		boolean workday = workdayCheckBox.isSelected();
		schedule.setWorkday(workday);

		if (workday)
		{
			// Default intervals replace the current ones. Without a default, the table keeps its
			// rows.
			if (defaultSchedule != null)
				editor.setIntervals(defaultSchedule.getIntervals());
			editor.setEnabled(true);
		}
		else
		{
			editor.clear();
			editor.setEnabled(false);
		}
	}

	/**
	 * @param date
	 *           выбранная дата
	 * @return дата с нулевым временем (с точностью до дня) <br/>
	 *         {@link Agenda#EDITED_FORMAT}
	 */
	private Date formatDate(Date date)
	{
		if (date == null)
			date = new Date();
		try
		{
			// Printing then parsing with the same format keeps only the fields EDITED_FORMAT
			// holds. For example, a date at 14:35 comes back at the start of that day, if the
			// format holds only the day.
			date = Agenda.EDITED_FORMAT.parse(Agenda.EDITED_FORMAT
					.format(date));
		}
		catch (ParseException e)
		{
			// Never occured
		}
		return date;
	}

	/**
	 * Создает {@link JDateChooser}
	 * @return созданный {@link JDateChooser}
	 */
	private JDateChooser createDateChooser()
	{
		// Masked text editor with pattern day.month.year; empty positions are shown as spaces.
		JDateChooser chooser = new JDateChooser(new JTextFieldDateEditor(true,
				"dd.MM.yyyy", null, ' '));
		Dimension size = chooser.getPreferredSize();
		// 7 pixels wider than the chooser's own preferred size.
		size.width += 7;
		chooser.setPreferredSize(size);

		return chooser;
	}

	/**
	 * Класс предназначен для прослушивания событий рабочая дата/выходной.
	 */
	private class WorkdayCheckBoxActionListener extends AbstractAction
	{
		private static final long serialVersionUID = -8308106160478158247L;

		private WorkdayCheckBoxActionListener()
		{
			super(Messages.getString("DailyScheduleEditor.workdayCheckBox.title")); //$NON-NLS-1$
		}

		public void actionPerformed(ActionEvent e)
		{
			workdayCheckBoxActionPerformed();
		}
	}
}
