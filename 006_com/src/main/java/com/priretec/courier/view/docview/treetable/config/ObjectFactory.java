/*
 * JAXB looks up this registry to build the config objects while reading XML; each method returns a
 * new, empty instance.
 */
package com.priretec.courier.view.docview.treetable.config;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory
{
    public Filter createFilter ()
    {
        return new Filter ();
    }

    public Filters createFilters ()
    {
        return new Filters ();
    }

    public Model createModel ()
    {
        return new Model ();
    }
}
