/*
 * JAXB factory registry that supplies new SignTableForm and Column instances when those types are
 * bound to XML.
 */
package com.priretec.courier.view.docview.sign;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory
{
    public ObjectFactory()
    {
    }

    public SignTableForm createSignTableForm()
    {
        return new SignTableForm();
    }

    public Column createColumn()
    {
        return new Column();
    }

}
