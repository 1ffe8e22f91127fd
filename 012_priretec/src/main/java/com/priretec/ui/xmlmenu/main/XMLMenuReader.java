/*
 * Parses a menu description with SAX and fills maps of styles, actions, action lists, tool bars
 * and menu bars, each keyed by id in document order. runParse installs this object as the reader's
 * content handler. Flat elements are read directly in startElement, while a MenuBar start tag
 * hands control to a chain of inner handlers. Each inner handler's constructor makes itself the
 * reader's content handler, and its endElement restores the parent, so every nesting level has one
 * handler and start and end tags must balance. A MenuDef element updates the shared icon directory
 * defaults passed to the constructor. The maps and the separator counter persist across parses.
 */
package com.priretec.ui.xmlmenu.main;

import com.priretec.util.Msg;
import com.priretec.util.xml.SAXTools;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Синтаксический анализ XML разметки меню
 */
public class XMLMenuReader extends org.xml.sax.helpers.DefaultHandler implements MenuConstants {
    /**
     * Set by runParse and used by every inner handler to switch the active content handler, so no
     * inner handler may be built before runParse starts.
     */
    XMLReader reader;
    
    /**
     * Each map is created lazily by its getter and keeps document order. A repeated id replaces
     * the earlier value but keeps the first entry's position.
     */
    private Map<String, XMLAction> xmlActions;
    
    /** Коллекция всех списков действий*/
    private Map<String, XMLActionList> xmlActionLists;
    private Map<String, XMLMenuStyle> xmlStyles;
    private Map<String, XMLToolBar> xmlToolBars;
    private Map<String, XMLMenuBar> xmlMenuBars;

    /**
     * The parser supplies this through setDocumentLocator on the outer handler, and the inner
     * handlers share it. They only pass it to SAXParseException so that errors carry the current
     * position.
     */
    Locator locator;
    
    /**
     * Счетчик разделителей
     */
    int separatorCount;
	
    /**
     * Информация об используемых в описании активных действий путях иконок - пути (директории) к пиктограммам.
     */
    private XMLMenuDefaultValues xmlMenuDefaultValues;
	
    /**
     * The defaults object is kept, not copied, so MenuDef attributes met during parsing change the
     * caller's own instance.
     */
    public XMLMenuReader( XMLMenuDefaultValues menuDefaultValues ) {
        this.xmlMenuDefaultValues = menuDefaultValues;
    }

    /**
     * Полный синтаксический анализ и формирование дерева описаний объектов меню
     * @param is
     * @throws Exception
     */
    public void runParse(InputStream is) throws Exception {
        // Only SAXParseException is caught here. Its stack trace is logged, and it is rethrown as
        // a plain Exception naming the line and system id. The SAXException built in startElement
        // is not of that type, so this catch does not handle it.
        try {
            reader = SAXTools.createReader();
            // This must happen before parsing so that the first events reach this outer handler.
            // Inner handlers later replace it and then restore it.
            reader.setContentHandler(this);
            SAXTools.parse(reader, is);
        }
        catch (SAXParseException e) {
            Msg.logStackTrace(e);
            throw new Exception("** Parsing error"
                                + ", line " + e.getLineNumber()
                                + ", uri " + e.getSystemId() + "   " + e.getMessage());
        }
    }

    public void startElement(String uri, String localName, String name, Attributes attrs) throws SAXException {
        // Elements are matched on the qualified name, and unknown names fall through silently. Any
        // failure while building an object is logged and rethrown as a SAXException carrying the
        // cause.
        try {
			if ( name.equals( "MenuDef" ) ) { // атрибуты, задающие пути к иконкам
                // Each setter ignores null or blank values, so attributes missing from MenuDef
                // leave the earlier directories in place.
                xmlMenuDefaultValues.setIconDir(attrs.getValue("icondir"));
                xmlMenuDefaultValues.setLargeIconDir(attrs.getValue("large_icondir"));
                xmlMenuDefaultValues.setSmallIconDir(attrs.getValue("small_icondir"));
			}
            else if (name.equals("MenuStyle")) {
                XMLMenuStyle style = getXMLMenuStyle(attrs);
                getXMLStylesMap().put(style.getId(), style);
            }
            else if (name.equals("Action")) {
                XMLAction xmlAction = getXMLAction(attrs, false);
                getXMLActionMap().put(xmlAction.getId(), xmlAction);
            }
            else if (name.equals("MultiAction")) {
                // MultiAction builds an XMLMultiAction but shares the action map, so an Action and
                // a MultiAction with the same id overwrite each other.
                XMLAction xmlAction = getXMLAction(attrs, true);
                getXMLActionMap().put(xmlAction.getId(), xmlAction);
            }
            else if (name.equals("ActionList")) {
                XMLActionList actList = new XMLActionList(attrs.getValue("id"));
                actList.setStringList(attrs.getValue("actions"));
                getXMLActionListsMap().put(actList.getId(), actList);
            }
            else if (name.equals("MenuBar"))
				new MenuBarHandler(this).init(name, attrs);
            else if (name.equals("ToolBar")) {
                // The label goes to the constructor and is set again below. Style and actionlist
                // are stored as plain strings.
                XMLToolBar xmlToolBar = new XMLToolBar(attrs.getValue("id"), attrs.getValue("label"));
                xmlToolBar.setActionListName(attrs.getValue("actionlist"));
                xmlToolBar.setStyle(attrs.getValue("style"));
                xmlToolBar.setLabel(attrs.getValue("label"));
                getXMLToolBarsMap().put(xmlToolBar.getId(), xmlToolBar);
            }
        }
        catch (Exception e) {
            Msg.logStackTrace(e);
            throw new SAXException("Error", e);
        }
    }
    
    public Map<String, XMLAction> getXMLActionMap() {
        // The map is created on first use with capacity 1 and returned live, so callers see and
        // can change the reader's own map. Nothing clears it between runParse calls.
        if (xmlActions == null) xmlActions = new LinkedHashMap<>(1);
        return xmlActions;
    }

    public Map<String, XMLMenuBar> getXMLMenuBarsMap() {
        if (xmlMenuBars == null) xmlMenuBars = new LinkedHashMap<>(1);
        return xmlMenuBars;
    }

    public Map<String, XMLToolBar> getXMLToolBarsMap() {
        if (xmlToolBars == null) xmlToolBars = new LinkedHashMap<>(1);
        return xmlToolBars;
    }

    public Map<String, XMLActionList> getXMLActionListsMap() {
        if (xmlActionLists == null) xmlActionLists = new LinkedHashMap<>(1);
        return xmlActionLists;
    }
    
    public Map<String, XMLMenuStyle> getXMLStylesMap() {
        if (xmlStyles == null) xmlStyles = new LinkedHashMap<>(1);
        return xmlStyles;
    }
    
    /**
     * @param attrs
     * @return XMLMenuStyle
     */
    private XMLMenuStyle getXMLMenuStyle(Attributes attrs) {
        // Both colour attributes must be present: a missing one is null, toUpperCase then throws,
        // and startElement reports it as a SAXException. Upper-casing does not affect lookup,
        // because getColor compares names ignoring case.
        XMLMenuStyle style = new XMLMenuStyle(attrs.getValue("id"), attrs.getValue("label"));
        style.setBackground(attrs.getValue("background").toUpperCase());
        style.setForeground(attrs.getValue("foreground").toUpperCase());
        style.setBorderName(attrs.getValue("border"));
        style.setFontName(attrs.getValue("font"));
        return style;
    }
    
    private XMLAction getXMLAction (Attributes attrs, boolean multi) {
        String id = attrs.getValue("id");
        String label = attrs.getValue("label");
        // Only the concrete class depends on multi, and both kinds receive the same attributes
        // below.
        XMLAction action = (multi ? new XMLMultiAction(id, label): new XMLAction(id, label));

        // Absent optional attributes become empty strings through getNotNullAttributeValue.
        action.setAcceleratorKey(getNotNullAttributeValue(attrs, "accelerator_key"));
        action.setIconName(getNotNullAttributeValue(attrs, "icon"));
        action.setSmallIconDir(getNotNullAttributeValue(attrs, "small_icondir"));
        action.setLargeIconDir(getNotNullAttributeValue(attrs, "large_icondir"));
        action.setToolTip(getNotNullAttributeValue(attrs, "tooltip"));
        // Boolean.valueOf gives true only for the text true in any letter case, so a missing or
        // misspelt enabled attribute leaves the action disabled.
        action.setEnabled(Boolean.valueOf(attrs.getValue("enabled")));
        action.setHandlerName(getNotNullAttributeValue(attrs, "handler"));
        action.setHandlerPath(getNotNullAttributeValue(attrs, "handlerPackage"));
        return action;
    }

    private String getNotNullAttributeValue (Attributes attrs, String name) {
        String attrValue = attrs.getValue(name);
        return (attrValue != null ? attrValue : "");
    }
    
    /**
     * Outer-level end tags need no work. MenuBar end tags arrive at MenuBarHandler, and every
     * other top element is complete at its start tag.
     */
    public void endElement(String uri, String localName, String name) throws SAXException {
    }

    /**
     * Text between top-level elements is ignored here, while the inner handlers reject non-blank
     * text.
     */
    public void characters(char[] buf, int offset, int len) throws SAXException {
    }

    public void setDocumentLocator(Locator locator) {
        this.locator = locator;
    }
    
    /**
     * Builds a Menu description for both MenuHandler and NestedMenuHandler. setTooltip is called
     * only for a non-empty tooltip attribute.
     */
    XMLMenu getXMLMenu(Attributes attrs) {
        XMLMenu result = new XMLMenu(attrs.getValue("id"), attrs.getValue("label"));
        result.setMnemonic(attrs.getValue("mnemonic"));
        result.setActionListName(attrs.getValue("actionlist"));
        result.setStyleName(attrs.getValue("style"));
        
        if (attrs.getValue("tooltip") != null && attrs.getValue("tooltip").length() > 0)
            result.setTooltip(attrs.getValue("tooltip"));
        return result;
    }

    /*-----------------------------------------------------------------------*/
    
    /**
     * Обработчик
     */
    class AbstractHandler extends DefaultHandler {

        protected ContentHandler parentHandler;

        public AbstractHandler(ContentHandler parentHandler) {
            this.parentHandler = parentHandler;
            // Construction switches the reader to this handler at once, so the next event reaches
            // it. The parent passed in is the handler that endElement restores.
            reader.setContentHandler(this);
        }

        /**
         * Rejects a nested element and reports the current parser position, for handlers that
         * accept no children.
         */
        public void startElement(String uri, String localName, String name,
                                 Attributes a) throws SAXException {
            String tag = localName;
            throw new SAXParseException("Не соответствующий элемент"
                                        + "\"" + tag + "\"", locator);
        }

        /**
         * Whitespace-only text such as indentation passes; any other text inside a handled element
         * fails.
         */
        public void characters(char[] buf, int start, int length) throws SAXException {
            String s = new String(buf, start, length).trim();
            if (s.length() > 0) {
                throw new SAXParseException("Не соответствующий текст"
                                            + " \"" + s + "\"", locator);
            }
        }

        public void endElement(String namespaceURI, String localName,
                               String qualifiedName) throws SAXException {
            // Restores the parent on the first end tag received. That tag is this handler's own
            // element because every child element gets a handler of its own; MenuGroupHandler
            // overrides this because its items do not.
            reader.setContentHandler(parentHandler);
        }
    }

    /*-----------------------------------------------------------------------*/
    private class MenuHandler extends AbstractHandler {
        
        private XMLMenuBar parentMenuBar;
        protected XMLMenu xmlMenu;
        
        public MenuHandler(ContentHandler parentHandler) {
            super( parentHandler );
        }
        
        public MenuHandler( ContentHandler parentHandler, XMLMenuBar menuBar ) {
            this( parentHandler );
            this.parentMenuBar = menuBar;
        }
        
        /**
         * The tag is not checked, so every direct child of a MenuBar becomes a Menu attached to
         * the bar. parentMenuBar is set only by the two-argument constructor, which MenuBarHandler
         * uses.
         */
        public void init(String tag, Attributes attrs) throws SAXParseException {
            xmlMenu = XMLMenuReader.this.getXMLMenu(attrs);
            parentMenuBar.addElement(xmlMenu);
        }
        
        public void startElement( String uri, String localName, String name,
                                 Attributes a ) throws SAXException {
            // Each child element gets a NestedMenuHandler whose parent is this handler, so the
            // child's end tag returns control here.
            new NestedMenuHandler(this, xmlMenu).init(name, a);
        }
    }

    /*-----------------------------------------------------------------------*/    
    /**
     * Обработчик для меню
     */
    private class NestedMenuHandler extends MenuHandler {
        
        private XMLMenu parentMenu;
        
        public NestedMenuHandler(ContentHandler parentHandler, XMLMenu menu) {
            super( parentHandler );
            this.parentMenu = menu;
        }

        public void init(String tag, Attributes a) throws SAXParseException {
            // A Menu becomes the new xmlMenu, so its own children attach to it. For a Separator or
            // any other tag, xmlMenu stays null.
            if ( tag.equals( "Menu" ) ) {
                xmlMenu = XMLMenuReader.this.getXMLMenu( a );
                // parentMenu is null when the enclosing element was not a Menu, for example a
                // child of a Separator; the new element is then built but attached nowhere.
                if ( parentMenu != null )
                    parentMenu.addElement( xmlMenu );
            }
			else if ( tag.equals( "MenuGroup" ) ){ 
				// Control passes to a MenuGroupHandler in place of this nested handler, so the
				// group's end tag hands the reader back to the menu's handler.
				new MenuGroupHandler(parentHandler, parentMenu).init(tag, a);
			}
			else if ( tag.equals( "Separator" ) ){
                // The counter belongs to the whole reader, so separators are numbered in document
                // order across all menus: two menus with one separator each get 0 and 1. It is not
                // reset between parses.
                if ( parentMenu != null )
                    parentMenu.addElement( new XMLSeparator( separatorCount++ ) );
			}
        }
    }
    
    /*-----------------------------------------------------------------------*/    
    /**
     * Обработчик панели меню
     */
    private class MenuBarHandler extends AbstractHandler {

        private XMLMenuBar menuBar;
        
        public MenuBarHandler(ContentHandler _parentHandler) {
            super(_parentHandler);
        }

        public void init(String tag, Attributes attrs) throws SAXParseException {
            
            // The bar is registered by id as soon as its start tag is read, and its menus are
            // added afterwards through MenuHandler.
            menuBar = new XMLMenuBar(attrs.getValue("id"), attrs.getValue("label"));
            XMLMenuReader.this.getXMLMenuBarsMap().put(menuBar.getId(), menuBar);
        }
        
        public void startElement( String uri, String localName, String name,
                                 Attributes a ) throws SAXException {
            // Passes the bar itself, so the two-argument MenuHandler constructor attaches the
            // child directly to the bar.
            new MenuHandler(this, menuBar).init(name, a);
        }
    }
    
    /*-------------------------------------------------------------------------*/
    /**
     * Обработчик группы меню
     */
    private class MenuGroupHandler extends AbstractHandler {
        
        private XMLMenu parentMenu;
        XMLMenuGroup group;
        
        public MenuGroupHandler(ContentHandler _parentHandler, XMLMenu _parentMenu) {
            super(_parentHandler);
            parentMenu = _parentMenu;
        }

        public void init(String tag, Attributes attrs) throws SAXParseException {
            group = new XMLMenuGroup(attrs.getValue("id"), attrs.getValue("label"));
            
            // The group is attached before its items are read and fills in afterwards. With no
            // parent menu it is still built, but it stays unattached.
            if (parentMenu != null) parentMenu.addElement(group);
        }
        
        public void startElement(String uri, String localName, String name,
                                 Attributes a) throws SAXException {
            if (name.equals("CheckMenu")) { // элементы CheckMenu обрабатываются уже в группе
                XMLCheckMenu menu = new XMLCheckMenu(a.getValue("id"), a.getValue("label"));
                menu.setStrCheckedItems(a.getValue("checked"));
                menu.setActionListName(a.getValue("actionlist"));
                group.addElement(menu);
            }
            else if (name.equals("RadioMenu")) {
                // Checked items and the selected item are kept as the raw attribute strings.
                XMLRadioMenu menu = new XMLRadioMenu(a.getValue("id"), a.getValue("label"));
                menu.setSelectedItem(a.getValue("selected"));
                menu.setActionListName(a.getValue("actionlist"));
                group.addElement(menu);
            }
            else if (name.equals("PopupMenu")) {
                // Any other element inside a group is skipped without error.
                XMLPopupMenu menu = new XMLPopupMenu(a.getValue("id"), a.getValue("label"));
                menu.setActionListName(a.getValue("actionlist"));
                menu.setStyle(a.getValue("style"));
                group.addElement(menu);
            }
        }

        /**
         * The group's items are read here without handlers of their own, so only the group's end
         * tag hands the reader back.
         */
        public void endElement(String namespaceURI, String localName,
                               String qualifiedName) throws SAXException {
            // For MenuGroup containing a CheckMenu, the CheckMenu end tag is ignored, and only the
            // MenuGroup end tag returns control to the enclosing menu's handler.
            if (qualifiedName.equals("MenuGroup"))
                super.endElement(namespaceURI, localName, qualifiedName);
        }
        
    }
    /*-------------------------------------------------------------------------*/
}
