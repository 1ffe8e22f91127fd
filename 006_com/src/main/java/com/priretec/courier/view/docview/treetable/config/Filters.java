/*
 * Binds a filters root element whose model children, in document order, fill one list through JAXB
 * field access.
 */
package com.priretec.courier.view.docview.treetable.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "model" })
@XmlRootElement(name = "filters")
public class Filters
{
    @XmlElement(required = true) protected List<Model> model;

    // Returns the live list and never null, so appending to it changes what gets marshalled.
    public List<Model> getModel ()
    {
        if (model == null)
        {
            model = new ArrayList<Model>();
        }
        return this.model;
    }
}
