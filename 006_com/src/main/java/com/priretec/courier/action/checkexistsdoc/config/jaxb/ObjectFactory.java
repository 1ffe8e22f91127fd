package com.priretec.courier.action.checkexistsdoc.config.jaxb;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each  Java content interface and Java
 * element interface generated in the com.priretec.courier.action.checkexistsdoc.config.jaxb package.
 * 
 * <p>An ObjectFactory allows you to programatically  construct new instances of the Java
 * representation for XML content. The Java representation of XML content can consist of schema derived interfaces. 
 */
@XmlRegistry
public class ObjectFactory
{
    /**
     * Empty namespace, so the root is an unqualified config element.
     */
    private final static QName _Config_QNAME = new QName("", "config");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes
     * for package: com.priretec.courier.action.checkexistsdoc.config.jaxb
     */
    public ObjectFactory()
    {
    }

    /**
     * Create an instance of {@link FolderType}
     * 
     * @return FolderType
     */
    public FolderType createFolderType()
    {
        return new FolderType();
    }

    /**
     * Create an instance of {@link BodyType}
     * 
     * @return BodyType
     */
    public BodyType createBodyType()
    {
        return new BodyType();
    }

    /**
     * Create an instance of {@link FooterType}
     * 
     * @return FooterType
     */
    public FooterType createFooterType()
    {
        return new FooterType();
    }

    /**
     * Create an instance of {@link FoldersType}
     * 
     * @return FoldersType
     */
    public FoldersType createFoldersType()
    {
        return new FoldersType();
    }

    /**
     * Create an instance of {@link MessageType}
     * 
     * @return MessageType
     */
    public MessageType createMessageType()
    {
        return new MessageType();
    }

    /**
     * Create an instance of {@link HeaderType}
     * 
     * @return HeaderType
     */
    public HeaderType createHeaderType()
    {
        return new HeaderType();
    }

    /**
     * Create an instance of {@link ConfigType}
     * 
     * @return ConfigType
     */
    public ConfigType createConfigType()
    {
        return new ConfigType();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ConfigType }{@code >}
     * 
     * @return JAXBElement
     */
    @XmlElementDecl(namespace = "", name = "config")
    public JAXBElement<ConfigType> createConfig(ConfigType value)
    {
        // Wraps a ConfigType as the root config element. ConfigType has no XmlRootElement
        // annotation, so marshalling it directly would lack an element name. A null scope marks a
        // global element declaration rather than a local one.
        return new JAXBElement<ConfigType>(_Config_QNAME, ConfigType.class, null, value);
    }

}
