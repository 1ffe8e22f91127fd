/*
 * Table model registered as "FindOKDP" for KVD elements: it gives each of the four levels a number
 * and a colour, uses two String columns (code and name), and returns one shared empty KvdElement.
 */
package com.priretec.courier.ext.okdp;

import java.awt.Color;

class KvdModel extends ExtTableModel {
	private static final long	serialVersionUID	= 2663163614215747912L;
	private static final ExtData emptyElement = new KvdElement();

	public KvdModel() {
		super("FindOKDP");
	}

	protected void init() {
		super.init();
		addStyle(KvdElement.TYPE_PART, 1, Color.magenta);
		addStyle(KvdElement.TYPE_SUBPART, 1, Color.blue);
		addStyle(KvdElement.TYPE_GROUP, 1, Color.red);
		addStyle(KvdElement.TYPE_CLASS, 0, Color.black);
		setColClass(new Class[] { String.class, String.class });
		setColNames(new String[] { "Код", "Наименование" });
	}

	@Override
	protected ExtData getEmptyData() {
		return emptyElement;
	}
}
