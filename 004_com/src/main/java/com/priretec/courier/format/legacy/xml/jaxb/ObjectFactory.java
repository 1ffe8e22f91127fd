package com.priretec.courier.format.legacy.xml.jaxb;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * in this package.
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
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for this package
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link AttachDescriptionType }
     */
    public AttachDescriptionType createAttachDescriptionType() {
        // Each factory method returns a fresh instance with every field null or default. List
        // properties stay null until their getter is first called.
        return new AttachDescriptionType();
    }

    /**
     * Create an instance of {@link OpisPachType }
     */
    public OpisPachType createOpisPachType() {
        return new OpisPachType();
    }

    /**
     * Create an instance of {@link CardRecord.SubjectList.Subject.RegisterCertList }
     */
    public CardRecord.SubjectList.Subject.RegisterCertList createCardRecordСписокСубъектовSubjectСписокСертификатов() {
        // Nested class names are used exactly as declared, so this method name and the type path
        // change whenever a nested class is renamed.
        return new CardRecord.SubjectList.Subject.RegisterCertList();
    }

    /**
     * Create an instance of {@link CardRecord.SubjectList.Subject }
     */
    public CardRecord.SubjectList.Subject createCardRecordСписокСубъектовSubject() {
        return new CardRecord.SubjectList.Subject();
    }

    /**
     * Create an instance of {@link AnswerDoc }
     */
    public AnswerDoc createAnswerDoc() {
        return new AnswerDoc();
    }

    /**
     * Create an instance of {@link MailAttachListType.Attach }
     */
    public MailAttachListType.Attach createMailAttachListTypeAttach() {
        return new MailAttachListType.Attach();
    }

    /**
     * Create an instance of {@link SignListType }
     */
    public SignListType createSignListType() {
        return new SignListType();
    }

    /**
     * Create an instance of {@link CardRecord.SubjectList.Subject.RegisterCertList.RegisterCert }
     */
    public CardRecord.SubjectList.Subject.RegisterCertList.RegisterCert createCardRecordСписокСубъектовSubjectСписокСертификатовRegisterCert() {
        // The innermost nested type is reachable from the context only through its outer classes
        // or through this method.
        return new CardRecord.SubjectList.Subject.RegisterCertList.RegisterCert();
    }

    /**
     * Create an instance of {@link OpisPachType.Pach }
     */
    public OpisPachType.Pach createOpisPachTypePach() {
        return new OpisPachType.Pach();
    }

    /**
     * Create an instance of {@link SignListType.Sign }
     */
    public SignListType.Sign createSignListTypeSign() {
        return new SignListType.Sign();
    }

    /**
     * Create an instance of {@link MailAttachListType }
     */
    public MailAttachListType createMailAttachListType() {
        return new MailAttachListType();
    }

    /**
     * Create an instance of {@link CardRecord.SubjectList }
     */
    public CardRecord.SubjectList createCardRecordСписокСубъектов() {
        return new CardRecord.SubjectList();
    }

    /**
     * Create an instance of {@link AttachDescriptionType.Attach }
     */
    public AttachDescriptionType.Attach createAttachDescriptionTypeAttach() {
        return new AttachDescriptionType.Attach();
    }

    /**
     * Create an instance of {@link CardRecord }
     */
    public CardRecord createCardRecord() {
        return new CardRecord();
    }

    /**
     * Create an instance of {@link BodyMailType }
     */
    public BodyMailType createBodyMailType() {
        // The registry annotation lets a package-based JAXB context find the types in this package
        // through these create methods.
        return new BodyMailType();
    }

}
