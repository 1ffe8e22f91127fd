/*
 * Defines the JAXB binding for a dialog element: a required title attribute and a list of message
 * children, whose order is fixed by propOrder.
 */
package com.priretec.courier.view.attach.configdialog;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dialogType", propOrder = { "message" })
public class DialogType {

    protected List<MessageType> message;
    @XmlAttribute(required = true)
    protected String title;

    // The list is created on first access and returned as the field's own instance. With no
    // setter, callers add messages through this list.
    public List<MessageType> getMessage() {
        if (message == null) {
            message = new ArrayList<MessageType>();
        }
        return this.message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        this.title = value;
    }

}
