/*
 * Single-method contract that turns a text string into its formatted form.
 */
package com.priretec.courier.view.docview.comp.table;

public interface IFormater {
	String formatString(String text) ;
}
