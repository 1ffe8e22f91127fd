package com.priretec.courier.action.checkexistsdoc.config.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for folder_type complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "folder_type")
public class FolderType
{

    /**
     * name is the only required attribute of a folder element; doctypes and state are optional and
     * stay null when absent.
     */
    @XmlAttribute(required = true)
    protected String name;
    /**
     * Kept as one raw attribute string; no splitting into separate types is done here.
     */
    @XmlAttribute
    protected String doctypes;
    @XmlAttribute
    protected String state;

    /**
     * Gets the value of the name property.
     * 
     * @return possible object is {@link String }
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value allowed object is {@link String }
     */
    public void setName(String value)
    {
        this.name = value;
    }

    /**
     * Gets the value of the doctypes property.
     * 
     * @return possible object is {@link String }
     */
    public String getDoctypes()
    {
        return doctypes;
    }

    /**
     * Sets the value of the doctypes property.
     * 
     * @param value allowed object is {@link String }
     */
    public void setDoctypes(String value)
    {
        this.doctypes = value;
    }

    /**
     * Gets the value of the state property.
     * 
     * @return possible object is {@link String }
     */
    public String getState()
    {
        return state;
    }

    /**
     * Sets the value of the state property.
     * 
     * @param value allowed object is {@link String }
     */
    public void setState(String value)
    {
        this.state = value;
    }

}
