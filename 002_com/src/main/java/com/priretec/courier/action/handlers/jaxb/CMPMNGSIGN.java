package com.priretec.courier.action.handlers.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Подпись руководителя: сертификат, вид подписи (1 - руководитель, 2 - бухгалтер, 3 - одна подпись)
 * и признак ключа шифрования.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CMPMNGSIGN {

    protected String AGSCERTIF;
    protected String ASGSIGNTYPE;
    protected boolean ASGCRYPTFLAG;

    public String getAGSCERTIF() {
        return AGSCERTIF;
    }

    public String getASGSIGNTYPE() {
        return ASGSIGNTYPE;
    }

    public boolean isASGCRYPTFLAG() {
        return ASGCRYPTFLAG;
    }
}
