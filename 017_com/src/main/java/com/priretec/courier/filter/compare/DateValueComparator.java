/*
 * Compares two dates by calendar day only, ignoring time of day. compare substitutes the current
 * date for an empty source. compareDates then reduces both dates through distillDate and orders
 * the results as -1, 0 or 1.
 */
package com.priretec.courier.filter.compare;

import java.util.Calendar;
import java.util.Date;

class DateValueComparator
    implements IValueComparator
{
    public int compare(Object value, Object source)
    {
        assert value!=null;
        assert source!=null;
        assert source instanceof Date || "".equals(source);

        // An empty source string means today, so a date stamped earlier today compares as 0
        // against it.
        if (source.toString().length()==0)
        {
            source= new Date();
        }

        Date firstDate= (Date)value;
        Date secondDate= (Date)source;

        int result= compareDates(firstDate, secondDate);

        return result;
    }

    protected int compareDates(Date firstDate, Date secondDate)
    {
        Calendar firstCalendar= distillDate(firstDate);
        Calendar secondCalendar= distillDate(secondDate);

        int result;
        if (firstCalendar.before(secondCalendar))
        {
            result= -1;
        }
        else if (secondCalendar.before(firstCalendar))
        {
            result= 1;
        }
        else
        {
            assert firstCalendar.equals(secondCalendar);
            result= 0;
        }

        return result;
    }

    private Calendar distillDate(Date sourceDate)
    {
        Calendar sourceCalendar= Calendar.getInstance();
        sourceCalendar.setTime(sourceDate);

        Calendar resultCalendar= Calendar.getInstance();
        // Starting from the epoch gives every result the same hour, minute, second and
        // millisecond, since set(year, month, date) leaves those fields alone; two times on one
        // day thus yield equal calendars.
        resultCalendar.setTimeInMillis(0);

        int year= sourceCalendar.get(Calendar.YEAR);
        int month= sourceCalendar.get(Calendar.MONTH);
        int date= sourceCalendar.get(Calendar.DATE);

        resultCalendar.set(year, month, date);

        return resultCalendar;
    }
}
