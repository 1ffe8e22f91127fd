/*
 * A content view backed by a tools panel. Each added view's component goes into the panel, and
 * buttons also have their actions gathered into one action list. Buttons without an action get a
 * wrapping action. Every call to getComponent hands the current list to the panel.
 */
package com.priretec.courier.view.docview.form;

import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.action.MultiActionButton;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;

public class DocToolsPanelView extends DocContentView
{
	/**
	 * This stays null until the first button-like component is added, so the panel may receive
	 * null.
	 */
	ActionList actionList = null;
	
	public DocToolsPanelView()
	{
		super(new ToolsPanel());
	}

    public void setTollBarPosition(String pos)
	{
		((ToolsPanel)getComponent()).setTollBarPosition(pos);
	}

	@Override
    public void addComponentView(IComponentView view, Object pos)
	{
		// The default border is set only when the view has none of its own.
		if (view.getBorder() == null)
			view.setBorder(getDefaultBorder());
		Component component = view.getComponent();
		ToolsPanel panel = (ToolsPanel)getComponent();
		if (component instanceof AbstractButton)
		{
			AbstractButton button = (AbstractButton)component;
			Action action = button.getAction();
			panel.addButton(button);
			if (action == null)
				action = new ButtonAction(button);
			addAction(action);
		}
		else if (component instanceof MultiActionButtonPanel)
		{
			MultiActionButtonPanel buttonPanel = (MultiActionButtonPanel)component;
			MultiActionButton multiButton = buttonPanel.getMultiActionButton();
			panel.addButton(multiButton);
			// The arrow button sits right after its main button; only the multi-button's own
			// action is listed.
			panel.addButton(multiButton.getArrowButton());
			addAction(multiButton.getAction());
		}
		else
			panel.add(component);
	}

	private void addAction(Action action)
	{
		if (actionList == null)
			actionList = new ActionList();
		actionList.addAction(action);
	}

	@Override
	public JComponent getComponent()
	{
		ToolsPanel panel = (ToolsPanel)super.getComponent();
		// The action list is pushed on every call, so actions added since the last call reach the
		// panel.
		panel.updateContentActions(actionList);
		return panel;
	}

	/**
	 * Copies the button's text, tooltip and icon once, at construction.
	 */
	class ButtonAction extends IconAction
	{
		AbstractButton btn;

		public ButtonAction(AbstractButton button)
		{
			super(button.getText(), button.getToolTipText(), button.getIcon());
			btn = button;
		}

		public void actionPerformed(ActionEvent evt)
		{
			if (btn == null)
				return;
			// An action set on the button later wins; otherwise only a DocButtonView can be
			// clicked, and other buttons do nothing.
			if (btn.getAction() != null)
				btn.getAction().actionPerformed(evt);
			else if (btn instanceof DocButtonView)
				((DocButtonView)btn).emulateClick(evt);
		}
		
		public boolean isEnabled()
		{
			// Enabled state follows the wrapped button live.
			return btn != null && btn.isEnabled();
		}
	}
}
