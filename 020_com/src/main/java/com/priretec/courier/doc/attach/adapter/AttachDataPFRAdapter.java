package com.priretec.courier.doc.attach.adapter;

import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachParams;

/**
 * Параметры вложений пенсионного формата (файл документа и служебный файл пакета, PFRAttach): имя файла,
 * комментарий, идентификатор документооборота и идентификатор документа в посылке.
 */
public class AttachDataPFRAdapter extends CommonAttachDataAdapter {

    public String[] getAttachTypes() {
        return new String[]{"PFR", "PFRNotSign"};
    }

    private static final AttachParam[] PARAMS = {
        AttachParam.getParam(AttachParams.FileName),
        AttachParam.getParam(AttachParams.Comment),
        AttachParam.addParam(PACKET_ID, String.class, PACKET_ID_DESCRIPTION, PACKET_ID_DESCRIPTION, true),
        AttachParam.addParam(ID_DOC, String.class, ID_DOC_DESCRIPTION, ID_DOC_DESCRIPTION)
    };

    protected AttachParam[] getDefaultParams() {
        return PARAMS;
    }
}
