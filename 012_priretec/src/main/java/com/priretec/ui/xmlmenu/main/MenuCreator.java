/*
 * Loads an XML menu file, gives the parsed actions, action lists, styles, menu bars and toolbars
 * to three factories, and can write them back to the same file. The constructor parses at once, so
 * the getters work as soon as it returns. Holders from getMenuComponentsHolder share the factories
 * and clear their caches after reloadMenu re-reads the file.
 */
package com.priretec.ui.xmlmenu.main;

import com.priretec.util.CFile;
import com.priretec.util.xml.SAXTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.event.EventListenerList;

import org.xml.sax.XMLReader;

public class MenuCreator{
    // Управляющий синглтон
    private static MenuCreator instance;
    // Слушатели изменений в меню
    private EventListenerList eventListenerList = new EventListenerList();
    // Значения, общие для разных эл-тов XML-меню
    private XMLMenuDefaultValues xmlMenuDefaultValues;

    // Фабрики для создания компонентов
    private ActionFactory actionFactory = new ActionFactory();
    private MenuBarFactory menuBarFactory = new MenuBarFactory();
    private ToolBarFactory toolBarFactory = new ToolBarFactory();

    private File menuFile;
    private final String defaultIconDir;
    private Map<String, XMLMenuStyle> xmlStyles;

    public MenuCreator(File file, String defaultIconDir) throws Exception{
        menuFile = file;
        this.defaultIconDir = defaultIconDir;

        readMenu();
    }

    public static MenuCreator getInstance(File file, String iconDir) 
            throws Exception{
        // Each call makes a new instance that replaces the previous one. Holders registered with
        // the old instance are not notified.
        instance = new MenuCreator(file, iconDir);

        return instance;
    }

    /**
     * Re-reads the menu with the icon directory of the current instance; the file's MenuDef
     * overrides it.
     */
    public static MenuCreator getInstance(File file) throws Exception{
        // With no earlier instance the icon directory is the empty string, so the defaults become
        // small/ and large/.
        return getInstance(file, instance != null ? instance.defaultIconDir : "");
    }

    public static MenuCreator getInstance(){
        return instance;
    }

    public MenuComponentsHolder getMenuComponentsHolder(){
        MenuComponentsHolder result = new MenuComponentsHolder(actionFactory, menuBarFactory, toolBarFactory);

        eventListenerList.add(IMenuReloadListener.class, result);       
        return result;
    }

    public String getIconDir(){
        return xmlMenuDefaultValues.getIconDir();
    }

    public String getSmallIconDir(){
        return xmlMenuDefaultValues.getSmallIconDir();
    }

    public String getLargeIconDir(){
        return xmlMenuDefaultValues.getLargeIconDir();
    }

    public XMLMenuBar getXmlMenuBar(String id){
        return menuBarFactory.getXmlMenuBar(id);
    }

    public XMLToolBar getXMLToolBar(String toolBarID){
        return toolBarFactory.getXmlToolBar(toolBarID);
    }

    public XMLActionList getXMLActionList(String listID){
        return actionFactory.getXMLActionList(listID);
    }

    public IXMLActionFinder getActionFinder(){
        return actionFactory;
    }

    public void setMenuBar(XMLMenuBar menuBar){
        menuBarFactory.setXmlMenuBar(menuBar);
    }

    private void readMenu() 
            throws Exception{
        // The small and large directories are formed by appending to the default, so icons/ gives
        // icons/small/ and icons/large/.
        xmlMenuDefaultValues = new XMLMenuDefaultValues(defaultIconDir,
                defaultIconDir + "small/",
                defaultIconDir + "large/");

        XMLMenuReader reader = new XMLMenuReader(xmlMenuDefaultValues);
        InputStream is = new FileInputStream(menuFile);
        try{
            reader.runParse(is);
        }
        finally{
            // The stream is closed even if parsing throws. In that case the factories keep their
            // previous definitions, because the setters below never run.
            is.close();
        }

        actionFactory.setXmlActions(new LinkedHashMap<>(reader.getXMLActionMap()));
        actionFactory.setXmlActionLists(new LinkedHashMap<>(reader.getXMLActionListsMap()));
        // Read back from the defaults after parsing, so the factory gets whatever value the reader
        // stored there.
        actionFactory.setIconDir(getIconDir());
        actionFactory.setSmallIconDir(getSmallIconDir());
        actionFactory.setLargeIconDir(getLargeIconDir());

        xmlStyles = new LinkedHashMap<>(reader.getXMLStylesMap());
        menuBarFactory.setXmlMenuBars(new LinkedHashMap<>(reader.getXMLMenuBarsMap()));
        menuBarFactory.setXmlStyleMap(xmlStyles);
        toolBarFactory.setXmlToolBars(new LinkedHashMap<>(reader.getXMLToolBarsMap()));
    }

    public void reloadMenu() 
            throws Exception{
        // Reading first means listeners clear their caches only once the factories hold the new
        // definitions. If reading throws, no listener is called.
        readMenu();

        IMenuReloadListener[] listeners = eventListenerList.getListeners(IMenuReloadListener.class);
        for(IMenuReloadListener menuReloadListener: listeners)
            menuReloadListener.menuReloaded();
    }

    public void writeXML() throws Exception{
        // Saving to a temporary file and moving it over menuFile only at the end leaves the menu
        // file untouched if saving throws. In that case deleteOnExit removes the temporary file
        // when the JVM exits.
        File tmpFile = File.createTempFile("menu", "tmp");
        tmpFile.deleteOnExit();

        FileOutputStream os = new FileOutputStream(tmpFile);
        try{
            XMLReader saxDriver = new MenuSAXDriver(actionFactory, toolBarFactory, 
                    menuBarFactory, xmlMenuDefaultValues, xmlStyles);

            SAXTools.save(saxDriver, os, "Windows-1251", "Priretec Courier -- Menu", "xmlmenu.dtd");            
            os.flush();
        }
        finally{
            os.close();
        }

        CFile.moveFile(tmpFile, menuFile);
    }    
}
