/*
 * Action access that adds a deleteLink operation for link panels.
 */
package com.priretec.courier.action.docedit;

import com.priretec.ui.action.IActionAccess;

public interface IEditLinksActionAccess extends IActionAccess
{
	public void deleteLink();
}
