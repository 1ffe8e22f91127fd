/*
 * Menu bar node whose children MenuSAXDriver expects to be menus. Equality is by id, ignoring
 * case. toString returns a fixed Russian label rather than the id.
 */
package com.priretec.ui.xmlmenu.main;

public class XMLMenuBar extends XMLMenuElement
{
    public XMLMenuBar(String id, String label)
    {
        super(id, label);
    }

    public String toString()
    {
        return "Панель меню";
    }

    public boolean equals(Object other)
    {
        try
        {
            // If the argument is not an XMLMenuBar, the cast throws and the caught
            // ClassCastException returns false.
            return id.equalsIgnoreCase(((XMLMenuBar) other).id);
        }
        catch (ClassCastException e)
        {
            return false;
        }
    }

    public XMLMenuBar getClone()
    {
        XMLMenuBar result = null;
        try
        {
            result = (XMLMenuBar) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
        }
        return result;
    }
}
