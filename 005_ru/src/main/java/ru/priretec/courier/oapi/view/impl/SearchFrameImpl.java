/*
 * Adapts a core search window to the public SearchFrame view by handing every lookup (actions,
 * print action, action lists, selected documents, current folder, saved state) to the wrapped
 * frame. The base constructor passes the frame back through setParent before this constructor
 * subscribes to its document selection events.
 */
package ru.priretec.courier.oapi.view.impl;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.ui.action.ActionList;

import java.awt.Component;
import java.awt.Frame;
import java.util.Collection;
import java.util.Properties;

import javax.swing.Action;

import ru.priretec.courier.oapi.view.SearchFrame;

public class SearchFrameImpl extends CourierFrameImpl implements SearchFrame
{
	/**
	 * Has no initializer, so the value setParent stores while the base constructor runs is not
	 * reset when this class's own field initialization runs afterwards.
	 */
	private com.priretec.courier.search.SearchFrame searchFrame;
	
	SearchFrameImpl(com.priretec.courier.search.SearchFrame _frame)
	{
		super(_frame);
		// searchFrame is assigned through setParent by the super constructor
		searchFrame.addDocSelectionListener(this);
	}

	@Override
	protected void setParent(Frame _frame)
	{
		searchFrame = (com.priretec.courier.search.SearchFrame) _frame;
	}
	
	public Component getParentComponent()
	{
		return this.searchFrame;
	}
	
	public Properties getStateHolder()
	{
		return this.searchFrame.getStateHolder();
	}

	@Override
	public String getComponentId()
	{
		// The same constant appears in ViewComponentFactory.components, so this wrapper's id
		// matches that entry.
		return com.priretec.courier.search.SearchFrame.SEARCH_FRAME_ID;
	}

	@Override
	protected Action getActionUI(String id)
	{
		return this.searchFrame.getAction(id);
	}

	@Override
	protected Action getPrintActionUI()
	{
		return this.searchFrame.getPrintAction();
	}

	@Override
	protected ActionList getActionListUI(String id)
	{
		return this.searchFrame.getActionList(id);
	}

	@Override
	protected Collection<Doc> getSelectedDocsUI()
	{
		return this.searchFrame.getSelectedDocs();
	}

	@Override
	protected Folder getCurrentFolderUI()
	{
		return this.searchFrame.getCurrentFolder();
	}
}
