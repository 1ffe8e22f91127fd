/*
 * Turns the in-memory menu model into a stream of SAX events and feeds them to the content handler
 * held by the base driver. Everything goes under a single "menus" root: the default values, then
 * styles, actions, action lists, menu bars and toolbars. Each model object becomes one element
 * whose properties are written as CDATA attributes. Menus nest recursively, with separators,
 * submenus and menu groups as child elements. The factories and the style map are only read here,
 * so they must already be filled before the document is generated.
 */
package com.priretec.ui.xmlmenu.main;

import com.priretec.util.xml.AbstractSAXDriver;

import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class MenuSAXDriver extends AbstractSAXDriver
{
    /**
     * These are the sources walked during generation. Each is iterated through its values()
     * collection, so elements come out in the map's iteration order.
     */
    private ToolBarFactory toolBarFactory;
    private MenuBarFactory menuBarFactory;
    private ActionFactory actionFactory;
    private XMLMenuDefaultValues xmlMenuDefaultValues;
    private Map<String, XMLMenuStyle> xmlStyles;

    public MenuSAXDriver(ActionFactory actionFactory, ToolBarFactory toolBarFactory,
                         MenuBarFactory menuBarFactory, XMLMenuDefaultValues xmlMenuDefaultValues,
                         Map<String, XMLMenuStyle> xmlStyles)
    {
        this.actionFactory = actionFactory;
        this.toolBarFactory = toolBarFactory;
        this.menuBarFactory = menuBarFactory;
        this.xmlMenuDefaultValues = xmlMenuDefaultValues;
        this.xmlStyles = xmlStyles;
    }

    /**
     * The children come out in a fixed order, so style, action and action-list elements appear
     * before the menu bars and toolbars that refer to them by id or by name. Every startElement
     * has a matching endElement.
     */
    protected void generateDocument() throws SAXException
    {
        getContentHandler().startElement("", "menus", "menus", EMPTY_ATTRIBUTES);

        // Exactly one MenuDef element is written, and it comes before all other children.
        createMenuDefaultValuesAttributes(getContentHandler());
        
        createMenuStyleAttributes(getContentHandler());
        createActionAttributes(getContentHandler());
        createActionListAttributes(getContentHandler());
        createMenuBarAttributes(getContentHandler());
        createToolbarAttributes(getContentHandler());
        getContentHandler().endElement("", "menus", "menus");
    }

    /**
     * Each toolbar becomes an empty element. Its actions are not expanded here, only referenced
     * through the "actionlist" attribute.
     */
    private void createToolbarAttributes(ContentHandler contentHandler) throws SAXException
    {
        for (XMLToolBar xmlToolBar : toolBarFactory.getXmlToolBars().values())
        {
            contentHandler.startElement("", "ToolBar", "ToolBar", createToolBarAttributes(xmlToolBar));
            contentHandler.endElement("", "ToolBar", "ToolBar");
        }
    }

    private AttributesImpl createToolBarAttributes(XMLToolBar xmlToolBar)
    {
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", "id", "id", "CDATA", xmlToolBar.getId());
        attrs.addAttribute("", "actionlist", "actionlist", "CDATA", xmlToolBar.getActionListName());
        // The label is optional: a null or empty label leaves the attribute out, while id and
        // actionlist are always added.
        if (xmlToolBar.getLabel() != null && xmlToolBar.getLabel().length() != 0)
        {
            attrs.addAttribute("", "label", "label", "CDATA", xmlToolBar.getLabel());
        }
        return attrs;
    }

    private void createMenuBarAttributes(ContentHandler contentHandler) throws SAXException
    {
        // Each menu bar is written as an element wrapping one Menu element per child, in the order
        // of the bar's child list.
        for (XMLMenuBar xmlMenuBar : menuBarFactory.getXmlMenuBars().values())
        {
            AttributesImpl attrs = new AttributesImpl();
            attrs.addAttribute("", "id", "id", "CDATA", xmlMenuBar.getId());
            contentHandler.startElement("", "MenuBar", "MenuBar", attrs);

            List<XMLMenuElement> childList = xmlMenuBar.getChildList();
            for (XMLMenuElement element : childList)
            {
                // Every child of a menu bar must be an XMLMenu; any other element type makes this
                // cast throw ClassCastException.
                createMenuAttributes(contentHandler, (XMLMenu) element);
            }

            contentHandler.endElement("", "MenuBar", "MenuBar");
        }
    }

    /**
     * Recursion through nested submenus writes the full tree depth-first, each Menu element
     * closing only after all of its descendants.
     */
    private void createMenuAttributes(ContentHandler contentHandler, XMLMenu menu) throws SAXException
    {
        contentHandler.startElement("", "Menu", "Menu", getMenuAttributes(menu));
        for (XMLMenuElement element : menu.getChildList())
        {
            // Only separators, submenus and menu groups produce output. A child of any other type
            // is skipped without an element.
            if (element instanceof XMLSeparator)
            {
                // separator
                contentHandler.startElement("", "Separator", "Separator", new AttributesImpl());
                contentHandler.endElement("", "Separator", "Separator");
            }
            else if (element instanceof XMLMenu)
            {
                // submenu
                createMenuAttributes(contentHandler, (XMLMenu) element);
            }
            else if (element instanceof XMLMenuGroup)
            {
                // menu group
                getMenuGroupAttributes(contentHandler, (XMLMenuGroup) element);
            }
        }
        contentHandler.endElement("", "Menu", "Menu");
    }

    /**
     * id and label are always added. mnemonic, actionlist and style are added only when non-null
     * and non-empty, so a menu with only an id and label yields two attributes.
     */
    private Attributes getMenuAttributes(XMLMenu xmlMenu)
    {
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", "id", "id", "CDATA", xmlMenu.getId());
        attrs.addAttribute("", "label", "label", "CDATA", xmlMenu.getLabel());
        if (xmlMenu.getMnemonic() != null && xmlMenu.getMnemonic().length() != 0)
        {
            attrs.addAttribute("", "mnemonic", "mnemonic", "CDATA", xmlMenu.getMnemonic());
        }
        if (xmlMenu.getActionListName() != null && xmlMenu.getActionListName().length() != 0)
        {
            attrs.addAttribute("", "actionlist", "actionlist", "CDATA", xmlMenu.getActionListName());
        }

        if (xmlMenu.getStyleName() != null && xmlMenu.getStyleName().length() != 0)
        {
            attrs.addAttribute("", "style", "style", "CDATA", xmlMenu.getStyleName());
        }
        return attrs;
    }

    /**
     * A group becomes a wrapping MenuGroup element whose children are written in list order.
     */
    private void getMenuGroupAttributes(ContentHandler contentHandler, XMLMenuGroup menuGroup) throws SAXException
    {
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", "id", "id", "CDATA", menuGroup.getId());
        contentHandler.startElement("", "MenuGroup", "MenuGroup", attrs);

        for (XMLMenuElement element : menuGroup.getChildList())
        {
            // Only radio and check menus are written inside a group; other child types are
            // silently dropped.
            if (element instanceof XMLRadioMenu)
            {
                createXMLRadioMenuAttributes(contentHandler, (XMLRadioMenu) element);
            }
            else if (element instanceof XMLCheckMenu)
            {
                createXMLCheckMenuAttributes(contentHandler, (XMLCheckMenu) element);
            }
        }
        contentHandler.endElement("", "MenuGroup", "MenuGroup");
    }

    private void createXMLCheckMenuAttributes(ContentHandler contentHandler, XMLCheckMenu checkMenu)
            throws SAXException
    {
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", "id", "id", "CDATA", checkMenu.getId());
        attrs.addAttribute("", "actionlist", "actionlist", "CDATA", checkMenu.getActionListName());

        // The checked string is passed through exactly as stored, for example "a, b", and is
        // omitted when null or empty.
        String strCheckedItems = checkMenu.getStrCheckedItems();
        if (strCheckedItems != null && strCheckedItems.length() != 0)
        {
            attrs.addAttribute("", "checked", "checked", "CDATA", strCheckedItems);
        }
        contentHandler.startElement("", "CheckMenu", "CheckMenu", attrs);
        contentHandler.endElement("", "CheckMenu", "CheckMenu");
    }

    private void createXMLRadioMenuAttributes(ContentHandler contentHandler, XMLRadioMenu radioMenu)
            throws SAXException
    {
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", "id", "id", "CDATA", radioMenu.getId());
        attrs.addAttribute("", "actionlist", "actionlist", "CDATA", radioMenu.getActionListName());
        // Unlike "checked" on check menus, "selected" is added unconditionally.
        attrs.addAttribute("", "selected", "selected", "CDATA", radioMenu.getSelectedItem());
        contentHandler.startElement("", "RadioMenu", "RadioMenu", attrs);
        contentHandler.endElement("", "RadioMenu", "RadioMenu");
    }

    private void createActionAttributes(ContentHandler contentHandler) throws SAXException
    {
        for (XMLAction xmlAction : actionFactory.getXmlActions().values())
        {
            // The element name is the action's own type string: "Action" for a plain XMLAction, or
            // whatever a subclass returns from getActionType.
            contentHandler.startElement("", xmlAction.getActionType(), xmlAction.getActionType(), getActionAttributes(
                    xmlAction));
            contentHandler.endElement("", xmlAction.getActionType(), xmlAction.getActionType());
        }
    }

    /**
     * All eight attributes are always added. enabled is written as "true" or "false" through
     * Boolean.toString. The small and large icon directories of XMLAction are not written.
     */
    private Attributes getActionAttributes(XMLAction xmlAction)
    {
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", "id", "id", "CDATA", xmlAction.getId());
        attrs.addAttribute("", "label", "label", "CDATA", xmlAction.getLabel());
        attrs.addAttribute("", "accelerator_key", "accelerator_key", "CDATA", xmlAction.getAcceleratorKey());
        attrs.addAttribute("", "tooltip", "tooltip", "CDATA", xmlAction.getToolTip());
        attrs.addAttribute("", "icon", "icon", "CDATA", xmlAction.getIconName());
        attrs.addAttribute("", "enabled", "enabled", "CDATA", Boolean.toString(xmlAction.isEnabled()));
        attrs.addAttribute("", "handler", "handler", "CDATA", xmlAction.getHandlerName());
        attrs.addAttribute("", "handlerPackage", "handlerPackage", "CDATA", xmlAction.getHandlerPath());

        return attrs;
    }

    private void createActionListAttributes(ContentHandler contentHandler) throws SAXException
    {
        for (XMLActionList xmlActionList : actionFactory.getXMLActionLists().values())
        {
            AttributesImpl attrs = new AttributesImpl();
            attrs.addAttribute("", "id", "id", "CDATA", xmlActionList.getId());
            // actions carries the list's raw comma-separated string unchanged, including any
            // "null" separator entries.
            attrs.addAttribute("", "actions", "actions", "CDATA", xmlActionList.getStringList());

            contentHandler.startElement("", "ActionList", "ActionList", attrs);
            contentHandler.endElement("", "ActionList", "ActionList");
        }
    }

    private void createMenuDefaultValuesAttributes(ContentHandler contentHandler) throws SAXException
    {
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", "icondir", "icondir", "CDATA",
                xmlMenuDefaultValues.getIconDir());

        contentHandler.startElement("", "MenuDef", "MenuDef", attrs);
        contentHandler.endElement("", "MenuDef", "MenuDef");
    }

    private void createMenuStyleAttributes(ContentHandler contentHandler) throws SAXException
    {
        // Styles are emitted from the map's values; the map keys themselves are not written, only
        // each style's own id.
        for (XMLMenuStyle menuStyle : xmlStyles.values())
        {
            contentHandler.startElement("", "MenuStyle", "MenuStyle", createMenuStyleAttributes(menuStyle));
            contentHandler.endElement("", "MenuStyle", "MenuStyle");
        }
    }

    private Attributes createMenuStyleAttributes(XMLMenuStyle menuStyle)
    {
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", "id", "id", "CDATA", menuStyle.getId());
        attrs.addAttribute("", "background", "background", "CDATA", menuStyle.getBackground());
        attrs.addAttribute("", "foreground", "foreground", "CDATA", menuStyle.getForeground());
        attrs.addAttribute("", "border", "border", "CDATA", menuStyle.getBorderName());
        attrs.addAttribute("", "font", "font", "CDATA", menuStyle.getFontName());
        return attrs;
    }
}
