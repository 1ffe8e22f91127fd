package ru.priretec.pfr.jaxb.requestAnswer;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface 
 * in the ru.priretec.pfr.jaxb.requestAnswer package. 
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
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: ru.priretec.pfr.jaxb.requestAnswer
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link RequestAnswer.Attaches }
     * 
     */
    public RequestAnswer.Attaches createRequestAnswerAttaches() {
        // Returns a new, empty wrapper. Its attach list is created on first access.
        return new RequestAnswer.Attaches();
    }

    /**
     * Create an instance of {@link RequestAnswer }
     * 
     */
    public RequestAnswer createRequestAnswer() {
        // Returns a new answer with every field unset. The boolean success flag starts as false.
        return new RequestAnswer();
    }

    /**
     * Create an instance of {@link RequestAnswer.Attaches.Attach }
     * 
     */
    public RequestAnswer.Attaches.Attach createRequestAnswerAttachesAttach() {
        // Attach is nested two levels deep but static, so it needs no enclosing instance.
        return new RequestAnswer.Attaches.Attach();
    }

}
