/*
 * Takes the next value of the "CommunicExtCounter" database counter as 3 base-36 characters, and
 * uses 1 when the counter cannot be read.
 */
package com.priretec.courier.format.legacy;

import com.priretec.courier.app.DBCounterFactory;
import com.priretec.courier.doc.Doc;
import com.priretec.util.StringTools;

import java.sql.SQLException;

public class FileNamePartExtCounter extends FileNamePart
{
   public String getNamePart( Doc doc ) 
    {
        int counter;
        try {
            counter = DBCounterFactory.getInstance().getNextValue(doc.getDBMS(),"CommunicExtCounter" );
        } catch( SQLException ex ) { counter = 1; }
        // 36*36*36 = 46656 is the number of values 3 base-36 digits can hold, so e.g. 46657 wraps
        // to 1.
        counter %= (36*36*36);
        return StringTools.formatNumber( counter, 36, 3 );
    }
}
