package com.priretec.dictionary.view.upgrade.dispatch;

/**
 * <p>
 * Schnittstelle, um String-Arrays aller moeglichen Werte zu liefern.
 * </p>
 * 
 *
 */
public interface IAllValuesProvider {
	
	// Liefert alle verfuegbaren Werte.
	String[] getValues();

}
