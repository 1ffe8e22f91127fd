/*
 * Packs the current local date and time into two 16-bit values and writes each as 4 base-36
 * digits, 8 characters in all.
 */
package com.priretec.courier.format.legacy;

import com.priretec.courier.doc.Doc;
import com.priretec.util.StringTools;

import java.util.Calendar;

public class FileNamePartDate extends FileNamePart {

    /* (non-Javadoc)
     * @see com.priretec.courier.format.legacy.FileNamePart#getNamePart(com.priretec.courier.doc.Doc)
     */
    public String getNamePart( Doc doc ) 
    {
        Calendar cal = Calendar.getInstance();
        // Bits are years since 1980, then 4 bits of month (1-12), then 5 bits of day. Example:
        // year offset 20, month 3, day 5 gives ((20<<4|3)<<5)|5 = 10341.
        int date = cal.get( Calendar.YEAR );
        date -= 1980;
        date <<= 4;
        date |= cal.get( Calendar.MONTH ) - Calendar.JANUARY + 1;
        date <<= 5;
        date |= cal.get( Calendar.DAY_OF_MONTH );
        // Bits are hour, then 6 bits of minute, then 5 bits of seconds halved. Example: 12:30:10
        // gives ((12<<6|30)<<5)|5 = 25541.
        int time = cal.get( Calendar.HOUR_OF_DAY );
        time <<= 6;
        time |= cal.get( Calendar.MINUTE );
        time <<= 5;
        time |= cal.get( Calendar.SECOND ) / 2;
        return new StringBuffer( StringTools.formatNumber( date, 36, 4 ) )
                   .append( StringTools.formatNumber( time, 36, 4 ) )
               .toString();
    }
}
