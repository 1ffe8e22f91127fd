/*
 * Checks that the attachment name carries a valid creation date: the configured file pattern must
 * match the whole name, its first capture group is parsed strictly with the configured date
 * format, and the year must lie between 2000 and the current year. Returns null on success and a
 * message otherwise.
 */
package ru.priretec.courier.deploy.nalog.exchange.check;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.priretec.core.Log;

/**
 * Проверка на правильность написания даты в имени файла.
 */
public class CheckDateFormat extends AbstractCheck {

    /**
     * Параметр задает формат даты в выгружаемом файле.
     */
    private static final String DATE_PATTERN = "datepattern";
    private static final String PATTERN = "filepattern";
    public String datepattern;
    public String filePattern;

    @Override
    protected void initParam(String name, String value) {
        if (name.equals(DATE_PATTERN)) {
            datepattern = value;
        } else if (name.equals(PATTERN)) {
            filePattern = value;
        }
    }

    @Override
    public String check() throws Exception {
        java.util.regex.Pattern pattern = Pattern.compile(filePattern);
        Matcher matcher = pattern.matcher(attach); 
        Log.info(pattern.pattern());
        Log.info(matcher.pattern().pattern());
        if (!matcher.matches()) {
            return "Дата создания файла отчетности в файле не найдена";
        } else {
            Log.info(Integer.toString(matcher.groupCount()));
            // This read sits outside the try, so a file pattern without a capture group makes
            // check throw instead of returning a message.
            String dateString = matcher.group(1);
            Log.info("1) " + matcher.group(1));
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(datepattern);
                // Non-lenient parsing makes out-of-range fields, such as month 13, throw; the
                // catch below turns that into the failure message.
                sdf.setLenient(false);
                if(sdf.parse(dateString) == null){
                    return fail();
                }
               Calendar cal = Calendar.getInstance();
               Calendar nowCal = Calendar.getInstance();
               nowCal.setTime(new Date());
               int currentYear = nowCal.get(Calendar.YEAR);
               cal.setLenient(false);
               cal.setTime(sdf.parse(dateString));
                // Years before 2000 or after the current calendar year are rejected, so a date in
                // any later year fails.
                if(cal.get(Calendar.YEAR) < 2000 || cal.get(Calendar.YEAR) > currentYear){
                    return fail();
                }
                int month = cal.get(Calendar.MONTH) + 1;
                if(month < 1 || month > 12){
                    return fail();
                }
                if(cal.get(Calendar.DATE) < 1 || cal.get(Calendar.DATE) > 31){
                    return fail();
                }
                return null;
            } catch (Exception e) {
                Log.error("Не верный формат даты", e);
                return fail();
            }
        }
    }

    private String fail() {
        return "Не верный формат даты в имени файла. Требуемый формат: " + datepattern;
    }
}
