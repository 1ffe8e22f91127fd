/*
 * Base for folder aliases; it stores the alias name and leaves the repository lookup to
 * subclasses.
 */
package com.priretec.courier.ext.process.consolidation.config.impl;

import com.priretec.courier.ext.process.consolidation.config.IFolderAliase;

abstract class AbstractFolderAliase implements IFolderAliase {
	/** Алиас папки */  
	private String aliase;

	public AbstractFolderAliase(String aliase){
		this.aliase = aliase;
	}
	
	public String getAliase(){
		return aliase;
	}
}
