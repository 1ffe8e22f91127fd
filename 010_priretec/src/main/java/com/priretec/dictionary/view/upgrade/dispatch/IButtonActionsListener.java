package com.priretec.dictionary.view.upgrade.dispatch;

/**
 * <p>
 * Diese Schnittstelle legt die Aktionen der Knoepfe zum Editieren des Baumes fest.
 * </p>
 * 
 *
 */
interface IButtonActionsListener {
	
	// Editiert den Knoten.
	public void editActionPerformed();
	
	// Loescht den Knoten von seinem Pfad.
	public void deleteActionPerformed();
	
	// Fuegt eine neue Formel ein
	public void simpleAddActionPerformed();
	
	// Fuegt einen neuen CompositeNode ein.
	public void complexAddActionPerformed();
}
