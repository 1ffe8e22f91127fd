/*
 * Three-state count tally (zero, one, many) that decides singular or plural. update and updateUnit
 * adopt a value only while the tally is zero; once it is non-zero, any further call makes it MANY.
 * So ZERO then updateUnit(1) gives ONE, and ONE then update with ONE gives MANY.
 */
package com.priretec.util.sum2str;

public class CardinalAttr
{
    private int attr;
    public CardinalAttr() { attr = Cardinal.ZERO; }
    public boolean isZero() { return attr == Cardinal.ZERO; }
    public boolean isOne() { return attr == Cardinal.ONE; }
    public boolean isMany() { return attr == Cardinal.MANY; }
    public void update(CardinalAttr other)
    {
        if (isZero())
            attr = other.attr;
        else
            attr = Cardinal.MANY;
    }
    public void updateUnit(int unit)
    {
        if (isZero())
            setUnit(unit);
        else
            attr = Cardinal.MANY;
    }
    public void setUnit(int unit)
    {
        if (unit == 0)
            attr = Cardinal.ZERO;
        else if (unit == 1)
            attr = Cardinal.ONE;
        else
            attr = Cardinal.MANY;
    }
    public void setZero() { attr = Cardinal.ZERO; }
    public void setOne() { attr = Cardinal.ONE; }
    public void setMany() { attr = Cardinal.MANY; }
}
