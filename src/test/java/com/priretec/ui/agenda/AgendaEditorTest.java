/*
 * Tests the work-schedule editor end to end: an agenda with default weekdays, one dated week and
 * two edited days is given to the editor, its daily and weekly actions are run, and each dialog is
 * closed with OK unchanged. The test waits for the "daily" and "weekly" property-change events,
 * then checks that the editor's agenda and the original agenda both read back exactly as before.
 * Actions are run with invokeLater and dialogs found by polling, because the dialogs are modal and
 * would otherwise block the test thread.
 */
package com.priretec.ui.agenda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priretec.ui.agenda.model.Agenda;
import com.priretec.ui.agenda.model.DailySchedule;
import com.priretec.ui.agenda.model.Time;
import com.priretec.ui.agenda.model.TimeInterval;
import com.priretec.ui.agenda.model.WeeklySchedule;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** F12-12: the work-schedule editor keeps the agenda through its dialogs. */
class AgendaEditorTest {

    /**
     * Builds a day of two intervals split by a one-hour break that ends at 18:00; day(9, 13) gives
     * 09:00-13:00 and 14:00-18:00.
     */
    private static DailySchedule day(int h1, int h2) {
        return new DailySchedule(Arrays.asList(new TimeInterval(new Time(h1, 0), new Time(h2, 0)),
                new TimeInterval(new Time(h2 + 1, 0), new Time(18, 0))));
    }

    /**
     * Text for comparing agendas: each week from getSchedules with its Monday, then each edited
     * day in the agenda's date format, with "выходной" before days that are not workdays.
     */
    private static String describe(Agenda a) {
        StringBuilder b = new StringBuilder();
        for (WeeklySchedule w : a.getSchedules()) {
            b.append(w).append(": ").append(w.getDailySchedule(Calendar.MONDAY)).append("; ");
        }
        for (Calendar c : a.getEdited().keySet()) {
            DailySchedule d = a.getEdited(c);
            b.append(Agenda.EDITED_FORMAT.format(c.getTime())).append(d.isWorkday() ? " " : " выходной ").append(d).append("; ");
        }
        return b.toString();
    }

    private static <T extends Component> T find(Component c, Class<T> type) {
        if (type.isInstance(c)) return type.cast(c);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T t = find(child, type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * Polls up to 300 times at 50 ms, about 15 seconds, for a showing window of the class.
     */
    private static Window waitWindow(Class<?> type) throws Exception {
        for (int i = 0; i < 300; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) return w;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void pressOk(Window w) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            List<AbstractButton> ok = new ArrayList<>();
            collectOk(w, ok);
            // Clicks the first OK in traversal order; no OK button gives an
            // IndexOutOfBoundsException.
            ok.get(0).doClick();
        });
    }

    private static void collectOk(Component c, List<AbstractButton> ok) {
        if (c instanceof AbstractButton && "OK".equals(((AbstractButton) c).getText())) ok.add((AbstractButton) c);
        if (c instanceof Container) for (Component ch : ((Container) c).getComponents()) collectOk(ch, ok);
    }

    private static void run(AgendaEditor editor, String actionName) {
        for (Action a : editor.getActionList()) {
            if (actionName.equals(a.getValue(Action.NAME))) {
                // invokeLater, because the action opens a modal dialog and would block a waiting
                // caller until that dialog closes; the action is given a null event.
                SwingUtilities.invokeLater(() -> a.actionPerformed(null));
                return;
            }
        }
        throw new AssertionError("no action " + actionName);
    }

    @Test
    void dialogsGiveBackTheWeeksAndDaysOfTheAgenda() throws Exception {
        WeeklySchedule defaults = new WeeklySchedule();
        for (int d = Calendar.MONDAY; d <= Calendar.FRIDAY; d++) defaults.setDailySchedule(d, day(9, 13));
        Agenda agenda = new Agenda(defaults);
        WeeklySchedule summer = new WeeklySchedule(new GregorianCalendar(2026, Calendar.JUNE, 1));
        summer.setDailySchedule(Calendar.MONDAY, day(8, 12));
        agenda.addSchedule(summer);
        Calendar holiday = new GregorianCalendar(2026, Calendar.MAY, 9);
        // A DailySchedule built with false is a day off; the other edited day is a short workday.
        agenda.setEdited(holiday, new DailySchedule(false));
        Calendar shortDay = new GregorianCalendar(2026, Calendar.DECEMBER, 31);
        agenda.setEdited(shortDay, day(9, 11));
        String before = describe(agenda);

        AtomicReference<AgendaEditor> ref = new AtomicReference<>();
        List<String> events = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            AgendaEditor editor = new AgendaEditor(agenda, null);
            // Restored from an empty Properties, so the dialogs start from their defaults.
            editor.restoreState(new Properties(), "agenda");
            editor.addPropertyChangeListener(e -> events.add(e.getPropertyName()));
            ref.set(editor);
        });
        AgendaEditor editor = ref.get();

        run(editor, Messages.getString("AgendaEditor.DailyAction.title"));
        Window daily = waitWindow(EditedDailySchedulesEditorJDialog.class);
        int[] rows = new int[1];
        SwingUtilities.invokeAndWait(() -> rows[0] = find(daily, JTable.class).getRowCount());
        // The daily dialog's table holds one row per edited day, here two.
        assertEquals(2, rows[0]);
        pressOk(daily);

        run(editor, Messages.getString("AgendaEditor.WeeklyAction.title"));
        Window weekly = waitWindow(WeeklySchedulesEditorJDialog.class);
        pressOk(weekly);

        String[] after = new String[1];
        // Waits up to 100 times 50 ms for the weekly event before reading the agenda back.
        for (int i = 0; i < 100 && !events.contains("weekly"); i++) Thread.sleep(50);
        SwingUtilities.invokeAndWait(() -> {
            Agenda edited = editor.getAgenda();
            after[0] = describe(edited);
        });
        assertTrue(events.containsAll(Arrays.asList("daily", "weekly")), events.toString());
        assertEquals(before, after[0]);
        assertEquals(before, describe(agenda));
        // The expected text holds one week entry, the week added with addSchedule, then both
        // edited days; day(9, 11) gives the 12:00-18:00 afternoon.
        assertEquals("01.06.2026: 08:00-12:00, 13:00-18:00; 09.05.2026 выходной ; 31.12.2026 09:00-11:00, 12:00-18:00; ", before);
    }
}
