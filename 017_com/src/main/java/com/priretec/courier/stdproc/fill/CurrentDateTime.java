/*
 * Current-date fill procedure whose starting pattern is taken from the default locale's date-time
 * format; a format attribute in init still replaces it.
 */
package com.priretec.courier.stdproc.fill;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class CurrentDateTime extends CurrentDate
{
    public CurrentDateTime()
    {
        super("Текущая системная дата и время");
        SimpleDateFormat format = (SimpleDateFormat)(DateFormat.getDateTimeInstance());
        setDateFormat(format.toPattern());
    }
}
