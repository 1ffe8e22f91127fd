/*
 * Rewrites the buffer in place to upper case and always accepts it.
 */
package com.priretec.courier.view.docview.comp.filters;

public class UpperCaseFilter extends Filter
{
public boolean isEnabled(StringBuffer s)
	{
	String upercase = s.toString().toUpperCase();
	s.setLength( 0 );
	s.append( upercase );
	return true;
	}

}
