package com.priretec.dictionary.view.upgrade.dispatch;

import javax.swing.tree.TreePath;

/**
 * <p>
 * Listener fuer die Auswahl im Baum, der mit editCurrentlySelectedNode() auch das
 * Editieren des Knoteninhalts eines ausgewaehlten Knotens anstossen kann.
 * </p>
 * 
 *
 */
interface ITreeSelectionListener {
	// Meldet, dass ein anderer Knoten ausgewaehlt wurde.
	void treeSelectionChanged(TreePath selectedPath);
	
	// Editiert den aktuell ausgewaehlten Knoten.
	void editCurrentlySelectedNode();
}
