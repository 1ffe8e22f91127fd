/*
 * Table model for the OKVED lookup, with two String columns for code and name. Each OKVED type
 * gets a style and color, from magenta for TYPE_PART to a dark olive for TYPE_FORM, and one shared
 * empty OkvedElement is returned by getEmptyData.
 */
package com.priretec.courier.ext.okdp;

import java.awt.Color;

/**
 * Табличная модель для поиска кодов ОКВЕД
 */
class OkvedModel extends ExtTableModel
{
	private static final long serialVersionUID = 8050644461537564932L;
	/**
	 * A single instance is shared by all models and returned on every call.
	 */
	private static final ExtData emptyElement = new OkvedElement();

	public OkvedModel()
	{
		super("FindOKDP");
	}
	
	@Override
	protected void init()
	{
		super.init();
		addStyle(OkvedElement.TYPE_PART, 1, Color.magenta);
		addStyle(OkvedElement.TYPE_SUBPART, 1, Color.blue);
		addStyle(OkvedElement.TYPE_GROUP, 1, Color.red);
		addStyle(OkvedElement.TYPE_CLASS, 0, Color.black);
		addStyle(OkvedElement.TYPE_FORM, 0, new Color(100, 100, 0));
		setColClass(new Class<?>[] { String.class, String.class });
		setColNames(new String[] { "Код", "Наименование" });
	}

	
	@Override
	protected ExtData getEmptyData()
	{
		return emptyElement;
	}

}
