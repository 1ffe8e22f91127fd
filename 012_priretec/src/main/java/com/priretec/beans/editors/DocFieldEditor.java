/*
 * Edits a string through a DocFieldComboBox. setValue stores the value in the superclass, firing a
 * change, and then selects it in the combo. getValue returns the combo's current selection rather
 * than the stored value.
 */
package com.priretec.beans.editors;

import com.priretec.ui.DocFieldComboBox;

import java.awt.Component;
import java.beans.PropertyEditorSupport;

/**
 * Редактор для java.lang.String
 * предоставляет набор возможных значений, согласно дескриптора
 * со ссылкой на класс документа.
 * 
 */
public class DocFieldEditor extends PropertyEditorSupport
{
	protected DocFieldComboBox combo = new DocFieldComboBox();

	public DocFieldEditor()
	{
		
	}
	@Override
	public void setValue(Object value)
	{
		super.setValue(value);
		combo.setSelectedItem(value);

	}
	@Override
	public Object getValue()
	{
		super.getValue();
		return combo.getSelectedItem();
	}
	@Override
	public Component getCustomEditor()
	{
		return combo;
	}
    @Override
	public boolean supportsCustomEditor()
	{
		return true;
	}
}
