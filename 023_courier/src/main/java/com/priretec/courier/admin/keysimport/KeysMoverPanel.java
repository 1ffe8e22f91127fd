/*
 * Key mover panel: the registered list allows one selection at a time, and a double click in the
 * available list triggers the inherited add listener.
 */
package com.priretec.courier.admin.keysimport;

import com.priretec.ui.SubSetPanel;

import java.util.List;

import javax.swing.ListSelectionModel;

public class KeysMoverPanel<T> extends SubSetPanel<T>
{
	private static final long serialVersionUID = 7966263405815969788L;

	public KeysMoverPanel(String availName, String setName,
			List<T> avail, List<T> set)
	{
		super(availName, setName, avail, set);
	}

	protected void additionalSetsForLists()
	{
		setView.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);				// Выбор только одного ключа
		availView.addMouseListener(addDoubleClickListener);
	}
}
