/*
 * A holiday is a Day with a name, a length in days and an optional date it was moved from. days[0]
 * is the holiday itself, and updateForYear fills the later entries as consecutive days through
 * Day.setNext for the stored year. Every setter that changes the date or the length recomputes
 * them. A Transfer carries the moved date to XML and back.
 */
package com.priretec.ui.calendar.model;

import com.priretec.util.StringTools;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class Holyday extends Day {
    private String name = "";
    private Day moved;
    private Day[] days;
    /**
     * Defaults to the current year, which sets the span used for day rollover.
     */
    private int year = Day.getYear(0);

    public Holyday() {
        days = new Day[1];
        days[0] = this;
    }

    public void setLen(int len) {
        // Lengths below 1 become 1; existing Day objects are reused and extra ones created, so 1
        // May with length 2 spans 1 and 2 May.
        if (len < 1) len = 1;

        Day[] d = new Day[len];

        for (int i = 0; i < len; i++) {
            if (days.length > i) {
                d[i] = days[i];
            } else d[i] = new Day();
        }

        days = d;
        updateForYear(year);
    }

    @Override
    public void setDay(int d) {
        super.setDay(d);
        updateForYear(year);
    }

    @Override
    public void setMonth(int m) {
        super.setMonth(m);
        updateForYear(year);
    }

    @XmlAttribute
    public int getLen() {
        return days.length;
    }

    public boolean atDay(Day d) {
        // The first day is checked through Day.equals and each later day through its own equals,
        // so a two-day holiday starting 1 January also matches 2 January.
        boolean b = super.equals(d);

        for (int i = 1; i < days.length; i++) {
            b |= days[i].equals(d);
        }

        return b;
    }

    public boolean equals(Object o) {
        boolean b = false;

        if (o instanceof Holyday) {
            Holyday d = (Holyday) o;
            // Two holidays are equal when their names match after StringTools.removeSpaces and
            // ignoring case, their lengths match, and the other one's first day falls within this
            // span.
            b = is(d.getName()) && (getLen() == d.getLen()) && atDay(d);
        }

        return b;
    }

    public boolean is(String nm) {
        if (nm == null) {
            return false;
        }

        nm = StringTools.removeSpaces(nm);

        return StringTools.removeSpaces(name).equalsIgnoreCase(nm);
    }

    @XmlAttribute
    public String getName() {
        return name;
    }

    public void setName(String nm) {
        if (nm == null) {
            this.name = "";
        } else this.name = nm;
    }

    public Day getMoved() {
        return moved;
    }

    public void setMoved(Day d) {
        // The current date is saved as moved before init overwrites day, month and type with those
        // of d: a holiday on the 1st moved to the 3rd ends with moved on the 1st and itself on the
        // 3rd.
        moved = new Day(this);
        init(d);
        days[0] = this;
        updateForYear(year);
    }

    public void updateForYear(int year) {
        this.year = year;
        days[0] = this;

        for (int i = 1; i < days.length; i++) {
            days[i].setNext(days[i - 1], year);
        }
    }

    public void setTransfer(Transfer t) {
        transfer(t);
    }

    public void transfer(Transfer t) {
        setMoved(t.getTransferDay());
    }

    @XmlElement(name = "transfer")
    public Transfer getTransfer() {
        Transfer t = null;

        // Without a move this returns null, so no transfer element is written.
        if (moved != null) t = new Transfer(getName(), moved, this);

        return t;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString());

        for (int i = 1; i < days.length; i++) {
            sb.append(" , ");
            sb.append(days[i]);
        }

        sb.append(" LEN: ");
        sb.append(days.length);
        sb.append(" <");
        sb.append(getName());
        sb.append("> ");
        sb.append((moved != null) ? ("\n\ttransfer from " + moved.toString())
                                  : "");

        return sb.toString();
    }
}
