/*
 * Checked exception the Courier facade uses to carry a message or wrap startup, lookup and
 * database failures.
 */
package ru.priretec.courier.core;

public class CourierException extends Exception {

	private static final long serialVersionUID = -8953232865637619580L;

	public CourierException( ) {
		super();
	}
	
	public CourierException( final String msg ) {
		super( msg );
	}
	
	public CourierException( final Exception ex ) {
		super( ex );
	}
	
}
