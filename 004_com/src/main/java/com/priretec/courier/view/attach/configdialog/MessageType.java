/*
 * Defines the JAXB binding for one dialog message: its text body and a required ext attribute.
 */
package com.priretec.courier.view.attach.configdialog;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "messageType", propOrder = { "content" })
public class MessageType {

    // @XmlValue maps the element's text body to this field, not to a child element.
    @XmlValue
    protected String content;
    @XmlAttribute( required = true)
    protected String ext;

    public String getContent() {
        return content;
    }

    public void setContent(String value) {
        this.content = value;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String value) {
        this.ext = value;
    }

}
