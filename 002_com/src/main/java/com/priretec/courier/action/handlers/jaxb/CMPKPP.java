/*
 * JAXB field-bound holder for one KPPCODE string, readable only through its getter because there
 * is no setter.
 */
package com.priretec.courier.action.handlers.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * КПП абонента в налоговом органе.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CMPKPP {

    protected String KPPCODE;

    public String getKPPCODE() {
        return KPPCODE;
    }
}
