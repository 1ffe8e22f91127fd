/*
 * Holds toolbar definitions keyed by id and builds an AdvancedToolBar from one of them on demand,
 * filling it with the actions of its named action list found through an IActionFinder.
 * setXmlToolBars must be called before any lookup, because every accessor reads the map directly.
 */
package com.priretec.ui.xmlmenu.main;

import com.priretec.ui.AdvancedToolBar;
import com.priretec.ui.IconToolBar;
import com.priretec.ui.action.ActionList;

import java.util.Map;

public class ToolBarFactory
{
    private Map<String, XMLToolBar> xmlToolBars;

    /**
     * Returns null for an unknown id. Otherwise it builds a new toolbar on every call rather than
     * caching one.
     */
    AdvancedToolBar findToolBar(String barID, IActionFinder actionFinder)
    {
        XMLToolBar xmlToolBar = xmlToolBars.get(barID);
        AdvancedToolBar result = null;
        if (xmlToolBar != null)
            result = getToolBar(xmlToolBar, actionFinder);
        return result;
    }

    private AdvancedToolBar getToolBar(XMLToolBar xmlToolBar, IActionFinder actionFinder)
    {
        AdvancedToolBar result = new AdvancedToolBar();
        result.setName(xmlToolBar.getId());

        ActionList aList = actionFinder.findActionList(xmlToolBar.getActionListName());
        // A missing or empty action list leaves the toolbar without buttons, but it is still named
        // and returned.
        if (aList != null && aList.size() != 0)
            aList.addToToolBar(result);

        result.setLargeIcons(IconToolBar.getDefaultLargeIcons());
        return result;
    }

    void setXmlToolBars(Map<String, XMLToolBar> xmlToolBars)
    {
        this.xmlToolBars = xmlToolBars;
    }

    Map<String, XMLToolBar> getXmlToolBars()
    {
        return xmlToolBars;
    }

    XMLToolBar getXmlToolBar(String id)
    {
        return xmlToolBars.get(id);
    }
    
}
