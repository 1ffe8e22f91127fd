package com.priretec.courier.doc.attach.adapter;

import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachParams;

/**
 * Адаптер получения информации о вложенных в документе файлах ФСС.
 */
public class AttachDataFSSAdapter extends CommonAttachDataAdapter {
    /* Параметры */
    private static final AttachParam[] PARAMS = new AttachParam[]{
            AttachParam.getParam(AttachParams.FileName),
            AttachParam.getParam(AttachParams.Comment)
    };

    /* Поддерживаемые типы вложений */
    public String[] getAttachTypes() {
        // Both type names share the PARAMS set returned below: file name, then comment, in that
        // order.
        return new String[]{"FSS", "FSSNotSign"};
    }

    protected AttachParam[] getDefaultParams() {
        return PARAMS;
    }
}
