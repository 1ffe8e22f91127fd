/*
 * Exposes the ActionList of an object that reacts to actions.
 */
package com.priretec.ui;

import com.priretec.ui.action.ActionList;

public interface IReactionContent {
   public ActionList getActionList();
}
