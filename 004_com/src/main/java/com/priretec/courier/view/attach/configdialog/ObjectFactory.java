/*
 * Gives JAXB its factory methods for the dialog types and declares "dialog" as a global element
 * with no namespace, backed by DialogType.
 */
package com.priretec.courier.view.attach.configdialog;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _Dialog_QNAME = new QName("", "dialog");

    public ObjectFactory() {
    }

    public MessageType createMessageType() {
        return new MessageType();
    }

    public DialogType createDialogType() {
        return new DialogType();
    }

    @XmlElementDecl(namespace = "", name = "dialog")
    public JAXBElement<DialogType> createDialog(DialogType value) {
        // The null scope makes this a global element, so a DialogType can be written as a root
        // "dialog" element.
        return new JAXBElement<DialogType>(_Dialog_QNAME, DialogType.class, null, value);
    }

}
