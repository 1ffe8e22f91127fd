/*
 * Resolves provider implementation classes. A name of the form className:suffix is routed to an
 * AlgorithmClassLoader cached per suffix, so each algorithm combination gets its own copy of the
 * class. Plain names go through the inherited lookup.
 */
package com.priretec.crypto.jca.provider.mscapi;

import java.util.HashMap;
import java.util.Map;

class ProviderClassLoader extends StickyClassLoader {

	private MSProvider provider;

	/**
	 * Maps each suffix after the first colon to the AlgorithmClassLoader created for it, so
	 * repeated lookups reuse one loader.
	 */
	private Map aclCache = new HashMap();

	ProviderClassLoader(ClassLoader parent, MSProvider _provider) {
		super(parent);
		provider = _provider;
	}

	MSProvider getProvider() {
		return provider;
	}

	private AlgorithmClassLoader getAlgorithmClassLoader(String algs) {
		AlgorithmClassLoader acl = (AlgorithmClassLoader) aclCache.get(algs);
		if (acl == null) {
			acl = new AlgorithmClassLoader(this, provider, algs);
			aclCache.put(algs, acl);
		}
		return acl;
	}

	protected Class findClass(String name) throws ClassNotFoundException {
		// Example: "pkg.SMsgSignImpl:3:7" splits at the first colon into class "pkg.SMsgSignImpl"
		// and suffix "3:7".
		int index = name.indexOf(':');
		if (index < 0) return super.findClass(name);

		String className = name.substring(0, index);
		String algs = name.substring(index + 1);
		AlgorithmClassLoader acl = getAlgorithmClassLoader(algs);
		return acl.stickyLoadClass(className);
	}

}
