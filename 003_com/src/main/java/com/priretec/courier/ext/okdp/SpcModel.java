/*
 * Table model for finding specification units, with String code and name columns. There is one
 * style and color per SpcElement type, from magenta for TYPE_PART to dark olive for TYPE_FORM, and
 * getEmptyData returns one shared empty SpcElement.
 */
package com.priretec.courier.ext.okdp;

import java.awt.Color;

/**
 * Табличная модель для поиска единиц спецификации
 */
class SpcModel extends ExtTableModel
{
	private static final long serialVersionUID = -566753523477702494L;
	/**
	 * The same instance is returned on every call and shared across models.
	 */
	private static final ExtData emptyElement = new SpcElement();

	public SpcModel()
	{
		super("FindOKDP");
	}
	
	@Override
	protected void init()
	{
		super.init();
		addStyle(SpcElement.TYPE_PART, 1, Color.magenta);
		addStyle(SpcElement.TYPE_SUBPART, 1, Color.blue);
		addStyle(SpcElement.TYPE_GROUP, 1, Color.red);
		addStyle(SpcElement.TYPE_CLASS, 0, Color.black);
		addStyle(SpcElement.TYPE_FORM, 0, new Color(100, 100, 0));
		setColClass(new Class<?>[] { String.class, String.class });
		setColNames(new String[] { "Код", "Наименование" });
	}

	
	@Override
	protected ExtData getEmptyData()
	{
		return emptyElement;
	}

}
