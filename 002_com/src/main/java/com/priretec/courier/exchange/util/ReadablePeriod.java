/*
 * Turns the reporting-period fields of a form's field map into either a Russian-language period
 * label or the period's first or last day as a date string. The single public method picks one of
 * two code tables based on the form format. It computes a start date (inclusive) and an end date
 * (the first day after the period) with one shared Calendar. The caller selects the output by
 * putting a "startPer" or "endPer" key in the same map. The private helper turns the exclusive end
 * into the period's last day.
 */
package com.priretec.courier.exchange.util;

import com.priretec.ui.MsgBox;

import java.sql.Date;
import java.util.Calendar;
import java.util.Map;

import ru.priretec.core.Log;

/**
 * Stateless utility; every call builds its own Calendar, so calls do not share state.
 */
public class ReadablePeriod {
    /**
     * Reads TDL_PERIOD_CODE, TDL_PERIOD_TYPE, TDL_PERIOD_YEAR and TDL_FORM_FORMAT. Parse errors
     * for code and year inside the first try are reported and swallowed, so the result can be an
     * empty or partial label instead of an exception.
     */
    public static String getReadablePeriod (Map<String, String> fieldMap){
        String per;
        // start stays null when computation fails, which the final try relies on to fall back to
        // the label.
        java.sql.Date start = null, end = null;
        String period="";
        // The code entry must be present; its toString runs before any try, so a missing key
        // throws out of the method.
        String code = fieldMap.get("TDL_PERIOD_CODE").toString();
        String type = fieldMap.get("TDL_PERIOD_TYPE")==null?null:fieldMap.get("TDL_PERIOD_TYPE").toString();
        String year = fieldMap.get("TDL_PERIOD_YEAR")==null?null:fieldMap.get("TDL_PERIOD_YEAR").toString();
        // Without a year no dates can be built, so an empty string is returned even when
        // "startPer" or "endPer" is requested.
        if (year==null){
            return "";
        }
        int pertype;
        String version=fieldMap.get("TDL_FORM_FORMAT")==null?null:fieldMap.get("TDL_FORM_FORMAT").toString();
        // A missing or blank type defaults to 1, which selects months in both code tables. A
        // non-numeric type is parsed outside the try and propagates to the caller.
        if (type==null || type.trim().length()==0) {
                pertype=1;
        }else{
                pertype = Integer.parseInt(type);
        }
        // Calendar.set(year, month, day) only replaces those three fields, so every date keeps the
        // current time of day. The calendar is lenient, so month 12 rolls into January of the
        // following year.
        java.util.Calendar calendar=java.util.Calendar.getInstance();
        try {
            // per starts empty, so any case below that sets no text leaves it as "", which the
            // compound branch tests later.
            per="";
            // Format versions starting with "2" use their own table: type 2 quarters, type 3 whole
            // year, any other type a single month.
            if (version!=null && version.startsWith("2")){
                if (pertype==2) {
                   // Quarter n starts at month index 3*(n-1); for code 2 and year 2024 start is 1
                   // April and end is 1 July, label "II-ой кв. 2024г.".
                   switch (Integer.parseInt(code)){
                        case 1:
                            calendar.set(Integer.parseInt(year), 0, 1);
                            start = new java.sql.Date(calendar.getTime().getTime());
                            calendar.set(Integer.parseInt(year), 3, 1);
                            end = new java.sql.Date(calendar.getTime().getTime());
                            per = "I-ый";
                            break;
                        case 2:
                            calendar.set(Integer.parseInt(year), 3, 1);
                            start = new java.sql.Date(calendar.getTime().getTime());
                            calendar.set(Integer.parseInt(year), 6, 1);
                            end = new java.sql.Date(calendar.getTime().getTime());
                            per = "II-ой";
                            break;
                        case 3:
                            calendar.set(Integer.parseInt(year), 6, 1);
                            start = new java.sql.Date(calendar.getTime().getTime());
                            calendar.set(Integer.parseInt(year), 9, 1);
                            end = new java.sql.Date(calendar.getTime().getTime());
                            per = "III-ий";
                            break;
                        // Any code other than 1 to 3, including 0 or 5, is treated as the fourth
                        // quarter, whose end rolls to 1 January of the next year.
                        default:
                            calendar.set(Integer.parseInt(year), 9, 1);
                            start = new java.sql.Date(calendar.getTime().getTime());
                            calendar.set(Integer.parseInt(year)+1, 0, 1);
                            end = new java.sql.Date(calendar.getTime().getTime());
                            per = "IV-ый";
                            break;
                    }
                    period =per + " кв. "+year+"г.";
                }else if (pertype==3) {
                    period =year + " г.";
                    calendar.set(Integer.parseInt(year), 0, 1);
                    start = new java.sql.Date(calendar.getTime().getTime());
                    calendar.set(Integer.parseInt(year)+1, 0, 1);
                    end = new java.sql.Date(calendar.getTime().getTime());
                }else {
                    switch (Integer.parseInt(code)){
                        case 1: case 2: case 3: case 4: case 5: case 6: case 7: case 8: case 9:
                            code = new StringBuffer().append('0').append(code).toString();
                            break;
                    }
                    // The zero padding does not change the number, since parseInt("07") is still
                    // 7.
                    calendar.set(Integer.parseInt(year), Integer.parseInt(code)-1, 1);
                    start = new java.sql.Date(calendar.getTime().getTime());
                    calendar.set(Integer.parseInt(year), Integer.parseInt(code), 1);
                    end = new java.sql.Date(calendar.getTime().getTime());
                    per=code+".";
                    period =per + year + "г.";
                }
            }else {

                // Legacy table, keyed on the period type.
                switch (pertype){
                    case 1:
                        // Legacy month uses the code unpadded: code 3, year 2024 gives "3.2024
                        // г.", start 1 March, end 1 April.
                        calendar.set(Integer.parseInt(year), Integer.parseInt(code)-1, 1);
                        start = new java.sql.Date(calendar.getTime().getTime());
                        calendar.set(Integer.parseInt(year), Integer.parseInt(code), 1);
                        end = new java.sql.Date(calendar.getTime().getTime());
                        period =code + "." + year + " г.";
                        break;
                    case 3:
                        // Same quarter mapping as the "2" format, including the fourth-quarter
                        // fallback for unknown codes.
                        switch (Integer.parseInt(code)){
                            case 1:
                                calendar.set(Integer.parseInt(year), 0, 1);
                                start = new java.sql.Date(calendar.getTime().getTime());
                                calendar.set(Integer.parseInt(year), 3, 1);
                                end = new java.sql.Date(calendar.getTime().getTime());
                                per = "I-ый";
                                break;
                            case 2:
                                calendar.set(Integer.parseInt(year), 3, 1);
                                start = new java.sql.Date(calendar.getTime().getTime());
                                calendar.set(Integer.parseInt(year), 6, 1);
                                end = new java.sql.Date(calendar.getTime().getTime());
                                per = "II-ой";
                                break;
                            case 3:
                                calendar.set(Integer.parseInt(year), 6, 1);
                                start = new java.sql.Date(calendar.getTime().getTime());
                                calendar.set(Integer.parseInt(year), 9, 1);
                                end = new java.sql.Date(calendar.getTime().getTime());
                                per = "III-ий";
                                break;
                            default:
                                calendar.set(Integer.parseInt(year), 9, 1);
                                start = new java.sql.Date(calendar.getTime().getTime());
                                calendar.set(Integer.parseInt(year)+1, 0, 1);
                                end = new java.sql.Date(calendar.getTime().getTime());
                                per = "IV-ый";
                                break;
                        }
                        period =per + " кв. "+year+"г.";
                        break;
                    // Half-years: code 1 is January to June, any other code is July to December.
                    // The label repeats the code as given, e.g. "2-е п/г 2024г.".
                    case 6:
                        if (Integer.parseInt(code) == 1){
                            calendar.set(Integer.parseInt(year), 0, 1);
                            start = new java.sql.Date(calendar.getTime().getTime());
                            calendar.set(Integer.parseInt(year), 6, 1);
                            end = new java.sql.Date(calendar.getTime().getTime());
                        }else {
                            calendar.set(Integer.parseInt(year), 6, 1);
                            start = new java.sql.Date(calendar.getTime().getTime());
                            calendar.set(Integer.parseInt(year)+1, 0, 1);
                            end = new java.sql.Date(calendar.getTime().getTime());
                        }
                        period =code+"-е п/г " + year + "г.";
                        break;
                    // Nine months always runs from 1 January to 1 October, whatever the code.
                    case 9:
                        calendar.set(Integer.parseInt(year), 0, 1);
                        start = new java.sql.Date(calendar.getTime().getTime());
                        calendar.set(Integer.parseInt(year), 9, 1);
                        end = new java.sql.Date(calendar.getTime().getTime());
                        period = "9 мес. " + year + "г.";
                        break;
                    // Compound type: the code itself selects month, quarter, half-year or a
                    // year-to-date span.
                    case 10:
                        // In compound codes, 1 to 12 are single months, with a month label and
                        // that month's start and end dates.
                        switch (Integer.parseInt(code)){
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                                // Code 12 sets month index 12 for the end, which the lenient
                                // calendar turns into 1 January of year+1.
                                calendar.set(Integer.parseInt(year), Integer.parseInt(code)-1, 1);
                                start = new java.sql.Date(calendar.getTime().getTime());
                                calendar.set(Integer.parseInt(year), Integer.parseInt(code), 1);
                                end = new java.sql.Date(calendar.getTime().getTime());
                                per = code+".";
                                break;

                            // Codes 20, 21 and 51 all mean the first quarter.
                            case 20:
                            case 21:
                            case 51:
                                calendar.set(Integer.parseInt(year), 0, 1);
                                start = new java.sql.Date(calendar.getTime().getTime());
                                calendar.set(Integer.parseInt(year), 3, 1);
                                end = new java.sql.Date(calendar.getTime().getTime());
                                per = "I-ый кв. ";
                                break;
                            case 22:
                                calendar.set(Integer.parseInt(year), 3, 1);
                                start = new java.sql.Date(calendar.getTime().getTime());
                                calendar.set(Integer.parseInt(year), 6, 1);
                                end = new java.sql.Date(calendar.getTime().getTime());
                                per = "II-ой кв. ";
                                break;
                            case 23:
                                calendar.set(Integer.parseInt(year), 6, 1);
                                start = new java.sql.Date(calendar.getTime().getTime());
                                calendar.set(Integer.parseInt(year), 9, 1);
                                end = new java.sql.Date(calendar.getTime().getTime());
                                per = "III-ий кв. ";
                                break;
                            case 24:
                                calendar.set(Integer.parseInt(year), 9, 1);
                                start = new java.sql.Date(calendar.getTime().getTime());
                                calendar.set(Integer.parseInt(year)+1, 0, 1);
                                end = new java.sql.Date(calendar.getTime().getTime());
                                per = "IV-ый кв. ";
                                break;
                            case 31:
                                calendar.set(Integer.parseInt(year), 0, 1);
                                start = new java.sql.Date(calendar.getTime().getTime());
                                calendar.set(Integer.parseInt(year), 6, 1);
                                end = new java.sql.Date(calendar.getTime().getTime());
                                per = "1-ое п/г ";
                                break;
                            case 32:
                                calendar.set(Integer.parseInt(year), 6, 1);
                                start = new java.sql.Date(calendar.getTime().getTime());
                                calendar.set(Integer.parseInt(year)+1, 0, 1);
                                end = new java.sql.Date(calendar.getTime().getTime());
                                per = "2-ое п/г ";
                                break;
                            // Codes 33 and 43 both mean January to September.
                            case 33:
                            case 43:
                                calendar.set(Integer.parseInt(year), 0, 1);
                                start = new java.sql.Date(calendar.getTime().getTime());
                                calendar.set(Integer.parseInt(year), 9, 1);
                                end = new java.sql.Date(calendar.getTime().getTime());
                                per = "9 месяцев ";
                                break;
                            // Codes 34 and 46 mean the whole year. per is set to "" here, so the
                            // check after the switch also applies to them.
                            case 34:
                            case 46:
                                calendar.set(Integer.parseInt(year), 0, 1);
                                start = new java.sql.Date(calendar.getTime().getTime());
                                calendar.set(Integer.parseInt(year)+1, 0, 1);
                                end = new java.sql.Date(calendar.getTime().getTime());
                                per = "";
                                break;
                            // Code 35 covers January only.
                            case 35:
                                calendar.set(Integer.parseInt(year), 0, 1);
                                start = new java.sql.Date(calendar.getTime().getTime());
                                calendar.set(Integer.parseInt(year), 1, 1);
                                end = new java.sql.Date(calendar.getTime().getTime());
                                per = "1 месяц ";
                                break;
                            // Year-to-date spans where the month count is code minus 34: code 37
                            // gives end month index 3 (1 April) and label "3 месяца ".
                            case 36:
                            case 37:
                            case 38:
                                calendar.set(Integer.parseInt(year), 0, 1);
                                start = new java.sql.Date(calendar.getTime().getTime());
                                calendar.set(Integer.parseInt(year), Integer.parseInt(code)-34, 1);
                                end = new java.sql.Date(calendar.getTime().getTime());
                                per = (Integer.parseInt(code)-34)+" месяца ";
                                break;
                            // Same rule with the plural "месяцев": code 39 gives 5 months ending 1
                            // June, and code 45 gives 11 months ending 1 December. Code 43 is
                            // excluded here because it is handled above.
                            case 39:
                            case 40:
                            case 41:
                            case 42:
                            case 44:
                            case 45:
                                calendar.set(Integer.parseInt(year), 0, 1);
                                start = new java.sql.Date(calendar.getTime().getTime());
                                calendar.set(Integer.parseInt(year), Integer.parseInt(code)-34, 1);
                                end = new java.sql.Date(calendar.getTime().getTime());
                                per = (Integer.parseInt(code)-34)+" месяцев ";
                                break;
                        }
                        // Labels carry their own trailing space, so this yields e.g. "3 месяца
                        // 2024 г." or, for an empty per, just "2024 г.".
                        period =per+year + " г.";
                        // An empty per means a whole-year code or an unlisted code that matched no
                        // case. Both get the full-year range so that start is not left null.
                        if (per.equals("")) {
                            calendar.set(Integer.parseInt(year), 0, 1);
                            start = new java.sql.Date(calendar.getTime().getTime());
                            calendar.set(Integer.parseInt(year)+1, 0, 1);
                            end = new java.sql.Date(calendar.getTime().getTime());
                        }

                        break;
                    // Any other legacy type is treated as a whole year.
                    default:
                        period =year + " г.";
                        calendar.set(Integer.parseInt(year), 0, 1);
                        start = new java.sql.Date(calendar.getTime().getTime());
                        calendar.set(Integer.parseInt(year)+1, 0, 1);
                        end = new java.sql.Date(calendar.getTime().getTime());
                        break;
                }
            }
        } catch (Exception ex) {
            String msg = "Ошибка получения отчетного периода: ";
            MsgBox.showErrorMessage(msg, ex);
            Log.error(msg, ex);
        }
        // start and end may be null here after a failure. The resulting NullPointerException is
        // caught below and the label is returned instead.
        try {
            // "startPer"/"endPer" keys ask for the period's first/last day instead of its readable name
            if (fieldMap.containsKey("startPer")) return start.toString();
            else if (fieldMap.containsKey("endPer")) return getPreviousDay(end).toString();
            else return period;
        }catch (Exception ex){
            Log.error("Ошибка определения периода", ex);
            return period;
        }
    }

    /**
     * Returns the day before the given date, used to turn the exclusive period end into its last
     * included day.
     */
    private static java.sql.Date getPreviousDay(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(new java.util.Date(date.getTime()));
        // Adding -1 to the day of month borrows across month and year boundaries, so 1 January
        // 2025 becomes 31 December 2024.
        cal.add(Calendar.DAY_OF_MONTH, -1);
        return date = new Date(cal.getTime().getTime());
    }
}
