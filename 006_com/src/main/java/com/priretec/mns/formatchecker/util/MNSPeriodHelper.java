/*
 * Converts a period number, period type and year into the period's first day, its last day, or a
 * readable Russian label. The static methods work independently: getPeriodStart and getPeriodEnd
 * take ints and build dates with GregorianCalendar in the default time zone, while
 * getReadablePeriod takes the raw strings and uses addLeadingZeros for monthly codes. The switches
 * handle period types 0, 1, 3, 6, 9 and 99; getPeriodStart has no case for type 9, and any
 * unhandled type keeps the method's default month or label.
 */
package com.priretec.mns.formatchecker.util;

import java.util.Date;
import java.util.GregorianCalendar;

public class MNSPeriodHelper 
{
	/**
	 * Returns midnight on the first day of the period's first month; for example, type 3 with
	 * number 2 gives month 1+(2-1)*3 = 4, so 1 April of perYear.
	 */
	public static Date getPeriodStart(int perNum, int perType, int perYear)
	{
        int day = 1;
        int month = 1;
        // Treating 0 as 1 keeps types 1 and 3 from producing month 0 or 1+(-1)*3 = -2.
        if (perNum==0) perNum = 1;
		switch (perType){
        case 0:
            month = 1;
            break;
        case 1:
        	month = perNum;
        	break;
        case 3:
            month = 1+(perNum-1)*3;
        	break;
        // Half-years (type 6) start in January whatever the number, so the second half-year also
        // starts in month 1.
        case 6:
            month = 1;
        	break;
        // Only 26/54, 27/55 and 28/56 move the start to April, July or October; every other
        // type-99 number starts in January.
        case 99:
        	switch (perNum)
        	{
        	case 26:
        	case 54:
        		month=4;
        		break;
        	case 27:
        	case 55:
        		month=7;
        		break;
        	case 28:
        	case 56:
        		month=10;
        		break;
        	}
        	break;
        }
        // Only the upper bound is clamped: type 1 with number 14, or type 3 with number 5 (1+4*3 =
        // 13), becomes December.
        if (month > 12) {
            month = 12;
        }
        // Calendar months are zero-based, hence month-1.
        GregorianCalendar cal = new GregorianCalendar(perYear, month-1, day);
        return cal.getTime();
	}

	/**
	 * Returns midnight at the start of the last day of the period's last month; for example, type
	 * 3 with number 2 gives month 6, so 30 June.
	 */
	public static Date getPeriodEnd(int perNum, int perType, int perYear)
	{
        int day = 1;
        int month = 12;
        if (perNum==0) perNum = 1;
        switch (perType){
        case 0:
        	month = 12;
        	break;
        case 1:
        	month = perNum;
        	break;
        case 3:
            month = perNum*3;
        	break;
        case 6:
            month = 6;
            break;
        case 9:
        	month = 9;
            break;
        case 99:
            // Number 50 returns the current moment and ignores perYear.
            if (perNum==50) return new java.util.Date();
            // Numbers 35–46, 71–82 and 57–68 map linearly onto months 1–12, e.g. 40-34 = 6 and
            // 60-56 = 4; none of these ranges overlaps the switch cases below.
            if (perNum>=35 && perNum<=46)month = perNum-34;
            if (perNum>=71 && perNum<=82)month = perNum-70;
            if (perNum>=57 && perNum<=68)month = perNum-56;
            // Quarter-like numbers fix the end month directly; type-99 numbers outside the ranges
            // above and not listed here, such as 90 or 99, keep December.
            switch (perNum){
            case 13:
                month = 3;
                break;
            case 14:
                month = 6;
                break;
            case 15:
                month = 9;
                break;
            case 16:
                month = 12;
                break;
            case 25:
                month = 3;
                break;
            case 26:
                month = 6;
                break;
            case 27:
                month = 9;
                break;
            case 28:
                month = 12;
                break;
            case 91:
                month = 3;
                break;
            case 92:
                month = 6;
                break;
            case 93:
                month = 9;
                break;
            case 51:
                month = 3;
                break;
            case 52:
                month = 6;
                break;
            case 53:
                month = 9;
                break;
            case 54:
                month = 6;
                break;
            case 55:
                month = 9;
                break;
            case 56:
                month = 12;
                break;
            }
            break;
        }
        // A month over 12, e.g. type 1 with number 13 or type 3 with number 5, is clamped to
        // December.
        if (month > 12) {
            month = 12;
        }
        // Starts on day 1 of the end month, steps one month forward and one day back, which lands
        // on that month's last day; for month 2 this is 1 Feb → 1 Mar → 28 or 29 Feb, depending on
        // the year.
        GregorianCalendar cal = new GregorianCalendar(perYear, month-1, 1);
        cal.add(GregorianCalendar.MONTH, 1);
        cal.add(GregorianCalendar.DAY_OF_MONTH, -1);

        return cal.getTime();
	}
	
	/**
	 * Left-pads with '0' until the string is len characters long; for example, ("3", 2) gives
	 * "03", and a longer string is returned unchanged.
	 */
	public static String addLeadingZeros(String val, int len)
	{
        while (val.length() < len) {
            val = "0" + val;
        }
		return val;
	}
	
    /**
     * Возвращает строковое представление периода
     *
     * @param percode Код периода
     * @param pertype Тип периода
     * @param peryear Год
     * @return Отформатированный период
     */
    public static String getReadablePeriod( String percode,
           									String pertype,
    										String peryear
    										){
        // Remains the answer only for type-99 codes that the inner switch does not list.
        String result = "Период не распознан (код " + percode + ")";
		try {
        // A null code fails here with NullPointerException, which the outer catch passes on to the
        // caller.
        if (percode.length() == 0) {
            percode = "1";
        }
        int ptype = 0;
        // A null or non-numeric type leaves ptype at 0, so the label is just the year.
        try {
        	ptype = new Integer(pertype).intValue();
        }
        catch (Exception e){
        }
        String per = "Неизвестный ";
        int nper = 0;
        switch (ptype) {
        case 0:
            result = peryear + "г.";
            break;
        case 1:
            // Monthly labels pad the code to two digits, so code "3" gives "03." followed by the
            // year.
            result = addLeadingZeros(percode, 2) + "." + peryear + "г.";
            break;
        case 3:
            per = "Неизвестный ";
            // A non-numeric quarter code throws NumberFormatException out of the method; numbers
            // other than 1–4 keep the unknown prefix.
            nper = new Integer(percode).intValue();
            switch (nper){
            case 1:
                per = "I";
                break;
            case 2:
                per = "II";
                break;
            case 3:
                per = "III";
                break;
            case 4:
                per = "IV";
            }
            result = per + " кв. " + peryear + "г.";
            break;
        case 6:
        	// "02" is rewritten to "1" before parsing, so it is labelled as the first half-year,
        	// while "2" gives the second.
        	if (percode.equals("02")) percode = "1"; 
            nper = new Integer(percode).intValue();
            // The label reuses the code string, so "01" is shown as "01-е п/г" with its zero kept.
            if (nper==1 || nper==2)
            	result = percode + "-е п/г " + peryear + "г.";
            else
            	result = "Неизвестное п/г " + peryear + "г.";
            break;
        case 9:
            result = "9 мес. " + peryear + "г.";
            break;
        case 99:
            // Numbers 35–45 name 1 to 11 months, 46 gives just the year, and 50–56 and 90–94 give
            // reorganization texts.
            nper = new Integer(percode).intValue();
            switch(nper){
            case 35:
                result = "1 месяц " + peryear + "г.";
                break;
            case 36:
                result = "2 месяца " + peryear + "г.";
                break;
            case 37:
                result = "3 месяца " + peryear + "г.";
                break;
            case 38:
                result = "4 месяца " + peryear + "г.";
                break;
            case 39:
                result = "5 месяцев " + peryear + "г.";
                break;
            case 40:
                result = "6 месяцев " + peryear + "г.";
                break;
            case 41:
                result = "7 месяцев " + peryear + "г.";
                break;
            case 42:
                result = "8 месяцев " + peryear + "г.";
                break;
            case 43:
                result = "9 месяцев " + peryear + "г.";
                break;
            case 44:
                result = "10 месяцев " + peryear + "г.";
                break;
            case 45:
                result = "11 месяцев " + peryear + "г.";
                break;
            case 46:
            	result = peryear + "г.";
            	break;
            case 90:
                result = "год при реорганизации (ликвидации) организации (ликвидационная отчетность) " + peryear + "г.";
                break;
            case 91:
                result = "1 квартал при реорганизации (ликвидации) организации " + peryear + "г.";
                break;
            case 92:
                result = "полугодие при реорганизации (ликвидации) организации " + peryear + "г.";
                break;
            case 93:
                result = "9 месяцев при реорганизации (ликвидации) организации " + peryear + "г.";
                break;
            case 94:
                result = "год при реорганизации (ликвидации) организации (промежуточная отчетность) " + peryear + "г.";
                break;
            case 50:
                result = "последний налоговый период при реорганизации (ликвидации) организации " + peryear + "г.";
                break;
            case 51:
                result = "1 квартал при реорганизации (ликвидации) организации " + peryear + "г.";
                break;
            case 52:
                result = "полугодие при реорганизации (ликвидации) организации " + peryear + "г.";
                break;
            case 53:
                result = "9 месяцев при реорганизации (ликвидации) организации " + peryear + "г.";
                break;
            case 54:
                result = "2 квартал при реорганизации (ликвидации) организации " + peryear + "г.";
                break;
            case 55:
                result = "3 квартал при реорганизации (ликвидации) организации " + peryear + "г.";
                break;
            case 56:
                result = "4 квартал при реорганизации (ликвидации) организации " + peryear + "г.";
                break;
            case 99:
                result = "Иной период " + peryear + "г.";
                break;
            }
            break;
        default:
            result = "Неизвестный период (код " + percode + ") " +
                     peryear +
                     "г.";
            break;
        }
		}
    	catch (Throwable t){
    		throw t;
    	}
        return result;
    }


	public MNSPeriodHelper() {
	}
}
