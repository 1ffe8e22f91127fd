package com.priretec.beans.editors;

import java.beans.PropertyEditorSupport;

/**
 * Редактор ничего не отображает в ячейке таблицы, связанной с ним.
 * 
 */
public class NullEditor extends PropertyEditorSupport
{
	public NullEditor()
	{
		super();
	}
	@Override
	public String getAsText ()
	{
		// Returns null rather than text, so the linked table cell shows nothing.
		return null;
	}
}
