/*
 * Holds a single file name written as the "имяФайла" attribute. SignProperty extends this class
 * and inherits the attribute next to its own role.
 */
package com.priretec.courier.format.legacy.xml.stat.jaxb;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TagFileName {
    private String fileName;

    public TagFileName() {
    }

    public TagFileName(String fileName) {
        this.fileName = fileName;
    }

    @XmlAttribute(name = "имяФайла")
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
