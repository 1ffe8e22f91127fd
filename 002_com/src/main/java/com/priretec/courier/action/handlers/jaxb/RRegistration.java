/*
 * JAXB root bound to the RRegistration element, wrapping a single COMPANY child.
 */
package com.priretec.courier.action.handlers.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Файл регистрационных данных абонента (ImportFromInfoFile): корневой элемент RRegistration.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "RRegistration")
public class RRegistration {

    /**
     * JAXB does not enforce required on unmarshal, so a file without COMPANY leaves this field
     * null.
     */
    @XmlElement(required = true)
    protected COMPANY COMPANY;

    public COMPANY getCOMPANY() {
        return COMPANY;
    }
}
