package com.priretec.courier.xml.jaxb.errorproperty;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}searchString" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "searchString"
})
@XmlRootElement(name = "searchStrings")
public class SearchStrings {

    // The schema asks for at least one searchString, but JAXB only checks that when a schema is
    // set; otherwise the list may be empty.
    @XmlElement(required = true)
    protected List<String> searchString;

    /**
     * Gets the value of the searchString property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSearchString().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     */
    public List<String> getSearchString() {
        // Created lazily so callers never get null. This is the live list that gets marshalled, so
        // items are added through it.
        if (searchString == null) {
            searchString = new ArrayList<String>();
        }
        return this.searchString;
    }

}
