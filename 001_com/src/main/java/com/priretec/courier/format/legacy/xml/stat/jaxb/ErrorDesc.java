/*
 * Binds an error for JAXB as the root element ошибка, with its text held in one TagValue child
 * element named описание.
 */
package com.priretec.courier.format.legacy.xml.stat.jaxb;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Описание ошибки
 * <p/>
 */

@XmlRootElement(name = "ошибка")
public class ErrorDesc {
    private TagValue error;

    @XmlElement(name = "описание")
    public TagValue getError() {
        return error;
    }

    public void setError(TagValue error) {
        this.error = error;
    }
}
