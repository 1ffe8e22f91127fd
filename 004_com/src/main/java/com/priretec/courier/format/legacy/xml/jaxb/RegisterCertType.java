/*
 * JAXB enum that maps five "роль" attribute strings to constants. value() returns the XML string,
 * and fromValue performs the reverse lookup.
 */
package com.priretec.courier.format.legacy.xml.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

/**
 * <p>Java class for RegisterCertType.
 */
@XmlEnum
public enum RegisterCertType {
    @XmlEnumValue("руководитель")
    РУКОВОДИТЕЛЬ("руководитель"),
    @XmlEnumValue("бухгалтер")
    БУХГАЛТЕР("бухгалтер"),
    @XmlEnumValue("представительПФР")
    ПРЕДСТАВИТЕЛЬ_ПФР("представительПФР"),
    @XmlEnumValue("представительАбонента")
    ПРЕДСТАВИТЕЛЬ_АБОНЕНТА("представительАбонента"),
    @XmlEnumValue("провайдер")
    ПРОВАЙДЕР("провайдер");
    private final String value;

    RegisterCertType(final String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans values() in declaration order and needs an exact, case-sensitive match. For example,
     * "Бухгалтер" matches nothing and throws IllegalArgumentException carrying that text. A null
     * argument matches nothing, and v.toString() then throws NullPointerException.
     */
    public static RegisterCertType fromValue(final String v) {
        for (final RegisterCertType c : RegisterCertType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v.toString());
    }

}
