/*
 * Serves as the condition editor for a field type that has no real one. It shows a text area whose
 * message names the field's return type, loads nothing, and makes every save fail by throwing, so
 * no condition can be stored through it.
 */
package com.priretec.courier.search.search.type;

import com.priretec.courier.search.search.ConditionPanel;
import com.priretec.courier.search.search.SearchCondition;

import java.awt.BorderLayout;

import javax.swing.JTextArea;

public class EmptyPanel extends ConditionPanel
{
	public EmptyPanel( SearchCondition cond )
	{
		super( cond );
	}
	protected void initComponents()
	{
		super.initComponents();
		// With no condition or no field there is no return type to name, so the panel stays
		// without the message.
		if( condition == null ) return;
		if( condition.getField() == null ) return;

		setLayout( new BorderLayout() );
		add( new JTextArea(
			new StringBuffer()
			.append("Редактирование условий \n")
			.append("для поиска по полям типа ")
			.append(condition.getField().getReturnType())
			.append("\n")
			.append("пока не реализовано")
			.toString() ) );

	}

	public void read() {}
	public void save() throws Exception
	{
		throw new Exception( "Нельзя добавить пустое условие" );
	}
}
