package com.priretec.util;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Правило перехода на летнее (зимнее) время в виде строки
 * "&lt;месяц&gt; &lt;неделя&gt; &lt;день недели&gt; at &lt;минуты от начала суток&gt;",
 * например "March Last Sunday at 120". Неделя: First, Second, Third, Fourth или Last.
 * Значения годятся для java.util.SimpleTimeZone.
 */
public class TimeZoneDSTRule {
    private static final String[] WEEKS = {"First", "Second", "Third", "Fourth"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    private static final String LAST_WEEK = "Last"; //$NON-NLS-1$

    private int month;
    private int weeknum;
    private int dayofweek;
    private int time;

    public TimeZoneDSTRule(String rule) throws EBadFormat {
        StringTokenizer st = new StringTokenizer(rule);
        if (st.countTokens() != 5) {
            throw new EBadFormat(rule);
        }
        DateFormatSymbols symbols = new DateFormatSymbols(Locale.ENGLISH);
        month = indexOf(symbols.getMonths(), st.nextToken(), rule) + Calendar.JANUARY;
        String week = st.nextToken();
        weeknum = LAST_WEEK.equalsIgnoreCase(week) ? -1 : indexOf(WEEKS, week, rule) + 1;
        dayofweek = indexOf(symbols.getWeekdays(), st.nextToken(), rule);
        if (!"at".equalsIgnoreCase(st.nextToken())) { //$NON-NLS-1$
            throw new EBadFormat(rule);
        }
        try {
            time = Integer.parseInt(st.nextToken());
        } catch (NumberFormatException e) {
            throw new EBadFormat(rule);
        }
    }

    private static int indexOf(String[] names, String name, String rule) throws EBadFormat {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        throw new EBadFormat(rule);
    }

    /** Месяц (Calendar.JANUARY...). */
    public int getMonth() {
        return month;
    }

    /** Номер недели месяца, -1 - последняя. */
    public int getWeeknum() {
        return weeknum;
    }

    /** День недели (Calendar.SUNDAY...). */
    public int getDayofweek() {
        return dayofweek;
    }

    /** Время перехода в минутах от начала суток. */
    public int getTime() {
        return time;
    }
}
