package com.priretec.courier.action.checkexistsdoc.config.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for footer_type complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "footer_type")
public class FooterType
{

    /**
     * Optional content attribute; it stays null when the attribute is absent, since no default is
     * declared, so callers must handle null.
     */
    @XmlAttribute
    protected String content;

    /**
     * Gets the value of the content property.
     * 
     * @return possible object is {@link String }
     */
    public String getContent()
    {
        return content;
    }

    /**
     * Sets the value of the content property.
     * 
     * @param value allowed object is {@link String }
     */
    public void setContent(String value)
    {
        this.content = value;
    }

}
