/*
 * Folder alias that asks the repository's root folder for a subfolder of the configured type, anew
 * on every findFolder call.
 */
package com.priretec.courier.ext.process.consolidation.config.impl;

import com.priretec.courier.ext.oapi.Folder;
import com.priretec.courier.ext.oapi.Repository;

class FolderAliaseByTypeImpl extends AbstractFolderAliase {
	/** тип папки */
	private String type;

	public FolderAliaseByTypeImpl(String aliase, String type){
		super(aliase);
		this.type = type;
	}

	public Folder findFolder(Repository rep) throws Exception {
		return rep.getFolders().getRootFolder().getSubfolderType(type);
	}

}
