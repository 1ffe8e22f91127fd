package com.priretec.ui.timetable;

import java.util.Calendar;
import java.util.StringTokenizer;

/**
 * Недельное расписание: сутки каждого дня недели поделены на отрезки по timeResolution минут,
 * каждый отрезок выбран или нет. Состояние в строке (toString) не зависит от шага: дни через ';',
 * день - номер дня недели Calendar и отрезки времени, например "2=09:00-13:00,14:00-18:00".
 */
public class TimeTable
{
	public static final int MINUTES_OF_DAY = 24 * 60;

	private final int timeResolution;
	/** [день недели Calendar - 1][номер отрезка] */
	private final boolean[][] selected;

	/**
	 * Пустое расписание.
	 * @param timeResolution шаг в минутах; сутки должны делиться на него нацело
	 * @throws IllegalArgumentException если шаг не делит сутки
	 */
	public TimeTable(int timeResolution)
	{
		if (timeResolution <= 0 || MINUTES_OF_DAY % timeResolution != 0)
			throw new IllegalArgumentException("timeResolution " + timeResolution);
		this.timeResolution = timeResolution;
		selected = new boolean[7][MINUTES_OF_DAY / timeResolution];
	}

	/**
	 * Расписание из строки состояния; отрезок выбран, если он пересекается с заданным временем.
	 * Пустая, null или неразборчивая часть строки ничего не выбирает.
	 */
	public TimeTable(int timeResolution, String state)
	{
		this(timeResolution);
		if (state == null)
			return;
		StringTokenizer days = new StringTokenizer(state, ";");
		while (days.hasMoreTokens()) {
			String day = days.nextToken().trim();
			int eq = day.indexOf('=');
			try {
				int dayOfWeek = Integer.parseInt(day.substring(0, eq).trim());
				StringTokenizer intervals = new StringTokenizer(day.substring(eq + 1), ",");
				while (intervals.hasMoreTokens()) {
					String interval = intervals.nextToken().trim();
					int dash = interval.indexOf('-');
					int begin = minutes(interval.substring(0, dash));
					int end = minutes(interval.substring(dash + 1));
					for (int slot = begin / timeResolution; slot * timeResolution < end && slot < getSlotCount(); slot++)
						selected[dayOfWeek - 1][slot] = true;
				}
			} catch (RuntimeException ex) {
				// the rest of this day is skipped
			}
		}
	}

	public TimeTable(TimeTable src)
	{
		this(src.timeResolution);
		for (int d = 0; d < selected.length; d++)
			System.arraycopy(src.selected[d], 0, selected[d], 0, selected[d].length);
	}

	public int getTimeResolution()
	{
		return timeResolution;
	}

	/**
	 * @return число отрезков в сутках
	 */
	public int getSlotCount()
	{
		return selected[0].length;
	}

	/**
	 * @param dayOfWeek день недели, как в Calendar.DAY_OF_WEEK
	 * @param slot номер отрезка с начала суток
	 */
	public boolean isSelected(int dayOfWeek, int slot)
	{
		return selected[dayOfWeek - 1][slot];
	}

	public void setSelected(int dayOfWeek, int slot, boolean b)
	{
		selected[dayOfWeek - 1][slot] = b;
	}

	/**
	 * @return true, если текущее время попадает в выбранный отрезок
	 */
	public boolean isCurrentTimeSelected()
	{
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		return isSelected(now.get(Calendar.DAY_OF_WEEK), minute / timeResolution);
	}

	public String toString()
	{
		StringBuffer b = new StringBuffer();
		for (int d = 0; d < selected.length; d++) {
			StringBuffer day = new StringBuffer();
			for (int slot = 0; slot < getSlotCount(); slot++) {
				if (selected[d][slot] && (slot == 0 || !selected[d][slot - 1])) {
					int end = slot;
					while (end < getSlotCount() && selected[d][end])
						end++;
					if (day.length() > 0)
						day.append(',');
					day.append(time(slot * timeResolution)).append('-').append(time(end * timeResolution));
				}
			}
			if (day.length() > 0) {
				if (b.length() > 0)
					b.append(';');
				b.append(d + 1).append('=').append(day);
			}
		}
		return b.toString();
	}

	private static int minutes(String time)
	{
		int colon = time.indexOf(':');
		return Integer.parseInt(time.substring(0, colon).trim()) * 60 + Integer.parseInt(time.substring(colon + 1).trim());
	}

	private static String time(int minutes)
	{
		return String.format("%02d:%02d", minutes / 60, minutes % 60);
	}
}
