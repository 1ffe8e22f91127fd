package com.priretec.ui.agenda;

import com.priretec.ui.IReactionContent;
import com.priretec.ui.IStateable;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.agenda.model.DailySchedule;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Редактор повестки дня
 * 
 * @see SimpleAgendaEditor
 */
public class DailyScheduleEditor extends JPanel implements IStateable, IReactionContent
{
	private static final long serialVersionUID = 5491011109824761223L;

	/**
	 * Повестка дня по умолчанию
	 */
	private DailySchedule defaultSchedule;

	/**
	 * Повестка дня
	 */
	private DailySchedule schedule;

	/**
	 * @see JCheckBox
	 */
	private JCheckBox workdayCheckBox;

	/**
	 * @see TimeIntervalsEditor
	 */
	private TimeIntervalsEditor editor;

	/**
	 * @param defaultSchedule
	 *            : повестка дня по умолчанию
	 * @param schedule
	 *            : редактируемая повестка дня
	 */
	public DailyScheduleEditor(DailySchedule defaultSchedule, DailySchedule schedule)
	{
		super(new GridBagLayout());

		this.defaultSchedule = defaultSchedule;
		// Edits go into a clone. The caller receives them only through getSchedule.
		this.schedule = (DailySchedule) schedule.clone();

		// The table starts from the passed schedule's intervals. getSchedule copies the table back
		// into the clone.
		editor = new TimeIntervalsEditor(schedule.getIntervals());

		workdayCheckBox = new JCheckBox(new WorkdayCheckBoxActionListener());
		JPanel stateComboBoxPanel = new JPanel();
		stateComboBoxPanel.add(workdayCheckBox);

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 0;
		constraints.gridy = 0;
		add(stateComboBoxPanel, constraints);

		constraints.anchor = GridBagConstraints.CENTER;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		add(editor, constraints);

		// setSelected fires no ActionEvent, so the day-off state is applied by hand below.
		workdayCheckBox.setSelected(schedule.isWorkday());
		if (!schedule.isWorkday())
		{
			// A day off shows no intervals and the table is locked.
			editor.clear();
			editor.setEnabled(false);
		}
	}

	/**
	 * @see IStateable#restoreState(Properties, String)
	 */
	@Override
	public void restoreState(Properties prop, String part)
	{
		// Table state is nested under this panel's key plus ".editor".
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
	 * @see IReactionContent#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);

		workdayCheckBox.setEnabled(enabled);
		// The table stays locked while the day is marked as a day off.
		editor.setEnabled(enabled && schedule.isWorkday());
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
	 * @return редактор
	 */
	public TimeIntervalsEditor getEditor()
	{
		return editor;
	}

	/**
	 * @see #workdayCheckBox
	 */
	public JCheckBox getWorkdayCheckBox()
	{
		return workdayCheckBox;
	}

	/**
	 * Действие при изменении состояния флага рабочего дня.
	 */
	public void workdayCheckBoxActionPerformed()
	{
		boolean workday = workdayCheckBox.isSelected();
		schedule.setWorkday(workday);

		// Switching to a workday replaces the table with the default intervals. Without a default,
		// the table is left as it is, which is empty after a day off.
		if (workday)
		{
			if (defaultSchedule != null)
				editor.setIntervals(defaultSchedule.getIntervals());
		}
		else
			editor.clear();

		editor.setEnabled(workday);
	}

	/**
	 * Останавливает редактирование повестки дня (если таблица в режиме
	 * редактирования данных, то запоминает отредактированные данные)
	 * 
	 * @see TimeIntervalsEditor#stopEditing()
	 */
	public void stopEditing()
	{
		editor.stopEditing();
	}

	/**
	 * Проверяет повестку дня на "сумбурность".
	 * 
	 * @see TimeIntervalsEditor#verifyIntervals()
	 */
	public boolean verifySchedules()
	{
		return editor.verifyIntervals();
	}

	/**
	 * Возвращает текущую повестку дня.
	 * 
	 * @return повестка дня
	 */
	public DailySchedule getSchedule()
	{
		// Copies the table into the schedule on every call. Call stopEditing first so an open cell
		// edit is included.
		schedule.setIntervals(editor.getIntervals());

		return schedule;
	}

	/**
	 * Класс предназначен для прослушивания событий рабочий день/выходной.
	 */
	private class WorkdayCheckBoxActionListener extends AbstractAction
	{
		private static final long serialVersionUID = -8858266172295811785L;

		private WorkdayCheckBoxActionListener()
		{
			// This message key is shared with EditedDailyScheduleEditor.
			super(Messages.getString("DailyScheduleEditor.workdayCheckBox.title")); //$NON-NLS-1$
		}

		public void actionPerformed(ActionEvent e)
		{
			workdayCheckBoxActionPerformed();
		}
	}
}
