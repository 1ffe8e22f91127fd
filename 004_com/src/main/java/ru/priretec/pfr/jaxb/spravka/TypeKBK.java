package ru.priretec.pfr.jaxb.spravka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>Java class for ТипКБК type: the budget classification code as text.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ТипКБК")
public class TypeKBK {

    @XmlValue
    protected String value;

}
