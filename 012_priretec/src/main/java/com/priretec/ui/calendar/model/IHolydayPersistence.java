/*
 * Loads and saves a holiday list; either call may throw any exception.
 */
package com.priretec.ui.calendar.model;

public interface IHolydayPersistence
{
    public IHolydayList load() throws Exception;
    public void save(IHolydayList list) throws Exception;
}
