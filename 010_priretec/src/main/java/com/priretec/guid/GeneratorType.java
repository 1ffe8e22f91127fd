package com.priretec.guid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * A main usage of this class is to compose a list that can be edited in the UI to let user select
 * from it.
 */
public class GeneratorType {

	/**
	 * Maps class names stored under an older package to current ones, so persisted definitions
	 * still instantiate.
	 */
	private static Map<String, String> typeReMap;
	/**
	 * Shared mutable list: getTypes() returns it directly and getType() may add to it. setTypes()
	 * replaces it, dropping the built-in entries unless the new list holds them.
	 */
	private static Collection<GeneratorType> types = new ArrayList<GeneratorType>();

	static {
		// Register RMI guid.
		types.add(new GeneratorType(RmiGUID.NAME, RmiGUID.class.getName()));
		// Register Counter guid.
		types.add(new GeneratorType(CounterGUID.NAME, CounterGUID.class.getName()));
		// Build map to persisted definitions for compatibility.
		typeReMap = new HashMap<String, String>();
		typeReMap.put("com.priretec.dictionary.guid.EmptyGUID", "com.priretec.guid.EmptyGUID");
		typeReMap.put("com.priretec.dictionary.guid.RmiGUID", "com.priretec.guid.RmiGUID");
		typeReMap.put("com.priretec.dictionary.guid.CounterGUID", "com.priretec.guid.CounterGUID");
	}

	/**
	 * @return a list of known generator types. This may include types generated via reflection as
	 *         well as types generated via call <code>setTypes()</code> method.
	 */
	public static Collection<GeneratorType> getTypes() {
		return types;
	}

	/**
	 * setea el contenido del conjunto de generadores conocidos.
	 * 
	 * @param typeList
	 *            Collection
	 */
	public static void setTypes(Collection<GeneratorType> typeList) {
		types = typeList;
	}

	/**
	 * @param generatorName
	 *            generator type name.
	 * @return a <code>GeneratorType</code> instance, can be null.
	 */
	public static GeneratorType getType(String generatorName) {
		return getType(generatorName, null);
	}

	/**
	 * @param generatorName
	 *            generator type name.
	 * @param cls
	 *            main object class, this parameter is used when the type is not already registered.
	 * @return a <code>GeneratorType</code> instance, can be null.
	 */
	static GeneratorType getType(String generatorName,
		Class cls) {
		// Lookup is by name only; the first match wins.
		GeneratorType result = findGeneratorType(generatorName);

		if (result == null && cls != null) {
			// Only callers passing a class register unknown names; getType(name) alone returns
			// null for them.
			result = new GeneratorType(generatorName, cls.getName());
			types.add(result);
		}
		return result;
	}

	/**
	 * Retorna el tipo que coincida con el nombre generatorName
	 * 
	 * @param generatorName
	 *            String
	 * @return GeneratorType
	 */
	private static GeneratorType findGeneratorType(String generatorName) {
		GeneratorType result = null;

		for (GeneratorType generatorType: types) {
			// Every registered type needs a non-null name or this lookup throws
			// NullPointerException.
			if (generatorType.getName().equals(generatorName)) {
				result = generatorType;
				break;
			}
		}
		return result;
	}

	// ---- INSTANCES

	private String name;
	private String className;

	/**
	 * The no-arg constructor and setters let JAXB rebuild a type from its name and class
	 * attributes.
	 */
	public GeneratorType() {
		// noop
	}

	/**
	 * @param name
	 *            generator Type name.
	 * @param className
	 *            classname to be used to generate a properly guid.
	 */
	GeneratorType(String name,
		String className) {
		super();
		this.name = name;
		this.className = className;
	}

	/**
	 * @see com.priretec.guid.GeneratorType#name
	 */
	@XmlAttribute
	public String getName() {
		return name;
	};

	/**
	 * @see com.priretec.guid.GeneratorType#name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @see com.priretec.guid.GeneratorType#className
	 */
	@XmlAttribute(name = "class")
	public String getClassName() {
		return className;
	};

	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return name;
	}

	/**
	 * Creates a new guid.
	 * 
	 * @return a GUID instance.
	 */
	public GUID createGenerator() {
		GUID result = null;
		try {
			// remapClassName() rewrites className on this instance, so after the first call
			// getClassName() and equals() see the new name.
			Class cls = Class.forName(remapClassName());
			// Any failure (unknown class, no public no-arg constructor, not a GUID) yields null.
			result = (GUID) cls.newInstance();
		} catch (Exception ignore) {
			// nothing to do.
		}
		return result;
	}

	/**
	 * Replaces an old class name of stored definitions with its current one.
	 * 
	 * @return the class name to instantiate.
	 */
	private String remapClassName() {
		String validClassName = typeReMap.get(getClassName());
		if (validClassName != null) {
			setClassName(validClassName);
		}
		return getClassName();
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = false;

		if (obj != null && obj instanceof GeneratorType) {
			GeneratorType type = (GeneratorType) obj;
			// Both name and className must match; a null in either field throws
			// NullPointerException.
			result = type.getName().compareTo(getName()) == 0
				&& type.getClassName().compareTo(getClassName()) == 0;
		}

		return result;
	}
}
