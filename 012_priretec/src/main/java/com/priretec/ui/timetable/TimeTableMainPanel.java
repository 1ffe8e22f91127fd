/*
 * Edits a weekly TimeTable in a JTable whose rows are the seven days from Monday, with column 0
 * holding the day name and each further column one time slot of the day. The panel works on its
 * own copy of the schedule: SlotModel reads and writes that copy directly, SlotRenderer paints a
 * slot by its state, and getSelected hands out a further copy. A mouse press flips the slot under
 * the pointer and remembers the new value in paintValue, and dragging then writes that same value
 * to every slot the pointer crosses.
 */
package com.priretec.ui.timetable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Редактор недельного расписания: строки - дни недели, колонки - отрезки суток.
 * Щелчок мышью выбирает отрезок или снимает выбор, протяжка распространяет это на соседние отрезки.
 */
public class TimeTableMainPanel extends JPanel
{
	private static final long serialVersionUID = 8124016722946339410L;

	/** Дни в порядке строк, с понедельника */
	private static final int[] DAYS = { Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
		Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY };
	/**
	 * Indexes match DAYS, so row r shows DAY_NAMES[r] for the day DAYS[r].
	 */
	private static final String[] DAY_NAMES = { "Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс" };

	/**
	 * Null only until the constructor calls setSelected; that first call is what builds the grid
	 * columns.
	 */
	private TimeTable timeTable;
	private final JTable table;
	private final SlotModel model = new SlotModel();
	/** значение, которое ставит протяжка мыши */
	private boolean paintValue;

	public TimeTableMainPanel(TimeTable timeTable)
	{
		super(new BorderLayout());
		table = new JTable();
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setCellSelectionEnabled(false);
		table.getTableHeader().setReorderingAllowed(false);
		// With auto-resize off the columns keep the preferred widths set in setSelected instead of
		// being squeezed into the viewport, so the scroll pane scrolls sideways.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Every slot column reports Boolean.class, so this renderer draws all of them, while the
		// String day-name column keeps the default renderer.
		table.setDefaultRenderer(Boolean.class, new SlotRenderer());
		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				int row = table.rowAtPoint(e.getPoint());
				int col = table.columnAtPoint(e.getPoint());
				// Points outside the grid give -1, and col > 0 also skips the day-name column;
				// slot index is col - 1.
				if (table.isEnabled() && row >= 0 && col > 0) {
					// The new value is the opposite of the pressed slot, so pressing an empty slot
					// makes the following drag select slots, and pressing a selected one makes it
					// clear them.
					paintValue = !timeTable().isSelected(DAYS[row], col - 1);
					model.setValueAt(paintValue, row, col);
				}
			}

			public void mouseDragged(MouseEvent e) {
				int row = table.rowAtPoint(e.getPoint());
				int col = table.columnAtPoint(e.getPoint());
				// Dragging reuses paintValue rather than flipping each slot, so crossing a mix of
				// selected and empty slots leaves them all the same.
				if (table.isEnabled() && row >= 0 && col > 0)
					model.setValueAt(paintValue, row, col);
			}
		};
		table.addMouseListener(mouse);
		table.addMouseMotionListener(mouse);
		add(new JScrollPane(table), BorderLayout.CENTER);
		setBorder(BorderFactory.createTitledBorder("Расписание по дням недели"));
		setSelected(timeTable);
	}

	/**
	 * @return копия редактируемого расписания
	 */
	public TimeTable getSelected()
	{
		// A copy, so later edits in the panel do not change what the caller holds, and the other
		// way round.
		return new TimeTable(timeTable());
	}

	/**
	 * Показывает копию расписания; null показывает пустое расписание с прежним шагом.
	 */
	public void setSelected(TimeTable src)
	{
		// The step of 60 minutes is used only when there is no schedule yet, e.g. a null argument
		// on the first call.
		int resolution = timeTable != null ? timeTable.getTimeResolution() : 60;
		// The columns are rebuilt on the first call or when the step changes; with the same step
		// only the data is refreshed, so column widths stay as the user left them.
		boolean newGrid = timeTable == null || (src != null && src.getTimeResolution() != resolution);
		timeTable = src != null ? new TimeTable(src) : new TimeTable(resolution);
		if (newGrid) {
			table.setModel(model);
			// The structure event makes the JTable recreate its columns, so the widths can only be
			// set after it.
			model.fireTableStructureChanged();
			table.getColumnModel().getColumn(0).setPreferredWidth(30);
			for (int i = 1; i < table.getColumnCount(); i++) {
				TableColumn c = table.getColumnModel().getColumn(i);
				// Width grows with the step: 60 minutes gives 16 * 60 / 60 + 2 = 18 pixels, 30
				// gives 10, and 15 gives 6, which is raised to the minimum of 8.
				c.setPreferredWidth(Math.max(8, 16 * timeTable.getTimeResolution() / 60 + 2));
			}
		} else {
			model.fireTableDataChanged();
		}
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// A disabled table makes both mouse handlers ignore input and the renderer paint selected
		// slots grey.
		table.setEnabled(enabled);
		table.repaint();
	}

	private TimeTable timeTable()
	{
		return timeTable;
	}

	private class SlotModel extends AbstractTableModel
	{
		private static final long serialVersionUID = -1961785611452000451L;

		public int getRowCount()
		{
			return DAYS.length;
		}

		public int getColumnCount()
		{
			// Before any schedule exists only the day-name column is shown.
			return timeTable == null ? 1 : timeTable.getSlotCount() + 1;
		}

		public String getColumnName(int column)
		{
			if (column == 0)
				return "";
			// Каждый час подписан в первом своем отрезке
			int minute = (column - 1) * timeTable.getTimeResolution();
			// With a 30-minute step, column 3 starts at minute 60 and is headed "1", while column
			// 2 starts at minute 30 and is left blank.
			return minute % 60 == 0 ? String.valueOf(minute / 60) : "";
		}

		public Class<?> getColumnClass(int column)
		{
			return column == 0 ? String.class : Boolean.class;
		}

		public Object getValueAt(int row, int column)
		{
			return column == 0 ? DAY_NAMES[row] : Boolean.valueOf(timeTable.isSelected(DAYS[row], column - 1));
		}

		public void setValueAt(Object value, int row, int column)
		{
			timeTable.setSelected(DAYS[row], column - 1, ((Boolean)value).booleanValue());
			fireTableCellUpdated(row, column);
		}
	}

	private class SlotRenderer extends DefaultTableCellRenderer
	{
		private static final long serialVersionUID = 4601372005713633002L;

		public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected,
				boolean hasFocus, int row, int column)
		{
			// False is passed for selection and focus so the table's own highlight never shows;
			// the colour comes only from the slot state.
			JLabel l = (JLabel)super.getTableCellRendererComponent(t, "", false, false, row, column);
			boolean on = ((Boolean)value).booleanValue();
			Color c = on ? (t.isEnabled() ? t.getSelectionBackground() : Color.GRAY) : t.getBackground();
			l.setBackground(c);
			return l;
		}
	}
}
