/*
 * Holds the holidays of one year, bound to XML as a year attribute with holyday and transfer
 * elements. Lookups by name or by date scan the list in order and return the first match.
 * workerDay asks the matching holiday, and with no match it treats Saturday and Sunday as rest
 * days. Transfers read from XML are applied to holidays already in the list, and updateHolydays
 * recomputes multi-day holidays for the stored year, so year must be set before it runs.
 */
package com.priretec.ui.calendar.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="holydaylist")
public class HolydayList implements IHolydayList
{
    private int year;
    /**
     * getHolydayList returns this list itself, so whatever a caller or XML binding adds to it
     * becomes part of this object.
     */
    private List<Holyday> list=new ArrayList<Holyday>(5);
    
    public HolydayList() { }
    /**
     * Elements that are not Holyday objects are skipped silently, and year stays 0 until setYear
     * is called.
     */
    public HolydayList(List newlist)
    {
    for(Iterator it=newlist.iterator(); it.hasNext(); ) {
        Object o=it.next();
        if(o instanceof Holyday) list.add((Holyday) o);
        }
    }
    
    @XmlAttribute
    public int getYear() { return year; }
    public void setYear(int y) { year=y; }
    public boolean workerDay(Date date)
    {
    // A null date means the current moment.
    if(date==null) date=new Date();
    Holyday hd=get(date);
    // A listed holiday decides either way, so it can make a Saturday a working day or a Tuesday a
    // rest day.
    if(hd!=null) return hd.workDay();
    int dayi=Day.getWeekDay(date);
    return (dayi!=Calendar.SATURDAY && dayi!=Calendar.SUNDAY);
    }
    
    public Holyday get(String name)
    {
    // Returns null for a null or empty name without scanning; with duplicate names the earliest
    // entry wins.
    if(name==null || name.length()==0) return null;
    for(Iterator<Holyday> it=list.iterator(); it.hasNext(); ) {
        Holyday hd=it.next();
        if(hd.is(name)) return hd;
        }
    return null;
    }
    
    public Holyday get(Date date)
    {
    if(date==null) date=new Date();
    // The date is reduced to a Day, and each holiday's atDay decides whether it covers that day.
    Day day=new Day(date);
    for(Iterator it=list.iterator(); it.hasNext(); ) {
        Holyday hd=(Holyday) it.next();
        if(hd.atDay(day)) return hd;
        }
    return null;
    }
    
    public Iterator holydays() { return list.iterator(); }
    
    @XmlElement(name="holyday")
    public List<Holyday> getHolydayList() { return list; }
    public void setHolydayList(List<Holyday> l) { list=l; }
    
    @XmlElement(name="transfer")
    public List getTransferList() 
    {
    List l=null; // TO DO gettranferHolydayList()
    return l;
    }

    
    public void setTransferList(List l) 
    {
    // Each element must be a Transfer; a transfer whose holiday name matches no entry is dropped,
    // so holidays must be in the list before transfers are set.
    for(Iterator it=l.iterator(); it.hasNext(); ) {
        Transfer t=(Transfer) it.next();
        Holyday hd=get(t.getHolyday());
        if(hd!=null) hd.transfer(t);
        }
    }
    
    public void updateHolydays()
    { 
    for(Iterator it=list.iterator(); it.hasNext(); ) {
        Holyday hd=(Holyday) it.next();
        // Only holidays lasting more than one day are recomputed, using the year held by this
        // list.
        if(hd.getLen()>1) hd.updateForYear(year);
        }
    }
}
