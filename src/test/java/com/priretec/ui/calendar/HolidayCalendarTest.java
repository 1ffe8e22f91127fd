/*
 * Tests holiday calendars and the holiday editors. The factory is a shared singleton, so its file
 * directory is pointed at a temporary folder and restored afterwards; a year with its own
 * holydays<year>.xml file must use that file, and any other year falls back to the common
 * holydays.xml. The editor tests check that one holiday round-trips through HolyDayEditor, that
 * the list editor keeps the selected holiday after a refresh, and that day, month and year edits
 * each reach the editor's listeners with itself as the source.
 */
package com.priretec.ui.calendar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priretec.ui.SwingDriver;
import com.priretec.ui.calendar.model.CalendarResourses;
import com.priretec.ui.calendar.model.Holyday;
import com.priretec.ui.calendar.model.HolydayFactory;
import com.priretec.ui.calendar.model.HolydayList;
import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** F12-13: holiday lists per year or common to all years, and the holiday editor. */
class HolidayCalendarTest {

    /**
     * Builds a holiday from day, zero-based month, length in days, name and one of the
     * CalendarResourses type codes.
     */
    private static Holyday holiday(int day, int month, int len, String name, int type) {
        Holyday h = new Holyday();
        h.setMonth(month);
        h.setDay(day);
        h.setLen(len);
        h.setName(name);
        h.setType(type);
        return h;
    }

    private static HolydayList list(Holyday... days) {
        List<Holyday> l = new ArrayList<>();
        for (Holyday d : days) l.add(d);
        HolydayList list = new HolydayList();
        list.setHolydayList(l);
        return list;
    }

    private static Date date(int year, int month, int day) {
        return new GregorianCalendar(year, month, day).getTime();
    }

    @Test
    void yearFileComesBeforeTheCommonFile(@TempDir Path dir) throws Exception {
        HolydayFactory factory = HolydayFactory.getInstance();
        // The factory is a singleton, so its path must be put back or other tests would read from
        // the deleted temporary folder.
        String oldPath = factory.getFilePath();
        factory.setFilePath(dir.toString());
        try {
            // No file for 2041 exists, so the list is saved as the common holydays.xml.
            factory.saveList(list(holiday(7, Calendar.JANUARY, 1, "Рождество", CalendarResourses.HOLY_DAY)), 2041);
            assertTrue(new File(dir.toFile(), "holydays.xml").isFile());
            // The year file is written straight through XMLPersistence in Windows-1251, with a
            // holiday and a working-day entry.
            XMLPersistence.save(list(holiday(9, Calendar.MAY, 1, "День Победы", CalendarResourses.HOLY_DAY),
                    holiday(10, Calendar.MAY, 1, "Суббота", CalendarResourses.WORK_DAY)),
                    new File(dir.toFile(), "holydays2042.xml").getPath(), "Windows-1251");

            // No file exists for 2043, so the common file's holiday applies and the next day is a
            // workday.
            assertFalse(factory.isWorkerDay(date(2043, Calendar.JANUARY, 7)));
            assertTrue(factory.isWorkerDay(date(2043, Calendar.JANUARY, 8)));
            // 2042 has its own file: 7 January is an ordinary Tuesday there, 9 May a holiday and the
            // Saturday 10 May a working day.
            assertTrue(factory.isWorkerDay(date(2042, Calendar.JANUARY, 7)));
            assertFalse(factory.isWorkerDay(date(2042, Calendar.MAY, 9)));
            assertTrue(factory.isWorkerDay(date(2042, Calendar.MAY, 10)));
            // The Sunday after the listed working Saturday is not in the list and stays a day off.
            assertFalse(factory.isWorkerDay(date(2042, Calendar.MAY, 11)));
            // The year's list can be looked up by date to get the holiday itself.
            assertEquals("День Победы", factory.getHolydayList(2042).get(date(2042, Calendar.MAY, 9)).getName());
        } finally {
            factory.setFilePath(oldPath);
        }
    }

    @Test
    void editorShowsAndReturnsTheHoliday() throws Exception {
        Holyday[] edited = new Holyday[1];
        SwingUtilities.invokeAndWait(() -> {
            HolyDayEditor editor = new HolyDayEditor(new DayFieldModel());
            editor.setHolyday(holiday(1, Calendar.NOVEMBER, 2, "Народное единство", CalendarResourses.OFF_DAY));
            // Reading back at once checks that every field set by setHolyday comes out unchanged,
            // including the off-day type and a length of 2.
            edited[0] = editor.getHolyday();
        });
        assertEquals(1, edited[0].getDay());
        assertEquals(Calendar.NOVEMBER, edited[0].getMonth());
        assertEquals(2, edited[0].getLen());
        assertEquals("Народное единство", edited[0].getName());
        assertEquals(CalendarResourses.OFF_DAY, edited[0].getType());
    }

    @Test
    void changedHolidayStaysSelected() throws Exception {
        Holyday[] current = new Holyday[1];
        SwingUtilities.invokeAndWait(() -> {
            HolyDayListEditor editor = new HolyDayListEditor();
            editor.setHolydayList(list(holiday(7, Calendar.JANUARY, 1, "Рождество", CalendarResourses.HOLY_DAY),
                    holiday(9, Calendar.MAY, 1, "День Победы", CalendarResourses.HOLY_DAY)).getHolydayList());
            // Selects the second holiday, at index 1, before refreshing the list.
            editor.select(1);
            editor.update(); // "Изменить" refreshes the list after the edit
            current[0] = editor.getCurrent();
        });
        assertEquals("День Победы", current[0] == null ? null : current[0].getName());
    }

    @Test
    void editorTellsItsListenersOfDayMonthAndYearEdits() throws Exception {
        List<Integer> changes = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            HolyDayEditor editor = new HolyDayEditor(new DayFieldModel(new GregorianCalendar(2041, Calendar.MARCH, 3)));
            // Events whose source is not the editor are recorded as -1 so the final check can fail
            // on them.
            editor.addDayChangeListener(e -> changes.add(e.getSource() == editor ? e.getChange() : -1));
            editor.setDay("15");
            editor.setYear(2042);
            // The first combo box in the editor is taken to be the month chooser, so index 4,
            // Calendar.MAY, picks the fifth month.
            SwingDriver.findAll(editor, JComboBox.class).get(0).setSelectedIndex(Calendar.MAY);
        });
        assertTrue(changes.containsAll(Arrays.asList(DayChangeEvent.DAY, DayChangeEvent.YEAR, DayChangeEvent.MONTH))
                && !changes.contains(-1), changes.toString());
    }
}
