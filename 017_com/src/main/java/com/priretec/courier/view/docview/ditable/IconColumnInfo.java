/*
 * Holds an icon column's identifier, icon and tooltip in package-visible fields set by the
 * constructor.
 */
package com.priretec.courier.view.docview.ditable;

import javax.swing.ImageIcon;

//---------------------------------------------------------------------------------------
//
// Описание колонки-иконки: идентификатор, иконка и подсказка
//
//---------------------------------------------------------------------------------------

class IconColumnInfo 
{
	Object id;
	ImageIcon icon;
	String toolTip;

	IconColumnInfo(Object id, ImageIcon icon, String toolTip)
	{
		this.id = id;
		this.icon = icon;
		this.toolTip = toolTip;
	}
}
