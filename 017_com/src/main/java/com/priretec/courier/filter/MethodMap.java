package com.priretec.courier.filter;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * for optimization proposes Method will be extracted from Class only 1st time,
 * and stored in this structure as hash for (Class -> MethodName -> Method) 
 * relation.
 *
 */
public class MethodMap {
	private static MethodMap instance;
	private HashMap classNameMap = new HashMap(20);

	/**
	 * Finds a no-argument method declared directly in the class, not an inherited one. Returns
	 * null if there is none. Found methods are cached per class and name.
	 */
	public static Method getMethod(Class methodClass, String methodName) {
		MethodMap methodMap = getInstance();
		return methodMap.getMethodFor(methodClass, methodName);
	}

	/**
	 * Created lazily on first use and shared afterwards.
	 */
	static MethodMap getInstance() {
		if (instance == null) {
			instance = new MethodMap();
		}
		return instance;
	}

	private MethodMap() {
	}

	private Method getMethodFor(Class methodClass, String methodName) {
		Method result = null;
		HashMap methodName2MethodMap = (HashMap) classNameMap.get(methodClass);
		if (methodName2MethodMap == null) {
			methodName2MethodMap = new HashMap();
			classNameMap.put(methodClass, methodName2MethodMap);
		} else {
			result = (Method) methodName2MethodMap.get(methodName);
		}
		if (result == null) {
			try {
				// A null parameter list means no parameters. A missing method is not cached, so
				// each lookup of an unknown name repeats the reflection call.
				result = methodClass.getDeclaredMethod(methodName, null);
				methodName2MethodMap.put(methodName, result);
			} catch (NoSuchMethodException ignoredException) {
				// nothing to do
			}
		}
		return result;
	}
}
