/*
 * Enables or disables edit-form components depending on whether a key field's text has exactly a
 * configured length. init reads the key field, the length and two lists from the XML element:
 * component names with their editable flags, and fields to clear. invoke compares the length and
 * then either applies the flags as configured, after clearing the listed fields, or applies every
 * flag inverted.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FieldEditableFromSize extends AbstractEditProc
{

    @Override
    public void init(Element element)
    {
        super.init(element);
        component = new HashMap<String, String>(1);
        clears = new ArrayList<String>(1);
        keyfield = element.getAttribute("keyfield");
        // getAttribute returns an empty string for a missing attribute, so a missing or
        // non-numeric size makes parseInt throw NumberFormatException.
        keyfieldize = Integer.parseInt(element.getAttribute("size"));
        NodeList xlist = element.getElementsByTagName("editable");
        for (int i = 0, n = xlist.getLength(); i < n; i++)
        {
            Element xfield = (Element) xlist.item(i);
            // Keys come from the doc attribute, so a repeated doc name keeps only its last
            // editable value.
            component.put(xfield.getAttribute("doc"), xfield.getAttribute("editable"));
        }
        xlist = element.getElementsByTagName("clearfields");
        for (int i = 0, n = xlist.getLength(); i < n; i++)
        {
            Element xfield = (Element) xlist.item(i);
            clears.add(xfield.getAttribute("doc"));
        }
    }

    public void invoke(IEditActionAccess access, DocContent doc, String fieldName)
    {
        String docValue = doc.getField(keyfield).getValue();
        // With size 10, the value "1234567890" matches and the flags apply as written. A
        // nine-character value takes the else branch instead.
        if (docValue.length() == keyfieldize)
        {
            if (!clears.isEmpty())
            {
                for (String field : clears)
                {
                    // Clearing happens only on a length match and runs before the enable flags are
                    // applied.
                    doc.getField(field).setValue("");
                }
            }
            Set<String> keySet = component.keySet();
            for (String key : keySet)
            {
                boolean vizible = component.get(key).equals("true");
                access.setEnabled(key, vizible);
            }
        }
        else
        {
            Set<String> keySet = component.keySet();
            for (String key : keySet)
            {
                // The flag is negated, so a component configured as editable "true" is disabled
                // here, and any other value enables it.
                boolean vizible = !component.get(key).equals("true");
                access.setEnabled(key, vizible);
            }
        }
    }

    public FieldEditableFromSize()
    {
        super("Запрещение/разрешение доступа к компонентам формы редактирования в зависемости от длины поля");
    }


    public HashMap<String, String> component;
    public List<String> clears;
    public String keyfield;
    public int keyfieldize;


}
