package com.priretec.ui.field;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.event.DocumentEvent;

/**
 * DateDocument
 */
public class DateDocument extends GroupDocument {

    //  patterns
    //  y year
    //  M month
    //  d day
    //  h hour
    //  H hour
    //  m Minutes
    //  s Seconds
    private static final String PATTERN_CHARS = "yMdhHms";


    private static int maxYear = 9999;
    private static int minYear = 0;

    protected SimpleDateFormat format;
    private Calendar calendar;
    protected int yearLen = 2;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int sec;

    private ChainElement formatElement;

    public DateDocument() {
	this("dd.MM.yyyy");
    }

    public DateDocument(String pattern) {
	setFormat(pattern);
	formatElement = new FormatElement();

	toFocus(false);
    }

    public int getYearLen() {
	return yearLen;
    }

    public static int getMaxYear() {
	return maxYear;
    }

    public static void setMaxYear(int year) {
	maxYear = (year < 0) ? -year : year;
	if (maxYear < 99) {
	    maxYear = 99;
	}
	else if (maxYear > 9999) {
	    maxYear = 9999;
	}
    }

    public static int getMinYear() {
	return minYear;
    }

    public static void setMinYear(int year) {
	minYear = (year < 0) ? -year : year;
	if (minYear > 9999) {
	    minYear = 0;
	}
    }

    public boolean isCorrect() {
	return ((getYear() > 0 || yearLen < 4) && getMonth() > 0 && getDay() > 0);
    }

    public String toString() {
	if ((getYear() <= 0 && yearLen >= 4) || getMonth() <= 0 || getDay() <= 0) {
	    return "";
	} else {
		return formatElement.toString();
	}
    }

    public String toRawString() {
	assert formatElement != null;
	return formatElement.toString();
    }

    public void setFormat(String pattern) {
	year = -1;
	month = -1;
	day = -1;
	hour = -1;
	minute = -1;
	sec = -1;
	setMap(createDefaultMap(pattern));
	DateFormatSymbols ds = new DateFormatSymbols(Locale.getDefault());
	ds.setMonths(MonthChainElement.monthRU_);
	format = new SimpleDateFormat(pattern, ds);
    }

    public void setDate(Date date) {
	try {
	    super.remove(0, super.getLength());
	    super.insertString(0, format.format(date), null);
	} catch (Exception e) {
	    
	}
    }

    public void toFocus(boolean focused) {
	DefaultDocumentEvent e = new DefaultDocumentEvent(0, 0, DocumentEvent.EventType.CHANGE);
	fireChangeUpdate(e);
	getRoot().setElement(focused ? null : formatElement);
	e = new DefaultDocumentEvent(0, 0, DocumentEvent.EventType.CHANGE);
	fireChangeUpdate(e);
    }

    public Calendar getCalendar() {
	return getCalendar(null, true);
    }

    public Calendar getCalendar(Date date) {
	return getCalendar(date, false);
    }

    public Calendar getCalendar(boolean calcYear) {
	return getCalendar(null, calcYear);
    }

    public Calendar getCalendar(Date date, boolean calcYear) {
	if (calendar == null) {
	    calendar = Calendar.getInstance();
	}
	calendar.setTime(new Date());
	int currentYear = calendar.get(Calendar.YEAR);
	if (date != null) {
	    calendar.setTime(date);
	}
	int year = getYear();
	year = (year == 0) ? currentYear : year;
	if (calcYear) {
	    year = createYear(year);   
	}
	if (year > 0 || date == null) {
	    calendar.set(Calendar.YEAR, year);
	}
	if (getLen(month) > 0) {
	    calendar.set(Calendar.MONTH, getMonth() - (1 - calendar.getMinimum(Calendar.MONTH)));
	}
	if (getLen(day) > 0) {
	    calendar.set(Calendar.DAY_OF_MONTH, getDay());
	}
	calendar.set(Calendar.HOUR_OF_DAY, getHour());
	calendar.set(Calendar.MINUTE, getMinutes());
	calendar.set(Calendar.SECOND, getSeconds()); 
	return calendar;
    }

    // двузначный год: до 50 включительно - 2000-е, иначе 1900-е
    public int createYear(int yearNumber) {
	if (yearNumber > 99) {
	    return yearNumber;
	}
	if (yearNumber <= 50) {
	    return 2000 + yearNumber;
	} else if (yearNumber < 100 && yearNumber > 50) {
	    return 1900 + yearNumber;
	}
	return yearNumber; 
    }

    public int getSeconds() {
	return (sec != -1) ? ((NumChainElement)getElement(sec)).getValue() : 0;
    }

    public int getMinutes() {
	return (minute != -1) ? ((NumChainElement)getElement(minute)).getValue() : 0;
    }

    public int getHour() {
	return (hour != -1) ? ((NumChainElement)getElement(hour)).getValue() : 0;
    }

    public int getDay() {
	return (day != -1) ? ((NumChainElement)getElement(day)).getValue() : 0;
    }

    public void setDay(int i) {
	if (day != -1) {
	    ((NumChainElement)getElement(day)).setValue(i);
	}
    }

    public int getMonth() {
	return (month != -1) ? ((MonthChainElement)getElement(month)).getMonth() : 0;
    }

    public void setMonth(int i) {
	if (month != -1) {
	    ((MonthChainElement)getElement(month)).setMonth(i);
	}
    }

    public int getYear() {
	return (year != -1) ? ((NumChainElement)getElement(year)).getValue() : 0;
    }

    public void setYear(int i) {
	if (year != -1) {
	    ((NumChainElement)getElement(year)).setValue(i);
	}
    }

    private int getLen(int index) {
	return (index != -1) ? ((ChainElement)getElement(index)).getLenght() : 0;
    }

    private ChainElement[] createDefaultMap(String pattern) {
	char prevChar = '\u0000';
	ChainElement e = null;
	List<ChainElement> list = new ArrayList<ChainElement>();
	boolean inQuote = false;
	int start = 0;
	int count = 0;
	for (int i = 0; i < pattern.length(); i++) {
	    char c = pattern.charAt(i);
	    
	    if (c != prevChar && count > 0 && !inQuote
		&& (PATTERN_CHARS.indexOf(prevChar) != -1 || PointChainElement.isPoint(prevChar))) {

		e = createElement(prevChar, count, e, list.size());
		if (e != null) {
		    list.add(e);
		}
		count = 1;
	    } else {
		if (c == '\'') {
		    if (i + 1 < pattern.length()
			&& pattern.charAt(i + 1) == '\'') {
			// '' = '
			i++;
		    } else {
			if (inQuote) {
			    list.add(new StaticChainElement(this, pattern.substring(start, i)));		
			} else {
			     start = i + 1;
			}
			inQuote = !inQuote;
			count = 1;
		    }
		}
		count++;
	    }
	    prevChar = c;
	}
	if (!inQuote && PATTERN_CHARS.indexOf(prevChar) != -1) {
	    e = createElement(prevChar, count, e, list.size());
	    if (e != null) {
		list.add(e);
	    }
	}
	ChainElement[] element = new ChainElement[list.size()];
	list.toArray(element);
	return element;
    }

    private ChainElement createElement(char c, int count, ChainElement e, int index) {
	ChainElement element = null;
	if (PointChainElement.isPoint(c)) {
	    if (e instanceof PointChainElement) {
		return element;
	    } else {
		element = new PointChainElement(this, c);
	    }
	} else {
	    if (c == 'y' && count > 1) {
		year = index;
		yearLen = (count > 2) ? 4 : 2;
		element = new NumChainElement(this, (count > 2) ? maxYear : 99, count <= 2);
	    } else if (c == 'M' && count > 1) {
		    month = index;
		    element = new MonthChainElement(this);
	    } else if (c == 'd' && count > 1) {
		    day = index;
		    element = new NumChainElement(this, 31, false);
	    } else if (c == 'H' && count > 1) {
		    hour = index;
		    element = new NumChainElement(this, 23);
	    } else if (c == 'h' && count > 1) {
		    hour = index;
		    element = new NumChainElement(this, 12);
	    } else if (c == 'm' && count > 1) {
		    minute = index;
		    element = new NumChainElement(this, 59);
	    } else if (c == 's' && count > 1) {
		    sec = index;
		    element = new NumChainElement(this, 59);
	    }	    
	}
	return element;
    }

    class FormatElement extends ChainElement {

	FormatElement() {
	    super(DateDocument.this);
	}

	public int getLenght() {
	    return toString().length();
	}

	public void append(StringBuffer buf) {
	    buf.append(toString());
	}

	public String toString() {
	    int i = getYear() + getMonth() + getDay();
	    String s = "";
	    if (i > 0) {
		Calendar cal = getCalendar(yearLen < 4);
		s = format.format(cal.getTime());
	    }
	    return s;
	}
    }
}
