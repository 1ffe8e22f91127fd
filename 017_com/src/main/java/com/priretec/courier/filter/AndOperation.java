/*
 * Boolean AND that joins a filter's outcome with the result of another filter; the shared instance
 * is created lazily, while clone returns a fresh one.
 */
package com.priretec.courier.filter;

import com.priretec.courier.doc.Doc;

public class AndOperation implements IBoolOperation {
	static final String DESCRIPTION = "И";
	static final String STRING_VALUE = "AND";

	private static AndOperation instance;

	public static AndOperation getInstance( ) {
		if ( instance == null )
			instance = new AndOperation();
		return instance;
	}

	private AndOperation( ) {
	}

	public boolean get( boolean b1, boolean b2, Doc d ) throws ENotCompare {

		boolean b = b1 && b2;

		return b;
	}

	public boolean get( boolean b1, IFilter f, Doc d ) throws ENotCompare {
		// Short-circuits, so the downstream filter is evaluated only when b1 is true.
		return b1 && f.isShow( d );
	}

	public String getDescription( ) {
		return DESCRIPTION;
	}

	public String toString( ) {
		return STRING_VALUE;
	}

	public int getOpCode( ) {
		return AND;
	}

	public Object clone( ) {
		return new AndOperation();
	}
}
