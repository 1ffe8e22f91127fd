/*
 * Foreign-key constraint that also stores the ID of the master table it refers to.
 */
package com.priretec.courier.doc.model;

/**
 * Внешний ключ
 */
public class ConstraintForeignKey extends Constraint {
	private int masterTableID;
	
	public int getMasterTableID() {
		return masterTableID;
	}
	
	/**
	 * Package-private, so only code in this package can set the master table ID.
	 */
	void setMasterTableID(int masterTableID) {
		this.masterTableID = masterTableID;
	}
	
	@Override
	public int getType() { return FOREIGN_KEY; }
}
