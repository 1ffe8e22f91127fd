package com.priretec.util.sum2str;

/**
 * English three-digit group: "one hundred twenty three thousand".
 * The group is named either by a fixed word (thousand, million...) or by a
 * counted unit (the currency), which takes its plural from the count.
 */
public class GroupEn extends GroupTriad
{
    private static final String[] UNITS = {"", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine"};
    private static final String[] TEENS = {"", "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen", "nineteen"};
    private static final String[] DECIMALS = {"", "ten", "twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty", "ninety"};

    private String name;
    private Cardinal cname;

    public GroupEn(String name)
    {
        this.name = name;
    }
    public GroupEn(Cardinal cname)
    {
        this.cname = cname;
    }
    protected String hundredName(int digit)
    {
        return UNITS[digit] + " hundred";
    }
    protected String decimalName(int digit)
    {
        return DECIMALS[digit];
    }
    protected String teensName(int units)
    {
        return TEENS[units];
    }
    protected String unitsName(int units)
    {
        return UNITS[units];
    }
    protected String zeroName()
    {
        return "zero";
    }
    protected String getName(int unit, CardinalAttr attr)
    {
        return (cname != null) ? cname.getName(unit, attr) : name;
    }
}
