/*
 * Stores an action list as a comma-separated string of action ids, where a "null" entry (matched
 * case-insensitively) marks a separator. It converts that string to and from a list of XMLAction
 * and XMLSeparator elements.
 */
package com.priretec.ui.xmlmenu.main;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class XMLActionList extends XMLMenuElement
{
    private String stringList;
    /**
     * The counter is never reset, so separators keep numbering upward across repeated
     * getXMLActions calls on the same instance.
     */
    private int separatorCount = 0;

    public XMLActionList(String id)
    {
        super(id, "");
    }

    public String getStringList()
    {
        return stringList;
    }

    public void setStringList(String _stringList)
    {
        stringList = _stringList;
    }

    List<String> getActionNamesList()
    {
        // StringTokenizer drops empty tokens, so "a,,b" yields [a, b]. A null stringList throws
        // NullPointerException here.
        StringTokenizer st = new StringTokenizer(stringList, ",");
        List<String> result = new ArrayList<String>(st.countTokens());
        while (st.hasMoreTokens())
        {
            result.add(st.nextToken().trim());
        }
        return result;
    }

    public List<XMLMenuElement> getXMLActions(IXMLActionFinder actionFinder)
    {
        // Example: "open, null, save" gives the list [findXMLAction("open"), XMLSeparator(0),
        // findXMLAction("save")]. The string is tokenized twice, once for the size and once for
        // the loop.
        List<XMLMenuElement> xmlActions = new ArrayList<XMLMenuElement>(getActionNamesList().size());
        for (String aName : getActionNamesList())
        {
            if (!"NULL".equalsIgnoreCase(aName))
                xmlActions.add(actionFinder.findXMLAction(aName));
            else
                xmlActions.add(new XMLSeparator(separatorCount++));
        }
        return xmlActions;
    }

    public void setXMLActions(List<XMLMenuElement> actions)
    {
        // This is the reverse of getXMLActions. Separators become "null" and actions become their
        // id. Elements of any other type add nothing but still get a comma, which produces an
        // empty token that the parsing above skips.
        StringBuffer strActionList = new StringBuffer();
        Iterator<XMLMenuElement> it = actions.iterator();
        while (it.hasNext())
        {
            XMLMenuElement element = it.next();
            if (element instanceof XMLSeparator)
                strActionList.append("null");
            else if (element instanceof XMLAction)
                strActionList.append(((XMLAction) element).getId());

            if (it.hasNext())
                strActionList.append(",");
        }

        setStringList(strActionList.toString());
    }

    public XMLActionList getClone()
    {
        XMLActionList result = null;
        try
        {
            result = (XMLActionList) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
        }
        return result;
    }

    public String toString()
    {
        return id;
    }
}
