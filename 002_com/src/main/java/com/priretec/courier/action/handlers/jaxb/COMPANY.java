/*
 * JAXB field-bound organization record: type and name strings plus the nested CMPVIEW details.
 * Each comes from a child element with the same name and is null when that element is absent.
 */
package com.priretec.courier.action.handlers.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Организация файла регистрационных данных: тип (ABONENT), наименование и реквизиты.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class COMPANY {

    protected String CMPTYPE;
    protected String CMPNAME;
    protected CMPVIEW CMPVIEW;

    public String getCMPTYPE() {
        return CMPTYPE;
    }

    public String getCMPNAME() {
        return CMPNAME;
    }

    public CMPVIEW getCMPVIEW() {
        return CMPVIEW;
    }
}
