/*
 * Builds a border template from a type name by loading the class `<this
 * package>.border.<type>Template` via reflection and instantiating it. An empty name or any
 * loading failure yields null. Subclasses read their arguments from the parser through
 * `parseBorderArguments` and then supply the Swing border through `getBorder()`.
 */
package com.priretec.courier.view.docview.form.template;

import com.priretec.parser.EParseError;
import com.priretec.parser.Parser;

import java.io.IOException;

import javax.swing.border.Border;

/**
 * Шаблон границы
 */
public abstract class BorderTemplate {
	/**
	 * Возвращает границу по имени
	 * 
	 * @param type имя границы
	 * @return границу или <code>null</code>
	 */
	public static BorderTemplate getBorder(String type) {
		// A null type throws NullPointerException from `equals` here rather than returning null.
		if (type.equals("")) return null;
		
		// For example, type "Line" resolves to the class
		// "com.priretec.courier.view.docview.form.template.border.LineTemplate".
		String name = new StringBuffer().append(BorderTemplate.pkgname)
										.append("border.")
										.append(type)
										.append("Template")
										.toString();
		try {
			// Any failure (missing class, no public no-arg constructor, or a class that is not a
			// BorderTemplate) is swallowed and reported as null.
			return (BorderTemplate)Class.forName(name).newInstance();
		} catch (Exception ex) {}
		return null;
	}
	
	public abstract void parseBorderArguments(Parser p) throws IOException, EParseError;
	public abstract Border getBorder();
	
	/**
	 * Computed once at class initialisation from this class's own package name plus a trailing
	 * dot. The loaded class is also cached in `borderTemplateClass`.
	 */
	protected static String pkgname = (BorderTemplate.borderTemplateClass != null
			? BorderTemplate.borderTemplateClass
			: (BorderTemplate.borderTemplateClass = loadClass("com.priretec.courier.view.docview.form.template.BorderTemplate")))
			.getPackage().getName() + '.';
	static Class borderTemplateClass;


	static Class loadClass(String className) {
			try {
				return Class.forName(className);
			} catch (ClassNotFoundException e) {
				// The checked ClassNotFoundException is rethrown as an Error that keeps the
				// original cause.
				throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
			}
	}
}
