/*
 * JAXB binds a filter XML element to this object, reading and writing its one fileName attribute
 * straight through the field rather than the accessors.
 */
package com.priretec.courier.view.docview.treetable.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "filter")
public class Filter
{
    /**
     * Stays null when the attribute is absent.
     */
    @XmlAttribute @XmlSchemaType(name = "anySimpleType") protected String fileName;

    public String getFileName ()
    {
        return fileName;
    }

    public void setFileName (String value)
    {
        fileName = value;
    }
}
