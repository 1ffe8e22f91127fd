/*
 * Translates working time between the UI agenda model, which describes each day as a list of
 * working intervals, and the schedule model, which describes a day as a start, a finish and a map
 * of stoppages between them. getUIDailySchedule and getDailySchedule convert one day in each
 * direction, with getMinimum, getMaximum and getStopage deriving a day's bounds and gaps from its
 * intervals. createAgenda and load build a whole Agenda from a ScheduleEditor: each dated weekly
 * schedule becomes a UI week, and each announced day becomes an edited day. editScheduleEditor and
 * save write an Agenda back, clearing the editor's announcements and adding one per edited date.
 * When the editor holds no weekly schedule, a built-in default week is used instead.
 */
package com.priretec.courier.admin;

import com.priretec.ui.agenda.AgendaEditor;
import com.priretec.ui.agenda.model.Agenda;
import com.priretec.ui.agenda.model.DailySchedule;
import com.priretec.ui.agenda.model.Time;
import com.priretec.ui.agenda.model.TimeInterval;
import com.priretec.ui.agenda.model.WeeklySchedule;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;

import ru.priretec.clf.Log;
import ru.priretec.schedule.Announcement;
import ru.priretec.schedule.AuthorityLevel;
import ru.priretec.schedule.DayType;
import ru.priretec.schedule.ScheduleAnalyzer;
import ru.priretec.schedule.ScheduleEditor;
import ru.priretec.schedule.ScheduleManager;

/**
 * Converts between the UI agenda model and the ru.priretec.schedule model, and reads or writes
 * schedule rules through a ScheduleEditor.
 */
class AgendaController implements ActionListener
  {
		/**
		 * Hidden so that every instance is built through the public constructor, which rejects a
		 * null manager or view.
		 */
		private AgendaController() {}
		
		/**
		 * A null argument raises NullPointerException before any field is set. The model is read
		 * from the view once, here, so it is the agenda the view held at construction.
		 */
		public AgendaController(ScheduleManager aManager, AgendaEditor aView)
			{
				if (aManager == null) throw new NullPointerException();
				if (aView == null) throw new NullPointerException();
				view = aView;
				model = view.getAgenda();
				scheduleManager = aManager;
			}
		
		/**
		 * Turns a schedule-model day into working intervals. The day's start opens the first
		 * interval, each stoppage start closes the open interval, and that stoppage's finish opens
		 * the next one. The day's finish closes the last interval. For example, start 10:00,
		 * finish 18:00 and stoppage 13:00→14:00 give 10:00–13:00 and 14:00–18:00. Only hour and
		 * minute are kept, intervals follow the key order of the stoppage map, and a null schedule
		 * gives null.
		 */
		public static DailySchedule getUIDailySchedule(ru.priretec.schedule.DailySchedule schedule)
			{
				DailySchedule result = null;

				if (schedule != null) //создание нового UI дневного графика
					{
						List<TimeInterval> intervals = new ArrayList<TimeInterval>();
			
						// begin always holds the start of the interval that is still open; it is
						// replaced after each stoppage.
						Time begin = new Time(schedule.getStartTime().get(Calendar.HOUR_OF_DAY), schedule.getStartTime().get(Calendar.MINUTE));
			
						// Without stoppages the whole day becomes a single interval from start to
						// finish.
						if (schedule.getStoppages() != null) {
							for (Iterator<Calendar> it = schedule.getStoppages().keySet().iterator(); it.hasNext();)
								{
									Calendar startTime = it.next();
									Calendar finishTime = schedule.getStoppages().get(startTime);
				
									Time end = new Time(startTime.get(Calendar.HOUR_OF_DAY), startTime.get(Calendar.MINUTE));
									TimeInterval interval = new TimeInterval(begin, end);
									intervals.add(interval);
				
									// Work resumes when the stoppage ends, so the stoppage's
									// finish opens the next interval.
									begin = new Time(finishTime.get(Calendar.HOUR_OF_DAY), finishTime.get(Calendar.MINUTE));
								};
                                                	};
			
						// The last open interval ends at the day's finish, so n stoppages always
						// yield n + 1 intervals.
						Time end = new Time(schedule.getFinishTime().get(Calendar.HOUR_OF_DAY), schedule.getFinishTime().get(Calendar.MINUTE));
						TimeInterval interval = new TimeInterval(begin, end);
						intervals.add(interval);
			
						result = new DailySchedule(intervals);
					};

				return result;
			}

		/**
		 * Inverse of getUIDailySchedule: the earliest interval begin becomes the start, the latest
		 * end becomes the finish, and the gaps between merged intervals become stoppages. For
		 * example, 10:00–13:00 and 14:00–18:00 give start 10:00, finish 18:00 and stoppage
		 * 13:00→14:00. Returns null for a null schedule, a null interval list or an empty one;
		 * save and editScheduleEditor then leave that day unset.
		 */
		public static ru.priretec.schedule.DailySchedule getDailySchedule(DailySchedule schedule)
			{
				ru.priretec.schedule.DailySchedule result = null;
				if (schedule != null && schedule.getIntervals() != null && schedule.getIntervals().size() != 0)
					{
						//Определяем нижнюю границу в графике
						Calendar startTime = AgendaController.getMinimum(schedule.getIntervals());
						//Определяем верхнюю границу в графике
						Calendar finishTime = AgendaController.getMaximum(schedule.getIntervals());

						if (startTime != null && finishTime != null)
							{
								// The bounds come from every interval, including ones that
								// getStopage later ignores because their end is not after their
								// begin.
								result = ScheduleManager.createDailySchedule(startTime, finishTime);

								// Copying into a TreeMap orders the stoppages by start Calendar,
								// so they are added to the result in ascending order whatever
								// order the HashMap from getStopage yields.
								Map<Calendar, Calendar> map = new TreeMap<Calendar, Calendar>();
								map.putAll(getStopage(schedule.getIntervals(TimeInterval.BEGINNING_COMPARATOR)));
								if (map.size() != 0) {
									for (Iterator<Calendar> it = map.keySet().iterator(); it.hasNext();)
										{
											startTime = it.next();
											finishTime = map.get(startTime);
											result.addStoppage(startTime, finishTime);
                                                                                }
                                       		};
					};
			};

			return result;
			}

		/**
		 * Writes the properties with an empty header comment. The writer is closed in finally even
		 * if store fails. An IOException is printed rather than thrown, so the caller cannot tell
		 * whether the write succeeded.
		 */
		private static void storeState(Properties state, String file)
		{
			try
			{
				FileWriter out = new FileWriter(file);
				try
				{
					state.store(out, "");
				}
				finally
				{
					out.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * When clear is true, returns an empty Properties without touching the file. Otherwise it
		 * reads the file and prints any IOException, such as one from a missing file. In that case
		 * it returns whatever was loaded before the failure, which is empty if the file could not
		 * be opened.
		 */
		private static Properties loadState(String file, boolean clear)
		{
			Properties state = new Properties();
			if (!clear)
			{
				try
				{
					FileReader in = new FileReader(file);
					try
					{
						state.load(in);
					}
					finally
					{
						in.close();
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			return state;
		}

		/**
		 * Builds an interval from start hour and minute to end hour and minute; for example, (10,
		 * 0, 13, 0) gives 10:00–13:00.
		 */
		private static TimeInterval createInterval(int hs, int ms, int he, int me)
		{
			return new TimeInterval(new Time(hs, ms), new Time(he, me));
		}

		/**
		 * Returns midnight of the given date in the default time zone. m follows Calendar's
		 * zero-based months, so 0 is January.
		 */
		private static Calendar createCalendar(int y, int m, int d)
		{
			Calendar c = Calendar.getInstance();
			c.set(y, m, d, 0, 0, 0);
			// set(y, m, d, 0, 0, 0) keeps the milliseconds of the current time, so they are
			// cleared here to make two calls for the same date compare equal.
			c.set(Calendar.MILLISECOND, 0);
			return c;
		}

		/**
		 * Earliest begin over all intervals, converted with toCalendar; returns null for a null or
		 * empty list.
		 */
		private static Calendar getMinimum(List<TimeInterval> aList)
			{
				Time result = null;
				if (aList != null) {
					for (TimeInterval i: aList)
						{
							if (result != null)
								{
									if (i.getBegin().compareTo(result) < 0)
										{
											result = i.getBegin();
										};
								}
							else result = i.getBegin();
						};
                                        };
				return result == null ? null : result.toCalendar();
			}

		/**
		 * Latest end over all intervals, returning null for a null or empty list. For example,
		 * 10:00–13:00 and 14:00–18:00 give 18:00.
		 */
		private static Calendar getMaximum(List<TimeInterval> aList) 
			{
				Time result = null;
				if (aList != null) {
					for (TimeInterval i: aList) {
						if (result != null)
							{
								if (i.getEnd().compareTo(result) > 0)
									{
										result = i.getEnd();
									};
							}
						else result = i.getEnd();
					};
                                };
				return result == null ? null : result.toCalendar();
			}

		/**
		 * Works in two passes. The first pass merges the intervals into a sorted map from begin to
		 * end, folding overlapping or touching intervals together. The second walks the merged
		 * entries in ascending order and records each gap from one entry's end to the next entry's
		 * begin. For example, 10:00–12:00, 11:00–13:00 and 14:00–18:00 merge into 10:00–13:00 and
		 * 14:00–18:00, giving one stoppage 13:00→14:00.
		 */
		private static Map<Calendar, Calendar> getStopage(List<TimeInterval> list)
			{
				Map<Calendar, Calendar> map = new HashMap<Calendar, Calendar>(list.size());
				Calendar startTime = null;
				Calendar finishTime = null;
				SortedMap<Time, Time> aMap = null;
				
				if (list != null && list.size() != 0)
					{
						aMap = new TreeMap<Time, Time>();
						for (TimeInterval ti: list)
							{
								Time start = ti.getBegin();
								Time finish = ti.getEnd();

								// Intervals with a null bound, zero length or a reversed order are
								// dropped here, so they neither merge nor create gaps.
								if (start != null && finish != null && finish.compareTo(start) > 0)
									{
										// The new interval is compared with the entries already
										// merged, in ascending begin order. Matching entries are
										// removed and absorbed, and the widened interval is stored
										// after the loop.
										Iterator<Time> it = aMap.keySet().iterator();
										while (it.hasNext())
											{
												Time key = it.next();
												Time value = aMap.get(key);

												// An entry that begins at or before the new start
												// and reaches it overlaps or touches the new
												// interval, so the new interval takes the entry's
												// begin. For example, entry 10:00→12:00 and new
												// interval 11:00–13:00 make start 10:00, and
												// 10:00→12:00 followed by 12:00–13:00 also merges.
												if (key.compareTo(start) <= 0 && value.compareTo(start) >= 0)
													{
														start = key;
														// An entry ending before the new finish is swallowed
														// and scanning continues, since later entries may
														// overlap too. Otherwise the entry's end covers the
														// new interval, so that end is taken and scanning
														// stops.
														if (value.compareTo(finish) < 0)
															{
																it.remove();
																continue;
															}
														else
															{
																finish = value;
																it.remove();
															};
														break;
													}
												else if (key.compareTo(start) < 0)
													{
														// Reaching this branch means the entry ends before
														// the new start, so it lies wholly earlier and is
														// kept.
														continue;
													}
												else if (value.compareTo(finish) < 0)
													{
														// An entry that starts after the new start and ends
														// before the new finish lies inside the new interval
														// and is dropped.
														if (value.compareTo(finish) < 0) {it.remove();};
														continue;
													}
												else
													{
														finish = value;
														it.remove();
													};
												break;
											};
										// The TreeMap keeps merged entries ordered by begin, which
										// the gap pass below relies on.
										aMap.put(start, finish);
									};
							};
					};

				// In the gap pass, startTime holds the previous entry's end and finishTime holds
				// the current entry's begin. The first entry only seeds startTime, so n merged
				// entries yield n - 1 stoppages and a single entry yields none.
				if (aMap != null && aMap.size() != 0)
					{
						startTime = null;
						finishTime = null;
						for (Iterator<Time> it = aMap.keySet().iterator(); it.hasNext(); )
							{
								Time key = it.next();
								Time value = aMap.get(key);
								finishTime = key.toCalendar();
								if (finishTime != null && startTime != null)
									{
										map.put(startTime, finishTime);
									};
								startTime = value.toCalendar();
							};
					};
				return map;
			}

	/**
	 * Writes the agenda as a rules file. Each dated weekly schedule is converted day by day and
	 * added to this manager's editor under its beginning. The editor's announcements are then
	 * cleared, one announcement is added per edited date, and the rules are saved to fileName.
	 * Failures propagate to the caller.
	 */
	private void save(String fileName, Agenda agenda) throws Exception
		{
			// Lists all seven days so that conversion visits every day of the week.
			final int daysOfWeek[] = {Calendar.SUNDAY, Calendar.MONDAY , Calendar.TUESDAY, Calendar.WEDNESDAY,
				Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY};

			ScheduleEditor scheduleEditor = scheduleManager.getScheduleEditor();
                        
			for (WeeklySchedule w: agenda.getSchedules())
				{
					ru.priretec.schedule.WeeklySchedule weeklySchedule = ScheduleManager.createWeeklySchedule();
					for (int dayOfWeek: daysOfWeek)
						{
							DailySchedule d = w.getDailySchedule(dayOfWeek);
                                					ru.priretec.schedule.DailySchedule dailySchedule;
							// Days that are missing, or that convert to null because they have no
							// intervals, stay unset in the weekly schedule.
							if (d != null && (dailySchedule = getDailySchedule(d)) != null)
								{
									weeklySchedule.setDailySchedule(dayOfWeek, dailySchedule);
								};
						};

					scheduleEditor.addWeeklySchedule(w.getBeginning(), weeklySchedule);
				};

			// Copied into a TreeMap so that announcements are added in ascending date order.
			SortedMap<Calendar, DailySchedule> announces = new TreeMap<Calendar, DailySchedule>(agenda.getEdited());

			if (scheduleEditor.getAnnouncements() != null && scheduleEditor.getAnnouncements().size() != 0)
				{
					scheduleEditor.getAnnouncements().clear();
					};

			if (announces != null && announces.size() != 0) {
				for (Iterator<Calendar> it = announces.keySet().iterator(); it.hasNext();)
					{
						Calendar currentDate = it.next();
						// Each edited date gets its own announcement holding just that day. Its
						// daily schedule is null when the UI day has no intervals.
						Announcement announce = ScheduleManager.createAnnouncement(null, null);
						announce.addDay(currentDate);
						announce.setDailySchedule(getDailySchedule(announces.get(currentDate)));

						// Edited days that are not workdays are marked HOLIDAY here.
						if (announces.get(currentDate).isWorkday()) {announce.setDayType(DayType.WORKDAY);}
						else announce.setDayType(DayType.HOLIDAY);
	
						scheduleEditor.addAnnouncement(announce);
					};
                                       };

			// Saving comes last so the file holds both the weekly schedules and the announcements
			// added above.
			scheduleEditor.saveRulesAs(fileName, null);
		}
	
	/**
	 * Reads a rules file into a new Agenda, using a fresh ADMIN-level schedule manager rather than
	 * the controller's own. Weekly schedules become UI weeks in key order; the first one
	 * constructs the Agenda, and the default week is used when there are none. For each announced
	 * day, a workday uses the announcement's own hours, or else the analyzer's start, finish and
	 * stoppages for that date. Any other day gets an empty DailySchedule. Any exception is logged,
	 * and whatever was built so far is returned, possibly null.
	 */
	private Agenda load(String fileName)
		{
			int daysOfWeek[] = {Calendar.SUNDAY, Calendar.MONDAY , Calendar.TUESDAY, Calendar.WEDNESDAY,
				Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY};

			Agenda result = null;

			try
				{
					// This local manager hides the field of the same name for the rest of the
					// method.
					ScheduleManager scheduleManager = ScheduleManager.getScheduleManager(AuthorityLevel.ADMIN, null, null);

					ScheduleEditor scheduleEditor = scheduleManager.getScheduleEditor();
					scheduleEditor.readRulesFrom(fileName, null);

					SortedMap<Calendar, ru.priretec.schedule.WeeklySchedule> weeklySchedules;

					weeklySchedules = scheduleEditor.getWeeklySchedules();

					if (weeklySchedules != null && weeklySchedules.size() != 0) {
						for (Iterator<Calendar> it = weeklySchedules.keySet().iterator(); it.hasNext(); )
						 	{
								Calendar installationDate = it.next();
								ru.priretec.schedule.WeeklySchedule weeklySchedule = weeklySchedules.get(installationDate);
			
								if (weeklySchedule != null)
									{
                                                                        WeeklySchedule ws = new WeeklySchedule(installationDate);
			
										for (int dayOfWeek: daysOfWeek) {
                                                                                        // Days that the stored week does not define stay
                                                                                        // unset in the UI week.
                                                                                        if (weeklySchedule.getDailySchedule(dayOfWeek) != null) {
												ru.priretec.schedule.DailySchedule dailySchedule = weeklySchedule.getDailySchedule(dayOfWeek);
												DailySchedule ds = getUIDailySchedule(dailySchedule);
			
												ws.setDailySchedule(dayOfWeek, ds);
                                                                                        };
										};
			
									// The first converted week creates the Agenda, and later weeks
									// are added to it.
									if (result == null) {result = new Agenda(ws);}
									else result.addSchedule(ws);
			
								};
							};
                                        };

					// A file without weekly schedules still produces an Agenda, based on the
					// default week.
					if (result == null) {result = new Agenda(createDefaultWeeklySchedule());};
					SortedSet<Announcement> announcements = scheduleEditor.getAnnouncements();
					if (announcements != null && announcements.size() != 0) {
						for (Iterator<Announcement> ann = announcements.iterator(); ann.hasNext(); )
							{
								Announcement announcement = ann.next();
								if (announcement != null && announcement.getDaysOfConcern() != null && announcement.getDaysOfConcern().size() != 0) {
									for (Iterator<Calendar> doc = announcement.getDaysOfConcern().iterator(); doc.hasNext(); )
										{
											Calendar dayOfConcern = doc.next();
											DailySchedule ds = null;
											// Only a WORKDAY announcement that carries its own
											// daily schedule is converted directly.
											if (announcement.getDailySchedule() != null && announcement.getDayType() != null && announcement.getDayType().equals(DayType.WORKDAY))
												{
													ds = getUIDailySchedule(announcement.getDailySchedule());
												};
											// This handles a workday announcement without its own
											// hours. The hours come from what the analyzer
											// computes for that date; if the analyzer reports no
											// start time, the day falls through to an empty
											// schedule.
											if (ds == null && announcement.getDayType() != null && announcement.getDayType().equals(DayType.WORKDAY))
												{
													ScheduleAnalyzer scheduleAnalyzer = scheduleManager.getScheduleAnalyzer();
													if (scheduleAnalyzer.getStartTimeOfWorkDay(dayOfConcern) != null)
														{
															ru.priretec.schedule.DailySchedule dailySchedule = ScheduleManager.createDailySchedule(
																scheduleAnalyzer.getStartTimeOfWorkDay(dayOfConcern),
																scheduleAnalyzer.getFinishTimeOfWorkDay(dayOfConcern)
																);
															if (scheduleAnalyzer.getStoppages(dayOfConcern) != null && scheduleAnalyzer.getStoppages(dayOfConcern).size() != 0) {
																for (Iterator<Calendar> cal = scheduleAnalyzer.getStoppages(dayOfConcern).keySet().iterator(); cal.hasNext();)
																	{
																		Calendar key = cal.next();
																		dailySchedule.addStoppage(key, scheduleAnalyzer.getStoppages(dayOfConcern).get(key));
                                                                                                                };
                                                        					};
														ds = getUIDailySchedule(dailySchedule);
                                                                				};
												};
											// Non-working days, and workdays for which no hours
											// were found, get an empty DailySchedule, so every
											// announced day still appears among the edited days.
											if (ds == null) {ds = new DailySchedule();};
											result.setEdited(dayOfConcern, ds);
										};
                                        				};
                                        		};
                                        };
				}
			catch (SecurityException e)
				{
					// Both handlers only log, so the caller receives the partly built agenda or
					// null.
					logger.severe("", e);
				}
			catch (Exception e)
				{
					logger.severe("", e);
				};
			return result;
		}
	
	/**
	 * Extension for rules files; the chooser description below embeds it, giving "Rules files
	 * (*.xml)".
	 */
	private static final String RULES_EXTENSION = "xml";
  private static final String RULES_FILE_CHOOSER_DESCRIPTION = "Rules files " + "(*." + RULES_EXTENSION + ")";
	
	/**
	 * Assigned only by the constructor; save takes its schedule editor from it, while load creates
	 * its own manager.
	 */
	private ScheduleManager scheduleManager;
	private Agenda model;
	private AgendaEditor view;
	private int currentYear;
	
	/**
	 * Receives the errors caught by load and createAgenda.
	 */
	private static final Log logger = Log.getLogger(AgendaController.class.getName());

	/**
	 * The body is empty, so action events have no effect in this controller.
	 */
	public void actionPerformed(ActionEvent e)
		{
		}

	/**
	 * Static counterpart of load for an editor that already holds rules, so no file is read. For a
	 * workday announcement without its own hours, it copies the first defined day, Sunday first,
	 * of the last weekly schedule visited, instead of asking an analyzer. Exceptions are logged,
	 * and the partial result, possibly null, is returned.
	 */
	public static Agenda createAgenda(ScheduleEditor scheduleEditor) //строит по редактируемым данным ScheduleEditor укрупненную версию Agenda 
		{
			final int daysOfWeek[] = {Calendar.SUNDAY, Calendar.MONDAY , Calendar.TUESDAY, Calendar.WEDNESDAY,
				Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY};
			Agenda result = null;
			// Declared outside the loop so that afterwards it still holds the schedule for the
			// last key. The workday placeholder below reads it.
			ru.priretec.schedule.WeeklySchedule weeklySchedule = null;

			try
				{

					SortedMap<Calendar, ru.priretec.schedule.WeeklySchedule> weeklySchedules;

					weeklySchedules = scheduleEditor.getWeeklySchedules();

					if (weeklySchedules != null && weeklySchedules.size() != 0) {
						for (Iterator<Calendar> it = weeklySchedules.keySet().iterator(); it.hasNext(); )
							{
								Calendar installationDate = it.next();
								weeklySchedule = weeklySchedules.get(installationDate);
		
								if (weeklySchedule != null)
									{
                                                                        WeeklySchedule ws = new WeeklySchedule(installationDate);
		
										for (int dayOfWeek: daysOfWeek) {
                                                                                        if (weeklySchedule.getDailySchedule(dayOfWeek) != null) {
												ru.priretec.schedule.DailySchedule dailySchedule = weeklySchedule.getDailySchedule(dayOfWeek);
												DailySchedule ds = getUIDailySchedule(dailySchedule);
		
												ws.setDailySchedule(dayOfWeek, ds);
                                                                                        };
										};
		
									if (result == null) {result = new Agenda(ws);}
									else result.addSchedule(ws);
		
								};
							};
                                        };

					// With no weekly schedules, the Agenda starts from the default week.
					if (result == null) {result = new Agenda(createDefaultWeeklySchedule());};
					SortedSet<Announcement> announcements = scheduleEditor.getAnnouncements();
					if (announcements != null && announcements.size() != 0) {
						for (Iterator<Announcement> ann = announcements.iterator(); ann.hasNext(); )
							{
								Announcement announcement = ann.next();
								if (announcement != null && announcement.getDaysOfConcern() != null && announcement.getDaysOfConcern().size() != 0) {
									for (Iterator<Calendar> doc = announcement.getDaysOfConcern().iterator(); doc.hasNext(); )
										{
											Calendar dayOfConcern = doc.next();
											DailySchedule ds = null;
											if (announcement.getDailySchedule() != null && announcement.getDayType() != null && announcement.getDayType().equals(DayType.WORKDAY))
												{
													ds = getUIDailySchedule(announcement.getDailySchedule());
												};
											if (ds == null && announcement.getDayType() != null && announcement.getDayType().equals(DayType.WORKDAY))
												{
                                                                                                        //делаем заглушку для дней, когда день сделали рабочим, но не указали время работы
                                                                                                        ru.priretec.schedule.DailySchedule tempDS = null;
                                                                                                        // Takes the first day, in daysOfWeek order, that the
                                                                                                        // last weekly schedule defines. With no weekly
                                                                                                        // schedule, or none defining a day, tempDS stays
                                                                                                        // null and the day gets an empty schedule.
                                                                                                        if (weeklySchedule != null)
                                                                                                        {
                                                                                                            for (int i:daysOfWeek)
                                                                                                            {
                                                                                                                tempDS = weeklySchedule.getDailySchedule(i);
                                                                                                                if (tempDS != null) {break;};
                                                                                                            }
                                                                                                        }
													// A new daily schedule is built from the template's
													// start, finish and stoppages, so the announced day
													// gets the same hours. For example, a template of
													// 10:00–18:00 with stoppage 13:00→14:00 becomes
													// 10:00–13:00 and 14:00–18:00 in the UI.
													if (tempDS != null && tempDS.getStartTime() != null)
														{
                                                                                                                      ru.priretec.schedule.DailySchedule dailySchedule = ScheduleManager.createDailySchedule(
                                                                                                                        tempDS.getStartTime(),
                                                                                                                        tempDS.getFinishTime()
                                                                                                                        );
                                                                                                                        if (tempDS.getStoppages() != null && tempDS.getStoppages().size() != 0)
														{
															for (Iterator<Calendar> cal = tempDS.getStoppages().keySet().iterator(); cal.hasNext();)
															{
																Calendar key = cal.next();
																dailySchedule.addStoppage(key, tempDS.getStoppages().get(key));
                                                                                                                        };
                                                        					};
														ds = getUIDailySchedule(dailySchedule);
                                                                				};
												};
											// Every announced day is recorded, with an empty
											// schedule when no hours apply.
											if (ds == null) {ds = new DailySchedule();};
											result.setEdited(dayOfConcern, ds);
										};
                                        				};
                                        		};
                                        };
				}
			catch (SecurityException e)
				{
					logger.severe("", e);
				}
			catch (Exception e)
				{
					logger.severe("", e);
				};
			return result;
		}
        /**
         * Rebuilds the editor's rules from the agenda. It calls clearRules, adds the agenda's
         * default week (when present) with a null beginning, then adds each dated week under its
         * beginning. Finally it adds one announcement per edited date, in ascending date order.
         * Days without intervals stay unset, and edited days that are not workdays are announced
         * as FREEDAY.
         */
        public static void editScheduleEditor(ScheduleEditor scheduleEditor, Agenda agenda) //изменяет данные в ScheduleEditor на основе данных из Agenda
		{
			final int daysOfWeek[] = {Calendar.SUNDAY, Calendar.MONDAY , Calendar.TUESDAY, Calendar.WEDNESDAY,
				Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY};

                        scheduleEditor.clearRules();
			{
                            WeeklySchedule ws = agenda.getDefaultWeeklySchedule();
                            if (ws != null)
                                {
                                    ru.priretec.schedule.WeeklySchedule weeklySchedule = ScheduleManager.createWeeklySchedule();
                                    for (int dayOfWeek: daysOfWeek)
                                        {
                                                    DailySchedule d = ws.getDailySchedule(dayOfWeek);
                                                        ru.priretec.schedule.DailySchedule dailySchedule;
                                                    if (d != null && (dailySchedule = getDailySchedule(d)) != null)
                                                        {
                                                                weeklySchedule.setDailySchedule(dayOfWeek, dailySchedule);
                                                            };
                                                    };
                                    // The default week is added with a null beginning, before any
                                    // dated week.
                                    scheduleEditor.addWeeklySchedule(null, weeklySchedule);
				};
                        };
			for (WeeklySchedule w: agenda.getSchedules())
				{
					ru.priretec.schedule.WeeklySchedule weeklySchedule = ScheduleManager.createWeeklySchedule();
					for (int dayOfWeek: daysOfWeek)
						{
							DailySchedule d = w.getDailySchedule(dayOfWeek);
                                                        ru.priretec.schedule.DailySchedule dailySchedule;
							if (d != null && (dailySchedule = getDailySchedule(d)) != null)
								{
									weeklySchedule.setDailySchedule(dayOfWeek, dailySchedule);
								};
						};

					scheduleEditor.addWeeklySchedule(w.getBeginning(), weeklySchedule);
				};
			
                        SortedMap<Calendar, DailySchedule> announces = new TreeMap<Calendar, DailySchedule>(agenda.getEdited());

			// Existing announcements are cleared through the set the editor returns before the
			// agenda's edited dates are added.
			if (scheduleEditor.getAnnouncements() != null && scheduleEditor.getAnnouncements().size() != 0)
				{
					scheduleEditor.getAnnouncements().clear();
				};

			if (announces != null && announces.size() != 0) {
				for (Iterator<Calendar> it = announces.keySet().iterator(); it.hasNext();)
					{
						Calendar currentDate = it.next();
						Announcement announce = ScheduleManager.createAnnouncement(null, null);
						announce.addDay(currentDate);
						// getDailySchedule returns null for a day with no intervals, so such an
						// announcement carries no hours.
						announce.setDailySchedule(getDailySchedule(announces.get(currentDate)));

						if (announces.get(currentDate).isWorkday()) {announce.setDayType(DayType.WORKDAY);}
						else announce.setDayType(DayType.FREEDAY);
	
						scheduleEditor.addAnnouncement(announce);
					};
                        };
		}
        
	/**
	 * Default week: Monday to Thursday run 10:00–13:00 and 14:00–18:00, and Friday runs
	 * 10:00–13:00 and 14:00–17:00. Both weekend days are built with DailySchedule(false). Through
	 * getDailySchedule, a Monday gives start 10:00, finish 18:00 and stoppage 13:00→14:00.
	 */
	private static WeeklySchedule createDefaultWeeklySchedule()
		{
			WeeklySchedule schedule = new WeeklySchedule();
			schedule.setDailySchedule(Calendar.MONDAY, createDefaultDailySchedule());
			schedule.setDailySchedule(Calendar.TUESDAY, createDefaultDailySchedule());
			schedule.setDailySchedule(Calendar.WEDNESDAY, createDefaultDailySchedule());
			schedule.setDailySchedule(Calendar.THURSDAY, createDefaultDailySchedule());
			schedule.setDailySchedule(Calendar.FRIDAY, createDefaultFridayDailySchedule());
			schedule.setDailySchedule(Calendar.SATURDAY, new DailySchedule(false));
			schedule.setDailySchedule(Calendar.SUNDAY, new DailySchedule(false));

			return schedule;
		}
	/**
	 * Same layout as the default week, but dated from beginning.
	 */
	private static WeeklySchedule createWeeklySchedule(Calendar beginning)
		{
			WeeklySchedule schedule = new WeeklySchedule(beginning);
			schedule.setDailySchedule(Calendar.MONDAY, createDefaultDailySchedule());
			schedule.setDailySchedule(Calendar.TUESDAY, createDefaultDailySchedule());
			schedule.setDailySchedule(Calendar.WEDNESDAY, createDefaultDailySchedule());
			schedule.setDailySchedule(Calendar.THURSDAY, createDefaultDailySchedule());
			schedule.setDailySchedule(Calendar.FRIDAY, createDefaultFridayDailySchedule());
			schedule.setDailySchedule(Calendar.SATURDAY, new DailySchedule(false));
			schedule.setDailySchedule(Calendar.SUNDAY, new DailySchedule(false));

			return schedule;
		}
	
	/**
	 * Each call builds a new list and new intervals, so the weekdays never share one DailySchedule
	 * instance.
	 */
	private static DailySchedule createDefaultDailySchedule()
		{
			List<TimeInterval> intervals = new ArrayList<TimeInterval>();
			intervals.add(createInterval(10, 0, 13, 0));
			intervals.add(createInterval(14, 0, 18, 0));

			return new DailySchedule(intervals);
		}

	/**
	 * Same as the regular weekday except that the afternoon ends at 17:00.
	 */
	private static DailySchedule createDefaultFridayDailySchedule()
		{
			List<TimeInterval> intervals = new ArrayList<TimeInterval>();
			intervals.add(createInterval(10, 0, 13, 0));
			intervals.add(createInterval(14, 0, 17, 0));

			return new DailySchedule(intervals);
		}
  }
