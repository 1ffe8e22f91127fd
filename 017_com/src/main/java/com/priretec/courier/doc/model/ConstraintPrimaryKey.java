/*
 * Primary-key constraint that adds no state and reports its type as PRIMARY_KEY.
 */
package com.priretec.courier.doc.model;

/**
 * Первичный ключ
 */
public class ConstraintPrimaryKey extends Constraint {
	
	/**
	 * Repository.findPrimaryKey checks this value before casting a constraint to this class.
	 */
	@Override
	public int getType() { return PRIMARY_KEY; }
}
