/*
 * Writes the current time as 3 base-36 digits in two-second steps.
 */
package com.priretec.courier.format.legacy;

import com.priretec.courier.doc.Doc;
import com.priretec.util.StringTools;

import java.util.Calendar;

public class FileNamePartExtTime extends FileNamePart {

    public String getNamePart( Doc doc ) 
    {
        Calendar cal = Calendar.getInstance();
        int time = cal.get( Calendar.HOUR_OF_DAY );
        // (hour*60 + minute)*30 + second/2; e.g. 12:30:10 gives 750*30 + 5 = 22505, and the
        // largest value, 43199, fits under 46656.
        time *= 60;
        time += cal.get( Calendar.MINUTE );
        time *= 30;
        time += cal.get( Calendar.SECOND ) / 2;
        return StringTools.formatNumber( time, 36, 3 );
    }
}
