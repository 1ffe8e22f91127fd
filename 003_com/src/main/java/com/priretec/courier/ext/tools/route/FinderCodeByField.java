/*
 * Reads a client code from one named field of a message's content.
 */
package com.priretec.courier.ext.tools.route;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.HashSet;
import java.util.Set;

class FinderCodeByField implements IFinderCode	{
	
	private String fieldName;
	
	FinderCodeByField( String fieldName )	{
		this.fieldName = fieldName;
	}
	
	public Set<String> getClientCode(Doc doc) throws ECheckFailed {
		Set<String> result = new HashSet<String>( 1, 1f );
		// A missing field or a null or empty value yields an empty set, never null; otherwise the
		// set holds exactly one code.
		if ( doc.getContent().getFields().have( fieldName ) )	{
			String code = doc.getContent().getField( fieldName ).getValue();
			if ( code != null && code.length() > 0 )	{
				result.add( code );
			}
		}
		return result;
	}
}
