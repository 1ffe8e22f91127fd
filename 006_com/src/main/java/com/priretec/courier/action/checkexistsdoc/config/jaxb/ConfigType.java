package com.priretec.courier.action.checkexistsdoc.config.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for config_type complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "config_type", propOrder = { "folders", "message" })
public class ConfigType
{

    // Declared required, and propOrder fixes the order: folders first, then message.
    @XmlElement(required = true)
    protected FoldersType folders;
    // With field access the XML element name comes from the field name, so renaming either field
    // changes the element the mapping expects.
    @XmlElement(required = true)
    protected MessageType message;

    /**
     * Gets the value of the folders property.
     * 
     * @return possible object is {@link FoldersType }
     */
    public FoldersType getFolders()
    {
        return folders;
    }

    /**
     * Sets the value of the folders property.
     * 
     * @param value allowed object is {@link FoldersType }
     */
    public void setFolders(FoldersType value)
    {
        this.folders = value;
    }

    /**
     * Gets the value of the message property.
     * 
     * @return possible object is {@link MessageType }
     */
    public MessageType getMessage()
    {
        return message;
    }

    /**
     * Sets the value of the message property.
     * 
     * @param value allowed object is {@link MessageType }
     */
    public void setMessage(MessageType value)
    {
        this.message = value;
    }

}
