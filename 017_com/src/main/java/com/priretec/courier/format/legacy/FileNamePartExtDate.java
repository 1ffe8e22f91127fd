/*
 * Writes the current date as one number in 3 base-36 digits, giving month a slot of 12 and day a
 * slot of 31, so different dates give different numbers.
 */
package com.priretec.courier.format.legacy;

import com.priretec.courier.doc.Doc;
import com.priretec.util.StringTools;

import java.util.Calendar;

public class FileNamePartExtDate extends FileNamePart {

    /* (non-Javadoc)
     * @see com.priretec.courier.format.legacy.FileNamePart#getNamePart(com.priretec.courier.doc.Doc)
     */
    public String getNamePart( Doc doc ) 
    {
        Calendar cal = Calendar.getInstance();
        int date = cal.get( Calendar.YEAR );
        date -= 1980;
        // Example: 2000-03-05 gives (20*12+3)*31+5 = 7538, written as 3 base-36 digits.
        date *= 12;
        date += cal.get( Calendar.MONTH ) - Calendar.JANUARY + 1;
        date *= 31;
        date += cal.get( Calendar.DAY_OF_MONTH );
        return StringTools.formatNumber( date, 36, 3 );
    }
}
