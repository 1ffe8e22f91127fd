/*
 * Select editor whose choices come from RouteScript.getList() at construction.
 */
package com.priretec.courier.rule;

import com.priretec.beans.editors.SelectEditor;

public class RouteScriptEditor extends SelectEditor
{
	public RouteScriptEditor()
	{
		super(RouteScript.getList());
	}
}
