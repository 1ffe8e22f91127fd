/*
 * Accepts only digits and ISO control characters, such as backspace.
 */
package com.priretec.courier.view.docview.comp.filters;

public class DigitFilter extends Filter 
{
protected boolean isEnabled(int ch)
	{
	return Character.isDigit( (char) ch ) || Character.isISOControl( (char) ch );
	}
}
