package com.priretec.courier.filter;

import com.priretec.courier.doc.Doc;

import java.util.Vector;

/**
 * Filter that admits any document.
 */
public class AdmitAllFilter extends Filter {
	/* Single instance. */
	static final AdmitAllFilter	INSTANCE		= new AdmitAllFilter();

	/* Name. */
	static final String					FILTERALL_NAME	= "Все документы";

	/**
	 * Get single instance.
	 * 
	 * @return instance
	 */
	public static final AdmitAllFilter getInstance( ) {
		return INSTANCE;
	}

	/* Single constructor. */
	private AdmitAllFilter( ) {
		// The name is set through super because this class's own setName does nothing.
		super.setName( FILTERALL_NAME );
	}

	public int compareTo( Object o ) {
		// Returning -1 puts this filter ahead of any other filter it is compared with.
		if ( o instanceof AdmitAllFilter ) {
			return 0;
		}
		return -1;
	}

	public boolean isShow( Doc doc ) throws ENotCompare {
		return true;
	}

	public void setName( String name ) {
	}

	public boolean compatibleWith( String folderName ) {
		return true;
	}

	public void setCompatibleFolders( Vector v ) {
	}

	public Vector getCompatibleFolders( ) {
		return new Vector();
	}

	public void setComparator( IComparator c ) {
	}

	public Object clone( ) {
		// This yields a new instance, not INSTANCE.
		return new AdmitAllFilter();
	}
}
