package com.priretec.courier.format.legacy;

import com.priretec.courier.doc.Doc;

public class FileNamePartDocType extends FileNamePart
{

    /**
     * The name is not cut to any length.
     */
    public String getNamePart( Doc doc ) 
    {
        // TODO: проверить, куда сдвигать строку, если больше
        return doc.getType().getSystemName();
    }

}
