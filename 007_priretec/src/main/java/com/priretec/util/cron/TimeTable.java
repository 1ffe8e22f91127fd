/*
 * Parses a cron-like schedule of up to five whitespace-separated fields (minute, hour, day of
 * month, month, day of week) into sorted Integer arrays. It then tests whether a Date matches all
 * five fields. Each field is "*", a range "a-b" or a comma list. A field that is missing, empty or
 * fails to parse leaves its array null, and isWorkingHours then returns false for every date.
 */
package com.priretec.util.cron;

import com.priretec.util.Msg;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

class TimeTable {

    /**
     * Allowed values of each field, sorted ascending; null means the field is absent or invalid
     * and can never match.
     */
    Integer minute[];
    Integer hour[];
    Integer day_of_month[];
    Integer month[];
    Integer day_of_week[];

    public TimeTable(String shedule_string) {
        setTimetable(shedule_string);
    }

    /**
     * The five lookups are joined with &&, so the first field that misses ends the check with
     * false.
     */
    public boolean isWorkingHours(Date date) {
        if (minute != null &&
                hour != null &&
                day_of_month != null &&
                month != null &&
                day_of_week != null) {

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // MONTH is zero-based, so March (2) is compared as 3. DAY_OF_WEEK (1 for Sunday to 7
            // for Saturday) is compared as 0 for Sunday to 6 for Saturday.
            return search(day_of_week, cal.get(cal.DAY_OF_WEEK) - Calendar.SUNDAY) &&
                    search(month, cal.get(cal.MONTH) - Calendar.JANUARY + 1) &&
                    search(day_of_month, cal.get(cal.DAY_OF_MONTH)) &&
                    search(hour, cal.get(cal.HOUR_OF_DAY)) &&
                    search(minute, cal.get(cal.MINUTE));
        } else return false;
    }

    private void setTimetable(String shedule) {
        // Each branch below assigns its field, so a string with fewer than five tokens leaves the
        // remaining fields null.
        hour = day_of_month = month = day_of_week = null;
        // Example: "0 9-18 * * 1-5" gives minute {0}, hours 9 to 18, every day of month and month,
        // and weekdays 1 to 5, which is Monday to Friday with Sunday as 0; tokens after the fifth
        // are ignored.
        StringTokenizer st = new StringTokenizer(shedule);
        if (st.hasMoreTokens()) {
            minute = convertToArrays(makeEnumeration(st.nextToken().trim(), 0, 59));
        } else minute = null;
        if (st.hasMoreTokens()) {
            hour = convertToArrays(makeEnumeration(st.nextToken().trim(), 0, 23));
        } else hour = null;
        if (st.hasMoreTokens()) {
            day_of_month = convertToArrays(makeEnumeration(st.nextToken().trim(), 1, 31));
        } else day_of_month = null;
        if (st.hasMoreTokens()) {
            month = convertToArrays(makeEnumeration(st.nextToken().trim(), 1, 12));
        } else month = null;
        if (st.hasMoreTokens()) {
            day_of_week = convertToArrays(makeEnumeration(st.nextToken().trim(), 0, 6));
        } else day_of_week = null;
    }

    /**
     * An empty list also becomes null; sorting is required because search uses binary search.
     */
    private Integer[] convertToArrays(List list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        Integer[] arrays = new Integer[list.size()];
        list.toArray(arrays);
        Arrays.sort(arrays, new IntegerComparator());
        return arrays;
    }

    private Vector makeEnumeration(String shedule_string, int min, int max) {
        Vector enumeration = null;
        try {
            // "*" expands to every value from min to max, e.g. 0 to 59 for minutes.
            if (shedule_string.equals("*")) {
                enumeration = new Vector();
                for (int i = min; i <= max; i++) {
                    enumeration.addElement(new Integer(i));
                }
                return enumeration;
            }
            int index = shedule_string.indexOf("-");
            // The test index > 0 means a leading "-", as in "-5", is not read as a range and falls
            // through to list parsing.
            if (index > 0) {
                int start = Integer.parseInt(shedule_string.substring(0, index));
                int finish = Integer.parseInt(shedule_string.substring(index + 1, shedule_string.length()).trim());
                // The bounds are clamped, e.g. "50-70" for minutes becomes 50 to 59; a reversed
                // range such as "5-2" returns null because enumeration is still null here.
                if (finish > max) finish = max;
                if (start < min) start = min;
                if (start < 0 || finish < 0 || start > finish) {
                    return enumeration;
                }
                enumeration = new Vector();
                for (int i = start; i <= finish; i++) {
                    enumeration.addElement(new Integer(i));
                }
                return enumeration;
            }
            // Comma lists are not checked against min and max, e.g. "1,15,30" gives {1,15,30};
            // empty pieces between commas are skipped by the tokenizer.
            StringTokenizer st = new StringTokenizer(shedule_string, ",");
            enumeration = new Vector();
            while (st.hasMoreTokens()) {
                enumeration.addElement(new Integer(st.nextToken().trim()));
            }
            // A string of only commas yields no tokens and becomes null.
            if (enumeration.size() == 0) {
                enumeration = null;
            }
        } catch (Exception e) {
            // A non-numeric piece throws NumberFormatException; the bad field is logged and yields
            // null, which disables it.
            Msg.message(Msg.DIAGNOSTIC, "Не верный диапазон значений: " + shedule_string);
            enumeration = null;
        }
        return enumeration;
    }

    /**
     * A null array never matches; binarySearch is only correct because convertToArrays sorted the
     * array with the same comparator.
     */
    private boolean search(Integer[] arrays, int value) {
        if (arrays == null) {
            return false;
        }
        return Arrays.binarySearch(arrays, new Integer(value), new IntegerComparator()) >= 0;
    }
}
