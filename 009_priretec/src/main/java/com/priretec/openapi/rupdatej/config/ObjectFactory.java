package com.priretec.openapi.rupdatej.config;

import com.priretec.rupdate.pd.project.Target;
import com.priretec.rupdate.pd.task.tasks.Property;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * <p>This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.priretec.openapi.rupdatej.config package. 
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
     * Конструктор
     */
    public ObjectFactory() {
    }

    /**
     * Create a new UpgradeConfig object.
     */
    public UpgradeConfig createUpgrade() {
        // JAXB looks up factory methods in this @XmlRegistry class; createUpgrade yields the class
        // bound to the root element "upgrade". Each call returns a new, empty instance.
        return new UpgradeConfig();
    }

    /**
     * Create a new Description object.
     */
    public Description createDescription() {
        return new Description();
    }

    /**
     * Create a new Target object.
     */
    public Target createTarget() {
        // Target and Property come from the project packages, so the bound XML elements are those
        // classes themselves.
        return new Target();
    }

    /**
     * Create a new Property object.
     */
    public Property createProperty() {
        return new Property();
    }

}
