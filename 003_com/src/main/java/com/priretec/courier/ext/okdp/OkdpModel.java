/*
 * Table model registered as "FindOKDP" for OKDP elements: each of the seven levels gets a number
 * and a colour, there are two String columns (code and name), and a shared empty OkdpElement is
 * returned. The code column shows codes without their first character, the same rule
 * OkdpElement.translateCode uses.
 */
package com.priretec.courier.ext.okdp;

import java.awt.Color;

class OkdpModel extends ExtTableModel {
	private static final long	serialVersionUID	= 2760267927866413273L;
	private static final ExtData emptyElement = new OkdpElement();

	public OkdpModel() {
		super("FindOKDP");
	}

	protected void init() {
		super.init();
		addStyle(OkdpElement.TYPE_PART, 1, Color.magenta);
		addStyle(OkdpElement.TYPE_SUBPART, 1, Color.blue);
		addStyle(OkdpElement.TYPE_GROUP, 1, Color.red);
		addStyle(OkdpElement.TYPE_CLASS, 1, new Color(100, 100, 50));
		addStyle(OkdpElement.TYPE_SUBCLASS, 0, new Color(100, 100, 0));
		addStyle(OkdpElement.TYPE_MAIN_FORM, 1, Color.black);
		addStyle(OkdpElement.TYPE_FORM, 0, Color.black);
		setColClass(new Class[] { String.class, String.class });
		setColNames(new String[] { "Код", "Наименование" });
	}

	@Override
	protected ExtData getEmptyData() {
		return emptyElement;
	}

	@Override
	protected Object getValueFromData(ExtData data, int col) {
		// Only the code column is changed; its value must be non-null, and one-character codes are
		// shown as they are. Other columns come from the base class.
		switch (col) {
			case COLUMN_CODE:
				String code = data.getCode();
				if(code.length() > 1) {
					code = code.substring(1);
				}
				return code; 
			default:
				return super.getValueFromData(data, col);
 		}
	}
}
