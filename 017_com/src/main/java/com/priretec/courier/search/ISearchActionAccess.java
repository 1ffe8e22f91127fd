/*
 * Joins action lookup, packed-action bracketing and tree-selection handling with a call that
 * starts a new search.
 */
package com.priretec.courier.search;

import com.priretec.courier.action.multiaction.IPacketActionAccess;
import com.priretec.ui.action.IActionAccess;

import javax.swing.event.TreeSelectionListener;

public interface ISearchActionAccess extends IActionAccess, IPacketActionAccess, TreeSelectionListener {
   public void startNewSearch() throws Exception;
}
