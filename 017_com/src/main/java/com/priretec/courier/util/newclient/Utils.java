/*
 * Reads an attribute from a DOM element and falls back to the given default when the attribute is
 * empty or null.
 */
package com.priretec.courier.util.newclient;

import org.w3c.dom.Element;

public class Utils {

    public static String setDefaultValue(Element xnode, String _name, String _val)
    {
        String retVal = "";
        String strTmp = xnode.getAttribute(_name);
        // The DOM getAttribute returns an empty string for an absent attribute, so a missing
        // attribute also takes the default.
        if("".equals(strTmp) || null == strTmp)
        {
            retVal = _val;
        }
        else
        {
            retVal = strTmp;
        }
        return retVal;
    }
}
