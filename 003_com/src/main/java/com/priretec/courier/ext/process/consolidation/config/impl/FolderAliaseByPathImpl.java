/*
 * Folder alias that looks up its folder by the configured full path under the repository's root
 * folder, anew on every findFolder call.
 */
package com.priretec.courier.ext.process.consolidation.config.impl;

import com.priretec.courier.ext.oapi.Folder;
import com.priretec.courier.ext.oapi.Repository;

class FolderAliaseByPathImpl extends AbstractFolderAliase {
	/** полный путь к папке */
	private String path;

	public FolderAliaseByPathImpl(String aliase, String path) {
		super(aliase);
		this.path = path;
	}

	public Folder findFolder(Repository rep) throws Exception {
		return rep.getFolders().getRootFolder().getSubfolder(path);
	}

}
