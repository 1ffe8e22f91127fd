/*
 * Describes one pluggable exchange system from an XML element. init reads the name, implementation
 * class name, semicolon-separated document type names and a cache flag. isAplicableFor checks
 * these document types against the user's. getImpl loads the implementation through a new class
 * loader over the configured or default class path. With caching on, the first loaded instance is
 * reused; with it off, every call loads and initialises a fresh one. init must run before the
 * other methods.
 */
package com.priretec.courier.exchange;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.util.CacheParameterReader;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

public class ExchangeSystem implements IExchangeSystem {
	public static final String NAME_ATTRIBUTE = "name";
	public static final String CLASS_ATTRIBUTE = "class";
	public static final String DOCTYPE_ATTRIBUTE = "doctype";
	public static final String CLASS_PATH_ATTRIBUTE = "classPath";
	public static final String INCLUDE_DEFAULT_ATTRIBUTE = "includeDefault";
	public static final String GROUP_TAG = "group";
	public static final String TITLE_ATTRIBUTE = "title";
	private String name;
	private List<String> docTypeNames;
	private Element xnode;
	private String defClassPath;
	private boolean cache;
	private IPlugableSystem iimp;
	private String className;

	public void init(Element element, String defaultClassPath) throws Exception {
		xnode = element;
		defClassPath = defaultClassPath;
		name = xnode.getAttribute(NAME_ATTRIBUTE);
		className = xnode.getAttribute(CLASS_ATTRIBUTE);
		docTypeNames = new ArrayList<String>(1);
		String docTypesStr = xnode.getAttribute(DOCTYPE_ATTRIBUTE);
		// A missing DOM attribute reads as an empty string, leaving the list empty.
		if (docTypesStr != null && docTypesStr.length() != 0) {
			// For example, "A;B" yields the two names A and B.
			String[] list = docTypesStr.split(";");
			docTypeNames.addAll(Arrays.asList(list));
		}
		
		cache = CacheParameterReader.getInstance().isUseCache(xnode);
	}
	
	public boolean isAplicableFor(List<DocType> userDocTypes) {
		boolean result = true;
		// An empty list means applicable to everyone. Otherwise every configured name must appear
		// among the user's types, e.g. configured A and B against user type A gives false.
		if (!docTypeNames.isEmpty()) {
			List<String> userDocTypeNames = new ArrayList<String>(userDocTypes.size());
			for(DocType docType: userDocTypes) {
				userDocTypeNames.add(docType.getSystemName());
			}
			for (String docTypeName: docTypeNames) {
				result &= userDocTypeNames.contains(docTypeName);
			}
		}
		return result;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
	
	public Element getConfigNode() {
		return xnode;
	}

	protected IPlugableSystem getImpl() throws Exception {
		IPlugableSystem result = iimp;
		if (cache == false || result == null) {
			// Загружаем класс
			String classPath = xnode.getAttribute(CLASS_PATH_ATTRIBUTE);
			// An empty classPath attribute falls back to the default path given to init.
			if (classPath.length() == 0) {
				classPath = defClassPath;
			}
			URL[] urls = new URL[]{new File(classPath).toURI().toURL()};
			// The parent is this class's loader, so IPlugableSystem resolves to the same type and
			// the cast below works.
			URLClassLoader loader = URLClassLoader.newInstance(urls, getClass().getClassLoader());
			Class<?> cls = loader.loadClass(className);
			// The loaded class needs an accessible no-argument constructor.
			result = (IPlugableSystem)cls.newInstance();
			result.init(xnode);
		}
		// The instance is kept only when caching is on.
		if (cache == true) {
			iimp = result;
		}
		return result;
	}
}
