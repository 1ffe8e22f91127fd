/*
 * Checked exception whose only state is the message given at construction.
 */
package com.priretec.courier.doc;

public class EBadDocType extends Exception{
	public EBadDocType( String msg ){
		super( msg );
	}
}
