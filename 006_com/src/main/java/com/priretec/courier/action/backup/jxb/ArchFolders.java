package com.priretec.courier.action.backup.jxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="PeriodRunArch" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element ref="{}Folders"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "periodRunArch",
        "folders"
})
@XmlRootElement(name = "ArchFolders")
public class ArchFolders {

    // PeriodRunArch is a primitive int, so if the element is absent when unmarshalling, the field
    // stays 0. Absent and zero cannot be told apart here.
    @XmlElement(name = "PeriodRunArch")
    protected int periodRunArch;
    // The schema marks this element required, but nothing here enforces that. getFolders() returns
    // null if the element was missing or was never set.
    @XmlElement(name = "Folders", required = true)
    protected Folders folders;

    /**
     * Gets the value of the periodRunArch property.
     */
    public int getPeriodRunArch() {
        return periodRunArch;
    }

    /**
     * Sets the value of the periodRunArch property.
     */
    public void setPeriodRunArch(int value) {
        this.periodRunArch = value;
    }

    /**
     * Gets the value of the folders property.
     *
     * @return possible object is
     * {@link Folders }
     */
    public Folders getFolders() {
        return folders;
    }

    /**
     * Sets the value of the folders property.
     *
     * @param value allowed object is
     *              {@link Folders }
     */
    public void setFolders(Folders value) {
        this.folders = value;
    }

}
