/*
 * Maps a color name to one of the public static Color constants on java.awt.Color by lowering the
 * first letter and reading that field reflectively. For example, "Red" becomes field `red` and
 * returns Color.red. Unknown names, reflection errors and empty names all give null.
 */
package com.priretec.courier.view.docview.form.template;

import java.awt.Color;
import java.lang.reflect.Field;

/**
 * Фабрика цветов
 */
public class ColorTemplate {
	/**
	 * Фабричный метод, получает цвет по имени
	 * 
	 * @param colorName имя цвета
	 * @return цвет
	 */
	public static Color getColorByName(String colorName) {
		// A null name throws NullPointerException here.
		if (colorName.equals("")) return null;
		
		String fieldName = new StringBuffer().append(colorName.substring(0, 1).toLowerCase())
											 .append(colorName.substring(1))
											 .toString();
		Color color;
		try {
			// The Color class object is loaded on first use and reused afterwards.
			Field f = (colorClass != null ? colorClass : (colorClass = loadClass("java.awt.Color"))).getField(fieldName);

			color = (Color)f.get(null);
			return color;
		} catch (Exception ex) {}
		return null;
	}
	
	static Class colorClass;

	static Class loadClass(String className) {
			try {
				return Class.forName(className);
			} catch (ClassNotFoundException e) {
				throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
			}
	}
}
