/*
 * Reads import system descriptions from an XML config file into a static list. Unlike the export
 * side, it creates and initialises each implementation while loading and keeps that single
 * instance for each system. loadImportSystems must run before getImportSystem or getImportSystems.
 * Each entry pairs a name with its IImport, and importDoc passes calls to that IImport.
 */
package com.priretec.courier.exchange;

import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.ConfigProp;
import com.priretec.util.xml.DOMTools;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ImportSystem {
    private static List systems; // of ImportSystem
    private static boolean includeDefault = true;
    private String name;
    private IImport importImpl;

    public static void loadImportSystems(ConfigProp prop) throws Exception {
        // Each call replaces the list, while includeDefault keeps its previous value when the new
        // root has no such attribute.
        systems = new ArrayList(5);
        String importFileName = prop.getProperty("Import.ConfigFileName", "exchange/imports.xml");
        Document xdoc = DOMTools.createDocument(false, new File(importFileName));
        Element xroot = xdoc.getDocumentElement();
        String attributeValue = xroot.getAttribute("includeDefault");
        // Only a non-empty attribute changes the flag, and any value other than "true" in any case
        // gives false.
        if ((attributeValue != null) && (attributeValue.length() != 0))
            includeDefault = Boolean.valueOf(attributeValue).booleanValue();
        String defClassPath = xroot.getAttribute("classPath");
        NodeList implist = xroot.getElementsByTagName("import");
        for (int i = 0; i < implist.getLength(); i++) {
            // If any element fails to load or initialise, the exception ends the loop, and the
            // list keeps only the systems added before it.
            ImportSystem importSystem = createImportSystem((Element) implist.item(i), defClassPath);
            systems.add(importSystem);
        }
    }

    private static ImportSystem createImportSystem(Element element, String defClassPath) throws Exception {
        // An element's own classPath wins, and an empty one falls back to the root's path.
        String classPath = element.getAttribute("classPath");
        if (classPath.length() == 0)
            classPath = defClassPath;
        URL classPathURL = new File(classPath).toURL();
        String className = element.getAttribute("class");
        IImport impl = getImpl(classPathURL, className, element);
        return new ImportSystem(element.getAttribute("name"), impl);
    }

    private static IImport getImpl(URL classPathURL, String className, Element element) throws Exception {
        IImport result = null;
        URL[] urls = { classPathURL };
        // The parent is the loader of IImport, so the loaded class sees the same interface and the
        // cast succeeds.
        URLClassLoader loader = URLClassLoader.newInstance(urls, IImport.class.getClassLoader());
        Class cls = loader.loadClass(className);
        // Class.newInstance needs an accessible no-argument constructor on the implementation.
        result = (IImport) cls.newInstance();
        result.init(element);
        return result;
    }

    public static List getImportSystems() {
        return systems;
    }

    public static boolean isIncludeDefault() {
        return includeDefault;
    }

    /**
     * Returns the first system with an exactly equal name, and throws EUnknownSystem if none
     * matches.
     */
    public static ImportSystem getImportSystem(String name) throws EUnknownSystem {
        ImportSystem result = null;
        Iterator it = systems.iterator();
        while (it.hasNext()) {
            ImportSystem candidate = (ImportSystem) it.next();
            if (candidate.getName().equals(name)) {
                result = candidate;
                break;
            }
        }

        if (result == null)
            throw new EUnknownSystem(name);
        return result;
    }

    private ImportSystem(String name, IImport importImpl) {
        this.name = name;
        this.importImpl = importImpl;
    }

    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

    /**
     * The same instance is returned every time, so state set in init persists across imports.
     */
    public IImport getImportImpl() {
        return importImpl;
    }

    public int importDoc(IProgressIndicator pi) throws Exception {
        return getImportImpl().importDoc(pi);
    }
}
