package com.priretec.courier.rule;

import com.priretec.beans.editors.SelectEditor;

/**
 * Редактор выбора типа обработчика из списка типов.
 */
public class RouteTypeEditor extends SelectEditor
{
	public RouteTypeEditor()
	{
		// The choices are the shared cached list; after a load failure it is empty.
		super(RouteType.getListTypes());
	}
}
