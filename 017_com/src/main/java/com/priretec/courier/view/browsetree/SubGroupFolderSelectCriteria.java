/*
 * Folder selection criteria that accept a document only when its database ID appears in the ID
 * list that the criteria produce.
 */
package com.priretec.courier.view.browsetree;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.grouping.FolderSelectCriteria;

import java.sql.SQLException;
import java.util.List;

public class SubGroupFolderSelectCriteria extends FolderSelectCriteria {

	public SubGroupFolderSelectCriteria( Folder folder ) throws SQLException {
		super( folder );
	}

	public boolean isDocApplicable( Doc doc ) throws SQLException {
		List cnt = getDocIdList();
		
		// The ID is boxed so that List.contains can compare it with equals.
		return cnt.contains( new Integer( doc.getDBID() ) );
	}
}
