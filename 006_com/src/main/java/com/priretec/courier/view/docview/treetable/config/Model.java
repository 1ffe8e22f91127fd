/*
 * JAXB binds a model XML element to this object, reading its name attribute and its filter child
 * elements, in document order, as a list of Filter objects through the fields.
 */
package com.priretec.courier.view.docview.treetable.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "filter" })
@XmlRootElement(name = "model")
public class Model
{
    @XmlElement(required = true) protected List<Filter> filter;
    @XmlAttribute @XmlSchemaType(name = "anySimpleType") protected String name;

    public List<Filter> getFilter ()
    {
        // The list is created on first call if JAXB left it unset. The live list is returned, and
        // with no setter, callers add filters through it.
        if (filter == null)
        {
            filter = new ArrayList<Filter>();
        }
        return this.filter;
    }

    public String getName ()
    {
        return name;
    }

    public void setName (String value)
    {
        name = value;
    }
}
