package com.priretec.courier.doc.attach.adapter;

import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachParams;

/**
 * Параметры вложений налогового формата (файл документа и служебный файл пакета): имя файла,
 * комментарий, исходное имя, идентификатор документооборота и идентификатор документа в посылке.
 */
public class AttachDataMNSAdapter extends CommonAttachDataAdapter {

    public String[] getAttachTypes() {
        return new String[]{"MNS", "MNSNotSign"};
    }

    private static final AttachParam[] PARAMS = {
        AttachParam.getParam(AttachParams.FileName),
        AttachParam.getParam(AttachParams.Comment),
        AttachParam.addParam(ORIGINAL_FILE_NAME, String.class, ORIGINAL_FILE_NAME_DESCRIPTION, ORIGINAL_FILE_NAME_DESCRIPTION, true),
        AttachParam.addParam(PACKET_ID, String.class, PACKET_ID_DESCRIPTION, PACKET_ID_DESCRIPTION, true),
        AttachParam.addParam(ID_DOC, String.class, ID_DOC_DESCRIPTION, ID_DOC_DESCRIPTION)
    };

    protected AttachParam[] getDefaultParams() {
        return PARAMS;
    }
}
