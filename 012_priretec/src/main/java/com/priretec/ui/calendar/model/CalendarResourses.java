/*
 * Supplies locale-dependent calendar text: weekday and month names from DateFormatSymbols, display
 * names for the day types, and a built-in holiday table that only Russian-language locales
 * receive. The constructor fixes the locale and picks the long month names, a built-in array for
 * Russian and the symbols otherwise. getMonthIndex and getTypeIndex turn user or XML text back
 * into the indexes that Day stores.
 */
package com.priretec.ui.calendar.model;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class CalendarResourses {
    // type of day
    public static final int NONE = 0, WORK_DAY = 1, OFF_DAY = 2, HOLY_DAY = 3,
                            TYPE_LEN = 4;

    // holyday indexes
    public static final int DAY = 0, MONTH = 0, LEN = 0, NAME = 0;
    /**
     * Each row holds four strings and is read by HolydayFactory.createDefaultList through the
     * index constants above; only getHolydays returns it.
     */
    private static String[][] def_holyday = {
        {
            "01", "01", "2", "Новый год"
        },
        {
            "07", "01", "1", "Рождество Христово"
        },
        {
            "23", "02", "1", "День защитника Отечества"
        },
        {
            "08", "03", "1", "Международный женский день"
        },
        {
            "01", "05", "2", "Праздник Весны и Труда"
        },
        {
            "09", "05", "1", "День Победы"
        },
        {
            "12", "06", "1", "День России"
        },
        {
            "07", "11", "1",
            "годовщина Октябрьской революции. День согласия и примирения"
        },
        {
            "12", "12", "1", "День Конституции Российской Федерации"
        }
    };
    /**
     * Compared with Locale.getLanguage to decide when the built-in Russian texts apply.
     */
    private static final String localeName = "ru";
    private static final String[] monthName = {
        "января", "февраля", "марта", "апреля", "мая", "июня", "июля",
        "августа", "сентября", "октября", "ноября", "декабря"
    };
    private static final String[] typeNameRu = { "", "Рабочий день",
            "Выходной", "Праздник" };
    private static final String[] typeNameEn = { "", "WORKDAY", "OFFDAY",
            "HOLYDAY" };
    private DateFormatSymbols dateSymbols;
    private String[] longMonthName;
    private Locale locale;

    public CalendarResourses() {
        this(Locale.getDefault());
    }

    public CalendarResourses(Locale loc) {
        locale = (Locale) loc.clone();
        dateSymbols = new DateFormatSymbols(loc);

        // For Russian the built-in array is used; otherwise getMonthsName trims the symbol array
        // to 12 entries.
        if (localeName.equals(loc.getLanguage())) {
            longMonthName = monthName;
        } else longMonthName = getMonthsName();
    }

    public DateFormatSymbols getFormatSymbols() {
        return dateSymbols;
    }

    public String[] getDaysShortName() {
        String[] days = dateSymbols.getShortWeekdays();
        // getShortWeekdays is indexed by Calendar day constants with an empty slot 0, so the scan
        // starts at MONDAY, skips empty entries and wraps: indexes 2 to 7 give Monday to Saturday,
        // then 8 wraps to 0 (skipped) and 1 gives Sunday.
        int i = Calendar.MONDAY;
        // The array has the source's length, so any slot after the seventh stays null.
        String[] d = new String[days.length];

        for (int n = 0; n < 7;) {
            if ((days[i] != null) && (days[i].trim().length() > 0)) {
                d[n] = days[i];
                n++;
            }

            i++;
            if (i >= days.length) i = 0;
        }

        return d;
    }

    public String[][] getHolydays() {
        if (localeName.equals(locale.getLanguage())) {
            // Other languages get null, and callers must check for it.
            return def_holyday;
        }

        return (String[][]) null;
    }

    public String[] getMonthsName() {
        String[] months = dateSymbols.getMonths();

        // DateFormatSymbols может вернуть
        // лишний пустой месяц
        if ((months[months.length - 1] == null) ||
                months[months.length - 1].equals("")) {
            // Dropping the trailing slot leaves 12 names, so the indexes match Calendar.MONTH.
            String[] monthsCopy = new String[months.length - 1];
            System.arraycopy(months, 0, monthsCopy, 0, months.length - 1);
            months = monthsCopy;
        }

        return months;
    }

    public String[] getLongMonthsName() {
        return longMonthName;
    }

    public String[] getShortMonthsName() {
        String[] months = dateSymbols.getShortMonths();

        // DateFormatSymbols может вернуть
        // лишний пустой месяц
        if ((months[months.length - 1] == null) ||
                months[months.length - 1].equals("")) {
            String[] monthsCopy = new String[months.length - 1];
            System.arraycopy(months, 0, monthsCopy, 0, months.length - 1);
            months = monthsCopy;
        }

        return months;
    }

    public String[] getDayTypes() {
        // The English names serve as language-independent codes, written to XML by Day.getTypeS.
        return typeNameEn;
    }

    public String[] getDayTypesName() {
        if (localeName.equals(locale.getLanguage())) {
            return typeNameRu;
        }

        return typeNameEn;
    }

    public int getMonthIndex(String month) {
        // Input shorter than three characters never matches; otherwise the input must start with a
        // month name, so "sept" and "september" both match a short name "sep". Short names are
        // tried before long ones.
        if ((month == null) || (month.length() < 3)) return -1;

        month = month.toLowerCase();

        String[] s = getShortMonthsName();

        for (int i = 0; i < s.length; i++) {
            // Empty names are skipped because every string starts with "".
            if ((s[i].length() > 0) &&
                    month.startsWith(s[i].toLowerCase())) return i;
        }

        s = getLongMonthsName();

        for (int i = 0; i < s.length; i++) {
            if ((s[i].length() > 0) &&
                    month.startsWith(s[i].toLowerCase())) return i;
        }

        return -1;
    }

    public int getTypeIndex(String type) {
        for (int i = 0; i < TYPE_LEN; i++) {
            // Matches either language ignoring case; null or unknown text yields NONE, which
            // Day.setType ignores.
            if (typeNameEn[i].equalsIgnoreCase(type) ||
                    typeNameRu[i].equalsIgnoreCase(type)) return i;
        }

        return NONE;
    }

    public Locale getLocale() {
        return locale;
    }
}
