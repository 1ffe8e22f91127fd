/*
 * Records that a named holiday moves to another day. The holiday is kept as a plain name, which
 * HolydayList later matches against its entries. The day, month and type accessors read and write
 * straight through to the destination Day, so those flat attributes and the nested transferday
 * element describe the same object. Only the no-argument constructor creates that Day; callers of
 * the other constructors must supply one before those accessors are used.
 */
package com.priretec.ui.calendar.model;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class Transfer
{
    private String holyday;
    private Day transferFrom; // source of the transfer
    private Day transferTo; // destination (transfered) of the transfer
    
    /**
     * Starts with an empty destination so setDay, setMonth and setType have an object to write
     * into; name and source stay null.
     */
    public Transfer() { holyday=null; transferFrom=null; transferTo=new Day(); }
    public Transfer(Holyday hd, Day to) { this(hd.getName(), hd, to); }
    public Transfer(String hd, Day from, Day to)
    {
    holyday=hd;
    transferFrom=from;
    transferTo=to;
    }
    
    @XmlAttribute
    public String getHolyday() { return holyday; }
    public void setHolyday(String hd) { holyday=hd; }
    /**
     * Reads and writes the same destination field as getTransferday; the source day has no
     * accessor.
     */
    public Day getTransferDay() { return transferTo; }
    public void setTransferDay(Day d) { transferTo=d; }
    
    @XmlElement(name="transferday")
    public Day getTransferday() { return transferTo; }
    public void setTransferday(Day d) { transferTo=d; }
    
    @XmlAttribute
    public int getDay() { return transferTo.getDay(); }
    public void setDay(int d) { transferTo.setDay(d); }
    
    @XmlAttribute
    public int getMonth() { return transferTo.getMonth(); }
    public String getMonthName() { return transferTo.getMonthName(); }
    public void setMonth(int m) { transferTo.setMonth(m); }
    public void setMonthName(String month) { transferTo.setMonthName(month); }
    
    /**
     * The int code and the string form written as the type attribute both come from the
     * destination Day.
     */
    public int getType() { return transferTo.getType(); }
    @XmlAttribute(name="type")
    public String getTypeS() { return transferTo.getTypeS(); }
    public void setType(int tp) { transferTo.setType(tp); }
    public void setTypeS(String t) { transferTo.setTypeS(t); }
    
    public String toString()
    {
    // The text shows only the holiday name and the destination, never the source day.
    return "HOLYDAY <"+holyday+"> transfer to "+transferTo.toString();
    }
}
