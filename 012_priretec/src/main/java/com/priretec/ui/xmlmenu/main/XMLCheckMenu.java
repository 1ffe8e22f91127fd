package com.priretec.ui.xmlmenu.main;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class XMLCheckMenu extends XMLMenuElement
{
    private String actionListName;
    private String strCheckedItems;

    /**
     * Parsed lazily from strCheckedItems on the first isChecked call. A later setStrCheckedItems
     * clears it so that it is parsed again.
     */
    private List<String> checkedItems;

    public XMLCheckMenu(String id, String label)
    {
        super(id, label);
    }

    public String getActionListName()
    {
        return actionListName;
    }

    public void setActionListName(String actionListName)
    {
        this.actionListName = actionListName;
    }

    public String getStrCheckedItems()
    {
        return strCheckedItems;
    }

    public void setStrCheckedItems(String strCheckedItems)
    {
        this.strCheckedItems = strCheckedItems;
        this.checkedItems = null;
    }

    public boolean isChecked(String name)
    {
        if (checkedItems == null)
        {
            // Tokens are trimmed, so "a, b" stores "b". A null strCheckedItems throws here.
            StringTokenizer st = new StringTokenizer(strCheckedItems, ",");
            checkedItems = new ArrayList<String>();
            while (st.hasMoreTokens())
                checkedItems.add(st.nextToken().trim());
        }
        return checkedItems.contains(name);
    }

    public XMLCheckMenu getClone()
    {
        XMLCheckMenu newXMLCheckMenu = null;
        try
        {
            // This is a shallow copy, so a parsed checkedItems list is shared with the original.
            newXMLCheckMenu = (XMLCheckMenu) super.clone();
            return newXMLCheckMenu;
        }
        catch (CloneNotSupportedException e)
        {
            throw new Error(e.toString());
        }
    }
}
