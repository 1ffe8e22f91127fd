package com.priretec.courier.action.backup.jxb;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * generated in the com.priretec.courier.action.backup.jxb package.
 * <p>An ObjectFactory allows you to programatically
 * construct new instances of the Java representation
 * for XML content. The Java representation of XML
 * content can consist of schema derived interfaces
 * and classes representing the binding of schema
 * type definitions, element declarations and model
 * groups.  Factory methods for each of these are
 * provided in this class.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * The namespace URI is empty because the schema declares its elements with no target
     * namespace, matching namespace = "" below.
     */
    private final static QName _PeriodRunArch_QNAME = new QName("", "PeriodRunArch");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.priretec.courier.action.backup.jxb
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ArchFolders }
     */
    public ArchFolders createArchFolders() {
        // JAXBContext reads this registry to find how to build each bound class in the package.
        return new ArchFolders();
    }

    /**
     * Create an instance of {@link DocType }
     */
    public DocType createDocType() {
        return new DocType();
    }

    /**
     * Create an instance of {@link Folders }
     */
    public Folders createFolders() {
        return new Folders();
    }

    /**
     * Create an instance of {@link Folder }
     */
    public Folder createFolder() {
        return new Folder();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "PeriodRunArch")
    public JAXBElement<Integer> createPeriodRunArch(Integer value) {
        // Wraps a bare Integer so PeriodRunArch can be marshalled as a root element of its own. A
        // null scope makes it a global element declaration.
        return new JAXBElement<Integer>(_PeriodRunArch_QNAME, Integer.class, null, value);
    }

}
