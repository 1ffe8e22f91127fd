/*
 * Spells out a whole number by splitting its digits into fixed-size groups, from the most
 * significant group down to the unit group. One CardinalAttr runs through every group, so the unit
 * name knows whether the amount is zero, one or many. Subclasses supply valGroup for the lowest
 * group; the higher groups and the group size come from a locale bundle through getInstance.
 */
package com.priretec.util.sum2str;

import com.priretec.util.StringTools;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.ResourceBundle;

public abstract class Sum2Str
{	
	protected Valute valute;
	protected Group valGroup;
	private Group[] groups;
	private int groupSize;
	
	protected void setValute(Valute val)
	{
		valute = val;
	}
	protected void setGroups(Group[] g, int gsz)
	{
		groups = g;
		groupSize = gsz;
	}
	/**
	 * Index 0 is the unit group, and index i uses groups[i-1]. With ten groups of three, more than
	 * (10+1)*3 = 33 digits throws ETooBigGroup.
	 */
	protected Group getGroup(int i) throws ETooBigGroup
	{
		if (i > groups.length)
			throw new ETooBigGroup((groups.length+1)*groupSize);
		if (i == 0)
			return valGroup;
		return groups[i-1];
	}
	public String format(String sint) throws ETooBigGroup, EBadGroup
	{
        int n = sint.length();
        if (n == 0)
            n = 1;
		// Left-pads to whole groups: with size 3, 1234567 gives n = 7, ng = 3 and the buffer
		// 001234567, read as million, thousand, then the unit group. An empty string still counts
		// as one group.
		int ng = (n+groupSize-1)/groupSize;
		int len = ng*groupSize;
		char[] buf = StringTools.padLeft(sint, len, '0').toCharArray();
		StringBuffer res = new StringBuffer();
		CardinalAttr attr = new CardinalAttr();
		int g = ng;
		int index = 0;
		while (g > 0)
		{
			getGroup(g-1).format(attr, buf, index, g == 1, res);
			g--;
			index += groupSize;
		}
		return res.toString();
	}
	/**
	 * A negative value keeps its minus sign, which fails the digit check and raises EBadGroup.
	 */
	public String format(int i) throws ETooBigGroup, EBadGroup
	{
		return format(Integer.toString(i));
	}
	public String format(long l) throws ETooBigGroup, EBadGroup
	{
		return format(Long.toString(l));
	}
	public String format(String sint, int fract) throws ETooBigGroup, EBadGroup
	{
		return format(sint)+valute.getFractionName(fract);
	}
    public String formatWithFraction(String sum) throws ETooBigGroup, EBadGroup
    {
        String integerPart = sum;
        int fractPart = 0;
        // The fraction keeps its dot so BigDecimal parses it as a value below one; intValue
        // truncates, so 12.345 with a fraction size of 100 gives 34.
        int i = sum.indexOf('.');
        if (i != -1)
        {
            BigDecimal fract = new BigDecimal(sum.substring(i));
            fractPart = fract.multiply(
                    new BigDecimal(valute.getFractionSize())).intValue();
            integerPart = sum.substring(0, i);
        }
        return format(integerPart, fractPart);
    }
	public static Sum2Str getInstance(String itemdesc, Locale loc)
		throws IllegalAccessException, InstantiationException
	{
		// The Sum2StrClass entry needs a no-argument constructor. setValute runs before setGroups
		// so subclasses can build valGroup.
		ResourceBundle data = ResourceBundle.getBundle("com.priretec.util.sum2str.Sum2StrData", loc);
		Class cardClass = (Class)data.getObject("CardinalClass");
		Valute val = new Valute(cardClass, itemdesc);
		Sum2Str s2s = (Sum2Str)((Class)data.getObject("Sum2StrClass")).newInstance();
		s2s.setValute(val);
		Integer gsize = (Integer)data.getObject("GroupSize");
		s2s.setGroups((Group[])data.getObject("Group"), gsize.intValue());
		return s2s;
	}
}
