/*
 * Rejects only the newline character, keeping input on one line.
 */
package com.priretec.courier.view.docview.comp.filters;

public class SingleStringFilter extends Filter
{
protected boolean isEnabled(int ch)
	{
	return ch != '\n';
	}  
}
