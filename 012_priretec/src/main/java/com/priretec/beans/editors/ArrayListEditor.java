package com.priretec.beans.editors;

import com.priretec.beans.BeanListEditView;
import com.priretec.beans.CustomListEditView;
import com.priretec.beans.maker.ClassMaker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyEditorSupport;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Редактор для java.util.List.
 * Открывает панельку с возможностью редактирования коллекции.
 * 
 */
public class ArrayListEditor extends PropertyEditorSupport

{
	private BeanListEditView view;
	private JPanel panel = new JPanel(new BorderLayout());

    @Override
	public boolean supportsCustomEditor()
	{
		return true;
	}
    @Override
	public Component getCustomEditor()
	{
		return panel;
	}
    @Override
	public Object getValue()
	{
		// The list is read from the current view, so a List must be set before getValue is called.
		return view.getList();
	}
    @Override
	public void setValue(Object o)
	{
		// Only List values are accepted; null and other types throw.
		if(o instanceof List)
		{
			init((List) o);
			firePropertyChange();
		}
		else
		{
			throw new IllegalArgumentException("must be List");
		}
	}
	/**
	 * Инициализирует редактор списка и добавляет его на панель
	 * вместе с панелью инструментов.
	 */
	protected void init(List list)
	{
		// Any exception while building the view is rethrown as IllegalArgumentException.
		panel.removeAll();
		try
		{

			view = new CustomListEditView(ClassMaker.class, true, list);

			panel.add(view, BorderLayout.CENTER);
			JToolBar bar = new JToolBar(JToolBar.VERTICAL);

			bar.setFloatable(false);
			// The view's actions go on a vertical toolbar to the right of the list, which cannot
			// be dragged out.
			view.getActionList().addToToolBar(bar);

			panel.add(bar, BorderLayout.EAST);
		}
		catch(Exception e)
		{
			throw new IllegalArgumentException("cannot build list view", e);
		}
	}
}
