package com.priretec.courier.ext.editlink;

/**
 * One action for many table. When user selected row, will be change enable
 * state for many button action.
 */
public class TableMultiButtonSwitcher extends SwitcherTable
{
	/**
	 * This behaves exactly as SwitcherTable and declares no members of its own.
	 */
	public TableMultiButtonSwitcher()
	{
	}
}
