/*
 * Supplies the parameter set for attachments of the types "Stat" and "StatNotSign", which the base
 * adapter obtains as the fixed PARAMS array through getDefaultParams. The set joins the two shared
 * parameters, file name and comment, with three of its own: the original file name, PACKET_ID and
 * ID_FILE.
 */
package com.priretec.courier.doc.attach.adapter;

import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachParams;

public class AttachDataStatAdapter extends CommonAttachDataAdapter {


    public String[] getAttachTypes(){
        return new String[]{"Stat","StatNotSign"};
    }

    private static final AttachParam[] PARAMS = {
        AttachParam.getParam(AttachParams.FileName),   //общий параметр
        AttachParam.getParam(AttachParams.Comment),    //общий параметр
        AttachParam.addParam("OriginalFileName", String.class, "Имя файла", "Имя файла", true), 
        AttachParam.addParam("PACKET_ID", String.class, "Идентификатор документооборота", "Идентификатор документооборота", true), 
        AttachParam.addParam("ID_FILE", String.class, "Идентификатор документа в посылке", "Идентификатор документа в посылке")
    };

    protected AttachParam[] getDefaultParams(){
        return PARAMS;
    }

}
