/*
 * Turns three digits into words: hundreds, then tens or a single teen word, then units, then the
 * group's name. formatTriad leaves the digits and the teen flag in fields that appendName reads,
 * so the two must run in that order on one instance. format is synchronized because group objects
 * are shared through static bundle data. groupAttr counts this group alone; attr is the running
 * count across all groups.
 */
package com.priretec.util.sum2str;

public abstract class GroupTriad implements Group
{
	protected CardinalAttr groupAttr = new CardinalAttr();
    private int h, d, u;
    private boolean use_teens;
    
    protected abstract String hundredName(int digit);
    protected abstract String decimalName(int digit);
    protected abstract String teensName(int units);
    protected abstract String unitsName(int units);
    protected abstract String zeroName();
	protected abstract String getName(int unit, CardinalAttr attr);
	public synchronized void format(CardinalAttr attr, char[] group, int index, boolean lastGroup,
			StringBuffer res) throws EBadGroup
	{
        groupAttr.setZero();
        formatTriad(attr, group, index, res);
        appendName(attr, lastGroup, res);
    }
    protected void appendName(CardinalAttr attr, boolean lastGroup, StringBuffer res) 
    {
        // All-zero groups other than the last write nothing, so 1000005 gets no thousands words.
        if (groupAttr.isZero() && !lastGroup)
            return;
        // When the whole number is zero, the last group writes the zero word before the unit name.
        if (lastGroup && attr.isZero())
        {
            res.append(zeroName());
            res.append(' ');
        }
        // A teen group passes 11 to 19 so the name follows the full count: for digits 12, u is 2,
        // and getName sees 12.
        if (use_teens)
            u += 10;
		
        res.append(getName(u, attr));
        res.append(' ');
	}
    protected void formatTriad(CardinalAttr attr, char[] group, int index,
			StringBuffer res) throws EBadGroup 
    {
		h = group[index   ]-'0';
		d = group[index+1]-'0';
		u = group[index+2]-'0';
		if (h<0 || h>9 || d<0 || d>9 || u<0 || u>9)
			throw new EBadGroup(new String(group, index, 3));
        
        // Only a lone units digit can give ONE; any hundreds or tens digit makes MANY, so 001 is
        // ONE and 011 is MANY.
        if (h == 0 && d == 0)
            groupAttr.updateUnit(u);
        else
            groupAttr.setMany();
        attr.update(groupAttr);
		
		if (h != 0)
		{
			res.append(hundredName(h));
			res.append(' ');
		}
		
        // Tens of 1 with non-zero units writes one teen word and no units word; 010 still uses
        // decimalName(1).
        use_teens = d == 1 && u != 0;
		if (d != 0)
		{
            if (use_teens)
            {
                res.append(teensName(u));
                res.append(' ');
            }
            else
            {
                res.append(decimalName(d));
                res.append(' ');
            }
		}
        if (u != 0 && !use_teens)
        {
			res.append(unitsName(u));
			res.append(' ');
		}
	}
}
