package com.priretec.courier.format.legacy.xml.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "registerInfoDate",
        "registerSubjectList",
        "expansion"
})
public class CardRecord {

	// Field access means JAXB binds the fields, so getter names such as isRegisterCertActiv below
	// do not affect the mapping. propOrder must list these field names, so a rename has to change
	// both.
	@XmlElement(name = "датаВремяФормирования", required = true)
	protected XMLGregorianCalendar registerInfoDate;
	@XmlElement(name = "списокСубъектов", required = true)
	protected CardRecord.SubjectList registerSubjectList;
	// Optional and typed as Object. It is null when absent, and its content is not bound to any
	// class here.
	@XmlElement(name = "расширения")
	protected Object expansion;

	/**
	 * Gets the value of the registerInfoDate property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getRegisterInfoDate() {
		return this.registerInfoDate;
	}

	/**
	 * Sets the value of the registerInfoDate property.
	 * 
	 * @param value allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setRegisterInfoDate(final XMLGregorianCalendar value) {
		this.registerInfoDate = value;
	}

	/**
	 * Gets the value of the registerSubjectList property.
	 * 
	 * @return possible object is {@link CardRecord.SubjectList }
	 * 
	 */
	public CardRecord.SubjectList getRegisterSubjectList() {
		return this.registerSubjectList;
	}

	/**
	 * Sets the value of the registerSubjectList property.
	 * 
	 * @param value allowed object is {@link CardRecord.SubjectList }
	 * 
	 */
	public void setRegisterSubjectList(final CardRecord.SubjectList value) {
		this.registerSubjectList = value;
	}

	/**
	 * Gets the value of the expansion property.
	 * 
	 * @return possible object is {@link Object }
	 * 
	 */
	public Object getExpansion() {
		return this.expansion;
	}

	/**
	 * Sets the value of the expansion property.
	 * 
	 * @param value allowed object is {@link Object }
	 * 
	 */
	public void setExpansion(final Object value) {
		this.expansion = value;
	}

	/**
	 * <p>Java class for anonymous complex type.
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
	        "subject"
	})
	public static class SubjectList {

		// Repeated "субъект" elements. No minimum is enforced here, and an empty list writes none.
		@XmlElement(name = "субъект")
		protected List<CardRecord.SubjectList.Subject> subject;

		/**
		 * Gets the value of the subject property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is
		 * not a <CODE>set</CODE> method for the subject property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getSubject().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list {@link CardRecord.SubjectList.Subject }
		 * 
		 * 
		 */
		public List<CardRecord.SubjectList.Subject> getSubject() {
			// Created on first call, so this never returns null. Reading it alone creates an empty
			// list, which marshals the same as an absent one.
			if (this.subject == null) {
				this.subject = new ArrayList<CardRecord.SubjectList.Subject>();
			}
			return this.subject;
		}

		/**
		 * <p>Java class for anonymous complex type.
		 * 
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {
		        "registerCertList",
		        "expansion"
		})
		public static class Subject {

			// One "списокСертификатов" element per list item, so a subject can hold several
			// certificate lists, each with its own signer type.
			@XmlElement(name = "списокСертификатов")
			protected List<CardRecord.SubjectList.Subject.RegisterCertList> registerCertList;
			@XmlElement(name = "расширения")
			protected Object expansion;
			// These attributes carry no required flag, so each is null when it is missing from the
			// XML.
			@XmlAttribute(name = "идентификаторСубъекта")
			protected String registerInfoSubjectId;
			@XmlAttribute(name = "имя")
			protected String subjectName;
			@XmlAttribute(name = "типСубъекта")
			protected SubjectType subjectType;

			/**
			 * Gets the value of the registerCertList property.
			 * 
			 * <p>
			 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why
			 * there is not a <CODE>set</CODE> method for the registerCertList property.
			 * 
			 * <p>
			 * For example, to add a new item, do as follows:
			 * 
			 * <pre>
			 * getRegisterCertList().add(newItem);
			 * </pre>
			 * 
			 * 
			 * <p>
			 * Objects of the following type(s) are allowed in the list {@link CardRecord.SubjectList.Subject.RegisterCertList }
			 * 
			 * 
			 */
			public List<CardRecord.SubjectList.Subject.RegisterCertList> getRegisterCertList() {
				// Created on first call, so this never returns null, and an empty list writes no
				// elements.
				if (this.registerCertList == null) {
					this.registerCertList = new ArrayList<CardRecord.SubjectList.Subject.RegisterCertList>();
				}
				return this.registerCertList;
			}

			/**
			 * Gets the value of the expansion property.
			 * 
			 * @return possible object is {@link Object }
			 * 
			 */
			public Object getExpansion() {
				return this.expansion;
			}

			/**
			 * Sets the value of the expansion property.
			 * 
			 * @param value allowed object is {@link Object }
			 * 
			 */
			public void setExpansion(final Object value) {
				this.expansion = value;
			}

			/**
			 * Gets the value of the registerInfoSubjectId property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getRegisterInfoSubjectId() {
				return this.registerInfoSubjectId;
			}

			/**
			 * Sets the value of the registerInfoSubjectId property.
			 * 
			 * @param value allowed object is {@link String }
			 * 
			 */
			public void setRegisterInfoSubjectId(final String value) {
				this.registerInfoSubjectId = value;
			}

			/**
			 * Gets the value of the subjectName property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getSubjectName() {
				return this.subjectName;
			}

			/**
			 * Sets the value of the subjectName property.
			 * 
			 * @param value allowed object is {@link String }
			 * 
			 */
			public void setSubjectName(final String value) {
				this.subjectName = value;
			}

			/**
			 * Gets the value of the subjectType property.
			 * 
			 * @return possible object is {@link SubjectType }
			 * 
			 */
			public SubjectType getSubjectType() {
				return this.subjectType;
			}

			/**
			 * Sets the value of the subjectType property.
			 * 
			 * @param value allowed object is {@link SubjectType }
			 * 
			 */
			public void setSubjectType(final SubjectType value) {
				this.subjectType = value;
			}

			/**
			 * <p>Java class for anonymous complex type.
			 * 
			 */
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = {
				"registerCert"
			})
			public static class RegisterCertList {

				@XmlElement(name = "сертификат")
				protected List<CardRecord.SubjectList.Subject.RegisterCertList.RegisterCert> registerCert;
				// Optional attribute, null when absent.
				@XmlAttribute(name = "типПодписанта")
				protected RegisterCertType registerCertType;

				/**
				 * Gets the value of the registerCert property.
				 * 
				 * <p>
				 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why
				 * there is not a <CODE>set</CODE> method for the registerCert property.
				 * 
				 * <p>
				 * For example, to add a new item, do as follows:
				 * 
				 * <pre>
				 * getRegisterCert().add(newItem);
				 * </pre>
				 * 
				 * 
				 * <p>
				 * Objects of the following type(s) are allowed in the list {@link CardRecord.SubjectList.Subject.RegisterCertList.RegisterCert }
				 * 
				 * 
				 */
				public List<CardRecord.SubjectList.Subject.RegisterCertList.RegisterCert> getRegisterCert() {
					// Created on first call, so this never returns null. An absent element and an
					// empty list read the same.
					if (this.registerCert == null) {
						this.registerCert = new ArrayList<CardRecord.SubjectList.Subject.RegisterCertList.RegisterCert>();
					}
					return this.registerCert;
				}

				/**
				 * Gets the value of the registerCertType property.
				 * 
				 * @return possible object is {@link RegisterCertType }
				 * 
				 */
				public RegisterCertType getRegisterCertType() {
					return this.registerCertType;
				}

				/**
				 * Sets the value of the registerCertType property.
				 * 
				 * @param value allowed object is {@link RegisterCertType }
				 * 
				 */
				public void setRegisterCertType(final RegisterCertType value) {
					this.registerCertType = value;
				}

				/**
				 * <p>Java class for anonymous complex type.
				 * 
				 * <p>The following schema fragment specifies the expected content contained within this class.
				 * 
				 * <pre>
				 * &lt;complexType>
				 *   &lt;simpleContent>
				 *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
				 *       &lt;attribute name="активный" type="{http://www.w3.org/2001/XMLSchema}boolean" />
				 *     &lt;/extension>
				 *   &lt;/simpleContent>
				 * &lt;/complexType>
				 * </pre>
				 * 
				 * 
				 */
				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = {
					"value"
				})
				public static class RegisterCert {

					// The element's text content is stored here as is. With @XmlValue the element
					// may carry attributes but no child elements.
					@XmlValue
					protected String value;
					// Boolean rather than boolean, so null means the attribute was absent, which
					// is distinct from false. Unboxing the getter's result without a null check
					// throws NullPointerException.
					@XmlAttribute(name = "активный")
					protected Boolean registerCertActiv;

					/**
					 * Gets the value of the value property.
					 * 
					 * @return possible object is {@link String }
					 * 
					 */
					public String getValue() {
						return this.value;
					}

					/**
					 * Sets the value of the value property.
					 * 
					 * @param value allowed object is {@link String }
					 * 
					 */
					public void setValue(final String value) {
						this.value = value;
					}

					/**
					 * Gets the value of the registerCertActiv property.
					 * 
					 * @return possible object is {@link Boolean }
					 * 
					 */
					public Boolean isRegisterCertActiv() {
						return this.registerCertActiv;
					}

					/**
					 * Sets the value of the registerCertActiv property.
					 * 
					 * @param value allowed object is {@link Boolean }
					 * 
					 */
					public void setRegisterCertActiv(final Boolean value) {
						this.registerCertActiv = value;
					}

				}

			}

		}

	}

}
