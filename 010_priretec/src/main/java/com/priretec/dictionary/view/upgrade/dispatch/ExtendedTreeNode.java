package com.priretec.dictionary.view.upgrade.dispatch;

import com.priretec.dictionary.model.dispatch.validate.IValidateFunction;

import javax.swing.tree.TreeNode;

/**
 * <p>
 * Dieses Interface legt die Funktion getIValdidateFunction() fest, die fuer den Composite TreePanel
 * benoetigt werden. Da TreeNode keine Objekte liefert, sondern allein Sammlungutilitaeten bietet.
 * Die Methode <code>IValidateFunction getIValidateFunction()</code> dient, Daten der Knoten in korrekte
 * "IValidateFunction"-Form zu lesen.
 * </p>
 * 
 *
 */
public interface ExtendedTreeNode extends TreeNode {
	
	// Liefert IValidateFunction Instanz des entsprechenden Knotens.
	IValidateFunction getIValidateFunction();
	
	// <code>CompositeNode</code> wird als Parent verankert.
	void setParent(CompositeTreeNode parent);
}
