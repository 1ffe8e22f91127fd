/*
 * Supplies the parameter set for attachments of the types "StatFile" and "StatFileNotSign", which
 * the base adapter receives through getDefaultParams. It differs from the "Stat" set by carrying a
 * report name parameter in place of the exchange identifiers.
 */
package com.priretec.courier.doc.attach.adapter;

import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachParams;

public class AttachDataStatFileAdapter extends CommonAttachDataAdapter {


    public String[] getAttachTypes(){
        return new String[]{"StatFile","StatFileNotSign"};
    }

    private static final AttachParam[] PARAMS = {
        AttachParam.getParam(AttachParams.FileName),   //общий параметр
        AttachParam.getParam(AttachParams.Comment),    //общий параметр
        AttachParam.addParam("OriginalFileName", String.class, "Имя файла", "Имя файла", true),
        AttachParam.addParam(AttachDataStatFileAdapter.REPORT_NAME,
            String.class, AttachDataStatFileAdapter.REPORT_NAME_DESCRIPTION, AttachDataStatFileAdapter.REPORT_NAME_DESCRIPTION)
    };

    protected AttachParam[] getDefaultParams(){
        return PARAMS;
    }

    /**
     * These are compile-time constants, so PARAMS, which is declared earlier, already sees their
     * values.
     */
    public final static String REPORT_NAME = "ReportName";
    public final static String REPORT_NAME_DESCRIPTION = "Название отчета";

}
