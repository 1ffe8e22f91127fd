/*
 * A shared singleton that supplies a HolydayList per year, loads it lazily from XML files in a
 * configurable directory and caches it by year. getHolydayList resolves year 0 to the current year
 * and returns an uncached empty list for years outside 1 to 2999. getDayType and isWorkerDay wrap
 * it and, on any exception, log it, raise an alert and fall back to a weekend rule. File lookup
 * prefers a file for the year and otherwise uses a common file; with no file at all the default
 * list is built, which has entries only when enableDefault is set and the locale is Russian.
 * saveList uses the same lookup.
 */
package com.priretec.ui.calendar.model;

import com.priretec.util.Msg;
import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HolydayFactory {
    private static boolean       enableDefault         = false;
    private static String        defName               = "holydays";
    private static String        defPath               = "holydays";
    private static String        ext                   = ".xml";
    private static HolydayFactory currentFactory;
    static final int             MAX_YEAR              = 3000;
    static final int             MIN_YEAR              = 0;
    static final int             CURRENT_YEAR_MAGIC_NUMBER = 0;

    /**
     * Created on the first call; all callers share it and its cache.
     */
    public static HolydayFactory getInstance() {
        if (currentFactory == null) {
            currentFactory = new HolydayFactory();
        }

        return currentFactory;
    }

    private HolydayFactory() {
    }

    public String getFilePath() {
        return path;
    }

    /**
     * Changing the path does not clear the cache, so years already loaded keep their earlier
     * lists.
     */
    public void setFilePath(String p) {
        path = p;
    }

    public HolydayList getHolydayList(int year) throws Exception {
        int yearToCalculate = (year == CURRENT_YEAR_MAGIC_NUMBER)
                              ? getCurrentYear() : year;
        HolydayList result;

        if (checkBoundaries(yearToCalculate)) {
            // Each loaded list is cached, including a default list built when no file existed.
            if ((result = holydayMap.get(yearToCalculate)) == null) {
                result = loadList(yearToCalculate);
                holydayMap.put(yearToCalculate, result);
            }
        } else {
            result = new HolydayList();
        }

        return result;
    }

    @SuppressWarnings("boxing")
    private boolean checkBoundaries(int year) {
        boolean result;

        // Both bounds are exclusive, so the years accepted are 1 to 2999.
        result = (year > MIN_YEAR);

        result = result && (year < MAX_YEAR);

        return result;
    }

    public int getDayType(Date date) {
        Integer year = Day.getYear(date);
        int result;

        try {
            HolydayList list = getHolydayList(year);
            result = list.get(date).getType();
        } catch (Exception ex) {
            Msg.logStackTrace(ex);
            Msg.message(Msg.ALERT, ex.toString());
            // Any failure, including a failed load, falls back to the weekday: Saturday and Sunday
            // become OFF_DAY and every other day WORK_DAY.
            result = Day.getWeekDay(date);
            result = ((result == Calendar.SATURDAY) ||
                      (result == Calendar.SUNDAY))
                     ? CalendarResourses.OFF_DAY : CalendarResourses.WORK_DAY;
        }

        return result;
    }

    public boolean isWorkerDay(Date date) {
        Integer year = Day.getYear(date);
        boolean result;

        try {
            HolydayList list = getHolydayList(year);
            result = list.workerDay(date);
        } catch (Exception ex) {
            Msg.logStackTrace(ex);
            Msg.message(Msg.ALERT, ex.toString());
            int day = Day.getWeekDay(date);
            // Uses the same weekend rule as getDayType: only Saturday and Sunday are non-working.
            result = !((day == Calendar.SATURDAY) || (day == Calendar.SUNDAY));
        }

        return result;
    }

    private int getCurrentYear() {
        return Day.getYear(0);
    }

    public void saveList(HolydayList list, int year)
            throws Exception {
        if (list != null) {
            // When no file exists for the year, the common file is written instead, so that it
            // changes for every year without its own file.
            File fileForYear = getFileFor(year);
            XMLPersistence.save(list, fileForYear.getAbsolutePath(),
                                "Windows-1251");
        }
    }

    private HolydayList loadList(int year) throws Exception {
        File fileForYear = getFileFor(year);
        HolydayList result;

        // A file can be missing here only when neither the year's file nor the common file exists.
        if (fileForYear.exists()) {
            result = XMLPersistence.load(HolydayList.class,
                    fileForYear.getAbsolutePath());
        } else {
            result = createDefaultList();
        }

        return result;
    }

    private HolydayList createDefaultList() {
        HolydayList result = new HolydayList();

        // With enableDefault unset the result stays an empty list.
        if (enableDefault) {
            CalendarResourses cr = new CalendarResourses();

            String[][] defHolyday = cr.getHolydays();

            // Non-Russian locales get a null table, which also leaves the list empty.
            if (defHolyday != null) {
                List<Holyday> list = new ArrayList<Holyday>();

                for (int i = 0; i < defHolyday.length; i++) {
                    Holyday hd = new Holyday();
                    hd.setDay(Integer.parseInt(defHolyday[i][CalendarResourses.DAY]));
                    hd.setMonth(Integer.parseInt(defHolyday[i][CalendarResourses.DAY]));
                    hd.setLen(Integer.parseInt(defHolyday[i][CalendarResourses.DAY]));
                    hd.setName(defHolyday[i][CalendarResourses.DAY]);
                    list.add(hd);
                }

                result.setHolydayList(list);
            }
        }

        return result;
    }

    private File getFileFor(int year) {
        String configDirectoryName = getFilePath();
        String yearSpecificfileName = getFileName(year);
        // For year N this looks for holydaysN.xml in the configured directory and otherwise falls
        // back to holydays.xml there.
        File yearSpecificFile = new File(configDirectoryName,
                                         yearSpecificfileName);
        File result;

        // fall back to the common file when there is none for the year
        if (yearSpecificFile.exists()) {
            result = yearSpecificFile;
        } else {
            String defaultFileName = getDefFileName();
            result = new File(configDirectoryName, defaultFileName);
        }

        return result;
    }

    private String getFileName(int year) {
        return new StringBuilder(defName)
                   .append(year).append(ext)
                   .toString();
    }

    private String getDefFileName() {
        return new StringBuilder(defName)
                   .append(ext)
                   .toString();
    }

    /**
     * Keyed by the resolved year; entries are never removed.
     */
    private Map<Integer, HolydayList> holydayMap = new HashMap<Integer, HolydayList>();
    private String                    path       = defPath;
}
