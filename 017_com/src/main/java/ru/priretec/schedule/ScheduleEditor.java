/*
 * Keeps schedule rules in memory and converts them to and from a Properties XML document. rules
 * holds only plain keys such as systemName and description, while weekly schedules and
 * announcements live in their own sorted collections. readRules fills those collections from
 * numbered week. and ann. keys and strips those keys out; write regenerates them, numbered from 0
 * in collection order. Dates use yyyy-MM-dd and times HH:mm, and ScheduleAnalyzer reads the same
 * collections through the getters.
 */
package ru.priretec.schedule;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Редактор правил расписания. Правила хранятся в виде XML набора свойств (java.util.Properties):
 * week.N.begin (дата начала, пусто - график по умолчанию), week.N.day.D (D - день недели Calendar),
 * ann.N.type, ann.N.days (даты через запятую), ann.N.day; график дня - "ЧЧ:мм-ЧЧ:мм" и перерывы через ";".
 */
public class ScheduleEditor {

	private static final String SYSTEM_NAME = "systemName";
	private static final String DESCRIPTION = "description";

	private static final String DATE = "yyyy-MM-dd";
	private static final String TIME = "HH:mm";

	private Properties rules = new Properties();
	/**
	 * Orders by begin date with the null key, the default schedule, first, so a walk over the
	 * entries sees the default before any dated week.
	 */
	private final SortedMap<Calendar, WeeklySchedule> weeklySchedules = new TreeMap<Calendar, WeeklySchedule>(
			Comparator.nullsFirst(Comparator.<Calendar>naturalOrder()));
	private final SortedSet<Announcement> announcements = new TreeSet<Announcement>();

	public String getSystemName() {
		return rules.getProperty(SYSTEM_NAME);
	}

	public void setSystemName(String systemName) {
		set(SYSTEM_NAME, systemName);
	}

	public String getDescription() {
		return rules.getProperty(DESCRIPTION);
	}

	public void setDescription(String description) {
		set(DESCRIPTION, description);
	}

	/**
	 * A null value removes the key, so the getter returns null instead of an empty entry.
	 */
	private void set(String key, String value) {
		if (value == null)
			rules.remove(key);
		else
			rules.setProperty(key, value);
	}

	/**
	 * Прочитать правила из массива байт, полученного getRulesAsByteArray.
	 */
	public void readRulesFrom(byte[] data) throws IOException {
		readRules(new ByteArrayInputStream(data));
	}

	/**
	 * Прочитать правила из файла; кодировка берётся из XML-заголовка файла.
	 */
	public void readRulesFrom(String fileName, String encoding) throws IOException {
		InputStream is = new FileInputStream(fileName);
		try {
			readRules(is);
		} finally {
			is.close();
		}
	}

	/**
	 * Everything is parsed into fresh collections first, so a parse error leaves the current rules
	 * untouched; the old schedules are replaced only after the whole input has been parsed.
	 */
	private void readRules(InputStream is) throws IOException {
		Properties read = new Properties();
		read.loadFromXML(is);
		SortedMap<Calendar, WeeklySchedule> weeks = new TreeMap<Calendar, WeeklySchedule>(weeklySchedules.comparator());
		SortedSet<Announcement> anns = new TreeSet<Announcement>();
		try {
			// Indexes are read from 0 up to the first missing begin key; with week.0, week.1 and
			// week.3 present, only the first two are loaded.
			for (int n = 0; read.containsKey("week." + n + ".begin"); n++) {
				WeeklySchedule week = new WeeklySchedule();
				for (int d = Calendar.SUNDAY; d <= Calendar.SATURDAY; d++)
					week.setDailySchedule(d, parseDay(read.getProperty("week." + n + ".day." + d)));
				// An empty begin string parses to null, which files the week under the default
				// key.
				weeks.put(parse(read.getProperty("week." + n + ".begin"), DATE), week);
			}
			for (int n = 0; read.containsKey("ann." + n + ".type"); n++) {
				Announcement a = new Announcement(null, DayType.valueOf(read.getProperty("ann." + n + ".type")));
				// A missing days key yields one empty string, which the length check skips,
				// leaving an announcement with no days.
				for (String day : read.getProperty("ann." + n + ".days", "").split(","))
					if (day.length() != 0)
						a.addDay(parse(day, DATE));
				a.setDailySchedule(parseDay(read.getProperty("ann." + n + ".day")));
				anns.add(a);
			}
		} catch (ParseException e) {
			// ParseException is wrapped in IOException, the only checked exception the read
			// methods declare.
			throw new IOException(e);
		}
		clearRules();
		weeklySchedules.putAll(weeks);
		announcements.addAll(anns);
		// Numbered keys are stripped so the kept Properties carries only plain keys; otherwise
		// write would mix stale numbered entries with freshly numbered ones.
		for (String key : read.stringPropertyNames())
			if (key.startsWith("week.") || key.startsWith("ann."))
				read.remove(key);
		rules = read;
	}

	public byte[] getRulesAsByteArray() throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		write(os);
		return os.toByteArray();
	}

	/** Сохранить правила в файл (кодировка null - UTF-8). */
	public void saveRulesAs(String fileName, String encoding) throws IOException {
		OutputStream os = new FileOutputStream(fileName);
		try {
			write(os);
		} finally {
			os.close();
		}
	}

	private void write(OutputStream os) throws IOException {
		Properties all = new Properties();
		// Plain keys are copied into a new Properties and the schedule keys are added to that
		// copy, so rules itself is left unchanged.
		all.putAll(rules);
		int n = 0;
		for (Map.Entry<Calendar, WeeklySchedule> e : weeklySchedules.entrySet()) {
			all.setProperty("week." + n + ".begin", e.getKey() == null ? "" : format(e.getKey(), DATE));
			// A day without a schedule gets no key, and on reading parseDay turns the absent key
			// back into null, a non-working day.
			for (int d = Calendar.SUNDAY; d <= Calendar.SATURDAY; d++)
				if (e.getValue().getDailySchedule(d) != null)
					all.setProperty("week." + n + ".day." + d, formatDay(e.getValue().getDailySchedule(d)));
			n++;
		}
		n = 0;
		for (Announcement a : announcements) {
			all.setProperty("ann." + n + ".type", a.getDayType().name());
			StringBuilder days = new StringBuilder();
			for (Calendar day : a.getDaysOfConcern())
				days.append(days.length() == 0 ? "" : ",").append(format(day, DATE));
			all.setProperty("ann." + n + ".days", days.toString());
			if (a.getDailySchedule() != null)
				all.setProperty("ann." + n + ".day", formatDay(a.getDailySchedule()));
			n++;
		}
		// The XML is written in UTF-8.
		all.storeToXML(os, null, "UTF-8");
	}

	/**
	 * A null beginning stores the default schedule.
	 */
	public void addWeeklySchedule(Calendar beginning, WeeklySchedule schedule) {
		weeklySchedules.put(beginning, schedule);
	}

	/** Недельные графики по дате начала; график по умолчанию - под ключом null, первым. */
	public SortedMap<Calendar, WeeklySchedule> getWeeklySchedules() {
		return weeklySchedules;
	}

	public void addAnnouncement(Announcement announcement) {
		announcements.add(announcement);
	}

	public SortedSet<Announcement> getAnnouncements() {
		return announcements;
	}

	/** Удалить все графики и объявления; имя и описание остаются. */
	public void clearRules() {
		weeklySchedules.clear();
		announcements.clear();
	}

	private static String formatDay(DailySchedule day) {
		// Produces text such as 09:00-18:00;13:00-14:00: the day range, then each stoppage in
		// start order.
		StringBuilder result = new StringBuilder(format(day.getStartTime(), TIME) + "-" + format(day.getFinishTime(), TIME));
		for (Map.Entry<Calendar, Calendar> e : day.getStoppages().entrySet())
			result.append(';').append(format(e.getKey(), TIME)).append('-').append(format(e.getValue(), TIME));
		return result.toString();
	}

	/**
	 * Reverses formatDay: 09:00-18:00;13:00-14:00 splits on ; into the day range and one stoppage,
	 * and each part splits on - into start and finish.
	 */
	private static DailySchedule parseDay(String text) throws ParseException {
		if (text == null)
			return null;
		String[] parts = text.split(";");
		String[] day = parts[0].split("-");
		DailySchedule result = new DailySchedule(parse(day[0], TIME), parse(day[1], TIME));
		for (int i = 1; i < parts.length; i++) {
			String[] stop = parts[i].split("-");
			result.addStoppage(parse(stop[0], TIME), parse(stop[1], TIME));
		}
		return result;
	}

	private static String format(Calendar c, String pattern) {
		// A new SimpleDateFormat per call means no formatter state is shared between calls.
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	private static Calendar parse(String text, String pattern) throws ParseException {
		// An empty string gives null; otherwise a time pattern yields a calendar on the epoch date
		// with only hours and minutes taken from the text.
		if (text.length() == 0)
			return null;
		Calendar c = Calendar.getInstance();
		c.setTime(new SimpleDateFormat(pattern).parse(text));
		return c;
	}
}
