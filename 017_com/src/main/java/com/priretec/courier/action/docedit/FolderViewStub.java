/*
 * An empty folder view: it has no rows, nothing to select and no neighbouring documents, and all
 * instances are equal and share one hash code.
 */
package com.priretec.courier.action.docedit;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.view.docview.ditable.IFolderView;

class FolderViewStub implements IFolderView {
		
	public int getRowCount() {
		return 0;
	}

	public void selectAll() {
	}

	public Doc getNextDoc(Doc doc) {
		return null;
	}

	public Doc getPrevDoc(Doc doc) {
		return null;
	}

	public boolean equals(Object obj) {
		return obj instanceof FolderViewStub;
	}
	
	public int hashCode() {
		return getClass().hashCode();
	}
}
