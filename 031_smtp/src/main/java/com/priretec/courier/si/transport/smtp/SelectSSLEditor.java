/*
 * Offers the three TransportStrategyNames constants, in declaration order, as the choices, each
 * labelled by its toString.
 */
package com.priretec.courier.si.transport.smtp;

import com.priretec.beans.editors.SelectEditor;

import java.util.Arrays;

public class SelectSSLEditor extends SelectEditor {
	  public SelectSSLEditor() {
	        super(Arrays.asList(TransportStrategyNames.values()));
	     
	    }	  
}
