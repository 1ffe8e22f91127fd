package com.priretec.courier.xml.jaxb.errorproperty;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * generated in the com.priretec.courier.xml.jaxb.errorproperty package.
 * <p/>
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
     * Empty namespace URI: the elements are unqualified, matching the ref="{}..." declarations.
     */
    private final static QName _ShortErrorMessage_QNAME = new QName("", "shortErrorMessage");
    private final static QName _ChangeErrorMessage_QNAME = new QName("", "changeErrorMessage");
    private final static QName _SearchString_QNAME = new QName("", "searchString");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.priretec.courier.xml.jaxb.errorproperty
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ErrorProperty }
     */
    public ErrorProperty createErrorProperty() {
        return new ErrorProperty();
    }

    /**
     * Create an instance of {@link SearchStrings }
     */
    public SearchStrings createSearchStrings() {
        return new SearchStrings();
    }

    /**
     * Create an instance of {@link ErrorPropertys }
     */
    public ErrorPropertys createErrorPropertys() {
        return new ErrorPropertys();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "shortErrorMessage")
    public JAXBElement<String> createShortErrorMessage(String value) {
        // Wraps a bare string as the global shortErrorMessage element so it can be marshalled on
        // its own; the null scope marks a top-level declaration.
        return new JAXBElement<String>(_ShortErrorMessage_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "changeErrorMessage")
    public JAXBElement<String> createChangeErrorMessage(String value) {
        return new JAXBElement<String>(_ChangeErrorMessage_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "searchString")
    public JAXBElement<String> createSearchString(String value) {
        return new JAXBElement<String>(_SearchString_QNAME, String.class, null, value);
    }

}
