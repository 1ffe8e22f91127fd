package com.priretec.util.sum2str;

/**
 * Русская группа из трёх цифр: "сто двадцать три тысячи".
 * Род названия группы выбирает форму единиц и двоек (одна тысяча, один рубль),
 * форма названия зависит от числа (тысяча, тысячи, тысяч).
 */
public class GroupRu extends GroupTriad
{
    private static final String[] HUNDREDS = {"", "сто", "двести", "триста", "четыреста", "пятьсот", "шестьсот", "семьсот", "восемьсот", "девятьсот"};
    private static final String[] DECIMALS = {"", "десять", "двадцать", "тридцать", "сорок", "пятьдесят", "шестьдесят", "семьдесят", "восемьдесят", "девяносто"};
    private static final String[] TEENS = {"", "одиннадцать", "двенадцать", "тринадцать", "четырнадцать", "пятнадцать", "шестнадцать", "семнадцать", "восемнадцать", "девятнадцать"};
    private static final String[] UNITS = {"", "один", "два", "три", "четыре", "пять", "шесть", "семь", "восемь", "девять"};
    /** Единица и двойка по родам: мужской, женский, средний. */
    private static final String[][] ONE_TWO = {{"один", "два"}, {"одна", "две"}, {"одно", "два"}};

    private CardinalRu cname;

    public GroupRu(CardinalRu cname)
    {
        this.cname = cname;
    }
    protected String hundredName(int digit)
    {
        return HUNDREDS[digit];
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
        if (units == 1 || units == 2)
            return ONE_TWO[cname.getGender()][units - 1];
        return UNITS[units];
    }
    protected String zeroName()
    {
        return "ноль";
    }
    protected String getName(int unit, CardinalAttr attr)
    {
        return cname.getName(unit, attr);
    }
}
