package com.priretec.courier.format.legacy;

import com.priretec.courier.doc.Doc;

public class FileNamePartOrgName extends FileNamePart
{
    /**
     * The organisation's system name is not cut to any length.
     */
    public String getNamePart( Doc doc )
    {
       // TODO: проверить, куда сдвигать строку, если больше
        return doc.getOrg().getSystemName();
    }
}
