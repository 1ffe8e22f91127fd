package com.priretec.courier.format.legacy.xml.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "crypto",
    "sender",
    "senderSystem",
    "correspondent",
    "expansion",
    "document"
})
public class Package {

    // Inside this class, Crypto resolves to the nested Package.Crypto and not to the top-level
    // Crypto type. That is why the nested class refers to the top-level type by its full name.
    @XmlElement(name = "СКЗИ", required = true)
    protected Crypto crypto;
    @XmlElement(name = "отправитель", required = true)
    protected Sender sender;
    @XmlElement(name = "системаОтправителя", required = true)
    protected SenderSystem senderSystem;
    @XmlElement(name = "получатель", required = true)
    protected Correspondent correspondent;
    // Expansion is optional. Null writes nothing, and JAXB picks the runtime type when reading.
    @XmlElement(name = "расширения")
    protected Object expansion;
    // Documents come last in propOrder, after expansion. Reordering propOrder changes the element
    // order on output.
    @XmlElement(name = "документ", required = true)
    protected List<Document> document;
    // All attributes are optional and read back as null when absent. Version is kept as a string,
    // with no parsing or comparison here.
    @XmlAttribute(name = "версияФормата")
    protected String version;
    // This attribute holds the acceptance time, which is kept separate from any send time carried
    // by the child types.
    @XmlAttribute(name = "датаВремяПоступления")
    protected XMLGregorianCalendar dateTimeAccept;
    @XmlAttribute(name = "идентификаторДокументооборота")
    protected String docCycleId;
    // This enum-typed attribute only accepts values the DocCycleType mapping knows. This class
    // does not check the attribute on its own.
    @XmlAttribute(name = "типДокументооборота")
    protected DocCycleType docCycleType;
    @XmlAttribute(name = "типТранзакции")
    protected String transactionType;

    /**
     * Gets the value of the crypto property.
     * 
     * @return
     *     possible object is
     *     {@link Crypto }
     *     
     */
    public Crypto getCrypto() {
        return crypto;
    }

    /**
     * Sets the value of the crypto property.
     * 
     * @param value
     *     allowed object is
     *     {@link Crypto }
     *     
     */
    public void setCrypto(Crypto value) {
        this.crypto = value;
    }

    /**
     * Gets the value of the sender property.
     * 
     * @return
     *     possible object is
     *     {@link Sender }
     *     
     */
    public Sender getSender() {
        return sender;
    }

    /**
     * Sets the value of the sender property.
     * 
     * @param value
     *     allowed object is
     *     {@link Sender }
     *     
     */
    public void setSender(Sender value) {
        this.sender = value;
    }

    /**
     * Gets the value of the senderSystem property.
     * 
     * @return
     *     possible object is
     *     {@link SenderSystem }
     *     
     */
    public SenderSystem getSenderSystem() {
        return senderSystem;
    }

    /**
     * Sets the value of the senderSystem property.
     * 
     * @param value
     *     allowed object is
     *     {@link SenderSystem }
     *     
     */
    public void setSenderSystem(SenderSystem value) {
        this.senderSystem = value;
    }

    /**
     * Gets the value of the correspondent property.
     * 
     * @return
     *     possible object is
     *     {@link Correspondent }
     *     
     */
    public Correspondent getCorrespondent() {
        return correspondent;
    }

    /**
     * Sets the value of the correspondent property.
     * 
     * @param value
     *     allowed object is
     *     {@link Correspondent }
     *     
     */
    public void setCorrespondent(Correspondent value) {
        this.correspondent = value;
    }

    /**
     * Gets the value of the expansion property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getExpansion() {
        return expansion;
    }

    /**
     * Sets the value of the expansion property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setExpansion(Object value) {
        this.expansion = value;
    }

    /**
     * Gets the value of the document property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the document property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDocument().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Document }
     * 
     * @return
     *     The value of the document property.
     */
    public List<Document> getDocument() {
        // The list is created lazily, so this getter never returns null. An empty list marshals no
        // document elements.
        if (document == null) {
            document = new ArrayList<Document>();
        }
        // This is the live list. Additions here go straight into the marshalled package.
        return this.document;
    }

    /**
     * Gets the value of the version property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersion(String value) {
        this.version = value;
    }

    /**
     * Gets the value of the dateTimeAccept property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getDateTimeAccept() {
        return dateTimeAccept;
    }

    /**
     * Sets the value of the dateTimeAccept property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setDateTimeAccept(XMLGregorianCalendar value) {
        this.dateTimeAccept = value;
    }

    /**
     * Gets the value of the docCycleId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDocCycleId() {
        return docCycleId;
    }

    /**
     * Sets the value of the docCycleId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDocCycleId(String value) {
        this.docCycleId = value;
    }

    /**
     * Gets the value of the docCycleType property.
     * 
     * @return
     *     possible object is
     *     {@link DocCycleType }
     *     
     */
    public DocCycleType getDocCycleType() {
        return docCycleType;
    }

    /**
     * Sets the value of the docCycleType property.
     * 
     * @param value
     *     allowed object is
     *     {@link DocCycleType }
     *     
     */
    public void setDocCycleType(DocCycleType value) {
        this.docCycleType = value;
    }

    /**
     * Gets the value of the transactionType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTransactionType() {
        return transactionType;
    }

    /**
     * Sets the value of the transactionType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTransactionType(String value) {
        this.transactionType = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Correspondent {

        /**
         * Correspondent, Sender and SenderSystem have identical attributes, but they are separate
         * types. An instance of one cannot be assigned to a field of another.
         */
        @XmlAttribute(name = "идентификаторСубъекта")
        protected String subjectId;
        @XmlAttribute(name = "типСубъекта")
        protected SubjectType subjectType;

        /**
         * Gets the value of the subjectId property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getSubjectId() {
            return subjectId;
        }

        /**
         * Sets the value of the subjectId property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setSubjectId(String value) {
            this.subjectId = value;
        }

        /**
         * Gets the value of the subjectType property.
         * 
         * @return
         *     possible object is
         *     {@link SubjectType }
         *     
         */
        public SubjectType getSubjectType() {
            return subjectType;
        }

        /**
         * Sets the value of the subjectType property.
         * 
         * @param value
         *     allowed object is
         *     {@link SubjectType }
         *     
         */
        public void setSubjectType(SubjectType value) {
            this.subjectType = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Crypto {

        /**
         * The full name is required here because the simple name Crypto means this nested class
         * inside Package.
         */
        @XmlAttribute(name = "типСКЗИ")
        protected com.priretec.courier.format.legacy.xml.jaxb.Crypto cryptoType;

        /**
         * Gets the value of the cryptoType property.
         * 
         * @return
         *     possible object is
         *     {@link com.priretec.courier.format.legacy.xml.jaxb.Crypto }
         *
         */
        public com.priretec.courier.format.legacy.xml.jaxb.Crypto getCryptoType() {
            return cryptoType;
        }

        /**
         * Sets the value of the cryptoType property.
         * 
         * @param value
         *     allowed object is
         *     {@link com.priretec.courier.format.legacy.xml.jaxb.Crypto }
         *
         */
        public void setCryptoType(com.priretec.courier.format.legacy.xml.jaxb.Crypto value) {
            this.cryptoType = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "content",
        "sign"
    })
    public static class Document {

        // The content element is optional and can be null. A document may carry only signatures,
        // or nothing at all.
        @XmlElement(name = "содержимое")
        protected Content content;
        // Signatures are optional, unlike the package-level document list. This list stays null
        // until getSign is called.
        @XmlElement(name = "подпись")
        protected List<Sign> sign;
        // A Boolean wrapper is used so that an absent attribute stays distinguishable from an
        // explicit false. Null means the attribute is not written.
        @XmlAttribute(name = "зашифрован")
        protected Boolean encrypted;
        @XmlAttribute(name = "идентификаторДокумента")
        protected String docId;
        @XmlAttribute(name = "сжат")
        protected Boolean zipped;
        @XmlAttribute(name = "типДокумента")
        protected String documentType;
        @XmlAttribute(name = "типСодержимого")
        protected String contentType;

        /**
         * Gets the value of the content property.
         * 
         * @return
         *     possible object is
         *     {@link Content }
         *     
         */
        public Content getContent() {
            return content;
        }

        /**
         * Sets the value of the content property.
         * 
         * @param value
         *     allowed object is
         *     {@link Content }
         *     
         */
        public void setContent(Content value) {
            this.content = value;
        }

        /**
         * Gets the value of the sign property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the sign property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getSign().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Sign }
         * 
         * @return
         *     The value of the sign property.
         */
        public List<Sign> getSign() {
            if (sign == null) {
                sign = new ArrayList<Sign>();
            }
            return this.sign;
        }

        /**
         * Gets the value of the encrypted property.
         * <p/>
         * Returns false when the attribute is absent.
         * 
         */
        public boolean isEncrypted() {
            // An absent attribute reads as false. Callers cannot tell an absent value from an
            // explicit false through this getter.
            if (encrypted == null) {
                return false;
            } else {
                // Unboxing is safe here because the null case returned above.
                return encrypted;
            }
        }

        /**
         * Sets the value of the encrypted property.
         * <p/>
         * <p/>
         * See
         * {@link #isEncrypted() }
         *     
         */
        public void setEncrypted(Boolean value) {
            // Passing null removes the attribute on the next marshal, while isEncrypted still
            // reports false.
            this.encrypted = value;
        }

        /**
         * Gets the value of the docId property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getDocId() {
            return docId;
        }

        /**
         * Sets the value of the docId property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setDocId(String value) {
            this.docId = value;
        }

        /**
         * Gets the value of the zipped property.
         * <p/>
         * Returns false when the attribute is absent.
         * 
         */
        public boolean isZipped() {
            // Same defaulting as isEncrypted: null reads as false.
            if (zipped == null) {
                return false;
            } else {
                return zipped;
            }
        }

        /**
         * Sets the value of the zipped property.
         * <p/>
         * <p/>
         * See
         * {@link #isZipped() }
         *     
         */
        public void setZipped(Boolean value) {
            // Null removes the attribute. Boolean.FALSE writes it out explicitly.
            this.zipped = value;
        }

        /**
         * Gets the value of the documentType property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getDocumentType() {
            return documentType;
        }

        /**
         * Sets the value of the documentType property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setDocumentType(String value) {
            this.documentType = value;
        }

        /**
         * Gets the value of the contentType property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getContentType() {
            return contentType;
        }

        /**
         * Sets the value of the contentType property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setContentType(String value) {
            this.contentType = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Content {

            /**
             * The file name is carried as an attribute, not as element text. The document bytes
             * themselves are not part of this object.
             */
            @XmlAttribute(name = "имяФайла")
            protected String fileName;

            /**
             * Gets the value of the fileName property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getFileName() {
                return fileName;
            }

            /**
             * Sets the value of the fileName property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setFileName(String value) {
                this.fileName = value;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Sign {

            /**
             * Content and Sign each declare their own file name attribute with the same XML name.
             * They are independent fields.
             */
            @XmlAttribute(name = "имяФайла")
            protected String fileName;
            /**
             * The field name rule is bound to an attribute typed RegisterCertType, and it can be
             * null when the attribute is absent.
             */
            @XmlAttribute(name = "роль")
            protected RegisterCertType rule;

            /**
             * Gets the value of the fileName property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getFileName() {
                return fileName;
            }

            /**
             * Sets the value of the fileName property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setFileName(String value) {
                this.fileName = value;
            }

            /**
             * Gets the value of the rule property.
             * 
             * @return
             *     possible object is
             *     {@link RegisterCertType }
             *     
             */
            public RegisterCertType getRule() {
                return rule;
            }

            /**
             * Sets the value of the rule property.
             * 
             * @param value
             *     allowed object is
             *     {@link RegisterCertType }
             *     
             */
            public void setRule(RegisterCertType value) {
                this.rule = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Sender {

        /**
         * Sender uses the same attribute names as Correspondent. Only the enclosing element tells
         * them apart.
         */
        @XmlAttribute(name = "идентификаторСубъекта")
        protected String subjectId;
        @XmlAttribute(name = "типСубъекта")
        protected SubjectType subjectType;

        /**
         * Gets the value of the subjectId property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getSubjectId() {
            return subjectId;
        }

        /**
         * Sets the value of the subjectId property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setSubjectId(String value) {
            this.subjectId = value;
        }

        /**
         * Gets the value of the subjectType property.
         * 
         * @return
         *     possible object is
         *     {@link SubjectType }
         *     
         */
        public SubjectType getSubjectType() {
            return subjectType;
        }

        /**
         * Sets the value of the subjectType property.
         * 
         * @param value
         *     allowed object is
         *     {@link SubjectType }
         *     
         */
        public void setSubjectType(SubjectType value) {
            this.subjectType = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class SenderSystem {

        /**
         * SenderSystem has the same attribute shape as Sender, and it is a separate type.
         */
        @XmlAttribute(name = "идентификаторСубъекта")
        protected String subjectId;
        @XmlAttribute(name = "типСубъекта")
        protected SubjectType subjectType;

        /**
         * Gets the value of the subjectId property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getSubjectId() {
            return subjectId;
        }

        /**
         * Sets the value of the subjectId property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setSubjectId(String value) {
            this.subjectId = value;
        }

        /**
         * Gets the value of the subjectType property.
         * 
         * @return
         *     possible object is
         *     {@link SubjectType }
         *     
         */
        public SubjectType getSubjectType() {
            return subjectType;
        }

        /**
         * Sets the value of the subjectType property.
         * 
         * @param value
         *     allowed object is
         *     {@link SubjectType }
         *     
         */
        public void setSubjectType(SubjectType value) {
            this.subjectType = value;
        }

    }

}
