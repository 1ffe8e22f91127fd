/*
 * Builds an Agenda from a weekday default week, a dated week and two single-day edits, and stores
 * it as rules through AgendaController.editScheduleEditor. Those rules are copied as bytes into a
 * second ScheduleManager. The test then checks the Agenda rebuilt from the copy and answers from
 * the copy's ScheduleAnalyzer.
 */
package com.priretec.courier.admin;

import static org.junit.jupiter.api.Assertions.*;

import com.priretec.ui.agenda.model.Agenda;
import com.priretec.ui.agenda.model.DailySchedule;
import com.priretec.ui.agenda.model.Time;
import com.priretec.ui.agenda.model.TimeInterval;
import com.priretec.ui.agenda.model.WeeklySchedule;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;

import ru.priretec.schedule.AuthorityLevel;
import ru.priretec.schedule.ScheduleAnalyzer;
import ru.priretec.schedule.ScheduleManager;

/** The schedule tab's agenda is stored as schedule rules and read back; the analyzer answers from them. */
class AgendaControllerTest {

    /**
     * Two intervals around a break: day(9, 13, 14, 18) is 9:00-13:00 and 14:00-18:00.
     */
    private static DailySchedule day(int fromHour, int stopHour, int backHour, int toHour) {
        return new DailySchedule(List.of(new TimeInterval(new Time(fromHour, 0), new Time(stopHour, 0)),
                new TimeInterval(new Time(backHour, 0), new Time(toHour, 0))));
    }

    @Test
    void agendaSurvivesRulesRoundTripAndDrivesAnalyzer() throws Exception {
        WeeklySchedule week = new WeeklySchedule();
        // Calendar.MONDAY to FRIDAY covers five days; Saturday and Sunday are never set, so they
        // stay without a schedule.
        for (int d = Calendar.MONDAY; d <= Calendar.FRIDAY; d++) {
            week.setDailySchedule(d, day(9, 13, 14, 18));
        }
        Agenda agenda = new Agenda(week);
        // from 2 March 2026 Mondays end at 16:00
        WeeklySchedule later = new WeeklySchedule(new GregorianCalendar(2026, Calendar.MARCH, 2));
        later.setDailySchedule(Calendar.MONDAY, day(9, 12, 13, 16));
        agenda.addSchedule(later);
        agenda.setEdited(new GregorianCalendar(2026, Calendar.JANUARY, 5), new DailySchedule(false)); // a Monday off
        agenda.setEdited(new GregorianCalendar(2026, Calendar.JANUARY, 10), day(10, 12, 13, 15)); // a Saturday worked

        // Two separate managers, so the only path from the first to the second is the byte array
        // of rules.
        ScheduleManager saved = ScheduleManager.getScheduleManager(AuthorityLevel.ADMIN, null, null);
        AgendaController.editScheduleEditor(saved.getScheduleEditor(), agenda);
        ScheduleManager read = ScheduleManager.getScheduleManager(AuthorityLevel.ADMIN, null, null);
        read.getScheduleEditor().readRulesFrom(saved.getScheduleEditor().getRulesAsByteArray());

        Agenda back = AgendaController.createAgenda(read.getScheduleEditor());
        DailySchedule monday = back.getDefaultWeeklySchedule().getDailySchedule(Calendar.MONDAY);
        assertEquals(2, monday.getIntervals().size());
        // The default Monday's first interval still ends at 13; the dated week's 12:00 end stays
        // out of the default week.
        assertEquals(new Time(13, 0), monday.getIntervals().get(0).getEnd());
        assertNull(back.getDefaultWeeklySchedule().getDailySchedule(Calendar.SUNDAY));
        assertEquals(1, back.getSchedules().size(), "one dated week besides the default");
        assertFalse(back.getEdited(new GregorianCalendar(2026, Calendar.JANUARY, 5)).isWorkday());

        ScheduleAnalyzer analyzer = read.getScheduleAnalyzer();
        // A Monday one week after the day off and before the dated week begins, so the default
        // 9-18 applies.
        Calendar ordinaryMonday = new GregorianCalendar(2026, Calendar.JANUARY, 12);
        assertEquals(9, analyzer.getStartTimeOfWorkDay(ordinaryMonday).get(Calendar.HOUR_OF_DAY));
        assertEquals(18, analyzer.getFinishTimeOfWorkDay(ordinaryMonday).get(Calendar.HOUR_OF_DAY));
        // getStoppages maps a break's start to its end: at gives 13:00 on that day, and the break
        // starting then ends at 14.
        assertEquals(14, analyzer.getStoppages(ordinaryMonday).get(at(ordinaryMonday, 13)).get(Calendar.HOUR_OF_DAY));
        // the dated week applies from its beginning on
        assertEquals(16, analyzer.getFinishTimeOfWorkDay(new GregorianCalendar(2026, Calendar.MARCH, 9)).get(Calendar.HOUR_OF_DAY));
        // announcements win over the weeks: a day off on a Monday, a worked Saturday, an ordinary Sunday off
        assertNull(analyzer.getStartTimeOfWorkDay(new GregorianCalendar(2026, Calendar.JANUARY, 5)));
        // The edited Saturday starts at 10, from its own day(10, 12, 13, 15).
        assertEquals(10, analyzer.getStartTimeOfWorkDay(new GregorianCalendar(2026, Calendar.JANUARY, 10)).get(Calendar.HOUR_OF_DAY));
        // The next day is a Sunday, with no schedule in either week and no edit, so it has no
        // start time.
        assertNull(analyzer.getStartTimeOfWorkDay(new GregorianCalendar(2026, Calendar.JANUARY, 11)));
    }

    private static Calendar at(Calendar date, int hour) {
        // Cloning keeps the caller's date unchanged. The date was built at midnight, so minutes
        // and seconds stay zero and the key matches 13:00 exactly.
        Calendar c = (Calendar) date.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        return c;
    }
}
