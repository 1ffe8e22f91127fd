/*
 * Carries a currency description, a dictionary name and the document-to-dictionary key pairs
 * between Sum2String and the bean editor. The default constructor leaves an empty list and empty
 * strings.
 */
package com.priretec.courier.stdproc.vfield;

import com.priretec.courier.doc.vfield.KeyFields;

import java.util.ArrayList;

public class ValuteInfo  {
	private ArrayList keyFields = new ArrayList();
	private String valuteString = "";
	private String refName = "";

	public ValuteInfo() {
		super();
	}

	/**
	 * Key pairs are built only when refName is non-null and both arrays are non-empty, pairing up
	 * to the shorter length; for example, two dictionary keys and three document keys give two
	 * pairs.
	 */
	public ValuteInfo(String refName, String[] dictKeys, String[] docKeys,  String valuteString) {
		super();
		this.valuteString = valuteString;
		this.refName = refName;
		if (refName != null
				&& dictKeys != null
				&& dictKeys.length > 0
				&& docKeys != null
				&& docKeys.length > 0) {
			this.keyFields = new ArrayList();
			int n = Math.min(dictKeys.length, docKeys.length);
			for (int i = 0; i < n; i++) {
				keyFields.add(new KeyFields(docKeys[i], dictKeys[i]));
			}
		}
	}

	public String getRefName() {
		return refName;
	}
	public void setRefName(String refName) {
		this.refName = refName;
	}
	public String getValuteString() {
		return valuteString;
	}
	public void setValuteString(String valuteString) {
		// The value is trimmed on every set, so surrounding spaces never reach the format.
		this.valuteString = valuteString.trim();
	}
	public ArrayList getKeyFields() {
		return keyFields;
	}
	public void setKeyFields(ArrayList keyFields) {
		// Stores the given list itself, so later changes made by the caller are seen here.
		this.keyFields = keyFields;
	}
}
