/*
 * Read access to one year's holidays: lookup by name or date, working-day test and iteration.
 */
package com.priretec.ui.calendar.model;

import java.util.Date;
import java.util.Iterator;

public interface IHolydayList
{
    public int getYear();
    public boolean workerDay(Date date);
    public Holyday get(String name);
    public Holyday get(Date date);
    public Iterator holydays();
}
