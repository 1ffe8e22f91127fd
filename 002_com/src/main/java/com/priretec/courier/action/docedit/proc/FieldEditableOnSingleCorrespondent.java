/*
 * Shows or hides configured edit-form components when ExchangeUtil.getMNSExtOrg() holds exactly
 * one entry. init builds a map from component name to editable text and reads an inversion flag.
 * invoke then sets each component's visibility from that map.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.util.ExchangeUtil;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FieldEditableOnSingleCorrespondent extends AbstractEditProc
{

    public FieldEditableOnSingleCorrespondent()
    {
        super("Убрать возможность редактирования, если число корреспондентов более 1");
    }

    @Override
    public void init(Element element)
    {
        super.init(element);
        component = new HashMap<String, String>(1);
        String inversionText = element.getAttribute("inversion").trim();
        inversion = Boolean.valueOf(inversionText);
        // The second assignment decides the result, and a missing or non-"true" attribute yields
        // false.
        inversion = inversionText.equalsIgnoreCase("true") ? Boolean.valueOf("true") : Boolean.valueOf("false");
        NodeList xlist = element.getElementsByTagName("component");
        for (int i = 0; i < xlist.getLength(); i++)
        {
            Element xfield = (Element) xlist.item(i);
            component.put(xfield.getAttribute("doc"), xfield.getAttribute("editable"));
        }
    }

    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName)
    {
        // With zero or several entries nothing is changed, so components keep whatever visibility
        // they already had.
        if ((ExchangeUtil.getMNSExtOrg().size() == 1) && !component.isEmpty())
        {
            for (Map.Entry<String, String> entry : component.entrySet())
            {
                boolean visible = (entry.getValue().equalsIgnoreCase("true")) ?
                                  Boolean.valueOf("true") : Boolean.valueOf("false");
                // A component is visible only when its editable text is "true", inversion is false
                // and the document is not read-only. An inversion of true hides every listed
                // component.
                acc.setVisible(entry.getKey(), (visible && !inversion && !acc.isDocReadOnly()));
            }
        }
    }
    private HashMap<String, String> component;
    private boolean inversion;
    private String[] keyfieldsText;
}
