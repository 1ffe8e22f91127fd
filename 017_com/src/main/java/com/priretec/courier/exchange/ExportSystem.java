/*
 * Reads export system descriptions from an XML config file into a static list, with one entry for
 * each export element, holding its name, implementation class name, class path and config element.
 * loadExportSystems must run before any lookup, because the list stays null until then. getImpl
 * loads the implementation class through a new URLClassLoader on the configured path, creates an
 * instance and calls init with the config element, reusing that instance when caching is on. The
 * export methods pass work to that instance, and the iterator variant collects the documents into
 * a Vector when the implementation cannot take an iterator.
 */
package com.priretec.courier.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.ConfigProp;
import com.priretec.util.xml.DOMTools;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ExportSystem {
	private static List systems; // of ExportSystem
	private static boolean includeDefault = true;
	
	public static void loadExportSystems(ConfigProp prop) throws Exception {
		// Each call replaces the list, so a reload drops the earlier systems, but includeDefault
		// keeps its previous value when the new root lacks the attribute.
		systems = new ArrayList();
		String exportFileName = prop.getProperty("Export.ConfigFileName","exchange/exports.xml");
		Document xdoc = DOMTools.createDocument(false, new File(exportFileName));
		Element xroot = xdoc.getDocumentElement();
		String attributeValue = xroot.getAttribute("includeDefault");
		// DOM getAttribute returns an empty string for an absent attribute, so only a non-empty
		// value changes the flag, and any text other than "true" in any case gives false.
		if (attributeValue!=null && attributeValue.length()!=0)
			includeDefault = Boolean.valueOf(attributeValue).booleanValue();
		// This root-level class path is the fallback for export elements that have no classPath of
		// their own.
		String defClassPath = xroot.getAttribute("classPath");
		// getElementsByTagName matches export elements at any depth under the root, in document
		// order.
		NodeList explist = xroot.getElementsByTagName("export");
		for (int i=0;i<explist.getLength();i++) {
			systems.add(new ExportSystem((Element)explist.item(i),defClassPath));
		}	
	}
	
	public static List getExportSystems() { return systems; }
	
	public static boolean isIncludeDefault() { return includeDefault; }

	public static ExportSystem getExportSystem(String name) throws EUnknownSystem {
		Iterator i = systems.iterator();
		while (i.hasNext()) {
			ExportSystem sys = (ExportSystem)i.next();
			// The search is linear, and when two systems share a name the first one loaded is
			// returned.
			if (sys.name.equals(name))
				return sys;
		}
		throw new EUnknownSystem(name);
	}
		
	private String name;
	private String className;
	private URL classPathURL; 
	private Element xnode;
	private boolean cache;
	
	private ExportSystem(Element _xnode,String defClassPath) throws Exception {
		xnode = _xnode;
		name = xnode.getAttribute("name");
		className = xnode.getAttribute("class");
		String classPath = xnode.getAttribute("classPath");
		if (classPath.length()==0)
			classPath = defClassPath;
		// File.toURL ends the URL with a slash only when the path is an existing directory, and
		// URLClassLoader reads such a URL as a directory and any other URL as a jar.
		classPathURL = new File(classPath).toURL();
		// The global CacheDescription setting overrides the element unless it is "auto". For
		// example, a global "false" turns caching off everywhere, while "auto" with no cache
		// attribute gives "", which is not "false", so caching is on.
		String paramCache = ConfigProp.getDefaultConfig().getProperty("CacheDescription","auto");
		if (paramCache.equalsIgnoreCase("auto"))
			paramCache = xnode.getAttribute("cache");
		cache = !paramCache.equalsIgnoreCase("false");
	}
	
	public String toString() {return name; }
	
	public Element getConfigNode() {return xnode; }
	
	private IExport iexp;
	
	/**
	 * When caching is off, every call builds a new class loader and a new initialised instance, so
	 * export state does not carry over between calls.
	 */
	public IExport getImpl() throws Exception  {
		IExport exp = null;
		if (cache)
			exp = iexp;
		if (exp==null) {				
			URL[] urls = new URL[] {classPathURL};
			// The parent loader is the one that loaded this class, so IExport resolves to the same
			// type in both loaders and the cast below succeeds.
			URLClassLoader loader = URLClassLoader.newInstance(urls, getClass().getClassLoader());
			Class cls = loader.loadClass(className);
			exp = (IExport)cls.newInstance();
			exp.init(xnode);
		}
		if (cache)
			iexp = exp;
		return exp;
	}
	
	public void exportDoc(Doc doc) throws Exception {
		getImpl().exportDoc(doc);
	}
	
	public String exportDocs(IProgressIndicator pi, Vector docList) throws Exception {
		return getImpl().exportDocs(pi,docList);
	}
	
	public String exportDocs(IProgressIndicator pi, Iterator docIter,int size) throws Exception {
		IExport impl = getImpl(); 
		// Only IIteratorExport takes the documents as a stream. In the other branch every document
		// is first held in memory, and size is not used.
		if (impl instanceof IIteratorExport)
			return ((IIteratorExport)impl).exportDocs(pi,docIter,size);
		else {
			Vector docList = new Vector();
			while (docIter.hasNext())
				docList.add(docIter.next());
			return impl.exportDocs(pi,docList);
		}
	}
	
}
