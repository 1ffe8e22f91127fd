/*
 * Registry that JAXB uses to create each bound type and to wrap a ConfigType as a root element
 * named config with no namespace.
 */
package com.priretec.courier.action.formanswerdoc.jaxb;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _Config_QNAME = new QName("", "config");

    public FoldersType createFoldersType() {
        return new FoldersType();
    }

    public FolderType createFolderType() {
        return new FolderType();
    }

    public ConfigType createConfigType() {
        return new ConfigType();
    }

    public MessageType createMessageType() {
        return new MessageType();
    }

    /**
     * ConfigType has no root-element annotation, so marshalling or unmarshalling it as a whole
     * document goes through this wrapper; the null scope makes config a global element.
     */
    @XmlElementDecl(namespace = "", name = "config")
    public JAXBElement<ConfigType> createConfig(ConfigType value) {
        return new JAXBElement<ConfigType>(_Config_QNAME, ConfigType.class, null, value);
    }

}
