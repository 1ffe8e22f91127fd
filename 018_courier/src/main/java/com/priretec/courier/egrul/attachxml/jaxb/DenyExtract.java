package com.priretec.courier.egrul.attachxml.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access binds the protected fields directly, so the getters and setters hold no mapping
 * logic. propOrder fixes the element order and must list Java field names, not element names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder =
{ "orgName", "inn", "kpp", "date", "fileName", "stateReason", "type" })
@XmlRootElement(name = "DenyExtract")
public class DenyExtract
{
    // Each field maps to a capitalized element name, for example field inn to element INN. The
    // setters accept any value, including null, without checks.
    @XmlElement(name = "OrgName", required = true)
    protected String orgName;
    @XmlElement(name = "INN", required = true)
    protected String inn;
    @XmlElement(name = "KPP", required = true)
    protected String kpp;
    // The date is kept as a plain string, so its format is whatever the caller sets; nothing here
    // parses or validates it.
    @XmlElement(name = "Date", required = true)
    protected String date;
    @XmlElement(name = "FileName", required = true)
    protected String fileName;
    @XmlElement(name = "StateReason", required = true)
    protected String stateReason;
    @XmlElement(name = "Type", required = true)
    protected String type;

    /**
     * Gets the value of the orgName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getOrgName()
    {
        return orgName;
    }

    /**
     * Sets the value of the orgName property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setOrgName(String value)
    {
        this.orgName = value;
    }

    /**
     * Gets the value of the inn property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getINN()
    {
        return inn;
    }

    /**
     * Sets the value of the inn property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setINN(String value)
    {
        this.inn = value;
    }

    /**
     * Gets the value of the kpp property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getKPP()
    {
        return kpp;
    }

    /**
     * Sets the value of the kpp property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setKPP(String value)
    {
        this.kpp = value;
    }

    /**
     * Gets the value of the date property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDate()
    {
        return date;
    }

    /**
     * Sets the value of the date property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setDate(String value)
    {
        this.date = value;
    }

    /**
     * Gets the value of the fileName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getFileName()
    {
        return fileName;
    }

    /**
     * Sets the value of the fileName property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setFileName(String value)
    {
        this.fileName = value;
    }

    /**
     * Gets the value of the stateReason property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getStateReason()
    {
        return stateReason;
    }

    /**
     * Sets the value of the stateReason property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setStateReason(String value)
    {
        this.stateReason = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getType()
    {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setType(String value)
    {
        this.type = value;
    }

}
