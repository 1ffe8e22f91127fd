/*
 * Toolbar that always keeps a ToolBarAction button, lays itself out with ToolBarLayout, and fans
 * button presses out to registered observers.
 */
package com.priretec.ui;

import com.priretec.ui.action.ToolBarAction;
import com.priretec.ui.layout.ToolBarLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;

public class AdvancedToolBar extends IconToolBar {

	private ToolBarAction tbAction;
	private ActionListener observer;
	private List observerList;

	public AdvancedToolBar() {
		super();
		addAction();
	}

	public AdvancedToolBar(boolean showText) {
		super(showText);
		addAction();
	}

	public AdvancedToolBar(int orientation) {
		super(orientation);
		addAction();
	}

	public AdvancedToolBar(int orientation, boolean showText) {
		super(orientation, showText);
		addAction();
	}

	/**
	 * Each added button's model reports presses to the shared PressObserver.
	 */
	public JButton add(Action a) {
		JButton button = super.add(a);
		if (observer != null && button != null)
			button.getModel().addActionListener(observer);
		return button;
	}

	public void addPressObserver(ActionListener al) {
		if (observerList == null)
			observerList = new ArrayList();
		observerList.add(al);
	}

	public void removePressObserver(ActionListener al) {
		if (observerList != null)
			observerList.remove(al);
	}

	/**
	 * The observer is created before the ToolBarAction is added, so that button is wired to it as
	 * well.
	 */
	private void addAction() {
		observer = new PressObserver();
		this.add(tbAction = new ToolBarAction(this));
	}

	/**
	 * Clearing the toolbar re-adds the ToolBarAction, so its button is never left out.
	 */
	public void removeAll() {
		super.removeAll();
		this.add(tbAction);
	}

	protected void updateLayout(int orientation) {
		if (orientation == 0)
			this.setLayout(new ToolBarLayout(0));
		else
			this.setLayout(new ToolBarLayout(1));
	}

	/**
	 * Each observer is called in turn, and an exception from one is dropped so the remaining
	 * observers still run.
	 */
	class PressObserver implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (observerList != null)
				for (Iterator it = observerList.iterator(); it.hasNext();)
					try {
						((ActionListener) it.next()).actionPerformed(e);
					} catch (Exception ex) {
					}
		}
	}
}
