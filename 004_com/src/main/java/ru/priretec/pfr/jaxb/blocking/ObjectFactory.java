package ru.priretec.pfr.jaxb.blocking;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * in the ru.priretec.pfr.jaxb.blocking package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: ru.priretec.pfr.jaxb.blocking
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Blocking }
     * 
     */
    public Blocking createBlocking() {
        // Each call returns a new, empty instance. @XmlRegistry lets JAXB find this factory when a
        // context is built for the package.
        return new Blocking();
    }

    /**
     * Create an instance of {@link Blocking.Client }
     * 
     */
    public Blocking.Client createBlockingClient() {
        // Client is a static nested class, so creating one needs no enclosing Blocking.
        return new Blocking.Client();
    }

}
