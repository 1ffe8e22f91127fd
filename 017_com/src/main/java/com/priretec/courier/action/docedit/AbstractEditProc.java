/*
 * Abstract base for edit procedures: a named plugin procedure that also implements IEditProc.
 */
package com.priretec.courier.action.docedit;

import com.priretec.courier.doc.plugin.AbstractPluginProc;

public abstract class AbstractEditProc extends AbstractPluginProc 
		implements IEditProc {
	
	protected AbstractEditProc(String procName){
		super(procName);
	}

}
