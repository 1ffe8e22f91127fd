package com.priretec.courier.format.legacy.xml.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>Java class for SignListType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignListType", propOrder = {
    "sign"
})
public class SignListType {

    // Zero or more подпись elements, kept in document order. There is no setter, so callers fill
    // this list through getSign.
    @XmlElement(name = "подпись")
    protected List<SignListType.Sign> sign;

    /**
     * Gets the value of the sign property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <p/>
     * getSign().add(newItem);
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link SignListType.Sign }
     */
    public List<SignListType.Sign> getSign() {
        // Created on first access so the getter never returns null. The returned list is the live
        // field, and its contents are what gets marshalled.
        if (sign == null) {
            sign = new ArrayList<SignListType.Sign>();
        }
        return this.sign;
    }


    /**
     * <p>Java class anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "value"
    })
    public static class Sign {

        // The signature text is the element body, and rule travels in the роль attribute of the
        // same подпись element.
        @XmlValue
        protected String value;
        @XmlAttribute(name = "роль")
        protected RegisterCertType rule;

        /**
         * Gets the value of the value property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getValue() {
            return value;
        }

        /**
         * Sets the value of the value property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setValue(final String value) {
            this.value = value;
        }

        /**
         * Gets the value of the rule property.
         *
         * @return possible object is
         * {@link RegisterCertType }
         */
        public RegisterCertType getRule() {
            return rule;
        }

        /**
         * Sets the value of the rule property.
         *
         * @param value allowed object is
         *              {@link RegisterCertType }
         */
        public void setRule(final RegisterCertType value) {
            this.rule = value;
        }

    }

}
