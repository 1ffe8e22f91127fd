/*
 * Uses the value of the document's "ND" field unchanged as the name part.
 */
package com.priretec.courier.format.legacy;

import com.priretec.courier.doc.Doc;

public class FileNamePartDocNumber extends FileNamePart
{

    public String getNamePart( Doc doc ) 
    {
        return doc.getField("ND").getValue();
    }

}
