package ru.priretec.pfr.jaxb.spravka;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * in the ru.priretec.pfr.jaxb.spravka package. 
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
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: ru.priretec.pfr.jaxb.spravka
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link TypeState }
     * 
     */
    public TypeState createTypeState() {
        // TypeState, TypeStatus, TypeKBK and TypeCalculation are named schema types, so other
        // types can reuse them. HelpDoc's nested classes are anonymous types tied to HelpDoc.
        return new TypeState();
    }

    /**
     * Create an instance of {@link HelpDoc.Requisites }
     * 
     */
    public HelpDoc.Requisites createHelpDocRequisites() {
        // Requisites is a static nested class, so it can be created without a HelpDoc.
        return new HelpDoc.Requisites();
    }

    /**
     * Create an instance of {@link HelpDoc.Information }
     * 
     */
    public HelpDoc.Information createHelpDocInformation() {
        // The new Information has no calculations until getCalculation() is used to add them.
        return new HelpDoc.Information();
    }

    /**
     * Create an instance of {@link TypeStatus }
     * 
     */
    public TypeStatus createTypeStatus() {
        return new TypeStatus();
    }

    /**
     * Create an instance of {@link TypeKBK }
     * 
     */
    public TypeKBK createTypeKBK() {
        return new TypeKBK();
    }

    /**
     * Create an instance of {@link TypeCalculation }
     * 
     */
    public TypeCalculation createTypeCalculation() {
        // Returns a calculation whose name, kbk and state are all null.
        return new TypeCalculation();
    }

    /**
     * Create an instance of {@link HelpDoc }
     * 
     */
    public HelpDoc createHelpDoc() {
        // Returns an empty document. Requisites and information must be set before the result is
        // schema-valid.
        return new HelpDoc();
    }

}
