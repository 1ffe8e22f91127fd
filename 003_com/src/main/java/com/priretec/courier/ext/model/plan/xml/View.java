package com.priretec.courier.ext.model.plan.xml;

import javax.xml.namespace.QName;

/**
 * Wraps one ViewType. MY_QNAME names the "view" element with the prefix "ns1".
 */
public class View {
	
	/**
	 * Field QName
	 */
	public static final javax.xml.namespace.QName MY_QNAME = new javax.xml.namespace.QName("http://www.priretec.ru/PayToPlan", "view", "ns1");

	
	/**
	 * Field localView
	 */
	protected ViewType localView;
	
	/**
	 * Auto generated getter method
	 * @return ViewType
	 */
	public ViewType getView() {
		return localView;
	}
	
	/**
	 * Auto generated setter method
	 * @param param View
	 */
	public void setView(ViewType param) {
		this.localView = param;
	}
}
