package com.priretec.courier.format.legacy.xml.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for the типСубъекта attribute: the kinds of subject of the pension exchange.
 */
@XmlType(name = "")
@XmlEnum
public enum SubjectType {

    @XmlEnumValue("АбонентСЭД")
    SED_ABONENT,
    @XmlEnumValue("Провайдер")
    PROVIDER,
    @XmlEnumValue("ОрганПФР")
    PFR;

}
