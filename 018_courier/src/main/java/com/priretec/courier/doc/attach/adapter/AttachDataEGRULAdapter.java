/*
 * Registers the extra attach-data adapter for the single attach type "EGRULRequest". Its default
 * parameters are only the file name and the comment, returned from one shared static array.
 */
package com.priretec.courier.doc.attach.adapter;

import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachParams;

/**
 * Дополнительный адаптер формирования EGRULRequest вложения на основе параметров
 */
public class AttachDataEGRULAdapter extends AttachDataAdapter
{
    private static final AttachParam[] PARAMS = new AttachParam[] { AttachParam.getParam(AttachParams.FileName),
            AttachParam.getParam(AttachParams.Comment) };

    public String[] getAttachTypes()
    {
        return new String[] { "EGRULRequest" };
    }

    protected AttachParam[] getDefaultParams()
    {
        return PARAMS;
    }
}
