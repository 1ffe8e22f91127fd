/*
 * Supplies the cut, copy and paste menu actions that EditHandler subclasses keep in step with the
 * editing actions.
 */
package com.priretec.ui.action;

import javax.swing.Action;

public interface ITextEditActionAccess
{
	Action getCutAction();
	Action getCopyAction();
	Action getPasteAction();
}
