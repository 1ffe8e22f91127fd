package com.priretec.courier.doc.attach;

/**
 * Вложение - файл пакета документооборота: к параметрам файла добавляются идентификатор
 * документооборота и идентификатор документа в посылке.
 */
public class PFRAttach extends BinaryFileAttach {

    public static final String PACKET_ID = "PACKET_ID";
    public static final String ID_FILE = "ID_FILE";

    /**
     * Registers the file parameters and the two identifiers; repeat calls find them registered.
     */
    public static void register() {
        BinaryFileAttach.register();
        AttachParam.addParam(PACKET_ID, String.class, "Идентификатор документооборота", "Идентификатор документооборота");
        AttachParam.addParam(ID_FILE, String.class, "Идентификатор документа в посылке", "Идентификатор документа в посылке");
    }

    public PFRAttach() {
    }

    public PFRAttach(AttachData d) {
        super(d);
    }
}
