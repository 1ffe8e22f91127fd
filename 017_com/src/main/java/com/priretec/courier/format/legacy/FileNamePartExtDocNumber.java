/*
 * Writes the "ND" field, parsed as a decimal integer, as 3 base-36 digits; a non-numeric value
 * throws NumberFormatException.
 */
package com.priretec.courier.format.legacy;

import com.priretec.courier.doc.Doc;
import com.priretec.util.StringTools;

public class FileNamePartExtDocNumber extends FileNamePart {

    public String getNamePart( Doc doc ) 
    {
        int docNumber = Integer.parseInt( doc.getField("ND").getValue() );
        return StringTools.formatNumber( docNumber, 36, 3 );
    }

}
