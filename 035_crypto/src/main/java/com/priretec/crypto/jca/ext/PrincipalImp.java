/*
 * Principal whose name is normalized into a distinguished-name form by makeName and compared by
 * that string.
 */
package com.priretec.crypto.jca.ext;

import java.security.Principal;

public class PrincipalImp implements Principal {
	private static final String NAME_TAG = "CN=";
	private static final String ORGANIZATION_TAG = "O=";
	private static final char COMMA_SEPARATOR = ',';
	private static final String ORG_NAME = "Sample Org";
	private static final int STRING_BUFFER_LENGTH = 50;

	private final String name;

	/**
	 * Adds CN= in front if the text has no CN= anywhere, and appends ,O=Sample Org if it has no
	 * O=. For example, Ivan becomes CN=Ivan,O=Sample Org, while CN=A,O=B stays unchanged. A null
	 * name throws NullPointerException here.
	 */
	private static String makeName(String name) {
		StringBuffer sbName = new StringBuffer(STRING_BUFFER_LENGTH);

		// Элемент общего имени
		if (name.indexOf(NAME_TAG) == -1) {
			sbName.append(NAME_TAG).append(name);
		} else {
			sbName.append(name);
		}

		// Элемент имени организации
		if (name.indexOf(ORGANIZATION_TAG) == -1) {
			if (sbName.length() > 0) {
				sbName.append(COMMA_SEPARATOR);
			}
			sbName.append(ORGANIZATION_TAG).append(ORG_NAME);
		}

		return sbName.toString();
	}

	public PrincipalImp(String name) {
		String dn = makeName(name);
		if (dn.length() == 0) {
			dn = name;
		}
		this.name = dn;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return getName();
	}

	/**
	 * Equality and hashCode both use the normalized name, so Ivan and CN=Ivan,O=Sample Org give
	 * equal principals.
	 */
	public boolean equals(Object anotherPrincipal) {
		return (anotherPrincipal instanceof PrincipalImp) && name.equals(((PrincipalImp) anotherPrincipal).name);
	}

	public int hashCode() {
		return name.hashCode();
	}

}
