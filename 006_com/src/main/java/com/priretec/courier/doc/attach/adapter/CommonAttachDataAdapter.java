package com.priretec.courier.doc.attach.adapter;

/**
 * \~russian Данные для вставки (выборки) распределов документа из БД с
 * использованием метода из AttachDataAdapter
 */
public abstract class CommonAttachDataAdapter extends AttachDataAdapter {
  

    public static final String PACKET_ID = "PACKET_ID";
    public static final String PACKET_ID_DESCRIPTION = "Идентификатор документооборота";
    /**
     * The constant is named ID_DOC, but its value is "ID_FILE".
     */
    public static final String ID_DOC = "ID_FILE";
    public static final String ID_DOC_DESCRIPTION = "Идентификатор документа в посылке";
    /**
     * Each key constant has a matching _DESCRIPTION constant that holds its display label.
     */
    public static final String ORIGINAL_FILE_NAME = "OriginalFileName";
    public static final String ORIGINAL_FILE_NAME_DESCRIPTION = "Имя файла";
}
