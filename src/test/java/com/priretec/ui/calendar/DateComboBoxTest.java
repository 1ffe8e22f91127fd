/*
 * Tests that the date combo box pops up a calendar instead of a list and takes the day picked
 * there. The popup is opened and searched for repeatedly, since it can appear in its own window or
 * in the frame's layered pane and takes time to show. The calendar must start on the box's day,
 * and setting day 25 in it must change the combo's selected item, shown as day.month.year.
 */
package com.priretec.ui.calendar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.toedter.calendar.JCalendar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.GregorianCalendar;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** F12-13: the date combo box opens a calendar instead of a list and takes the day chosen in it. */
class DateComboBoxTest {

    /**
     * Depth-first search returning the first calendar found, or null.
     */
    private static JCalendar findCalendar(Component c) {
        if (c instanceof JCalendar) return (JCalendar) c;
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                JCalendar found = findCalendar(child);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    void dayChosenInThePopupCalendarBecomesTheDate() throws Exception {
        // Single-element arrays let the event-thread lambdas hand back what they create.
        DateComboBox[] combo = new DateComboBox[1];
        JFrame[] frame = new JFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            // Calendar months start at zero, so index 2 is the third month, which the check below
            // renders as 03.
            combo[0] = new DateComboBox(new GregorianCalendar(2026, 2, 10).getTime());
            combo[0].setDate(new GregorianCalendar(2026, 2, 10).getTime());
            frame[0] = new JFrame();
            frame[0].getContentPane().add(combo[0]);
            frame[0].pack();
            frame[0].setVisible(true);
        });
        try {
            JCalendar[] calendar = new JCalendar[1];
            // Up to 100 tries at 50 ms each, reopening the popup if it has closed.
            for (int i = 0; i < 100 && calendar[0] == null; i++) {
                SwingUtilities.invokeAndWait(() -> {
                    if (combo[0].isShowing() && !combo[0].isPopupVisible()) combo[0].showPopup();
                    for (Window w : Window.getWindows()) {
                        // A popup shown as its own window is found here among all showing windows.
                        if (calendar[0] == null && w.isShowing()) calendar[0] = findCalendar(w);
                    }
                    // A lightweight popup lives in the frame's layered pane instead.
                    if (calendar[0] == null) calendar[0] = findCalendar(frame[0].getLayeredPane());
                    // A calendar found but not showing is dropped so the loop keeps waiting.
                    if (calendar[0] != null && !calendar[0].isShowing()) calendar[0] = null;
                });
                Thread.sleep(50);
            }
            assertNotNull(calendar[0], "calendar popup");
            SwingUtilities.invokeAndWait(() -> {
                assertEquals(10, calendar[0].getDayChooser().getDay());
                calendar[0].getDayChooser().setDay(25);
            });
            String[] text = new String[1];
            SwingUtilities.invokeAndWait(() -> text[0] = String.valueOf(combo[0].getSelectedItem()));
            assertEquals("25.03.2026", text[0]);
        } finally {
            // The frame is disposed even when an assertion fails, so it does not stay open for
            // later tests.
            SwingUtilities.invokeAndWait(() -> frame[0].dispose());
        }
    }
}
